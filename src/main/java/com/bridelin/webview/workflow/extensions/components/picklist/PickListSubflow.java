package com.bridelin.webview.workflow.extensions.components.picklist;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensions.components.UIMessage;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subflow that lets a user move values between an available list and an assigned list, and
 * persists its state as a pickList XML element.
 */
public class PickListSubflow extends SubflowController
{
    /**
     * Pick list jsp page.
     */
    public static final String JSP_PAGE_NAME = "com_bridelin_pick_list.jsp";

    /**
     * Name of the request attribute to which this subflow gets assigned.
     */
    public static final String ATTR_PICK_LIST = "pickListSubflow";

    /**
     * Pick list action parameter.
     */
    public static final String PARAM_PICK_LIST_ACTION = "pickListAction";

    /**
     * User pressed <code>Cancel</code> button on the pick list page.
     */
    public static final String VALUE_PICK_LIST_ACTION_CANCEL = "pickListCancel";

    /**
     * User pressed <code>OK</code> button on the pick list page.
     */
    public static final String VALUE_PICK_LIST_ACTION_OK = "pickListOk";

    /**
     * List of assigned values.
     */
    public static final String PARAM_PICK_LIST_ASSIGNED = "pickListAssigned";

    /**
     * List of all available values.
     */
    public static final String PARAM_PICK_LIST_AVAILABLE = "pickListAvailable";

    /**
     * Pick list define parameter.
     */
    public static final String PARAM_PICK_LIST_DEFINE = "pickListDefine";

    //XML support: pick list tag name
    private static final String TAG_PICK_LIST = "pickList";

    //XML support: pick list attributes
    private static final String ATTR_PICK_LIST_IS_DATE = "isDate";

    private static final String ATTR_PICK_LIST_HELPFILE = "helpFile";

    //XML support: pick list node(s)
    private static final String TAG_PICK_LIST_AVAILABLES = "available";

    private static final String TAG_PICK_LIST_ASSIGNED = "assigned";

    /**
    * XML support:message.
    */
    private static final String TAG_PICK_LIST_MESSAGE = "message";

    /**
     * Message to display on the top of the page.
     */
    private UIMessage m_message;

    /**
     * Are values date type?
     */
    private boolean m_isDate;

    /**
     * List of assigned values.
     */
    private String[] m_assignedValues;

    /**
     * List of available values.
     */
    private String[] m_availableValues;

    /**
     * Empty Constructor.
     */
    public PickListSubflow()
    {
    }

    /**
     * Constructor.
     *
     * @param p_availableValues available values
     * @param p_assignedValues assigned values
     * @param p_isDate are values dates
     * @param p_message message
     * @param p_helpFileName help file name
     */
    public PickListSubflow(Object[] p_availableValues, Object[] p_assignedValues, boolean p_isDate, UIMessage p_message,
                           String p_helpFileName)
    {
        m_isDate = p_isDate;
        m_message = p_message;
    
        // A null or empty available array is stored as null, which marks the list as open: any
        // value may then be assigned.
        if (p_availableValues == null || p_availableValues.length == 0)
        {
            m_availableValues = null;
        }
        else
        {
            m_availableValues = new String[p_availableValues.length];

            for (int i = 0; i < p_availableValues.length; i++)
            {
                m_availableValues[i] = p_availableValues[i].toString();
            }
        }
            
        // A null assigned array becomes an empty array, so later code can iterate m_assignedValues
        // without null checks.
        if (p_assignedValues != null)
        {
            // With a fixed available list, assigned values not in it are dropped; for example
            // available [a,b] and assigned [b,c] keep only [b].
            if (m_availableValues != null)
            {
                //if we are showing only list of available values then we remove
                //values from assigned values that are not in available values.
                Set<String> l_availableValues = new HashSet<String>();

                for (String l_available : m_availableValues)
                {
                    l_availableValues.add(l_available);
                }

                List<String> l_assignedValues = new ArrayList<String>();

                for (Object l_assigned : p_assignedValues)
                {
                    // Values are compared by their toString form, matching how the available
                    // values were stored.
                    if (l_availableValues.contains(l_assigned.toString()))
                    {
                        l_assignedValues.add(l_assigned.toString());
                    }
                }

                m_assignedValues = l_assignedValues.toArray(new String[l_assignedValues.size()]);
            }
            else
            {
                m_assignedValues = new String[p_assignedValues.length];

                for (int i = 0; i < p_assignedValues.length; i++)
                {
                    m_assignedValues[i] = p_assignedValues[i].toString();
                }
            }
        }
        else
        {
            m_assignedValues = new String[0];
        }

        m_helpFile = p_helpFileName;
    }

    /**
    * See superclass.
    */
    public String initialPrintPage(RequestData p_dataFromJsp)
        throws WorkflowException
    {
        //Put controller into request
        p_dataFromJsp.getReq().setAttribute(ATTR_PICK_LIST, this);

        return JSP_PAGE_NAME;
    }   

    /**
     * See superclass.
     */
    public String processPage(String p_name, RequestData p_data)
        throws WorkflowException
    {
        //Get action parameter
        String l_action = ServletUtil.getStringParameter(p_data.getReq(), PARAM_PICK_LIST_ACTION, null);

        //Get new assigned values
        if (PickListSubflow.VALUE_PICK_LIST_ACTION_OK.equals(l_action))
        {
            m_assignedValues = WorkflowWebuiCommon.getStringParameterValues(p_data.getReq(), PARAM_PICK_LIST_ASSIGNED);
        }
        
        // The request has no assigned parameter when the user moved every value out, so this means
        // an empty selection.
        if (m_assignedValues == null)
        {
            //no assigned values were submitted
            m_assignedValues = new String[0];
        }

        // Anything other than an explicit OK, including a missing action, is treated as cancel.
        if (PickListSubflow.VALUE_PICK_LIST_ACTION_OK.equals(l_action))
        {
            m_cancelled = false;
        }
        else
        {
            m_cancelled = true;
        }

        // This return value is what ends the subflow.
        return "...finish";
    }    

    /**
     * See superclass.
     */
    public void parseFromXml(XmlParsingTree p_tree)
        throws WorkflowException
    {
        // Parsing must begin positioned on the pickList element; any other element is rejected.
        if (!TAG_PICK_LIST.equals(p_tree.getElementName()))
        {
            throw new WorkflowException("<pickList> expected");
        }

        //Parse attributes
        m_isDate = Boolean.valueOf(p_tree.getAttribute(ATTR_PICK_LIST_IS_DATE));
        m_helpFile = WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_PICK_LIST_HELPFILE));

        //Parse message element
        if (p_tree.moveToFirstChild(TAG_PICK_LIST_MESSAGE))
        {
            m_message = new UIMessage();
            m_message.parseFromXml(p_tree);
            p_tree.moveToParent();
        }
        else
        {
            m_message = UIMessage.createNoMessage();
        }
        
        //Parse available node
        List<String> l_availableValues = new ArrayList<String>();

        if (p_tree.moveToFirstChild(TAG_PICK_LIST_AVAILABLES))
        {
            do
            {
                String l_value = WorkflowUtils.unescapeXml(p_tree.getElementText());
                l_availableValues.add(l_value);
            } while (p_tree.moveToNextSibling(TAG_PICK_LIST_AVAILABLES));

            p_tree.moveToParent();
        }

        // No available elements restores the null "open list" state, which keeps the round trip
        // through saveToXml consistent.
        m_availableValues = l_availableValues.size() == 0 ? null : l_availableValues.toArray(new String[l_availableValues.size()]);

        //Parse assigned node
        List<String> l_assignedValues = new ArrayList<String>();

        if (p_tree.moveToFirstChild(TAG_PICK_LIST_ASSIGNED))
        {
            do
            {
                String l_value = WorkflowUtils.unescapeXml(p_tree.getElementText());
                l_assignedValues.add(l_value);
            } while (p_tree.moveToNextSibling(TAG_PICK_LIST_ASSIGNED));

            p_tree.moveToParent();
        }

        // Assigned values read from XML are not filtered against the available list, unlike in the
        // constructor.
        m_assignedValues = l_assignedValues.toArray(new String[l_assignedValues.size()]);
    }

    /**
     * See superclass.
     */
    public String saveToXml()
        throws WorkflowException
    {
        StringBuffer l_sb = new StringBuffer();

        //Pick list tag and attributes
        l_sb.append("<").append(TAG_PICK_LIST).append(" ");
        l_sb.append(ATTR_PICK_LIST_IS_DATE).append("='").append(m_isDate).append("' ");
        // getHelpFileName turns a null help file into an empty attribute, which parses back as an
        // empty string, not null.
        l_sb.append(ATTR_PICK_LIST_HELPFILE).append("='").append(WorkflowUtils.escapeXml(getHelpFileName())).append("'>");

        //Message node
        if (m_message != null && !m_message.isNoMessage())
        {
            l_sb.append("<").append(TAG_PICK_LIST_MESSAGE).append(">");
            l_sb.append(m_message.saveToXml());
            l_sb.append("</").append(TAG_PICK_LIST_MESSAGE).append(">");
        }

        //Available values
        if (isAvailableValuesDefined())
        {
            for (String l_value : m_availableValues)
            {
                l_sb.append("<").append(TAG_PICK_LIST_AVAILABLES).append(">");
                l_sb.append(WorkflowUtils.escapeXml(l_value));
                l_sb.append("</").append(TAG_PICK_LIST_AVAILABLES).append(">");
            }
        }

        //Assigned values
        for (String l_value : m_assignedValues)
        {
            l_sb.append("<").append(TAG_PICK_LIST_ASSIGNED).append(">");
            l_sb.append(WorkflowUtils.escapeXml(l_value));
            l_sb.append("</").append(TAG_PICK_LIST_ASSIGNED).append(">");
        }

        l_sb.append("</").append(TAG_PICK_LIST).append(">");

        return l_sb.toString();
    }

    /**
     * Gets array of assigned values.
     *
     * @return array of assigned values
     */
    public String[] getAssignedValues()
    {
        return m_assignedValues;
    }

    /**
     * Was it cancelled?
     *
     * @return was it cancelled?
     */
    public boolean isCancelled()
    {
        return m_cancelled;
    }

    /**
     * Is list of available values defined?
     *
     * @return  is list of available values defined?
     */
    public boolean isAvailableValuesDefined()
    {
        return m_availableValues != null;
    }

    /**
     * Is in date format.
     *
     * @return is in date format
     */
    public boolean isDate()
    {
        return m_isDate;
    }

    /**
     * Gets list of not assigned available values.
     *
     * @return list of not assigned available values
     */
    public String[] getNotAssignedAvailableValues()
    {
        //create set of assigned values
        Set<String> l_assignedValueSet = new HashSet<String>();

        for (String l_assignedValue : m_assignedValues)
        {
            l_assignedValueSet.add(l_assignedValue);
        }

        //create array of not assigned values
        List<String> l_notAssignedavailableValues = new ArrayList<String>();

        if (isAvailableValuesDefined())
        {
            for (String l_availableValue : m_availableValues)
            {
                if (!l_assignedValueSet.contains(l_availableValue))
                {
                    l_notAssignedavailableValues.add(l_availableValue);
                }
            }
        }

        return l_notAssignedavailableValues.toArray(new String[l_notAssignedavailableValues.size()]);
    }

    /**
     * Gets message.
     *
     * @return message
     */
    public UIMessage getMessage()
    {
        // The empty constructor leaves the message null, so callers get a "no message" object
        // instead.
        if (m_message == null)
        {
            return UIMessage.createNoMessage();
        }

        return m_message;
    }

    /**
     * Gets help file name.
     *
     * @return help file name
     */
    public String getHelpFileName()
    {
        // Null becomes an empty string so that JSP output and XML escaping never receive null.
        if (m_helpFile == null)
        {
            return "";
        }

        return m_helpFile;
    }

    /**
     * Was it cancelled?
     */
    private boolean m_cancelled = false;

    /**
     * Name of help file.
     */
    private String m_helpFile;
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/picklist/PickListSubflow.java#1 $");
    }

}
