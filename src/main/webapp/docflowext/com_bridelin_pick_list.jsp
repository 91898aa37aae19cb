<%-- Page of a PickListSubflow: the assigned values (ticked) and the available ones; a value not
     offered may be typed when the list allows it. OK or cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.picklist.PickListSubflow" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.UIMessage" %>
<%@ page import="com.bridelin.security.api.Context" %>
<%
    PickListSubflow l_pl = (PickListSubflow)request.getAttribute(PickListSubflow.ATTR_PICK_LIST);
    if (l_pl == null)
        l_pl = (PickListSubflow)request.getAttribute("docflowSubflow");
    UIMessage l_message = l_pl.getMessage();
%>
<% if (!l_message.isNoMessage()) { %><p class="message"><%= h(l_message.getTranslatedMessage((Context)request.getAttribute("docflowContext"))) %></p><% } %>
<ul id="pickList">
<% for (String l_value : l_pl.getAssignedValues()) { %>
<li><label><input type="checkbox" name="<%= PickListSubflow.PARAM_PICK_LIST_ASSIGNED %>" value="<%= h(l_value) %>" checked="checked"/> <%= h(l_value) %></label></li>
<% }
   if (l_pl.isAvailableValuesDefined()) {
       for (String l_value : l_pl.getNotAssignedAvailableValues()) { %>
<li><label><input type="checkbox" name="<%= PickListSubflow.PARAM_PICK_LIST_ASSIGNED %>" value="<%= h(l_value) %>"/> <%= h(l_value) %></label></li>
<%     }
   } else { %>
<li><label><%= h(t(request, l_pl.isDate() ? "XM_LABEL_WF_NEW_DATE" : "XM_LABEL_WF_NEW_VALUE")) %> <input type="text" name="<%= PickListSubflow.PARAM_PICK_LIST_ASSIGNED %>" value=""/></label></li>
<% } %>
</ul>
<p><button type="submit" name="<%= PickListSubflow.PARAM_PICK_LIST_ACTION %>" value="<%= PickListSubflow.VALUE_PICK_LIST_ACTION_OK %>"><%= h(t(request, "XM_BUTTON_OK")) %></button>
<button type="submit" name="<%= PickListSubflow.PARAM_PICK_LIST_ACTION %>" value="<%= PickListSubflow.VALUE_PICK_LIST_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
