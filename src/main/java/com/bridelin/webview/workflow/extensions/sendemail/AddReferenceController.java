package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensions.components.multiselect.MultiSelectSubflow;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code AddReferenceController} is a subflow controller for insert workflow reference into the body
 * or the subject lines of a workflow email. The controller displays a list of workflow references that can
 * be inserted into the email body or subject.
 */
public class AddReferenceController extends SubflowController
{
    /** Name of the custom action parameter. */
    public static final String PARAM_CUSTOM_ACTION = "custom_action";

    /**
     * Types of actions.
     */
    public static enum ActionType {ADD_WF_REF_SUBJECT, ADD_WF_REF_BODY };

    /**
     * Default constructor used only for XML parsing.
     */
    public AddReferenceController()
    {
    }

    /**
     * All parameter constructor.
     *
     * @param p_actionType type of this action
     * @param p_insertPosition position where the workflow references are to be inserted
     */
    public AddReferenceController(ActionType p_actionType, int p_insertPosition)
    {
        // The insert position is stored as given; EmailData.addReferences moves any negative or
        // too-large index to the end of the text.
        m_actionType = p_actionType;
        m_insertPosition = p_insertPosition;
    }

    /**
     * Checks if this action was cancelled.
     * @return true if there wasn't selected any workflow reference, false otherwise
     */
    public boolean cancelled()
    {
        return m_cancelled;
    }

    /**
     * Gets the action of this controller.
     *
     * @return the action of this controller
     */
    public ActionType getActionType()
    {
        return m_actionType;
    }

    /**
     * Returns ids of selected workflow references.
     *
     * @return ids of selected workflow references
     */
    public List<String> getSelectedItems()
    {
        return m_selectedItems;
    }

    /**
     * Returns insert position. Workflow reference should be inserted to the index position provided
     * by this method to the body or subject line of the email.
     *
     * @return insert position of workflow reference
     */
    public int getInsertPosition()
    {
        return m_insertPosition;
    }

    /**
     * Displays the initial page of this Controller.
     *
     * @param p_data the web data
     * @return the page name
     */
    @Override
    public String initialPrintPage(RequestData p_data) throws WorkflowException
    {
        Context l_context = p_data.getContext();
        // Both branches build the same subflow. The action type only changes the label chosen in
        // getInfoMessage, which says whether references go into the subject or the body.
        if (m_actionType == ActionType.ADD_WF_REF_SUBJECT)
        {
            return callSubflowController(new MultiSelectSubflow(constructSelectListIds(), constructSelectListDisplayNames(l_context),
                        getPageTitle(l_context), getInstructions(l_context), getInfoMessage(l_context), LIST_WIDTH, "wt_send_email.htm"), ADD_WF_REF_ID);
        }
        else if (m_actionType == ActionType.ADD_WF_REF_BODY)
        {
            return callSubflowController(new MultiSelectSubflow(constructSelectListIds(), constructSelectListDisplayNames(l_context),
                        getPageTitle(l_context), getInstructions(l_context), getInfoMessage(l_context), LIST_WIDTH, "wt_send_email.htm"), ADD_WF_REF_ID);
        }
        // This is reached only when m_actionType is null, because the enum has just two values.
        // With no selection shown, the action is reported as cancelled.
        m_cancelled = true;
        return "...finish";
    }

    /**
     * Processes user input and returns the next page of this Controller.
     *
     * @param p_fromJSPName name of the jsp page
     * @param p_data        the web data
     * @return the page name
     */
    @Override
    public String processPage(String p_fromJSPName, RequestData p_data) throws WorkflowException
    {
        // This controller shows no page of its own. The selection happens in the
        // MultiSelectSubflow, and control comes back through returnFromSubflow.
        return "...finish";
    }

    /**
     * Writes this Controller as an XML String.
     *
     * @return this Controller as an XML String
     */
    @Override
    public String saveToXml()
    {
        StringBuffer l_buf = new StringBuffer();

        l_buf.append("<" + TAG_ADD_REFERENCE_ACTION);
        // This is written as the literal "true" or "false". parseFromXml treats only the exact
        // string "true" as cancelled.
        l_buf.append(" " + ATTR_CANCELLED + "='" + (m_cancelled? "true":"false") + "'");
        // A null action type is written as an empty value. An empty value matches no ActionType
        // constant, so reading it back fails with "Unknown action type!".
        l_buf.append(" " + ATTR_ACTION_TYPE + "='" + (m_actionType == null ? "":m_actionType.toString()) + "'");
        l_buf.append(" " + ATTR_INSERT_POSITION + "='" + m_insertPosition + "'");
        l_buf.append(">\n");

        l_buf.append("<" + TAG_SELECTED_ITEMS + ">");
        for(String l_selectedItem: m_selectedItems)
        {
            l_buf.append("<" + TAG_SELECTED_ITEM);
            // Each id is written inside single quotes exactly as it is, with no escaping.
            l_buf.append(" " + ATTR_SELECTED_ITEM_NAME + "='" + l_selectedItem + "'");
            l_buf.append("/>\n");
        }
        l_buf.append("</" + TAG_SELECTED_ITEMS + ">\n");

        l_buf.append("</" + TAG_ADD_REFERENCE_ACTION + ">");

        return l_buf.toString();
    }

    /**
     * Restores this controller from given XML
     * @param p_tree the tree of XML
     */
    @Override
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
    {
        // Precondition: the tree must be positioned on this controller's root element, not on its
        // parent.
        if(!(p_tree.getElementName().equals(TAG_ADD_REFERENCE_ACTION)))
        {
            throw new WorkflowException("Parsing error in " + AddReferenceController.class.getName()
                        + " - tag " + TAG_ADD_REFERENCE_ACTION + "expected, but "
                        + p_tree.getElementName() + " found");
        }

        // Any value other than exactly "true", including a different case, reads as not cancelled.
        m_cancelled = p_tree.getAttribute(ATTR_CANCELLED).equals("true");

        // hasAttributes returns the name of a missing attribute, or "" when all are present. If
        // the attribute is absent, m_actionType keeps its current value, which is
        // ADD_WF_REF_SUBJECT on a fresh object.
        if("".equals(p_tree.hasAttributes(new String[] { ATTR_ACTION_TYPE })))
        {
            try
            {
                m_actionType = ActionType.valueOf(p_tree.getAttribute(ATTR_ACTION_TYPE));
            }
            catch(IllegalArgumentException l_e)
            {
                throw new WorkflowException("Unknown action type!");
            }
        }

        if("".equals(p_tree.hasAttributes(new String[] { ATTR_INSERT_POSITION })))
        {
            // A value that is not numeric throws the unchecked NumberFormatException rather than a
            // WorkflowException.
            m_insertPosition = Integer.parseInt(p_tree.getAttribute(ATTR_INSERT_POSITION));
        }
        else
        {
            // When the attribute is absent, the insert position becomes 0, the start of the text.
            m_insertPosition = 0;
        }

        // A new list replaces the old one, so parsing twice does not pile up items from the
        // earlier state.
        m_selectedItems = new ArrayList<String>();

        p_tree.moveToFirstChild(TAG_SELECTED_ITEMS);
        // Each successful moveToFirstChild is paired with a moveToParent, so the cursor returns to
        // the level where it started.
        if(p_tree.moveToFirstChild(TAG_SELECTED_ITEM))
        {
            do
            {
                // An item without its name attribute stops the whole parse instead of being
                // skipped.
                if(p_tree.hasAttributes(new String[] { ATTR_SELECTED_ITEM_NAME }).length() > 0)
                {
                    throw new WorkflowException("Missing mandatory attribute " + ATTR_SELECTED_ITEM_NAME);
                }

                m_selectedItems.add(p_tree.getAttribute(ATTR_SELECTED_ITEM_NAME));
            }
            while(p_tree.moveToNextSibling(TAG_SELECTED_ITEM));
            p_tree.moveToParent();
        }

        p_tree.moveToParent();
    }

    /**
     * Method which should be called when this Controller return from given subflow.
     *
     * @param p_subflow the subflow controller from which returning
     * @param p_id      the id of subflow as passed in callSubflowController() method
     * @param p_webData the web data
     * @return the page name
     */
    @Override
    public String returnFromSubflow(SubflowController p_subflow, String p_id, RequestData p_webData)
                throws WorkflowException
    {
        // The only subflow this controller calls is the MultiSelectSubflow started in
        // initialPrintPage, so this cast relies on that.
        MultiSelectSubflow l_multiSelect = (MultiSelectSubflow)p_subflow;

        // An empty selection marks the action cancelled. The loop below then adds nothing.
        if(l_multiSelect.getSelectedIds().length == 0)
        {
            m_cancelled = true;
        }

        // The selected ids are appended without clearing, so anything already in m_selectedItems
        // is kept.
        for(String l_selectedItem:l_multiSelect.getSelectedIds())
        {
            m_selectedItems.add(l_selectedItem);
        }

        return "...finish";
    }

    /**
     * Constructs list of enumeration ids.
     *
     * @return list of enumeration ids.
     */
    private String[] constructSelectListIds()
    {
        // The ids come out in enum declaration order. constructSelectListDisplayNames walks the
        // same values() array, so index i in both arrays refers to the same Reference.
        ArrayList<String> l_ids = new ArrayList<String>(SendEmailUtil.Reference.values().length);
        for (SendEmailUtil.Reference l_ref : SendEmailUtil.Reference.values())
        {
            l_ids.add(l_ref.toString());
        }
        return l_ids.toArray(new String[l_ids.size()]);
    }

    /**
     * Constructs list of enumeration names.
     *
     * @return list of enumeration names.
     */
    private String[] constructSelectListDisplayNames(Context p_context)
    {
        ArrayList<String> l_displayValues = new ArrayList<String>(SendEmailUtil.Reference.values().length);
        for (SendEmailUtil.Reference l_ref : SendEmailUtil.Reference.values())
        {
            // Each entry is the reference name, then a space, then its translated description. For
            // a name "N" and a description that translates to "D", the entry is "N D".
            l_displayValues.add(l_ref.getName() + " " + DocflowDispatcher.trans(l_ref.getDescription(), p_context));
        }
        return l_displayValues.toArray(new String[l_displayValues.size()]);
    }

    /**
     * Primitive version of page title.
     *
     * @param p_context the context
     * @return the title of the page
     */
    private String getPageTitle(Context p_context)
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_ADD_WF_REF_PAGE_TITLE", p_context);
    }

    /**
     * Primitive version of page instructions.
     *
     * @param p_context the context
     * @return instructions of the page
     */
    private String getInstructions(Context p_context)
    {
        return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_ADD_WF_REF_INFO_MESSAGE", p_context);
    }

    /**
     * Returns primitive information message.
     *
     * @param p_context the context
     * @return information message
     */
    private String getInfoMessage(Context p_context)
    {
        // Any other action type, including null, gets the body label.
        if(m_actionType == ActionType.ADD_WF_REF_SUBJECT)
        {
            return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_ADD_WF_REF_INSTRUCTIONS",
                                    new String[] { DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_SUBJECT", p_context) }, p_context);
        }
        else
        {
            return DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_ADD_WF_REF_INSTRUCTIONS",
                                    new String[] { DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_BODY", p_context) }, p_context);
        }
    }

    /** True if this action was cancelled by the user. */
    private boolean m_cancelled = false;

    /** Type of action. */
    private ActionType m_actionType = ActionType.ADD_WF_REF_SUBJECT;

    /** Position index where the reference is to be inserted. */
    private int m_insertPosition = 0;

    /** List of inserted workflow references. Defaults to an empty list. */
    private List<String> m_selectedItems = new ArrayList<String>();

    /** List width. */
    private int LIST_WIDTH = 600;

    // Subflow ids

    /** Id to this subflow used in the calling method. **/
    private final static String ADD_WF_REF_ID = "add_wf_ref_id";

    // XML definition

    /** Root element of this action **/
    private final static String TAG_ADD_REFERENCE_ACTION = "add_reference_action";

    /** List of selected items **/
    private final static String TAG_SELECTED_ITEMS = "selected_items";

    /** Single selected item **/
    private final static String TAG_SELECTED_ITEM = "selected_item";

    /** If this action was cancelled by the user **/
    private static final String ATTR_CANCELLED = "cancelled";

    /** Action type **/
    private static final String ATTR_ACTION_TYPE = "action_type";

    /** Selected item's name **/
    private final static String ATTR_SELECTED_ITEM_NAME = "selected_items";

    /** Insert position **/
    private static final String ATTR_INSERT_POSITION = "insert_position";

    static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/AddReferenceController.java#1 $"); }
}
