<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="summary">
<table>
  <tr><th><s:text name="NAME"/></th><td id="entryName"><s:property value="entryName"/></td></tr>
  <tr><th><s:text name="SHARING"/></th><td id="sharingStatus"><s:property value="sharingStatus"/></td></tr>
  <tr><th><s:text name="TICKETS"/></th><td id="ticketCount"><s:property value="ticketCount"/></td></tr>
  <tr><th><s:text name="XM_MANAGE_RUNNING_WORKFLOWS"/></th><td id="runningWorkflows"><s:property value="numberOfRunningWorkflows"/></td></tr>
  <tr><th><s:text name="LOGGING"/></th><td id="logging"><s:property value="loggingEnabled"/></td></tr>
  <tr><th><s:text name="VERSIONING"/></th><td id="versioning"><s:property value="versioningEnabled"/></td></tr>
<s:if test="classificationViewable">
  <tr><th><s:text name="XM_CLASS_PROPERTIES"/></th><td id="documentClass"><s:if test="isClassified"><s:property value="classificationName"/></s:if><s:else><s:text name="UNASSIGNED"/></s:else></td></tr>
</s:if>
<s:if test="retentionViewable">
  <tr><th><s:text name="XM_LABEL_RETENTION"/></th><td id="retentionSchedule"><s:property value="retentionScheduleName"/></td></tr>
  <tr><th><s:text name="XM_HEADER_RETENTION_EXPIRATION_DATE"/></th><td id="expiration"><s:property value="expirationDateString"/></td></tr>
  <tr><th><s:text name="PERMANENT"/></th><td id="permanent"><s:property value="isPermanent"/></td></tr>
</s:if>
</table>
<s:if test="classificationViewable && isClassified">
<table id="classProperties">
<s:iterator value="documentClassProperties">
  <tr><th><s:property value="propertyName"/></th><td><s:property value="[1].getPropertyDisplay(propertyName)"/></td></tr>
</s:iterator>
</table>
</s:if>
<s:if test="filePropertiesDefined()">
<table id="customProperties">
<s:iterator value="fileProperties">
  <tr><th><s:property value="name"/></th><td><s:property value="value"/></td></tr>
</s:iterator>
</table>
</s:if>
<s:if test="bbMetadataDefined">
<s:iterator value="bbMetadata">
<table class="metadataSet" id="metadata-<s:property value="name"/>">
  <caption><s:property value="name"/></caption>
<s:iterator value="properties">
  <tr><th><s:property value="name"/></th><td><s:property value="value"/></td></tr>
</s:iterator>
</table>
</s:iterator>
</s:if>
<s:if test="permissionable">
<p><a id="filePropertiesLink" href="<s:property value="filePropertiesModalUrl"/>"><s:text name="CUSTOM_PROPERTIES"/></a></p>
</s:if>
</div>
