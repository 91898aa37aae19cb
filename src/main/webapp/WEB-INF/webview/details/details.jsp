<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1><s:property value="pageTitle"/></h1>
<p id="entryName"><s:property value="entryName"/></p>
<p>initialModule: <span id="initialModule"><s:property value="initialModule"/></span></p>
<ul id="sections">
<s:iterator value="detailsWidget.sections">
  <li id="section-<s:property value="ID"/>"><a href="<s:property value="sourceURL"/>"><s:property value="title"/></a></li>
</s:iterator>
</ul>
<p><a href="<s:property value="returnURL"/>"><s:text name="XM_EXIT"/></a></p>
<pre id="config"><s:property value="config"/></pre>
</body>
</html>
