<%-- Designer form of the classify and set-property steps (ClassificationDesignerUIHandler):
     the document class and property values to set (changed through the edit pages), or for the
     classify task the document classes the user may choose from (the checked default; ticked
     ones are removed); for the tasks also their owner, instructions and due date. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.classify.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%@ page import="java.util.List" %>
<%
    ClassificationStepBase l_step = (ClassificationStepBase)request.getAttribute("docflowStepData");
    ClassificationDesignerUIHandler l_handler = (ClassificationDesignerUIHandler)request.getAttribute("docflowUIHandler");
    RequestData l_rd = (RequestData)request.getAttribute("requestData");
    String l_action = n(request, ClassificationDesignerUIHandler.PARAM_STEP_ACTION);
    ClassificationData l_data = l_step.getClassificationData();
    List<String> l_classes = l_step.getDocumentClassNameList();
%>
<input type="hidden" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_MAIN_PAGE)) %>" value="true"/>
<% if (l_step.isTask()) { %>
<p><%= h(t(request, "XM_LABEL_WF_TASK_OWNER")) %>
<label><input type="radio" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_TASK_OWNER_RADIOBT)) %>" value="<%= ClassificationDesignerUIHandler.VALUE_CLASSIFICATION_TASK_OWNER_INITIATOR %>"<%= l_step.isTaskOwnerInitiator() ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_WORKFLOW_INITIATOR")) %></label>
<label><input type="radio" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_TASK_OWNER_RADIOBT)) %>" value="<%= ClassificationDesignerUIHandler.VALUE_CLASSIFICATION_TASK_OWNER_USER %>"<%= l_step.isTaskOwnerInitiator() ? "" : " checked=\"checked\"" %>/>
<span id="taskOwner"><%= h(l_step.getTaskOwnerDisplayName()) %></span></label>
<button type="submit" name="<%= h(l_action) %>" value="<%= ClassificationDesignerUIHandler.VALUE_STEP_ACTION_FIND_USER_BUTTON %>"><%= h(t(request, "XM_BUTTON_WF_FIND_USER")) %></button></p>
<p><label><%= h(t(request, "XM_LABEL_WF_INSTRUCTIONS")) %><br/>
<textarea rows="3" cols="60" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_INSTRUCTION)) %>"><%= h(l_step.getTaskInstruction()) %></textarea></label></p>
<p><label><%= h(t(request, "XM_LABEL_WF_DUE_IN")) %>
<input type="text" size="3" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_DUE_IN_TEXT)) %>" value="<%= l_step.getDueIn() %>"/>
<%= h(t(request, "XM_LABEL_WF_DAYS")) %></label>
<%
        request.setAttribute(DueTimeSelector.ATTR_DUE_TIME_SELECTOR, l_step.getDueTime() == null || l_step.getDueTime().isImplicitValue() ? null : l_step.getDueTime());
        request.removeAttribute("attr_due_time_index");
%>
<jsp:include page="com_bridelin_due_time_component.jsp"/></p>
<% } %>
<% if (l_handler.getCaptionBeforeEditButton() != null) { %><p><%= h(t(request, l_handler.getCaptionBeforeEditButton())) %></p><% } %>
<% if (l_classes != null) { %>
<input type="hidden" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_ALLOW_CHCKB_COUNT)) %>" value="<%= l_classes.size() %>"/>
<% if (l_classes.isEmpty()) { %><p><%= h(t(request, l_handler.getInstructionWhenIsNotSelectDocumentClass(false))) %></p><% } %>
<table id="documentClasses">
<% for (int i = 0; i < l_classes.size(); i++) { %>
<tr><td><input type="checkbox" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_ALLOW_CHCKB + i)) %>" value="<%= h(l_classes.get(i)) %>"/></td>
<td><label><input type="radio" name="<%= h(n(request, ClassificationDesignerUIHandler.PARAM_CLASSIFICATION_ALLOW_RADIOBT)) %>" value="<%= h(l_classes.get(i)) %>"<%= l_classes.get(i).equals(l_step.getDocumentClassNameDefault()) ? " checked=\"checked\"" : "" %>/>
<%= h(l_classes.get(i)) %></label></td></tr>
<% } %>
</table>
<p><button type="submit" name="<%= h(l_action) %>" value="<%= ClassificationDesignerUIHandler.VALUE_STEP_ACTION_REMOVE_BUTTON %>"><%= h(t(request, "XM_BUTTON_WF_CLASSIFICATION_REMOVE")) %></button></p>
<% } else if (l_data == null) { %>
<p><%= h(t(request, l_handler.getInstructionWhenIsNotSelectDocumentClass(!l_step.isStepParameterSet()))) %></p>
<% } else { %>
<table id="classification">
<tr><th><%= h(t(request, "XM_LABEL_WF_DOCUMENT_CLASS")) %></th><td id="documentClass"><%= h(l_data.isAnyDocumentClass() ? t(request, "XM_LABEL_WF_ANY_DOCUMENT_CLASS") : l_data.getDocumentClassName()) %></td></tr>
<% for (PropertyData l_prop : l_data.getProperties()) { %>
<tr><th><%= h(l_prop.getPropertyName()) %></th><td><% for (String l_value : l_prop.getCutValuesToDisplay(l_rd.getContext(), l_rd.getDateFormat(), l_rd.getLocale())) { %><%= h(l_value) %> <% } %></td></tr>
<% } %>
</table>
<% } %>
<p><button type="submit" name="<%= h(l_action) %>" value="<%= ClassificationDesignerUIHandler.VALUE_STEP_ACTION_EDIT_BUTTON %>"><%= h(t(request, l_handler.getEditButtonName())) %></button>
<button type="submit" name="<%= h(l_action) %>" value="<%= ClassificationDesignerUIHandler.VALUE_STEP_ACTION_CLEAR_BUTTON %>"><%= h(t(request, "XM_BUTTON_WF_CLASSIFICATION_CLEAR")) %></button></p>
