/*
 * Message row that pairs a translated label with a principal's display name.
 */
package com.bridelin.webview.workflow.extensions.components.notifier;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.UserBase;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.workflow.api.WorkflowException;

public class PrincipalRow extends MessageRow {
	static {
		com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/notifier/PrincipalRow.java#1 $");
	}
	
	/**
	 * User and group display names are used as they are; the name of any other principal is run
	 * through MessageRow's translate, so a name that matches a message key becomes its localized
	 * text.
	 */
	public PrincipalRow(UserBase p_user, String p_msgKey, String p_principalId) throws WorkflowException {
		super(p_user);
		
		final SafePrincipal l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_principalId);
		String l_transPrincipal = l_principal.getDisplayName(null);
		if(!l_principal.isUserOrGroup()) {
			l_transPrincipal = translate(l_transPrincipal);
		}
		
		set(translate(p_msgKey), l_transPrincipal);
	}
}
