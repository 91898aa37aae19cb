package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.properties.api.BooleanPropertyInfo;
import com.bridelin.webui.DirectorySearch;

import org.json.JSONObject;

/**
 * An "Apply/Cancel" details page where a boolean property
 * value may be set and (optionally) applied to all files/folders
 * in a particular subtree of the repository.
 */
public abstract class ApplyTraversalPropertyAction extends DetailsModuleBase
{
	@Override
	public String getJspPath()
	{
		// The JSP is returned only on the first render; postbacks produce no page.
		if (!isPostback())
		{
			return m_jspPath;
		}

		return null;
	}

	public abstract String getFormAction();
	public abstract String getApplyButtonID();
	public abstract String getSelectLabel();
	public abstract String getUpdateChildrenLabel();
	public abstract boolean isPropertyChangable();

	/**
	 * If the selected property should be applied recursively
	 * to the current Entry's children.
	 *
	 * @return TRUE if child entries should be modified to
	 *         match the state of the property
	 */
    public boolean isUpdateChildren()
    {
        return m_updateChildren;
    }

    public void setUpdateChildren(boolean p_updateChildren)
    {
        m_updateChildren = p_updateChildren;
    }

    /**
     * Returns the initial unsaved boolean value of the property.
     */
    public abstract boolean getBooleanValue();
    public abstract void setBooleanValue(boolean p_value);

    /**
     * The Apply button is active only when isPropertyChangable() is true.
     */
    public String getApplyButtonState()
    {
        if (isPropertyChangable())
        {
            return "STATE_ACTIVE";
        }
        else
        {
            return "STATE_DISABLED";
        }
    }

    /**
     * Applies the desired property value to the selected directory,
     * and to its children when requested.
     */
    protected void updateBooleanProperty(boolean p_requestedValue, BooleanPropertyInfo p_info) throws BridelinException
    {
        FileSystemDirectory l_dir = (FileSystemDirectory)getEntry();
        // Permission is checked before any traversal is built, so nothing changes when the
        // property is not changeable.
        if (!isPropertyChangable())
        {
            throw new EntryPermissionException(l_dir.getVirtualServer(), l_dir.getName(), getContext());
        }

        // traversal depth: include children only when requested
        int l_depth = isUpdateChildren() ? 2 : 0;

        // now have the routine determine if any work needs to be done
        boolean l_defaultLoggingChange =
            isUpdateChildren() || (p_requestedValue != getBooleanPropertyInfoValue(l_dir, p_info, getContext()));

        // do the updates
        DirectorySearch l_traversal = new DirectorySearch(l_dir, l_depth, getContext());
        if (l_defaultLoggingChange)
        {
            // The value is written as the string "true" or "false". The last argument tells the
            // traversal whether it equals the property default; a request for true with default
            // "true" passes true.
            String l_defaultLoggingPropValue = p_requestedValue ? "true" : "false"; //$NON-NLS-1$ //$NON-NLS-2$
            l_traversal.addAction(p_info.getPropertyNamespaceName(), p_info.getPropertyName(), l_defaultLoggingPropValue,
                l_defaultLoggingPropValue.equals(p_info.getDefaultValue()));
        }

        // The traversal runs even when no action was queued.
        l_traversal.traverse();
    }

    /**
     * Display an error message, optionally closing the Module dialog first.
     * 
     * @param p_message The error message to report to the user.
     * @param p_finish TRUE if the current content module should be cancelled.
     */
    protected void setErrorMessageInternal(final String p_message, final boolean p_finish)
    {
        // JSONObject.quote escapes the message into a JavaScript string literal, so quotes or
        // newlines in it cannot break the generated function. When p_finish is true, the module is
        // cancelled before the error is shown.
        setCallback("function(){" + (p_finish ? "xy.app.getCurrentContentModule().cancel();" : "") +
                    "xy.app.displayError(" + JSONObject.quote(p_message) + ");}");
    }

    /**
     * Display a message, optionally closing the Module dialog first.
     * 
     * @param p_message The message to report to the user.
     * @param p_finish TRUE if the current content module should be cancelled.
     */
    protected void setSuccessMessageInternal(final String p_message, final boolean p_finish)
    {
        setCallback("function(){" + (p_finish ? "xy.app.getCurrentContentModule().cancel();" : "") +
                    "xy.app.displayMessage(" + JSONObject.quote(p_message) + ");}");
    }

    private String m_jspPath = "/WEB-INF/webview/xmodule/property_traversal.jsp"; //$NON-NLS-1$

    /**
     * Children are left untouched unless the request sets this.
     */
    private boolean m_updateChildren = false;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ApplyTraversalPropertyAction.java#1 $");
    }

}
