<%-- Page of the users found by the user search (FindUserController): tick the ones to take
     (one only when the controller says so); OK or cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.finduser.FindUserController" %>
<%@ page import="com.bridelin.security.api.Principal" %>
<%
    FindUserController l_fu = (FindUserController)request.getAttribute(FindUserController.ATTR_FIND_USER_CONTROLLER);
    if (l_fu == null)
        l_fu = (FindUserController)request.getAttribute("docflowSubflow");
    Principal[] l_found = l_fu.getFoundPrincipals();
    String[] l_addresses = l_fu.getFoundPrincipalsAddresses();
%>
<p><%= h(t(request, l_fu.getInstruction())) %><%= l_fu.selectOnlyOneUser() ? " (" + h(t(request, "XM_LABEL_WF_SELECT_ONE")) + ")" : "" %></p>
<input type="hidden" name="<%= FindUserController.PARAM_NOOFUSERS %>" value="<%= l_found.length %>"/>
<table id="found">
<% for (int i = 0; i < l_found.length; i++) {
       String l_name = l_fu.displayNameFirst() ? l_found[i].getDisplayName() + " (" + l_found[i].getID() + ")"
           : l_found[i].getID() + " (" + l_found[i].getDisplayName() + ")"; %>
<tr><td><input type="checkbox" name="<%= FindUserController.PARAM_INCLUDE_USER_PREFIX + i %>" value="on"/>
<input type="hidden" name="<%= FindUserController.PARAM_USER_ID_PREFIX + i %>" value="<%= h(l_found[i].getPrincipalID()) %>"/></td>
<td><%= h(l_name) %></td><td><%= h(l_addresses[i]) %></td></tr>
<% } %>
</table>
<p><button type="submit" name="<%= FindUserController.PARAM_CUSTOM_ACTION %>" value="<%= FindUserController.CUSTOM_ACTION_USER_SELECTED %>"><%= h(t(request, "XM_BUTTON_OK")) %></button>
<button type="submit" name="<%= FindUserController.PARAM_CUSTOM_ACTION %>" value="<%= FindUserController.ATTR_CUSTOM_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
