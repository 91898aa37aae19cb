<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The tasks of one workflow, each with its comments, and a reassign form for the tasks the user
     may reassign. --%>
<table id="tasks">
<tr><th>XM_LABEL_WF_TASK_NAME</th><th>XM_LABEL_WF_ASSIGNED_TO</th><th>XM_LABEL_WF_STATUS</th><th>XM_LABEL_WF_START_DATE</th><th>XM_LABEL_WF_DUE_DATE</th><th>XM_LABEL_WF_COMMENTS</th><th></th></tr>
<s:iterator value="workflowTasks" var="task">
<tr class="task" id="task_<s:property value="#task.ID"/>">
<td class="taskType"><s:property value="getText(#task.taskTypeName)"/><s:if test="#task.late"> <img src="<s:property value="lateImageURL"/>" alt="late"/></s:if></td>
<td class="assignee"><s:property value="getAssigneeDisplayName(#task)"/></td>
<td class="status"><s:property value="getTaskStatusDisplayName(#task)"/><s:if test="getTaskStatusURL(#task) != ''"> <a href="<s:property value="getTaskStatusURL(#task)"/>">XM_LABEL_WF_ERROR_DETAILS</a></s:if></td>
<td><s:date name="#task.startTime"/></td>
<td><s:date name="#task.dueDate"/></td>
<td><s:iterator value="getTaskComments(#task)" var="comment"><p class="comment"><s:property value="getCommentHeader(#comment)"/> <s:property value="getCommentTail(#comment)"/></p></s:iterator></td>
<td><s:if test="displayReassignTaskButton(#task)">
<form class="reassign" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="postback" value="true"/>
<input type="hidden" name="selectedEntry" value="<s:property value="selectedEntry"/>"/>
<input type="hidden" name="taskIdToReassign" value="<s:property value="#task.ID"/>"/>
<input type="text" name="principalIdToReassign"/> <a href="<s:property value="findSearchUsersURL"/>"><s:property value="getText('XM_BUTTON_WF_FIND_USER')"/></a>
<input type="submit" value="XM_BUTTON_WF_REASSIGN"/>
</form></s:if></td>
</tr>
</s:iterator>
</table>
