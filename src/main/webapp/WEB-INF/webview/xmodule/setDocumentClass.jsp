<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="setDocumentClassStep">
<p id="stepHelp"><s:property value="stepHelp"/></p>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="setDocumentClass!doNext.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <select name="documentClass" id="documentClassList">
<s:set var="classes" value="documentClassList"/>
<s:iterator value="#classes.keySet()">
    <option value="<s:property/>"<s:if test="top == [1].documentClass"> selected="selected"</s:if>><s:property value="#classes.get(top)"/></option>
</s:iterator>
  </select>
  <input type="submit" value="<s:text name="NEXT"/>"/>
</form>
</div>
