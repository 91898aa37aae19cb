<%-- First page of the classify task (ClassificationTaskEditController): the document class to
     give the file, from the classes the step allows; next, give the task to another user, or
     cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.classify.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.UIMessage" %>
<%
    ClassificationTaskEditController l_c = (ClassificationTaskEditController)request.getAttribute(ClassificationEditProperty.ATTR_CLASSIFICATION_CONTROLLER);
    if (l_c == null)
        l_c = (ClassificationTaskEditController)request.getAttribute("docflowSubflow");
    UIMessage l_message = l_c.getMessage();
    ClassificationData l_shown = l_c.getClassificationDataToDisplay();
    String l_selected = l_shown == null ? null : l_shown.getDocumentClassName();
    String[] l_names = l_c.getDocumentClassNames();
    String l_action = ClassificationEditProperty.PARAM_CLASSIFICATION_ACTION;
%>
<h2><%= h(t(request, l_c.getPageTitle())) %></h2>
<% if (l_c.getInstruction() != null) { %><p id="taskInstruction"><%= l_c.getInstruction() %></p><% } %>
<% if (l_c.getFileInfo() != null) { %><p><%= h(t(request, "XM_LABEL_WF_FILE")) %>: <a href="<%= h(l_c.getFileInfo().getFileOpenUrl()) %>"><%= h(l_c.getFileInfo().getFileName()) %></a>
<% if (l_c.getDueDate() != null) { %>, <%= h(t(request, "XM_LABEL_WF_DUE_DATE")) %>: <%= h(l_c.getDueDate()) %><% } %></p><% } %>
<% if (!l_message.isNoMessage()) { %><p class="<%= l_message.isErrorMessage() ? "error" : "message" %>"><%= h(l_message.getTranslatedMessage((Context)request.getAttribute("docflowContext"))) %></p><% } %>
<% if (!l_c.isTaskError() && l_names != null) { %>
<ul id="documentClasses">
<% for (String l_name : l_names) { %>
<li><label><input type="radio" name="<%= ClassificationTaskEditController.PARAM_CLASSIFICATION_CHOSEN_CLASS %>" value="<%= h(l_name) %>"<%= l_name.equals(l_selected) ? " checked=\"checked\"" : "" %>/> <%= h(l_name) %></label></li>
<% } %>
</ul>
<p><button type="submit" name="<%= l_action %>" value="<%= ClassificationTaskEditController.VALUE_CLASSIFICATION_ACTION_BUTTON_NEXT %>"><%= h(t(request, "XM_BUTTON_WF_CLASSIFICATION_NEXT")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= ClassificationTaskEditController.VALUE_CLASSIFICATION_ACTION_BUTTON_REASSIGN %>"><%= h(t(request, "XM_BUTTON_WF_CLASSIFICATION_REASSIGN")) %></button>
<% } %>
<button type="submit" name="<%= l_action %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
