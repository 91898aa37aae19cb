package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

public class FindUserWithEmailController extends FindUserController {

  /**
   * Initializes this object with given parameters
   *
   * @param p_instruction instruction for the user (i.e. to which field this value will belong and what make sense to userLookup)
   * @param p_selectOnlyOneUser - if true, only one user can be selected
   * @param p_princRestriction - restrictions for principals that can be selected
   * @throws WorkflowException
   */
  public FindUserWithEmailController(String p_instruction, boolean p_selectOnlyOneUser, FindUserController.PrincipalRestriction p_princRestriction) throws WorkflowException {

    super(p_instruction, p_selectOnlyOneUser, p_princRestriction);
  }

  /**
   * Empty constructor
   */
  public FindUserWithEmailController() {
  }

  
  /**
   * Users are selectable only if they have an email address; groups are always selectable.
   */
  @Override
  public boolean shouldPrincipalBeSelectable(Principal p_principal) throws WorkflowException {

    // Lookup failures from the repository are rethrown as WorkflowException.
    try {
      SafePrincipal l_sPrincipal =WorkflowWebuiCommon.findPrincipalSafe(p_principal.getPrincipalID());

      // A user is selectable only with a non-null, non-empty email address; a group is selectable
      // without checking its members.
      if (l_sPrincipal.isUser()) {
        UserBase l_user = (UserBase)l_sPrincipal.getPrincipal();

        String l_emailAddress = l_user.getEmailAddress();

        if (l_emailAddress == null || "".equals(l_emailAddress)) {

          return false;
        } else {

          return true;
        }
      } else if (l_sPrincipal.getType() == SafePrincipal.Type.GROUP) {
        
        return true;
      } else {

        // Principals that are neither user nor group are not selectable.
        return false;
      }
    } catch (BridelinException l_ex) {

      throw new WorkflowException(l_ex);
    }
  }

  static {
    ClassVersionCache.addClass(
        "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/FindUserWithEmailController.java#1 $");
  }
}
