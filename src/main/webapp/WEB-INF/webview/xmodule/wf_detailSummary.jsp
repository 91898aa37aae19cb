<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The summary of one workflow. --%>
<table id="summary">
<tr><th>XM_LABEL_WF_WORKFLOW_NAME</th><td id="workflowName"><s:property value="workflowName"/></td></tr>
<tr><th>XM_LABEL_WF_STATUS</th><td id="workflowState"><s:property value="workflowState"/></td></tr>
<tr><th>XM_LABEL_WF_ASSOCIATED_WITH</th><td id="workflowTarget"><s:property value="workflowTargetName"/></td></tr>
<tr><th>XM_LABEL_WF_START_DATE</th><td id="startDate"><s:property value="workflowStartDate"/></td></tr>
<tr><th>XM_LABEL_WF_END_DATE</th><td id="endDate"><s:property value="workflowEndDate"/></td></tr>
<tr><th>XM_LABEL_WF_INITIATOR</th><td id="initiator"><s:property value="workflowInitiator"/></td></tr>
<tr><th>XM_LABEL_WF_WORKFLOW_OWNER</th><td id="owner"><s:property value="workflowOwner"/></td></tr>
<tr><th>XM_LABEL_WF_TEMPLATE_NAME</th><td id="templateName"><s:property value="templateName"/></td></tr>
<tr><th>XM_LABEL_WF_TEMPLATE_OWNER_TE</th><td id="templateOwner"><s:property value="templateOwner"/></td></tr>
<tr><th>XM_LABEL_WF_TEMPLATE_DESCRIPTION</th><td id="templateDescription"><s:property value="templateDescription"/></td></tr>
<tr><th>XM_LABEL_WF_PROGRESS_EMAIL</th><td id="progressEmail"><s:property value="progressEmailAssignee"/></td></tr>
<tr><th>XM_LABEL_WF_ABORT_REASON</th><td id="abortReason"><s:property value="workflowAbortReason"/></td></tr>
</table>
