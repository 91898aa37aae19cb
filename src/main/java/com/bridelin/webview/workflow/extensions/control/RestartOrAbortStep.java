/*
 * Defines a custom workflow step whose task lets a user either restart or abort the running
 * workflow. At design time the step holds instructions, a restarter type and an optional restarter
 * principal. saveToXml and readFromXml round-trip these values as attributes of one self-closing
 * element. addWorkflowLogic turns the step into a single task node, backed by
 * RestartOrAbortTaskRuntimeData and RestartOrAbortAction, with a boolean restart variable and an
 * abort transition to the end node. isRuntimeDataComplete checks that a PRINCIPAL restarter
 * resolves to a usable user.
 */
package com.bridelin.webview.workflow.extensions.control;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.upgrade.PrincipalIdConverter;
import com.bridelin.webview.workflow.extensions.control.upgrade.RestartOrAbortStepConvertor;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.data.VariableValue;
import com.bridelin.workflow.api.graph.def.Node;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

/**
 * A custom workflow step that lets the task user either restart or abort the workflow.
 */
public class RestartOrAbortStep extends CustomStepBase
{
  /**
   * readFromXml parses the stored name with valueOf, so renaming a constant stops previously saved
   * XML carrying the old name from being read back.
   */
  public enum RestarterType { INITIATOR, TEMPLATE_OWNER, WORKFLOW_OWNER, PRINCIPAL};

  // constants for the node
  public static final String ABORT_WORKFLOW_TRANSITION = "AB_WF";
  /**
   * This is the local name of the node's boolean restart variable; RestartOrAbortTaskRuntimeData
   * maps it to the real name through WorkflowBuilder.getRealVariableName with the node name, so
   * both classes must use this constant.
   */
  public static final String VARIABLE_RESTART = "REVAR";
  
  // constants to build the UI of this step
  public static final String PARAM_INSTRUCTIONS = "instr";
  public static final String PARAM_MAINPAGE = "mainpage";
  public static final String PARAM_STEP_ACTION = "restartOrAbortStepAction";
  public static final String PARAM_RESTARTER_TYPE_NAME = "restarterTypeName";
  public static final String PARAM_VALUE_FIND_USER = "findUser";
  public static final String PARAM_PRINCIPAL_ID_NAME = "principalIdName";

  public RestarterType getRestarterType ()
  {
    return m_restarterType;
  }

  /**
   * Both labels are translated into the context user's language, so the returned strings depend on
   * who is asking.
   */
  public String[] getSearchableTaskTypes()
  {
    UserBase l_user = getContext().getContextUser();
    String[] arrs = { DocflowDispatcher.trans("XM_LABEL_WF_RESTART_ABORT_WF",l_user),
                      DocflowDispatcher.trans("XM_OBJECT_WF_ERROR_TASK",l_user)
                    };
    return arrs;
  }

  /**
   * These two keys are the ones RestartOrAbortTaskRuntimeData.getSpecificStatus chooses between,
   * so searching by status only matches while both lists use the same keys.
   */
  public String[] getSearchableSpecificTaskStatuses()
  {
    UserBase l_user = getContext().getContextUser();
    String[] arrs = { DocflowDispatcher.trans("XM_LABEL_WF_ABORT_WAS_CHOSEN",l_user),
                      DocflowDispatcher.trans("XM_LABEL_WF_RESTART_WAS_CHOSEN",l_user)
                    };
    return arrs;
  }

  public SafePrincipal getRestarterPrincipal()
  {
    return m_restarterPrinc;
  }

  public String getTaskTypeName()
  {
    // Returns the untranslated key; RestartOrAbortTaskRuntimeData.getTaskTypeName translates it
    // for the current user.
    return "XM_LABEL_WF_RESTART_ABORT_WF";
  }

  public boolean allowsParameterCollection()
  {
    return false;
  }

  /**
   * Builds one element of the form <tag instr='...' restarter_type='PRINCIPAL'
   * restarter_princ_id='...'/>. Only the instructions go through escapeXml, and p_forPersist is
   * not consulted.
   */
  public String saveToXml(boolean p_forPersist)
  {
    StringBuffer l_buf = new StringBuffer();
    l_buf.append("<");
    l_buf.append(TAG_RESTART_OR_ABORT_WORKFLOW);

    l_buf.append(" ").append(ATTR_INSTRUCTIONS).append("='").append(WorkflowUtils.escapeXml(getInstructions())).append("'");
    l_buf.append(" ").append(ATTR_RESTARTER_TYPE).append("='").append(getRestarterType()).append("'");
    
    // When no principal is set, an empty id is written, and readFromXml treats that the same as an
    // absent attribute.
    String l_restarterPrincId = "";
    if (getRestarterPrincipal() != null)
    {
      l_restarterPrincId = m_restarterPrinc.getRawPrincipalId();
    }
    l_buf.append(" ").append(ATTR_RESTARTER_PRINC_ID).append("='").append(l_restarterPrincId).append("'");

    l_buf.append("/>\n");  // Terminate tag
    return l_buf.toString();
  }

  public void readFromXml(XmlParsingTree p_tree) throws WorkflowException
  {
    setInstructions(WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_INSTRUCTIONS)));

    // Each flag is true when hasAttributes returns an empty string for the single requested
    // attribute, which the code takes to mean the attribute is present.
    boolean isRestarterTypeSet = (p_tree.hasAttributes(new String[] {ATTR_RESTARTER_TYPE}).length() > 0 ? false : true );
    boolean isRestarterPrincIdSet = (p_tree.hasAttributes(new String[] {ATTR_RESTARTER_PRINC_ID}).length() > 0 ? false : true );

    // Both a missing attribute and an empty value fall back to WORKFLOW_OWNER; any other value
    // that names no constant makes valueOf throw IllegalArgumentException.
    RestarterType l_restarterType = RestarterType.WORKFLOW_OWNER;//this is the default if it was not stored
    if (isRestarterTypeSet) {//it was stored
      String l_restarterTypeAttr = p_tree.getAttribute(ATTR_RESTARTER_TYPE);
      if (l_restarterTypeAttr != null && !l_restarterTypeAttr.equals(""))
      {
        l_restarterType = RestarterType.valueOf(l_restarterTypeAttr);
      }
    }
    setRestarterType(l_restarterType);
    
    //load the inserted Principal
    SafePrincipal l_principal = new SafePrincipal();
    if (isRestarterPrincIdSet) {//it was stored
      String l_restarterPrincId = p_tree.getAttribute(ATTR_RESTARTER_PRINC_ID);
      if (l_restarterPrincId != null && !l_restarterPrincId.equals(""))
      {
        l_principal.findPrincipalSafe(p_tree.getAttribute(ATTR_RESTARTER_PRINC_ID));
      }
    }
    // A new SafePrincipal is set even when no id was stored, so after reading,
    // getRestarterPrincipal is non-null and isRuntimeDataComplete decides from its type alone.
    setRestarterPrincipal(l_principal);
  }

  /**
   * Any non-null type other than PRINCIPAL is complete. For PRINCIPAL the principal must be set
   * and its type must not be NO_USER, DELETED_USER or UNKNOWN_USER; for example, a restarter whose
   * account was deleted makes the step incomplete.
   */
  public boolean isRuntimeDataComplete()
  {
    if( getRestarterType() != null)
    {
      if (getRestarterType() == RestarterType.PRINCIPAL)
      {
        if (getRestarterPrincipal() != null)
        {
          if (getRestarterPrincipal().getType() == SafePrincipal.Type.NO_USER || getRestarterPrincipal().getType() == SafePrincipal.Type.DELETED_USER || getRestarterPrincipal().getType() == SafePrincipal.Type.UNKNOWN_USER)
          {
            return false;
          }
          else
          {
            return true;
          }
        }
        else
        {
          return false;
        }
      }
      return true;
    }
    else
    {
      return false; 
    }
  }

  public boolean isDesignTimeDataComplete()
  {
    return true;
  }

  public boolean isPredicate()
  {
    return false;
  }

  public String getInstructions()
  {
    return m_instructions;
  }

  public void setInstructions(String p_instructions)
  {
    m_instructions = p_instructions;
  }

  public void setRestarterType(RestarterType p_restarterType)
  {
    m_restarterType = p_restarterType;
  }

  public void setRestarterPrincipal(SafePrincipal p_restarterPrinc)
  {
    m_restarterPrinc = p_restarterPrinc;
  }

  public String getStepUserLabel()
  {
    return "XM_LABEL_WF_RESTART_ABORT_WF";
  }

  public String getCollapsedStepText()
  {
    return "XM_LABEL_WF_RESTART_ABORT_WF";
  }

  /**
   * The node name returned by startAddingCustomStepLogic is reused for the variable and the
   * transition, and the same node name is passed to finishAddingCustomStepLogic.
   */
  public void addWorkflowLogic(WorkflowBuilder p_builder) throws WorkflowException
  {
    String l_nodeName = p_builder.startAddingCustomStepLogic(this);
    
    Node l_node = p_builder.addNode(
        WorkflowBuilder.NT_TASK_NODE,
        l_nodeName,
        "DF_TRANS",
        RestartOrAbortTaskRuntimeData.class.getName(),
        RestartOrAbortAction.class.getName(),
        null,
        -1,
        false);
    
    // The variable starts at false, so until a restart is chosen getSpecificStatus reports abort.
    p_builder.addNodeVariable(l_node.getName(), VARIABLE_RESTART, VariableValue.BOOLEAN_VALUE_TYPE, ValueFactory.createBooleanValue(false)); 
    // The abort transition leads straight to the process end node, so choosing abort ends the
    // workflow without visiting later steps.
    p_builder.connectNodesWithTransition(l_node.getName(), p_builder.getProcessDefinition().getEndNode().getName(), ABORT_WORKFLOW_TRANSITION); 

    
    p_builder.finishAddingCustomStepLogic(l_node.getName());
  }
  
  @Override
  public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler() {
    return new RestartOrAbortDesignerUIHandler();
  }
  
  @Override
  public PrincipalIdConverter getPrincipalIdConvertor() throws WorkflowException {
    return new RestartOrAbortStepConvertor();
  }

  /////////////////////////////////////////////////////////////////////////////
  // member variables
  /////////////////////////////////////////////////////////////////////////////

  private String m_instructions = "";
  /**
   * Matches the fallback that readFromXml uses when no restarter type is stored.
   */
  private RestarterType m_restarterType = RestarterType.WORKFLOW_OWNER; //default is workflow owner
  /**
   * Stays null until readFromXml or setRestarterPrincipal sets it; saveToXml and
   * isRuntimeDataComplete both check for null before using it.
   */
  private SafePrincipal m_restarterPrinc = null;
  
  /////////////////////////////////////////////////////////////////////////////
  // constants
  /////////////////////////////////////////////////////////////////////////////

  private static final String TAG_RESTART_OR_ABORT_WORKFLOW = "com_bridelin_restart_or_abort_flow";
  /**
   * These attribute names form the persisted XML format, so changing one stops saved steps from
   * reading their old value back.
   */
  private static final String ATTR_INSTRUCTIONS = "instr";
  private static final String ATTR_RESTARTER_TYPE = "restarter_type";
  private static final String ATTR_RESTARTER_PRINC_ID = "restarter_princ_id";

  /////////////////////////////////////////////////////////////////////////////
  // static
  /////////////////////////////////////////////////////////////////////////////

  static {
    // Registers this class's version identifier with ClassVersionCache once, when the class is
    // loaded.
    ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/control/RestartOrAbortStep.java#1 $" );
  }
}
