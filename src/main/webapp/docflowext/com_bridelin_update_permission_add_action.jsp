<%-- Page that adds an action to the manage-permissions step (AddActionController): add, remove or
     inherit rights; for whom (everyone with rights on the entry or on its parent folder, a user or
     group found through the user search, all users, logged-in users); add or cancel. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.updatepermission.*" %>
<%@ page import="com.bridelin.webui.docflow.SafePrincipal" %>
<%
    AddActionController l_c = (AddActionController)request.getAttribute("docflowSubflow");
    Context l_context = (Context)request.getAttribute("docflowContext");
    SafePrincipal l_principal = l_c.getPrincipal();
    boolean l_hasPrincipal = l_principal != null && l_principal.isUserOrGroup();
%>
<% if (l_c.getErrorMessage() != null && l_c.getErrorMessage().length() > 0) { %><p class="error"><%= h(l_c.getErrorMessage()) %></p><% } %>
<p><%= h(t(request, "XM_LABEL_WF_MAN_PERM_ACTION")) %>
<% for (UpdatePermissionData.ActionType l_type : UpdatePermissionData.ActionType.values()) { %>
<label><input type="radio" name="<%= AddActionController.PARAM_ACTION_TYPE_NAME %>" value="<%= l_type %>"<%= l_type == l_c.getActionType() ? " checked=\"checked\"" : "" %>/><%= h(t(request, "XM_LABEL_WF_MAN_PERM_" + l_type)) %></label>
<% } %></p>
<p><%= h(t(request, "XM_LABEL_WF_MAN_PERM_APPLY_TO")) %><br/>
<% for (UpdatePermissionData.ApplyTo l_to : UpdatePermissionData.ApplyTo.values()) { %>
<label><input type="radio" name="<%= AddActionController.PARAM_APPLY_TO_NAME %>" value="<%= l_to %>"<%= l_to == l_c.getApplyTo() ? " checked=\"checked\"" : "" %>/><%= h(t(request, "XM_LABEL_WF_MAN_PERM_" + l_to)) %></label>
<% if (l_to == UpdatePermissionData.ApplyTo.USER_OR_GROUP) { %>
<span id="principal"><%= h(l_hasPrincipal ? l_principal.getDisplayName(l_context) : "") %></span>
<input type="hidden" name="<%= AddActionController.PARAM_PRINCIPAL_ID_NAME %>" value="<%= h(l_hasPrincipal ? l_principal.getRawPrincipalId() : "") %>"/>
<button type="submit" name="<%= AddActionController.PARAM_CUSTOM_ACTION %>" value="<%= AddActionController.CUSTOM_ACTION_ADD_PRINCIPAL %>"><%= h(t(request, "XM_BUTTON_WF_FIND_USER")) %></button>
<% } %><br/>
<% } %></p>
<p><button type="submit" name="<%= AddActionController.PARAM_CUSTOM_ACTION %>" value="<%= AddActionController.CUSTOM_ACTION_ADD_ACTION %>"><%= h(t(request, "XM_BUTTON_WF_MAN_PERM_ADD")) %></button>
<button type="submit" name="<%= AddActionController.PARAM_CUSTOM_ACTION %>" value="<%= AddActionController.CUSTOM_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
