<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="header"><s:property value="header"/></h1>
<pre id="browseModalConfig"><s:property value="browseModalConfig"/></pre>
<pre id="fileSystemBrowserConfig"><s:property value="fileSystemBrowserConfig"/></pre>
<form method="get" action="<%= request.getContextPath() %>/modalBrowse.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="urlField" value="<s:property value="urlField"/>"/>
  <input type="hidden" name="labelField" value="<s:property value="labelField"/>"/>
  <input type="hidden" name="returnToWebEditor" value="<s:property value="returnToWebEditor"/>"/>
  <input type="hidden" name="selectionMode" value="<s:property value="selectionMode"/>"/>
  <input type="hidden" name="includeServerPath" value="<s:property value="includeServerPath"/>"/>
  <label><s:property value="urlField"/> <input type="text" id="selected_file" name="entryName" value="<s:property value="entryName"/>"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
</body>
</html>
