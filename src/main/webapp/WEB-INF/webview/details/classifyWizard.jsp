<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1><s:property value="pageTitle"/></h1>
<ol id="tabs">
<s:iterator value="tabs">
  <li id="tab-<s:property value="name"/>"><a href="<s:property value="source"/>"><s:property value="label"/></a></li>
</s:iterator>
</ol>
<p>firstTab: <span id="firstTab"><s:property value="firstTab"/></span></p>
<p><a href="<s:property value="returnURL"/>"><s:text name="CANCEL"/></a></p>
<pre id="json"><s:property value="json"/></pre>
</body>
</html>
