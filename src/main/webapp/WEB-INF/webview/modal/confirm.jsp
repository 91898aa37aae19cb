<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="confirm">
<p id="confirmMessage"><s:property value="confirmMessage"/></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<s:iterator value="passThruParams.keySet()">
  <input type="hidden" name="<s:property/>" value="<s:property value="[1].passThruParams.get(top)"/>"/>
</s:iterator>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
