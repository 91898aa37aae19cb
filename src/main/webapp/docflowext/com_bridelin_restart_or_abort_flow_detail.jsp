<%-- Task page of the restart-or-end step (RestartOrAbortTaskUIHandler): end the workflow, start
     it again with the values it had, or start it again with new values (parameter collector);
     continue or leave. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.control.*" %>
<%
    RestartOrAbortTaskRuntimeData l_data = (RestartOrAbortTaskRuntimeData)request.getAttribute("docflowTaskData");
    String[][] l_choices = {
        { RestartOrAbortTaskUIHandler.RESTART_OR_END_END, "XM_LABEL_WF_END_WORKFLOW" },
        { RestartOrAbortTaskUIHandler.RESTART_OR_END_OLD_PARAM, "XM_LABEL_WF_RESTART_OLD_PARAMS" },
        { RestartOrAbortTaskUIHandler.RESTART_OR_END_NEW_PARAM, "XM_LABEL_WF_RESTART_NEW_PARAMS" } };
%>
<p id="instructions"><%= h(t(request, l_data.getInstructions())) %></p>
<% for (int i = 0; i < l_choices.length; i++) { %>
<p><label><input type="radio" name="<%= RestartOrAbortTaskUIHandler.PARAM_RESTART_OR_END %>" value="<%= l_choices[i][0] %>"<%= i == 0 ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, l_choices[i][1])) %></label></p>
<% } %>
<p><button type="submit" name="<%= RestartOrAbortTaskUIHandler.PARAM_CUSTOM_ACTION %>" value="<%= RestartOrAbortTaskUIHandler.CUSTOM_ACTION_CONTINUE %>"><%= h(t(request, "XM_BUTTON_CONTINUE")) %></button>
<button type="submit" name="<%= RestartOrAbortTaskUIHandler.PARAM_CUSTOM_ACTION %>" value="<%= RestartOrAbortTaskUIHandler.CUSTOM_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button></p>
