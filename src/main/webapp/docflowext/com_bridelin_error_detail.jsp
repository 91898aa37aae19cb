<%-- Task page of an error task (ErrorTaskDetailUIHandler): the error and what to do: retry the
     step, stop the workflow, or leave the task. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensibility.def.ErrorTaskRuntimeData" %>
<% ErrorTaskRuntimeData l_data = (ErrorTaskRuntimeData)request.getAttribute("docflowTaskData"); %>
<p class="error"><%= h(l_data.getErrorNotification()) %></p>
<p>
<button type="submit" name="custom_action" value="retry"><%= h(t(request, "XM_BUTTON_WF_RETRY")) %></button>
<button type="submit" name="custom_action" value="stop"><%= h(t(request, "XM_BUTTON_WF_STOP_WORKFLOW")) %></button>
<button type="submit" name="custom_action" value="cancel"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button>
</p>
