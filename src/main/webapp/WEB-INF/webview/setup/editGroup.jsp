<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1><s:property value="bundleStrings.getString('pageTitle')"/></h1>
<s:iterator value="detailsWidget.sections">
  <form method="post" action="<s:property value="sourceURL"/>">
    <%@ include file="/WEB-INF/webview/setup/passThru.jspf" %>
    <input type="submit" value="<s:property value="title"/>"/>
  </form>
</s:iterator>
<pre id="config"><s:property value="configJSON"/></pre>
</body>
</html>
