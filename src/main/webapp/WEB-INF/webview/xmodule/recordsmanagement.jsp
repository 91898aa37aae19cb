<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="rmModule">
<p>recordCategory: <span id="isRecordCategory"><s:property value="isRecordCategory"/></span>,
   recordFolder: <span id="isRecordFolder"><s:property value="isRecordFolder"/></span>,
   record: <span id="isRecord"><s:property value="isRecord"/></span></p>
<p><s:text name="DISPOSITION_SCHEDULE"/>: <span id="dispositionSchedule"><s:property value="dispositionScheduleName"/></span></p>
<p><s:text name="DISPOSITION_RULE"/>: <span id="dispositionRule"><s:property value="dispositionRuleName"/></span></p>
<ul id="dispositionStates">
<s:iterator value="dispositionStates"><li><s:property/></li></s:iterator>
</ul>
<table id="rmProperties">
<s:iterator value="rmProperties">
  <tr><th><s:property value="propertyName"/></th><td><s:iterator value="propertyValues" status="vs"><s:if test="!#vs.first">, </s:if><s:property/></s:iterator></td></tr>
</s:iterator>
</table>
<s:if test="canManageRMObject"><p><a id="changeProperties" href="<s:property value="changeRMPropertiesUrl"/>"><s:text name="EDIT"/></a></p></s:if>
</div>
