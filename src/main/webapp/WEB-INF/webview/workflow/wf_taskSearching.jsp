<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The task search form: its fields are those GetTasksListDataAction reads. --%>
<form id="taskSearch" method="post" action="<s:property value="gridDataURLRoot"/>">
<input type="hidden" name="displayData" value="yes"/>
<p>XM_LABEL_WF_TASKED_TO <input type="text" name="taskedTo" id="taskedTo"/> <a href="<s:property value="getFindSearchUsersURL('taskedTo')"/>"><s:property value="getText('XM_BUTTON_WF_FIND_USER')"/></a></p>
<p>XM_LABEL_WF_INITIATOR <input type="text" name="initiator" id="initiator"/> <a href="<s:property value="getFindSearchUsersURL('initiator')"/>"><s:property value="getText('XM_BUTTON_WF_FIND_USER')"/></a></p>
<p>XM_LABEL_WF_DOCFLOW_NAME <input type="text" name="wfName"/></p>
<p>XM_LABEL_WF_SHORT_WORKFLOW_ID <input type="text" name="wfNumber"/></p>
<p>XM_LABEL_WF_STATUS <select name="status"><s:iterator value="states.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="states[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_OUTCOME <select name="outcome"><s:iterator value="outcomes.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="outcomes[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_TASK_TYPE <select name="taskType"><s:iterator value="taskTypes.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="taskTypes[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_DUE_DATE_AFTER <input type="text" name="dueDateFrom"/> <select name="dueDateFromHour"><s:iterator value="hours.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="hours[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_DUE_DATE_BEFORE <input type="text" name="dueDateTo"/> <select name="dueDateToHour"><s:iterator value="hours.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="hours[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_COMPLETE_DATE_AFTER <input type="text" name="endDateFrom"/> <select name="endDateFromHour"><s:iterator value="hours.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="hours[#k]"/></option></s:iterator></select></p>
<p>XM_LABEL_WF_COMPLETE_DATE_BEFORE <input type="text" name="endDateTo"/> <select name="endDateToHour"><s:iterator value="hours.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="hours[#k]"/></option></s:iterator></select></p>
<p><s:iterator value="filterWF"><label><input type="radio" name="filterWF" value="<s:property value="key"/>"<s:if test="key == \'0\'"> checked="checked"</s:if>/><s:property value="value"/></label> </s:iterator></p>
<p><input type="submit" value="<s:property value="getText('XM_BUTTON_WF_SEARCH')"/>"/></p>
</form>
