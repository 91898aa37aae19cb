/*
 * Drives a page where the user enters one permission action: an action type, what it applies to
 * and, for a single user or group, a principal. processPage dispatches on the custom_action
 * request parameter. A submit validates the fields through getAddActionParameters and either shows
 * the page again with a message or finishes. Cancel and unknown actions finish as cancelled, and
 * add_principal keeps the entered fields and then opens a FindUserController subflow, whose choice
 * returnFromSubflow copies into m_principal. saveToXml and parseFromXml write and read the
 * cancelled flag, action type, apply-to and principal id on one add_action element, so the
 * controller state can be rebuilt later.
 */
package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Controller for Add Action JSP
 * ==============================
 * add_principal: Add user (go to Add User subflow)
 */

public class AddActionController
extends SubflowController
{

  /**
   * True after a cancel, after any action value other than the three known ones, or when a
   * submitted principal is not found or is not a user or group.
   */
  public boolean cancelled(){ return m_cancelled; }
  public UpdatePermissionData.ActionType getActionType(){ return m_actionType; }
  public UpdatePermissionData.ApplyTo getApplyTo(){ return m_applyTo; }
  public SafePrincipal getPrincipal(){ return m_principal; }
  public String getErrorMessage() { return m_errMessage; }

  private boolean m_cancelled = false;
  /**
   * Stays null until a request supplies a non-empty value or parseFromXml reads a non-empty
   * attribute.
   */
  private UpdatePermissionData.ActionType m_actionType = null;
  private UpdatePermissionData.ApplyTo  m_applyTo = null;
  private SafePrincipal m_principal = null;
  private String m_errMessage = null;
  
  /**
   * Passed to callSubflowController with the find-user subflow; returnFromSubflow does not check
   * the id it gets back.
   */
  private static final String ADD_USER_FROM_ADD_ACTION_SUBFLOW_ID = "add_user_from_add_action_subflow_id";

  public static final String
    PARAM_CUSTOM_ACTION               = "custom_action";
  public static final String
    CUSTOM_ACTION_CANCEL              = "cancel23";
  public static final String
    CUSTOM_ACTION_ADD_ACTION          = "action_add_action";
  public static final String
    CUSTOM_ACTION_ADD_PRINCIPAL       = "add_principal";

  public static final String
    PARAM_ACTION_TYPE_NAME            = "action_type"; //uses values from UpdatePermissionData.ActionType, but
                                                      //    we're controlling the actual text for display.
                                                    
  public static final String
    PARAM_APPLY_TO_NAME               = "apply_to"; //uses values from UpdatePermissionData.ApplyTo, but
                                                    //    we're controlling the actual text for display.
  public static final String
    PARAM_PRINCIPAL_ID_NAME             = "principal_id";

  private static final String  //names of jsp files to return
    JSP_ADD_ACTION  = "com_bridelin_update_permission_add_action.jsp";

  /**
   * Attribute names of the add_action element shared by saveToXml and parseFromXml; some have the
   * same text as the request parameter names but are a separate set.
   */
  private static final String        //names of attributes/tags
    ATTR_ACTION_TYPE                     = "action_type",
    ATTR_APPLY_TO                   = "apply_to",
    ATTR_PRINCIPAL_ID               = "principal_id",
    ATTR_CANCELLED                      = "cancelled",
    TAG_ADD_ACTION             = "add_action";



  public String initialPrintPage(RequestData p_data) {
    return printAddActionPage();
  }

    
  public String processPage(String p_fromJSPName, RequestData p_data)
    throws WorkflowException {
      
    // A missing parameter becomes the empty string, which no branch below matches, so it ends in
    // the final cancel branch.
    String l_action = p_data.getReq().getParameter(PARAM_CUSTOM_ACTION);
    if (l_action == null) {
      l_action = "";
    }

    if (l_action.equals(CUSTOM_ACTION_ADD_ACTION)) {
      // Reset before reading the parameters, so that only this submit's principal check decides:
      // getAddActionParameters sets m_cancelled to true for an unknown principal.
      m_cancelled=false;
      String l_errMessage=getAddActionParameters(p_data);
      // The message is built from translated texts joined by spaces, and empty means every
      // required field was present. For example, with neither action_type nor apply_to sent, it
      // holds both texts and the page is shown again. A principal that is not found adds no text,
      // so that submit finishes with m_cancelled set.
      if(l_errMessage!=null && !l_errMessage.equals("")) {
        // Only this line sets m_errMessage, so the field keeps the last message shown.
        m_errMessage=l_errMessage;
        return printAddActionPage();
      }
      
      return "...finish";
    } else if (CUSTOM_ACTION_CANCEL.equals(l_action)) {
      m_cancelled = true;
      return "...finish";
    } else if (CUSTOM_ACTION_ADD_PRINCIPAL.equals(l_action)) {
      //keep the values entered on the current JSP before going to the subflow
      getAddActionParameters(p_data);
      // Any message from getAddActionParameters is dropped on this path. The chosen principal
      // comes back later through returnFromSubflow, and the page result is whatever
      // callSubflowController returns.
      return callSubflowController(new com.bridelin.webview.workflow.extensions.finduser.FindUserController("XM_MESSAGE_WF_MAN_PERM_ADD_USER", true, 
                                      com.bridelin.webview.workflow.extensions.finduser.FindUserController.PrincipalRestriction.ALL),
                                   ADD_USER_FROM_ADD_ACTION_SUBFLOW_ID);
    } else {
      // Covers both an empty and an unrecognised custom_action value.
      m_cancelled = true;
      return "...finish";
    }
  }


  /**
   * Enum values are written by their constant names, which parseFromXml turns back with valueOf,
   * and a null becomes an empty attribute. For example, an uncancelled ADD and USER_OR_GROUP give
   * cancelled='false' action_type='ADD' apply_to='USER_OR_GROUP'.
   */
  public String saveToXml() {
    // save the controller state
    
    String l_principalId = "";
    if (m_principal != null) {
      // With no principal the attribute is written as the empty string.
      l_principalId = m_principal.getRawPrincipalId();
    }
    
    String l_xml = 
       ( "<" + TAG_ADD_ACTION + " " +
       ATTR_CANCELLED + "='" + (m_cancelled ? "true" : "false") + "' " + 
       ATTR_ACTION_TYPE + "='" + (m_actionType  == null ? "" : m_actionType) + "' " + 
       ATTR_APPLY_TO + "='" + (m_applyTo == null ? "" : m_applyTo) + "' " + 
       ATTR_PRINCIPAL_ID + "='" + l_principalId + "'> \n");
    l_xml += "</" + TAG_ADD_ACTION + ">"; 


    return l_xml;
  } // saveToXml



  public void parseFromXml(XmlParsingTree p_tree)
    throws WorkflowException {

    if(!p_tree.getElementName().equals(TAG_ADD_ACTION))
      throw new WorkflowException("Parsing error in " + AddActionController.class.getName()+ " - element " + p_tree.getElementName());

    // Only the exact text "true" restores a cancelled state; any other value gives false.
    m_cancelled = p_tree.getAttribute(ATTR_CANCELLED).equals("true");
    
    if(p_tree.getAttribute(ATTR_ACTION_TYPE).equals("")) {
      m_actionType = null;
    } else {
      // valueOf throws IllegalArgumentException if the text is not a constant name of the enum.
      m_actionType = UpdatePermissionData.ActionType.valueOf(p_tree.getAttribute(ATTR_ACTION_TYPE));
    }
    
    if(p_tree.getAttribute(ATTR_APPLY_TO).equals("")) {
      m_applyTo = null;
    } else {
      m_applyTo = UpdatePermissionData.ApplyTo.valueOf(p_tree.getAttribute(ATTR_APPLY_TO));
    }
      
    try {
      // The principal is looked up again by its saved id, and the BridelinException from the
      // lookup is rethrown wrapped in a WorkflowException.
      m_principal = WorkflowWebuiCommon.findPrincipalSafe(p_tree.getAttribute(ATTR_PRINCIPAL_ID));
    } catch (BridelinException e) {
      throw new WorkflowException(e);
    }
  }



  /**
   * Casts p_subflow to FindUserController, since only that subflow is started here. When the
   * search was cancelled, m_principal keeps its earlier value. The add action page is always
   * returned, showing again the values kept before the subflow started.
   */
  public String returnFromSubflow(SubflowController p_subflow, String p_id, RequestData p_webData)
    throws WorkflowException
  {
    com.bridelin.webview.workflow.extensions.finduser.FindUserController l_findUserController =  (com.bridelin.webview.workflow.extensions.finduser.FindUserController) p_subflow;

    if (l_findUserController.cancelled() == false) {
      m_principal = WorkflowWebuiCommon.findPrincipalSafe(l_findUserController.getFirstSelectedPrincipalId());
    }
    return JSP_ADD_ACTION;
  }


  private String printAddActionPage() {
      return JSP_ADD_ACTION;
  }

  /**
   * Sets m_actionType and m_applyTo only for non-empty parameters, so blank fields keep their
   * earlier values. The principal id is read only for USER_OR_GROUP and is only checked here,
   * because m_principal itself is set by returnFromSubflow or parseFromXml. Returns the joined
   * translated messages, or "" when nothing is missing.
   */
  private String getAddActionParameters(RequestData p_rd)
            throws WorkflowException {
     
      String l_message = "";
      
      String l_actionType=ServletUtil.getStringParameter(p_rd.getReq(), PARAM_ACTION_TYPE_NAME, "");
      if(l_actionType.equals("")) {
        l_message += DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_CHOOSE_ACTION_TYPE", 
                                             p_rd.getContext()) + " ";
      } else {
        // A value that is not an ActionType constant name makes valueOf throw
        // IllegalArgumentException.
        m_actionType=UpdatePermissionData.ActionType.valueOf(l_actionType);
      }
      
      String l_actionApplyTo=ServletUtil.getStringParameter(p_rd.getReq(), PARAM_APPLY_TO_NAME, "");
      String l_principalId="";
      if(l_actionApplyTo.equals("")) {
        l_message += DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_CHOOSE_APPLY_TO", 
                                             p_rd.getContext()) + " ";
      } else {
        m_applyTo=UpdatePermissionData.ApplyTo.valueOf(l_actionApplyTo);
        // Only USER_OR_GROUP needs a principal id; the other apply-to values finish without one.
        if(m_applyTo.equals(UpdatePermissionData.ApplyTo.USER_OR_GROUP)) {
          l_principalId=ServletUtil.getStringParameter(p_rd.getReq(), PARAM_PRINCIPAL_ID_NAME, "");
          if(l_principalId.equals(""))
            l_message += DocflowDispatcher.trans("XM_MESSAGE_WF_MAN_PERM_CHOOSE_PRINCIPAL", 
                                             p_rd.getContext());
          else {
             SafePrincipal l_principal=WorkflowWebuiCommon.findPrincipalSafe(l_principalId);
             // A principal that is null or is not a user or group marks the controller cancelled
             // instead of adding a message.
             if((l_principal==null) || !l_principal.isUserOrGroup())
               m_cancelled=true;
          }
        }
      }
      return l_message;
  }

  static {
    // Registers the class with ClassVersionCache when the class is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/AddActionController.java#1 $");
  }
}
