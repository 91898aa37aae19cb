<%-- Task page asking what to do when the user a step runs as no longer exists
     (ExecUserErrorTaskUIHandler): retry, stop the workflow, or leave the task. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<p class="error"><%= h(t(request, "XM_MESSAGE_WF_EXEC_USER_MISSING")) %></p>
<p>
<button type="submit" name="eux_custom_action" value="eux_retry"><%= h(t(request, "XM_BUTTON_WF_RETRY")) %></button>
<button type="submit" name="eux_custom_action" value="eux_stop"><%= h(t(request, "XM_BUTTON_WF_STOP_WORKFLOW")) %></button>
<button type="submit" name="eux_custom_action" value="eux_cancel"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button>
</p>
