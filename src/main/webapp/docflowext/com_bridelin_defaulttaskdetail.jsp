<%-- Task page of tasks with the default TaskDetailUIHandler (tasks done by the workflow itself):
     what the task is and its state; OK goes back to the task list (the handler changes
     nothing). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance" %>
<% ExtensibleTaskInstance l_task = (ExtensibleTaskInstance)request.getAttribute("docflowTask"); %>
<p><%= h(t(request, l_task.getTaskTypeName())) %>: <%= h(t(request, l_task.getSpecificTaskStatus())) %></p>
<p><input type="submit" name="done" value="OK"/></p>
