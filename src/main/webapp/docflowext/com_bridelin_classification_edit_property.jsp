<%-- Property page of the classification edit and of the classify and set-property tasks
     (ClassificationEditProperty): the document class's properties with their values
     ("editProperty<index>", counting the editable ones; several for multi-valued properties; a list for value choices; the
     pick list edits the values of one property), then finish (right) or back / reassign (left);
     cancel. The tasks show their file, due date and instructions. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.classify.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.UIMessage" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%@ page import="java.util.Arrays" %>
<%@ page import="java.util.List" %>
<%
    ClassificationEditProperty l_c = (ClassificationEditProperty)request.getAttribute(ClassificationEditProperty.ATTR_CLASSIFICATION_CONTROLLER);
    if (l_c == null)
        l_c = (ClassificationEditProperty)request.getAttribute("docflowSubflow");
    RequestData l_rd = (RequestData)request.getAttribute("requestData");
    Context l_context = (Context)request.getAttribute("docflowContext");
    UIMessage l_message = l_c.getMessage();
    ClassificationData l_shown = l_c.getClassificationDataToDisplay();
    String l_action = ClassificationEditProperty.PARAM_CLASSIFICATION_ACTION;
%>
<h2><%= h(t(request, l_c.getPageTitle())) %></h2>
<% if (l_c.getInstruction() != null) { %><p id="taskInstruction"><%= l_c.getInstruction() %></p><% } %>
<% if (l_c.getFileInfo() != null) { %><p><%= h(t(request, "XM_LABEL_WF_FILE")) %>: <a href="<%= h(l_c.getFileInfo().getFileOpenUrl()) %>"><%= h(l_c.getFileInfo().getFileName()) %></a>
<% if (l_c.getDueDate() != null) { %>, <%= h(t(request, "XM_LABEL_WF_DUE_DATE")) %>: <%= h(l_c.getDueDate()) %><% } %></p><% } %>
<% if (!l_message.isNoMessage()) { %><p class="<%= l_message.isErrorMessage() ? "error" : "message" %>"><%= h(l_message.getTranslatedMessage(l_context)) %></p><% } %>
<% if (!l_c.isTaskError() && l_shown != null) { %>
<p><%= h(t(request, "XM_LABEL_WF_DOCUMENT_CLASS")) %>: <span id="documentClass"><%= h(l_shown.getDocumentClassName()) %></span></p>
<table id="properties">
<%
    List<PropertyData> l_props = l_shown.getProperties();
    int l_editable = 0;
    for (int i = 0; i < l_props.size(); i++)
    {
        PropertyData l_prop = l_props.get(i);
        // read-only properties are shown only; the editable ones are numbered as the controller reads them
        String l_name = l_prop.isReadOnly() ? ClassificationEditProperty.PARAM_EDIT_PROPERTY_DISABLED + i
            : ClassificationEditProperty.PARAM_EDIT_PROPERTY + l_editable;
        String l_disabled = l_prop.isReadOnly() ? " disabled=\"disabled\"" : "";
        String[] l_values = l_prop.getValuesToDisplay(l_context, l_rd.getDateFormat(), l_rd.getLocale());
        String[] l_choices = null;
        try
        {
            if (l_prop.getValueChoices() != null && l_prop.isValueChoicesDefined())
                l_choices = l_prop.getValueChoicesToDisplay(l_context, l_rd.getDateFormat(), l_rd.getLocale());
        }
        catch (Exception l_ex)
        {
            l_choices = null;
        }
        boolean l_invalid = l_c.getPropertyNamesWithInvalidEnteredValue().contains(l_prop.getPropertyName());
%>
<tr><th><%= h(l_prop.getPropertyName()) %><%= l_prop.isMandatory() ? "*" : "" %><%= l_invalid ? " !" : "" %></th><td>
<% if (l_prop.isBooleanType() && !l_prop.isMultiple()) {
       String l_current = l_values.length > 0 ? l_values[0] : ""; %>
<select name="<%= l_name %>"<%= l_disabled %>><option value=""></option>
<option value="true"<%= "true".equalsIgnoreCase(l_current) ? " selected=\"selected\"" : "" %>>true</option>
<option value="false"<%= "false".equalsIgnoreCase(l_current) ? " selected=\"selected\"" : "" %>>false</option></select>
<% } else if (l_choices != null) { %>
<select name="<%= l_name %>"<%= l_prop.isMultiple() ? " multiple=\"multiple\"" : "" %><%= l_disabled %>>
<% if (!l_prop.isMultiple()) { %><option value=""></option><% } %>
<% for (String l_choice : l_choices) { %>
<option value="<%= h(l_choice) %>"<%= Arrays.asList(l_values).contains(l_choice) ? " selected=\"selected\"" : "" %>><%= h(l_choice) %></option>
<% } %>
</select>
<% } else {
       for (String l_value : l_values) { %>
<input type="text" name="<%= l_name %>" value="<%= h(l_value) %>"<%= l_disabled %>/>
<%     }
       if (l_values.length == 0 || l_prop.isMultiple()) { %>
<input type="text" name="<%= l_name %>" value=""<%= l_disabled %>/>
<%     }
   } %>
<% if (l_prop.isMultiple() && !l_prop.isReadOnly()) { %>
<button type="submit" formaction="<%= h(request.getContextPath() + "/webui?" + ClassificationEditProperty.PARAM_CLASSIFICATION_PICK_LIST_ID + "=" + l_editable) %>" name="<%= l_action %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_PICK_LIST %>"><%= h(t(request, "XM_BUTTON_WF_EDIT_VALUES")) %></button>
<% } %>
</td></tr>
<%
        if (!l_prop.isReadOnly())
            l_editable++;
    }
%>
</table>
<% } %>
<p><button type="submit" name="<%= l_action %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_BUTTON_LEFT %>"><%= h(t(request, l_c.getNameOfLeftButton())) %></button>
<% if (!l_c.isTaskError()) { %><button type="submit" name="<%= l_action %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_BUTTON_RIGHT %>"><%= h(t(request, l_c.getNameOfRightButton())) %></button><% } %>
<button type="submit" name="<%= l_action %>" value="<%= ClassificationEditProperty.VALUE_CLASSIFICATION_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
