<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="setPropertiesStep">
<p id="stepHelp"><s:property value="stepHelp"/></p>
<p id="instructions"><s:property value="instructions"/></p>
<p><s:text name="XM_CLASS_PROPERTIES"/>: <span id="documentClass"><s:property value="documentClassTranslated"/></span></p>
<form method="post" action="setProperties.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="documentClass" value="<s:property value="documentClass"/>"/>
<%@ include file="/WEB-INF/webview/details/classPropertyRows.jspf" %>
  <input type="submit" name="method:goBack" value="<s:text name="BACK"/>"/>
  <input type="submit" name="method:finish" value="<s:text name="FINISH"/>"/>
</form>
</div>
