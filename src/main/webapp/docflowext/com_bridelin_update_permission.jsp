<%-- Designer form of the manage-permissions step (UpdatePermissionUIHandler): its actions in
     order (add, remove or inherit rights for a user, group or everyone), each with the rights it
     sets on the entry and on new children; add (through the add-action page), remove, up, down. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.updatepermission.*" %>
<%
    UpdatePermissionStep l_step = (UpdatePermissionStep)request.getAttribute("docflowStepData");
    UpdatePermissionData l_data = l_step.getPermissionData();
    Context l_context = (Context)request.getAttribute("docflowContext");
    String l_action = n(request, UpdatePermissionUIHandler.PARAM_STEP_ACTION);
    String[][] l_rights = {
        { UpdatePermissionUIHandler.PARAM_READ, "XM_LABEL_WF_MAN_PERM_READ" },
        { UpdatePermissionUIHandler.PARAM_WRITE, "XM_LABEL_WF_MAN_PERM_WRITE" },
        { UpdatePermissionUIHandler.PARAM_DELETE, "XM_LABEL_WF_MAN_PERM_DELETE" },
        { UpdatePermissionUIHandler.PARAM_ADMIN, "XM_LABEL_WF_MAN_PERM_ADMIN" },
        { UpdatePermissionUIHandler.PARAM_READ_INHERIT, "XM_LABEL_WF_MAN_PERM_READ_INHERIT" },
        { UpdatePermissionUIHandler.PARAM_WRITE_INHERIT, "XM_LABEL_WF_MAN_PERM_WRITE_INHERIT" },
        { UpdatePermissionUIHandler.PARAM_DELETE_INHERIT, "XM_LABEL_WF_MAN_PERM_DELETE_INHERIT" },
        { UpdatePermissionUIHandler.PARAM_ADMIN_INHERIT, "XM_LABEL_WF_MAN_PERM_ADMIN_INHERIT" } };
%>
<table id="permissionRows">
<tr><th><%= h(t(request, "XM_LABEL_WF_MAN_PERM_ACTION")) %></th><th><%= h(t(request, "XM_LABEL_WF_MAN_PERM_PRINCIPAL")) %></th>
<% for (String[] l_right : l_rights) { %><th><%= h(t(request, l_right[1])) %></th><% } %><th></th></tr>
<%
    for (int i = 0; i < l_data.getSize(); i++)
    {
        PermissionRow l_row = l_data.getRow(i);
        boolean[] l_values = { l_row.getRead(), l_row.getWrite(), l_row.getDelete(), l_row.getAdmin(),
            l_row.getReadInherit(), l_row.getWriteInherit(), l_row.getDeleteInherit(), l_row.getAdminInherit() };
%>
<tr><td><%= h(l_data.getActionTypeForDisplay(l_row.getAction(), l_context)) %></td>
<td><%= l_data.getPrincipalForDisplay(l_row, l_context) %> <%= h(l_data.getApplyToForDisplay(l_row, l_context)) %></td>
<% for (int j = 0; j < l_rights.length; j++) { %>
<td><input type="checkbox" name="<%= h(n(request, l_rights[j][0] + i)) %>" value="true"<%= l_values[j] ? " checked=\"checked\"" : "" %>/></td>
<% } %>
<td><button type="submit" name="<%= h(l_action) %>" value="<%= UpdatePermissionUIHandler.PARAM_VALUE_REMOVE + i %>"><%= h(t(request, "XM_BUTTON_REMOVE")) %></button>
<button type="submit" name="<%= h(l_action) %>" value="<%= UpdatePermissionUIHandler.PARAM_VALUE_MOVE_UP + i %>"><%= h(t(request, "XM_BUTTON_MOVE_UP")) %></button>
<button type="submit" name="<%= h(l_action) %>" value="<%= UpdatePermissionUIHandler.PARAM_VALUE_MOVE_DOWN + i %>"><%= h(t(request, "XM_BUTTON_MOVE_DOWN")) %></button></td></tr>
<% } %>
</table>
<p><button type="submit" name="<%= h(l_action) %>" value="<%= UpdatePermissionUIHandler.PARAM_VALUE_ADD_ACTION %>"><%= h(t(request, "XM_BUTTON_WF_MAN_PERM_ADD_ACTION")) %></button></p>
<%-- the step's action when no button of it was pressed (the handler always reads one) --%>
<input type="hidden" name="<%= h(l_action) %>" value="none"/>
