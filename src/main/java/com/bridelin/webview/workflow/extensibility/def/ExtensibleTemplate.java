package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.HotfixVersion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.ProcessDefinition;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class representing the entire custom Workflow XML template, in the abstraction used for UI display and
 * validation. 
 * <br/>
 * This class holds data about step owners, submitter admins and notifications
 * <br/>
 * XML structure is reflected, each custom tag has representation (with specifics).
 * Generic step tags (actions and groups) are represented by StepBase, StepGroup and Step description.
 *  <br/>
 *  StepBase: 2 possible implementations, StepGroup and Step
 *  <br/>
 *  StepGroup: has generic substep tags - therefore is class of specific type
 *  <br/>
 *  Step: possible implementations of custom step are CustomStepBase and its impls, uses composition as 
 *  of now.
 *  <br/>
 *  <br/>
 *  Processes tests for data completeness - that can be saved to XML and transformed into workflow that
 *  will compile and work.
 */
public class ExtensibleTemplate
{

    /**
     * OwnerType names are written to and read from the notifywho attribute by toString(), so
     * renaming a constant changes the saved XML and makes older templates fall back to
     * TEMPLATE_OWNER.
     */
    public static enum OwnerType {TEMPLATE_OWNER, PROCESS_SUBMITTER};

    /**
     * Main constructor of the Extensible style template ,default
     */
    public ExtensibleTemplate(Context p_context)
    {
        // A fresh template starts with an empty root group and with notifications off, submitters
        // not admins and notifications going to the template owner.
        m_rootGroup=new RootStep(p_context);
    }
    
    /**
     * Main constructor loading the XML contents into new ExtensibleTemplate instance,
     * including generating unique step ids internally for new steps.
     * @param p_xmlString The source of the template data, in XML format, escaped with standard Workflow Escape Methods.
     * @param p_fromPersistent whether the inputted string contains step ids - do not regenerate the ids (usually taken from persistency)
     * @throws WorkflowException Any problem in validation of the source XML code
     */
    public ExtensibleTemplate(String p_xmlString, boolean p_fromPersistent, Context p_context) throws WorkflowException
    {
        // The string is parsed before any check, so a malformed document fails inside the parser
        // rather than with the tag message below.
        XmlParsingTree l_tree=DefinitionFactory.getParsingTree(p_xmlString);
        if (!TAG_DOCFLOW_TEMPLATE.equals(l_tree.getElementName())) //$NON-NLS-1$
        {
            throw new WorkflowException("Main XML tag invalid in XML template definition"); //$NON-NLS-1$
        }
        // Only the exact string "true" turns notifications on; a missing attribute, "TRUE" or
        // "yes" all read as false.
        String l_notifyFlag=l_tree.getAttribute(ATTR_NOTIFICATION_FLAG);

        if ("true".equals(l_notifyFlag)) //$NON-NLS-1$
        {
            m_notifications=true;
        }
        else
        {
            m_notifications=false;
        }
        
        // Same strict "true" rule as the notify flag: anything else, including absence, means
        // submitters are not administrators.
        String l_adminsFlag=l_tree.getAttribute(ATTR_SUBMITTER_FLAG);

        if ("true".equals(l_adminsFlag)) //$NON-NLS-1$
        {
            m_submitterAdmins=true;
        }
        else
        {
            m_submitterAdmins=false;
        }
        
        String l_notifyWho=l_tree.getAttribute(ATTR_NOTIFYWHO_FLAG);

        // Any value other than the exact PROCESS_SUBMITTER name, including a missing attribute,
        // falls back to TEMPLATE_OWNER.
        if (OwnerType.PROCESS_SUBMITTER.toString().equals(l_notifyWho)) 
        {
            m_notificationsTo=OwnerType.PROCESS_SUBMITTER;
        }
        else
        {
            m_notificationsTo=OwnerType.TEMPLATE_OWNER;
        }

        // The root group reads from the first child of the template element, so the cursor must be
        // moved down before readFromXml is called.
        l_tree.moveToFirstChild();
        
        m_rootGroup=new RootStep(p_context);
        // With p_fromPersistent false the root group is told the ids are not from storage, per the
        // constructor's contract that new step ids are generated.
        m_rootGroup.readFromXml(l_tree, p_fromPersistent);
    }
    
    /**
     * Returns the root step group containing all substeps.
     */
    public StepGroup getRoot()
    {
        return m_rootGroup;
    }
    
    /**
     * Replace all custom steps parameters with data from HTTP form. Will be triggered while the form is posted.
     * @return Content of successful collector to be displayed on next page, on success, null means no replacement done,
     *  invalid if exception.
     */
    public String applyParametersFromHTTP(RequestData p_rd, Set<Integer> p_dedicatedToSteps) throws WorkflowException
    {
        return getRoot().applyParametersFromHTTP(p_rd, p_dedicatedToSteps);
    }

    /**
     * Creates an active implementation of the workflow logic.
     * Fails (WorkflowException) if the isRunTimeDataComplete returns false
     */
    public ProcessDefinition createWorkflowLogic(String p_label) throws WorkflowException
    {
        //safety first - if we have not runtime data, do not produce workflow
        if(isRuntimeDataComplete()==false)
        {
            throw new WorkflowException("Cannot generate workflow for this template. There are custom steps with uncomplete data. See the method CustomStepBase.isRuntimeDataComplete"); //$NON-NLS-1$
        }
        // DEFINITION_NAME keys the generated definition and is not to be translated.
        WorkflowBuilder l_builder=new WorkflowBuilder(DEFINITION_NAME);
        l_builder.generateWorkflow(this, p_label);
        return l_builder.getProcessDefinition();
    }

    /**
     * Saves current state of template to XML, escaped with the standard Workflow escape method.
     */
    public String saveToSafeXml(boolean p_forPersistent)
    {
        return WorkflowUtils.escapeXml(saveToXml(p_forPersistent));
    }

    /**
     * Saves current state of template to XML, to pass it to JSP for saving.
     * IMPORTANT, STRING MUST BE HTML ESCAPED BEFORE USE IN JSPs
     */
    public String saveToXml(boolean p_forPersistent)
    {
        // Attribute values are written unescaped between single quotes; this holds because they
        // are only "true"/"false", an OwnerType name and the patch version.
        StringBuilder l_builder =new StringBuilder();
        l_builder.append("<"); //$NON-NLS-1$
        l_builder.append(TAG_DOCFLOW_TEMPLATE);
        l_builder.append(" "); //$NON-NLS-1$
        l_builder.append(ATTR_NOTIFICATION_FLAG); //$NON-NLS-1$
        l_builder.append("='"); //$NON-NLS-1$
        l_builder.append(m_notifications?"true":"false"); //$NON-NLS-1$ //$NON-NLS-2$
        l_builder.append("' ");//$NON-NLS-1$
        l_builder.append(ATTR_SUBMITTER_FLAG); //$NON-NLS-1$
        l_builder.append("='"); //$NON-NLS-1$
        l_builder.append(m_submitterAdmins?"true":"false"); //$NON-NLS-1$ //$NON-NLS-2$
        l_builder.append("' ");//$NON-NLS-1$
        l_builder.append(ATTR_NOTIFYWHO_FLAG); //$NON-NLS-1$
        l_builder.append("='"); //$NON-NLS-1$
        // Written with toString() so the constructor's OwnerType.toString() comparison can read it
        // back.
        l_builder.append(m_notificationsTo.toString());
        l_builder.append("' ");//$NON-NLS-1$
        l_builder.append("version"); //$NON-NLS-1$
        l_builder.append("='"); //$NON-NLS-1$
        // The version attribute is written on save but never read by the constructor.
        l_builder.append(HotfixVersion.getPatchVersion());
        l_builder.append("'>"); //$NON-NLS-1$
        l_builder.append("\n"); //$NON-NLS-1$
        l_builder.append(m_rootGroup.saveToXml(p_forPersistent));
        l_builder.append("</"); //$NON-NLS-1$
        l_builder.append(TAG_DOCFLOW_TEMPLATE);
        l_builder.append(">"); //$NON-NLS-1$
        return l_builder.toString();
    }

    /**
     * Find a step with given ID. Unique among the template. 
     * Returns null if not found.
     */
    public StepBase findStep(int p_id)
    {
        return m_rootGroup.findStep(p_id);
    }

    /**
     * Expands or collapses all step groups at once (used in the designer step list).
     */
    public void expandCollapseAll(boolean p_expand)
    {
        m_rootGroup.expandCollapseAll(p_expand);
    }

    /**
     * Whether all nodes are completely expanded and this expand-all is not necessary, obviously not counting
     * either the top-most root element nor the lowest level of a step (non-group).
     */
    public boolean isCompletelyExpanded()
    {
        return m_rootGroup.isCompletelyExpanded();
    }
    
    
    /**
     * Checks if the step can be moved (up or down) within the group it belongs to.
     */
    public boolean isStepMovable(int p_stepID, boolean p_up)
    {
        StepBase l_step=findStep(p_stepID);
        if (l_step==null)
        {
            return false;
        }
        if (p_up)
        {
            // Index 0 is already first in its group, so it cannot go up.
            return (l_step.getIndexInsideParent()>0);
        }
        else
        {
            // With 3 siblings the last index is 2, so only indexes 0 and 1 can move down.
            return (l_step.getIndexInsideParent()<(l_step.getNumberOfSiblings()-1));
        }
    }
    
    /**
     * Moves given step up or down, besides the groups the step belongs to.
     */
    public void moveStep(int p_stepID, boolean p_up)
    {
        // Checked first so a move at either end of a group, or of an unknown id, is silently
        // ignored.
        if (isStepMovable(p_stepID, p_up))
        {
            StepBase l_step=findStep(p_stepID);
            // The root has no parent, so it can never be moved or removed through these methods.
            if (l_step!=null && l_step.getParent()!=null)
            {
                l_step.getParent().moveSubstep(l_step, p_up);
            }
        }
    }

    
    /**
     * Removes step from workflow. 
     */
    public void removeStep(int p_stepID)
    {
        StepBase l_step=findStep(p_stepID);
        // Unknown ids and the root itself are ignored without error.
        if (l_step!=null && l_step.getParent()!=null)
        {
            l_step.getParent().removeStep(p_stepID);
        }
    }
    
    
    public void setSubmitterAdmins(boolean p_setTo)
    {
        m_submitterAdmins=p_setTo;
    }
    
    public void setNotificationsFlag(boolean p_setTo)
    {
        m_notifications=p_setTo;
    }
    
    public boolean getSubmitterAdmins()
    {
        return m_submitterAdmins;
    }
    
    public boolean getNotificationsFlag()
    {
        return m_notifications;
    }
  
    public OwnerType getNotificationsTo()
    {
        return m_notificationsTo;
    }
    
    public void setNotificationsTo(OwnerType p_whoToSend)
    {
        m_notificationsTo=p_whoToSend;
    }
    
    /**
     * return (unlocalized) message if this template is not ready for saving - returns null when it is, also info about failing step id (if known)
     *  - to be called when pressed save button. As reported by isDesignTimeDataComplete further down.
     * @return Unlocalized message string (identifier of message from .properties, not the translation itself!)
     */
    public StepBase.ValidationInfo isReadyToSave()
    {
        StepBase.ValidationInfo l_info=new StepBase.ValidationInfo();
        // An empty root is reported with step id -1 because no single step is at fault.
        if (getRoot().getSteps().length==0)
        {  //$NON-NLS-1$
            l_info.m_message="XM_ERROR_TMPED_NEED_STEP_TO_SAVE";
            l_info.m_stepId=-1;
            return l_info;
        }
        if(getRoot().isDesignTimeDataComplete())
        {
            // Null means ready to save; callers must not treat a null result as an error.
            return null;
        }
        l_info=getRoot().getDesignTimeDataError();
        if (l_info==null) //step not found? - should not happen
        {
            // If the group reports incomplete data but names no error, a default ValidationInfo is
            // returned so callers still see a failure rather than null.
            return new StepBase.ValidationInfo();
        }
        else
        {
            return l_info;
        }
    }

    /**
     * Returns true if the runtime data of all steps in the whole hierarchy is complete,
     * so that a working workflow can be generated.
     */
    public boolean isRuntimeDataComplete()
    {
        return getRoot().isRuntimeDataComplete();
    }
    
    /**
     * Get array of all steps that can be specified, that is, optionally have some 
     * predefined parameters for run-time.
     * @return non-null
     */
    public Step[] getParametrizableSteps() 
    {
        List<Step> l_steps=getRoot().getParametrizableSteps();
        return l_steps.toArray(new Step[0]);
    }
    
    /**
     * Get those steps that actually have BOTH parizable step AND parameters specified for
     * runtime. Of course, subgroup of steps given by getParametrizableSteps.
     * @return non-null
     */
    public Step[] getParametrizedSteps() 
    {
        List<Step> l_steps=getRoot().getParametrizedSteps();
        return l_steps.toArray(new Step[0]);
    }
   
    /**
     * Returns a set of principal IDs who need the file readable.
     */
    public Set<String> getUsersWhoNeedFileReadable()
    {
        return m_rootGroup.getParticipantsWhoNeedFileReadable();
    }
    
    /**
     * Checks for unique ID's of full hierarchy.
     */
    public boolean validateIDs()
    {
        // A fresh set is passed so ids are compared across the whole hierarchy in one walk.
        return getRoot().checkIDsUnique(new HashSet<Integer>());
    }

    public List<CustomStepBase> getAllCustomSteps() {
		// Returns the custom step data of every leaf step in depth-first order; groups contribute
		// only their children.
		return getSteps(getRoot());
	}
    
    private List<CustomStepBase> getSteps(StepBase p_step) {
    	List<CustomStepBase> l_steps=new ArrayList<CustomStepBase>();
    	// A StepBase that is neither Step nor StepGroup adds nothing to the list.
    	if(p_step instanceof Step) {
    		l_steps.add(((Step)p_step).getStepData());
    	} else if(p_step instanceof StepGroup) {
    		for (StepBase l_step : ((StepGroup)p_step).getSteps()) {
				l_steps.addAll(getSteps(l_step));
			}
    	}
    	return l_steps;
	}

    /** Whether e-mail notifications are to be sent */
    private boolean          m_notifications=false;
    /** Are submitters administrators (even if otherwise in capacity of workflow participants) */
    private boolean          m_submitterAdmins=false;
    /** Whom to notify */
    private OwnerType        m_notificationsTo=OwnerType.TEMPLATE_OWNER;
    
    /** 
     * Root step of workflow template, recursively contains the tree of all steps in the 
     * template. 
     */
    private RootStep         m_rootGroup;
    
    /** Key for the template definitions, used in the workflow XML file */
    private static final String DEFINITION_NAME="XD"; //NOT TO BE TRANSLATED //$NON-NLS-1$
    
    //XML Tags
    private static final String TAG_DOCFLOW_TEMPLATE="docflow_template"; //$NON-NLS-1$
    
    private static final String ATTR_NOTIFICATION_FLAG="notify"; //$NON-NLS-1$
    private static final String ATTR_SUBMITTER_FLAG="submitteradmin"; //$NON-NLS-1$
    
    private static final String ATTR_NOTIFYWHO_FLAG="notifywho"; //$NON-NLS-1$
    

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ExtensibleTemplate.java#1 $"); //$NON-NLS-1$
    }
}
