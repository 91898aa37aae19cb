<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A page of the older web interface opened from a workflow link: its title and address. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<p><a id="webuiUrl" href="<s:property value="webuiUrl"/>"><s:property value="title"/></a></p>
<p><a id="returnUrl" href="<s:property value="returnUrl"/>">XM_EXIT</a></p>
<pre id="config"><s:property value="config"/></pre>
</body>
</html>
