<%-- Page of the e-mail task (SendEmailTaskDetailController): the message as the step prepared
     it; the user may change recipients (addresses), subject and body, add workflow references,
     then send it, give the task to another user, or leave. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.sendemail.SendEmailTaskDetailController" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.UIMessage" %>
<%@ page import="com.bridelin.security.api.Context" %>
<%
    SendEmailTaskDetailController l_c = (SendEmailTaskDetailController)request.getAttribute("docflowSubflow");
    UIMessage l_message = l_c.getMessage();
    String l_action = SendEmailTaskDetailController.PARAM_CUSTOM_ACTION;
%>
<p><%= h(l_c.getInstructions()) %></p>
<% if (!l_message.isNoMessage()) { %><p class="<%= l_message.isErrorMessage() ? "error" : "message" %>"><%= h(l_message.getTranslatedMessage((Context)request.getAttribute("docflowContext"))) %></p><% } %>
<p><%= h(t(request, "XM_LABEL_WF_FILE")) %>: <a href="<%= h(l_c.getFileOpenUrl()) %>"><%= l_c.getFileName() %></a>
<% if (l_c.getDueDate() != null && l_c.getDueDate().length() > 0) { %>, <%= h(t(request, "XM_LABEL_WF_DUE_DATE")) %>: <%= h(l_c.getDueDate()) %><% } %></p>
<p><label><%= h(t(request, "XM_LABEL_WF_RECIPIENTS")) %>
<input type="text" size="60" name="<%= SendEmailTaskDetailController.PARAM_EMAIL_RECIPIENTS %>" value="<%= h(l_c.getEmailsAsString()) %>"/></label>
<button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_FIND_USER_EMAIL %>"><%= h(t(request, "XM_BUTTON_WF_FIND_ADDRESSES")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_SUBJECT")) %>
<input type="text" size="60" name="<%= SendEmailTaskDetailController.PARAM_EMAIL_SUBJECT %>" value="<%= h(l_c.getSubject()) %>"/></label>
<input type="hidden" name="<%= SendEmailTaskDetailController.PARAM_CARET_POSITION_SUBJECT %>" value="<%= l_c.getSubject() == null ? 0 : l_c.getSubject().length() %>"/>
<button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_ADD_WF_REF_SUBJECT %>"><%= h(t(request, "XM_BUTTON_WF_ADD_REFERENCE")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_BODY")) %><br/>
<textarea rows="8" cols="60" name="<%= SendEmailTaskDetailController.PARAM_EMAIL_BODY %>"><%= h(l_c.getBody()) %></textarea></label>
<input type="hidden" name="<%= SendEmailTaskDetailController.PARAM_CARET_POSITION_BODY %>" value="<%= l_c.getBody() == null ? 0 : l_c.getBody().length() %>"/>
<button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_ADD_WF_REF_BODY %>"><%= h(t(request, "XM_BUTTON_WF_ADD_REFERENCE")) %></button></p>
<p><button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_OK %>"><%= h(t(request, "XM_BUTTON_WF_SEND")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_REASSIGN %>"><%= h(t(request, "XM_BUTTON_WF_REASSIGN")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= SendEmailTaskDetailController.PARAM_VALUE_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
