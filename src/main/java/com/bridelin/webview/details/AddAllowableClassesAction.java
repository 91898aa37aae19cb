package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.util.DocumentClassNameComparator;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class AddAllowableClassesAction extends AllowableClassificationDetailsAction
{
    public static final String ACTION_PATH = "detailsAddAllowableClasses";

    public java.lang.String execute()
    {
        // Any status other than SUCCESS from the parent, including ERROR after a permission
        // reload, is reported as ERROR.
        String status = super.execute();
        if (!SUCCESS.equals(status))
        {
            return ERROR;
        }

        return SUCCESS;
    }

    public String getTitle()
    {
        return getText("XM_ALLOWABLE_CLASSES_ADD");
    }

    public String getJspPath()
    {
        // The add dialog renders its JSP only on the first request; a postback returns no page.
        if (!isPostback())
        {
            return m_jspPath;
        }

        return null;
    }

    public XModuleButton[] getButtons()
    {
        // Buttons exist only for the initial render. OK runs the client-side add handler, and
        // Cancel closes the module.
        if (!isPostback())
        {
            String l_okHandler = "xy.AllowableClassification.doAdd(this);";
            return new XModuleButton[]
            {
                    new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, l_okHandler),
                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
            };
        }

        return null;
    }

    /**
     * Special getter for JSP. Returns a Map of available Document Classes (i.e. those not already associated with the Entry).
     */
    public Map<String,String> getDocumentClasses()
    {
        // Entries are ordered by key under DocumentClassNameComparator, so the insertion order
        // below does not decide the display order.
        Map<String,String> l_documentClasses = new TreeMap<String,String>(new DocumentClassNameComparator(getText("NONE"), getMessageBundle(), getLocale()));

        /* gather available doc classes that are not present in the current allowable class set */
        DocumentClass[] l_docClasses = null;
        try
        {
            l_docClasses = ClassificationManager.getAllDocumentClasses(getVServer(), getContext());
            // The entry must be a FileSystemDirectory; any other entry type fails this cast, and
            // the cast's failure is not caught here.
            DocumentClass[] l_currentDocClasses = ((FileSystemDirectory)getEntry()).getAllowedDocumentClasses();

            /*
             * Sort the list in descending order, using the DocumentClassComparator's "DESCENDING" mode
             * (the TreeMap sorts its entries by key on its own).
             */
            Arrays.sort(l_docClasses, new DocumentClassComparator("DESCENDING"));

            if (l_docClasses != null)
            {
                for (int i = 0; i < l_docClasses.length; i++)
                {
                    // A class is skipped when any currently allowed class has the same name. A
                    // null current set means every class is offered.
                    boolean l_found = false;
                    if (l_currentDocClasses != null)
                    {
                        for (int j = 0; j < l_currentDocClasses.length; j++)
                        {
                            if (l_currentDocClasses[j].getName().equals(l_docClasses[i].getName()))
                            {
                                l_found = true;
                            }
                        }
                    }

                    /* only add to the list if no match was found in the 'current allowable classes' set */
                    if (l_found == false)
                    {
                        /* Due to the fact that the TreeMap sorts on the key value, we provide the safe name as the key, and the translated name as the value. */
                        String l_safeName = l_docClasses[i].getName().replaceAll(",", "||");
                        // Commas become "||" in the key, e.g. "a,b" becomes "a||b". Names that end
                        // up with the same key collapse into one entry, and the later one wins.
                        l_documentClasses.put(l_safeName, WebviewUtil.translateObjectName(l_docClasses[i].getName(), getMessageBundle()));
                    }
                }
            }
        }
        catch(BridelinException l_exBridelin)
        {
            // The map is still returned after a failure, holding whatever was added before it; it
            // is empty if the lookups themselves failed.
            WebviewUtil.log("AddAllowableClassesAction:99", "Failed to get document class list", l_exBridelin); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return l_documentClasses;
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/addAllowableClass.jsp"; //$NON-NLS-1$

    static
    {
        // Registers this class's identifier string with ClassVersionCache when the class loads.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/AddAllowableClassesAction.java#1 $");
    }
}
