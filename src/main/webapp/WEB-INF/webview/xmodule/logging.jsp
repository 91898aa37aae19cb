<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="loggingModule">
<p><s:text name="LOGGING"/>: <span id="logging"><s:property value="logging"/></span></p>
<s:if test="canChangeLogging && loggingAllowed">
<form method="post" action="detailsLogging!toggleLogging.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<s:if test="logging">
  <button type="submit" name="logAction" value="disableLogging"><s:text name="DISABLE_LOGGING"/></button>
</s:if>
<s:else>
  <button type="submit" name="logAction" value="enableLogging"><s:text name="ENABLE_LOGGING"/></button>
</s:else>
</form>
</s:if>
<table id="logEntries">
<s:iterator value="logEntries">
  <tr class="logEntry"><td class="user"><s:property value="user"/></td><td class="action"><s:property value="action"/></td>
    <td><s:property value="version"/></td><td><s:property value="date"/></td><td><s:property value="ip"/></td></tr>
</s:iterator>
</table>
</div>
