<%-- Page of the user search (FindUserController, request attribute "fu_controller" or the
     subflow): the text to look for in IDs and display names; find or cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.finduser.FindUserController" %>
<%
    FindUserController l_fu = (FindUserController)request.getAttribute(FindUserController.ATTR_FIND_USER_CONTROLLER);
    if (l_fu == null)
        l_fu = (FindUserController)request.getAttribute("docflowSubflow");
    Object l_error = request.getAttribute("errormsg");
%>
<p><%= h(t(request, l_fu.getInstruction())) %></p>
<% if (l_error != null) { %><p class="error"><%= h(t(request, l_error.toString())) %></p><% } %>
<p><label><%= h(t(request, "XM_LABEL_WF_FIND")) %> <input type="text" name="searchString" value="<%= h(request.getParameter("searchString")) %>"/></label>
<select name="searchProperty">
<option value="displayname"><%= h(t(request, "XM_LABEL_DISPLAY_NAME")) %></option>
<option value="userid"><%= h(t(request, "XM_LABEL_USER_ID")) %></option>
</select></p>
<p><button type="submit" name="<%= FindUserController.PARAM_CUSTOM_ACTION %>" value="<%= FindUserController.CUSTOM_ACTION_SELECT_USERS %>"><%= h(t(request, "XM_BUTTON_FIND")) %></button>
<button type="submit" name="<%= FindUserController.PARAM_CUSTOM_ACTION %>" value="<%= FindUserController.ATTR_CUSTOM_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
