package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;

import java.util.List;

public class UIHandlerUtil {
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/UIHandlerUtil.java#1 $");}

    /* 
     * Where references will be added to under {@link handleAddReferenceController}.
     */
	public static enum AddRefAction {
		ADD_TO_SUBJECT,
		ADD_TO_BODY;
	}
	
    /* 
     * How principal IDs selected in the find user dialog will be added 
     * to {@link EmailData} under {@link handleFindUserController}.
     */
	public static enum FindUserAction {
		ADD_TO_ADDRESS_RECIPIENTS,
		ADD_TO_USER_RECIPIENTS;
	}
	
	/**
	 * Get principalIds selected from {@link FindUserController} and add to {@link EmailData} based on {@link FindUserAction}.
	 * 
	 * @param p_data {@link EmailData} to add selected principalIds
	 * @param p_findUserController {@link FindUserController} that holds selected principal IDs
	 * @param l_action 
	 * 
	 * @throws WorkflowException
	 */
	public static void handleFindUserController(
			EmailData p_data, FindUserController p_findUserController, FindUserAction l_action) throws WorkflowException {
       // Every selected principal ID is handled the same way; an empty selection adds nothing to
       // the email data.
       for (String l_principalId : p_findUserController.getSelectedPrincipalIds()) {
            switch (l_action) {
            case ADD_TO_ADDRESS_RECIPIENTS: {
            	p_data.addAddressRecipientFromPrincipalID(l_principalId);
            	break;
            }
            case ADD_TO_USER_RECIPIENTS: {
            	p_data.addUserRecipient(l_principalId);
            	break;
            }
           	// Any action other than the two listed leaves the email data unchanged.
           	default:
            	break;
            }
	    }
	}

	/**
	 * Get references selected from {@link AddReferenceController} and add to {@link EmailData} based on {@link AddRefAction}.
	 * 
	 * @param p_data {@link EmailData} to add selected references
	 * @param p_addRefController {@link AddReferenceController} that holds selected references
	 * @param l_action 
	 */
	public static void handleAddReferenceController(EmailData p_data, AddReferenceController p_addRefController, AddRefAction l_action) {
        	// A cancelled dialog adds nothing, and so does an empty selection, which is why the
        	// insert position is read only when at least one reference was chosen.
        	if (! p_addRefController.cancelled() ) {
                List<String> l_selectedRefs = p_addRefController.getSelectedItems();
                if (l_selectedRefs.size() > 0) {
                    // The same insert position is used for subject and body; it is passed on as
                    // given by the controller, with no range check here.
                    int l_insertPosition = p_addRefController.getInsertPosition();
                    switch (l_action) {
                    case ADD_TO_SUBJECT: {
                    	p_data.addReferencesToSubject(l_insertPosition, SendEmailUtil.Reference.getListOfReferences(l_selectedRefs));
                    	break;
                    }
                    case ADD_TO_BODY: {
                    	p_data.addReferencesToBody(l_insertPosition, SendEmailUtil.Reference.getListOfReferences(l_selectedRefs));
                    	break;
                    }
                    default:
                    	break;
                    }
                }
            }
	}
}
