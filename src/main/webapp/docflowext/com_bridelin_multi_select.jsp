<%-- Page of a MultiSelectSubflow: tick values of a list; OK or cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.multiselect.MultiSelectSubflow" %>
<%
    MultiSelectSubflow l_ms = (MultiSelectSubflow)request.getAttribute(MultiSelectSubflow.ATTR_MULTI_SELECT);
    if (l_ms == null)
        l_ms = (MultiSelectSubflow)request.getAttribute("docflowSubflow");
    String[] l_ids = l_ms.getIds();
    String[] l_names = l_ms.getDisplayNames();
%>
<h2><%= h(t(request, l_ms.getPageTitle())) %></h2>
<p><%= h(t(request, l_ms.getInstruction())) %></p>
<% if (l_ms.getInfoMessage() != null) { %><p class="message"><%= h(t(request, l_ms.getInfoMessage())) %></p><% } %>
<ul id="multiSelect">
<% for (int i = 0; i < l_ids.length; i++) { %>
<li><label><input type="checkbox" name="<%= MultiSelectSubflow.PARAM_MULTI_SELECT_LIST %>" value="<%= h(l_ids[i]) %>"/> <%= h(l_names[i]) %></label></li>
<% } %>
</ul>
<p><button type="submit" name="<%= MultiSelectSubflow.PARAM_MULTI_SELECT_ACTION %>" value="<%= MultiSelectSubflow.VALUE_MULTI_SELECT_ACTION_OK %>"><%= h(t(request, "XM_BUTTON_OK")) %></button>
<button type="submit" name="<%= MultiSelectSubflow.PARAM_MULTI_SELECT_ACTION %>" value="<%= MultiSelectSubflow.VALUE_MULTI_SELECT_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
