<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Moving submissions out of a drop box (each keeps its submitter's folder at the destination):
     the outcome (callback), and while it is shown the form with the chosen files. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<pre id="callback"><s:property value="callback"/></pre>
<s:if test="!postback || displayOverwrite">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <s:iterator value="actionFiles" status="st"><input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/><s:property/><br/></s:iterator>
  <label><s:property value="destinationCaption"/> <input type="text" name="targetPath" value="<s:property value="targetPath"/>"/></label>
  <s:if test="displayOverwrite"><label><input type="checkbox" name="overwrite" value="true"/> OVERWRITE</label></s:if>
  <button type="submit">OK</button>
</form>
</s:if>
</body>
</html>
