<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Managing a drop box: its modules (basic info, submitters,
     administrators, each with its URL) in the page's config. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<h2>config</h2>
<pre id="config"><s:property value="configJSON"/></pre>
<h2>strings</h2>
<pre id="bundleStrings"><s:property value="bundleStrings"/></pre>
</body>
</html>
