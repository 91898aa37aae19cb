<%-- First page of the classification edit (ClassificationEditController): the document class
     (for set-property steps: "" for any class, and the property to set). "Show" lists the
     properties of the chosen class; next (or OK for tasks) goes on; cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.classify.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.UIMessage" %>
<%
    ClassificationEditController l_c = (ClassificationEditController)request.getAttribute(ClassificationEditProperty.ATTR_CLASSIFICATION_CONTROLLER);
    if (l_c == null)
        l_c = (ClassificationEditController)request.getAttribute("docflowSubflow");
    UIMessage l_message = l_c.getMessage();
    ClassificationData l_shown = l_c.getClassificationDataToDisplay();
    String l_selected = l_shown == null ? null : l_shown.getDocumentClassName();
%>
<h2><%= h(t(request, l_c.getPageTitle())) %></h2>
<% if (!l_message.isNoMessage()) { %><p class="<%= l_message.isErrorMessage() ? "error" : "message" %>"><%= h(l_message.getTranslatedMessage((Context)request.getAttribute("docflowContext"))) %></p><% } %>
<p><label><%= h(t(request, "XM_LABEL_WF_DOCUMENT_CLASS")) %>
<select name="<%= ClassificationEditController.PARAM_CLASSIFICATION_CLASS_SELECT %>">
<% for (String l_name : l_c.getDocumentClassNameList()) { %>
<option value="<%= h(l_name) %>"<%= l_name.equals(l_selected) ? " selected=\"selected\"" : "" %>><%= h(l_name.length() == 0 ? t(request, "XM_LABEL_WF_ANY_DOCUMENT_CLASS") : l_name) %></option>
<% } %>
</select></label>
<button type="submit" name="<%= ClassificationEditProperty.PARAM_CLASSIFICATION_ACTION %>" value="<%= ClassificationEditController.VALUE_CLASSIFICATION_ACTION_CHOOSE_DOC_CLASS %>"><%= h(t(request, "XM_BUTTON_WF_CLASSIFICATION_SHOW_PROPERTIES")) %></button></p>
<% if (l_c.isSetProperty() && l_shown != null) { %>
<p><label><%= h(t(request, "XM_LABEL_WF_PROPERTY")) %>
<select name="<%= ClassificationEditController.PARAM_CLASSIFICATION_PROP_SELECT %>">
<% for (PropertyData l_prop : l_shown.getProperties()) { %>
<option value="<%= h(l_prop.getPropertyName()) %>"<%= l_prop.getPropertyName().equals(l_c.getPropertyNameToDisplay()) ? " selected=\"selected\"" : "" %>><%= h(l_prop.getPropertyName()) %></option>
<% } %>
</select></label></p>
<% } %>
<p><button type="submit" name="<%= ClassificationEditProperty.PARAM_CLASSIFICATION_ACTION %>" value="<%= ClassificationEditController.VALUE_CLASSIFICATION_ACTION_OK_FIRST_STEP %>"><%= h(t(request, l_c.getNameOfRightButtonOn1stPage())) %></button>
<button type="submit" name="<%= ClassificationEditProperty.PARAM_CLASSIFICATION_ACTION %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
