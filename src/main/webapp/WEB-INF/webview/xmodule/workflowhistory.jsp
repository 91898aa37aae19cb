<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="workflowHistoryModule">
<table id="workflows">
<s:iterator value="workflowHistory">
  <tr class="workflow"><td class="name"><s:property value="name"/></td>
    <td class="state"><s:property value="[1].translateFlowStatus(state)"/></td>
    <td><s:property value="ownerDisplayName"/></td><td><s:property value="startTimestamp"/></td><td><s:property value="endTimestamp"/></td></tr>
</s:iterator>
</table>
</div>
