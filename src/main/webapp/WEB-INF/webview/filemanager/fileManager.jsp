<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="getText('XM_ALT_DOC_MANAGER')"/></title></head>
<body>
<h1 id="entryName"><s:property value="entryName"/></h1>
<div id="msgStatus"><s:property value="msgStatus"/></div>
<p>
  <a id="gridData" href="<s:property value="gridDataURLRoot"/><s:property value="gridDataURLRoot.indexOf('?') < 0 ? '?' : '&'"/>entryName=<s:property value="entryName"/>&amp;sendHeaders=true">dirlistingload</a>
  <a id="tabs" href="<s:property value="urlFactory.getMenuAppURL(entryName, '')"/>">fmgrTabs</a>
</p>
<h2>config</h2>
<pre id="config"><s:property value="config"/></pre>
<h2>configStrings</h2>
<pre id="configStrings"><s:property value="configStrings"/></pre>
<h2>webuiConfig</h2>
<pre id="webuiConfig"><s:property value="webuiConfig"/></pre>
<h2>modalStrings</h2>
<pre id="modalStrings"><s:property value="modalStrings"/></pre>
<h2>breadcrumbs</h2>
<pre id="breadcrumbConfig"><s:property value="urlFactory.breadcrumbConfigJson"/></pre>
</body>
</html>
