<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="fileProperties">
<s:if test="propertiesDefined()">
<table>
  <tr><th>namespace</th><th><s:text name="NAME"/></th><th><s:text name="VALUE"/></th></tr>
<s:iterator value="fileProperties">
  <tr><td><s:property value="namespaceName"/></td><td><s:property value="name"/></td><td><s:property value="value"/></td></tr>
</s:iterator>
</table>
</s:if>
<s:else><p id="noProperties"><s:text name="NONE"/></p></s:else>
</div>
