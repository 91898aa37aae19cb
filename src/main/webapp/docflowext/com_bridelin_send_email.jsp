<%-- Designer form of the send e-mail steps (SendEmailDesignerUIHandler and, for the task that
     lets a user edit the message first, SendEmailTaskDesignerUIHandler): recipients (template
     owner, workflow initiator, workflow participants: yes/no; users and groups found through the
     user search; addresses), sender, subject and body (workflow references are added through
     the reference list, at the end of the text); for the task: its owner and due date. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.sendemail.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector" %>
<%@ page import="com.bridelin.webui.docflow.WorkflowWebuiCommon" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%@ page import="com.bridelin.security.api.Context" %>
<%
    SendEmailStepBase l_step = (SendEmailStepBase)request.getAttribute("docflowStepData");
    EmailData l_data = l_step.getEmailData();
    Context l_context = (Context)request.getAttribute("docflowContext");
    String l_action = n(request, SendEmailDesignerUIHandlerBase.PARAM_STEP_ACTION);
    StringBuilder l_addresses = new StringBuilder();
    for (Recipient l_recipient : l_data.getRecipients())
        if (l_recipient.getRecipientType() == Recipient.RecipientType.EMAIL_ADDRESS)
            l_addresses.append(l_addresses.length() > 0 ? ", " : "").append(l_recipient.getTheOnlyEmailAddress());
    String[][] l_kinds = {
        { SendEmailDesignerUIHandlerBase.PARAM_RECIPIENT_IS_TEMPLATE_OWNER, String.valueOf(l_data.isTemplateOwnerAmongRecipients()), "XM_LABEL_WF_TEMPLATE_OWNER" },
        { SendEmailDesignerUIHandlerBase.PARAM_RECIPIENT_IS_WF_INITIATOR, String.valueOf(l_data.isWfInitiatorAmongRecipients()), "XM_LABEL_WF_WORKFLOW_INITIATOR" },
        { SendEmailDesignerUIHandlerBase.PARAM_RECIPIENT_IS_WF_PARTICIPANT, String.valueOf(l_data.isWfParticipantAmongRecipients()), "XM_LABEL_WF_WORKFLOW_PARTICIPANTS" } };
    Sender l_sender = l_data.getSender();
    Sender.SenderType l_senderType = l_sender == null ? Sender.SenderType.SYSTEM_DEFAULT : l_sender.getSenderType();
%>
<% if (request.getAttribute("message") != null) { %><p class="message"><%= h(t(request, request.getAttribute("message").toString())) %></p><% } %>
<h4><%= h(t(request, "XM_LABEL_WF_RECIPIENTS")) %></h4>
<% for (String[] l_kind : l_kinds) { %>
<p><%= h(t(request, l_kind[2])) %>
<label><input type="radio" name="<%= h(n(request, l_kind[0])) %>" value="true"<%= "true".equals(l_kind[1]) ? " checked=\"checked\"" : "" %>/><%= h(t(request, "XM_LABEL_YES")) %></label>
<label><input type="radio" name="<%= h(n(request, l_kind[0])) %>" value="false"<%= "true".equals(l_kind[1]) ? "" : " checked=\"checked\"" %>/><%= h(t(request, "XM_LABEL_NO")) %></label></p>
<% } %>
<p><%= h(t(request, "XM_LABEL_WF_USERS_AND_GROUPS")) %>: <span id="userRecipients"><% for (String l_name : l_data.getUserRecipientDisplayNames(l_context)) { %><%= h(l_name) %>; <% } %></span>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailDesignerUIHandlerBase.PARAM_VALUE_FIND_USER %>"><%= h(t(request, "XM_BUTTON_WF_FIND_USERS")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_EMAIL_ADDRESSES")) %>
<input type="text" size="60" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_EMAILS)) %>" value="<%= h(l_addresses) %>"/></label>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailDesignerUIHandlerBase.PARAM_VALUE_FIND_USER_EMAIL %>"><%= h(t(request, "XM_BUTTON_WF_FIND_ADDRESSES")) %></button></p>
<h4><%= h(t(request, "XM_LABEL_WF_SENDER")) %></h4>
<% if (l_data instanceof EmailTaskData) { %>
<p><input type="hidden" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_SENDER)) %>" value="<%= Sender.SenderType.TASK_OWNER %>"/><%= h(t(request, "XM_LABEL_WF_SENDER_TASK_OWNER")) %></p>
<% } else { %>
<p><select name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_SENDER)) %>">
<% for (Sender.SenderType l_type : Sender.SenderType.values()) {
       if (l_type == Sender.SenderType.TASK_OWNER || (l_type == Sender.SenderType.USER && l_senderType != Sender.SenderType.USER)) continue; %>
<option value="<%= l_type %>"<%= l_type == l_senderType ? " selected=\"selected\"" : "" %>><%= h(l_type == Sender.SenderType.USER
    ? WorkflowWebuiCommon.findPrincipalSafe(l_sender.getTheOnlyPrincipalID()).getDisplayName(l_context) : t(request, "XM_LABEL_WF_SENDER_" + l_type)) %></option>
<% } %>
</select>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailDesignerUIHandlerBase.PARAM_VALUE_FIND_USER_SENDER %>"><%= h(t(request, "XM_BUTTON_WF_FIND_SENDER")) %></button></p>
<% } %>
<h4><%= h(t(request, "XM_LABEL_WF_MESSAGE")) %></h4>
<p><label><%= h(t(request, "XM_LABEL_WF_SUBJECT")) %>
<input type="text" size="60" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_EMAIL_SUBJECT)) %>" value="<%= h(l_data.getSubject()) %>"/></label>
<input type="hidden" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_CARET_POSITION_SUBJECT)) %>" value="<%= l_data.getSubject() == null ? 0 : l_data.getSubject().length() %>"/>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailDesignerUIHandlerBase.PARAM_VALUE_ADD_WF_REF_SUBJECT %>"><%= h(t(request, "XM_BUTTON_WF_ADD_REFERENCE")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_BODY")) %><br/>
<textarea rows="8" cols="60" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_EMAIL_BODY)) %>"><%= h(l_data.getBody()) %></textarea></label>
<input type="hidden" name="<%= h(n(request, SendEmailDesignerUIHandlerBase.PARAM_CARET_POSITION_BODY)) %>" value="<%= l_data.getBody() == null ? 0 : l_data.getBody().length() %>"/>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailDesignerUIHandlerBase.PARAM_VALUE_ADD_WF_REF_BODY %>"><%= h(t(request, "XM_BUTTON_WF_ADD_REFERENCE")) %></button></p>
<%
    if (l_data instanceof EmailTaskData)
    {
        EmailTaskData l_task = (EmailTaskData)l_data;
        TaskOwner l_owner = l_task.getTaskOwner();
        boolean l_initiator = l_owner == null || l_owner.getTaskOwnerType() == TaskOwner.TaskOwnerType.WORKFLOW_INITIATOR;
%>
<h4><%= h(t(request, "XM_LABEL_WF_TASK")) %></h4>
<p><label><input type="radio" name="<%= h(n(request, SendEmailTaskDesignerUIHandler.PARAM_TASK_OWNER)) %>" value="<%= SendEmailTaskDesignerUIHandler.PARAM_VALUE_WORKFLOW_INITIATOR %>"<%= l_initiator ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_WORKFLOW_INITIATOR")) %></label>
<% if (!l_initiator) { %>
<label><input type="radio" name="<%= h(n(request, SendEmailTaskDesignerUIHandler.PARAM_TASK_OWNER)) %>" value="<%= h(l_owner.getTheOnlyPrincipalID()) %>" checked="checked"/>
<%= h(l_task.getTaskOwnerDisplayName()) %></label>
<% } %>
<button type="submit" name="<%= h(l_action) %>" value="<%= SendEmailTaskDesignerUIHandler.PARAM_VALUE_FIND_USER_AS_TASK_OWNER %>"><%= h(t(request, "XM_BUTTON_WF_FIND_TASK_OWNER")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_TASK_LENGTH")) %>
<input type="text" size="3" name="<%= h(n(request, SendEmailTaskDesignerUIHandler.PARAM_TASK_LENGTH)) %>" value="<%= l_task.getTaskLength() %>"/>
<%= h(t(request, "XM_LABEL_WF_DAYS")) %></label>
<%
        request.setAttribute(DueTimeSelector.ATTR_DUE_TIME_SELECTOR, l_task.getTaskDueTime() == null || l_task.getTaskDueTime().isImplicitValue() ? null : l_task.getTaskDueTime());
        request.removeAttribute("attr_due_time_index");
%>
<jsp:include page="com_bridelin_due_time_component.jsp"/></p>
<%
    }
%>
