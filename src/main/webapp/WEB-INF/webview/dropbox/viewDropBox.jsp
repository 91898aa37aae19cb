<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A drop box: its title and state, description, the grid of submissions (for its administrators,
     and for submitters while it is open), who submitted, and the page's config with its URLs. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="viewTitle"><s:property value="viewTitle"/></h1>
<div id="msgStatus"><s:property value="msgStatus"/></div>
<p id="description"><s:property value="description"/></p>
<p id="dropBoxAdmin">isDropBoxAdmin=<s:property value="dropBoxAdmin"/></p>
<s:if test="fileGridDisplayed">
<p><a id="gridData" href="<s:property value="gridDataURLRoot"/>&amp;entryName=<s:property value="entryName"/>&amp;sendHeaders=true">dropboxlistingload</a></p>
</s:if>
<s:if test="dropBoxAdmin">
<h2>XM_COLUMN_SUBMITTED_BY</h2>
<ul id="submitters"><s:iterator value="submitters.keySet()"><li><s:property/> <s:property value="submitters[top]"/></li></s:iterator></ul>
</s:if>
<h2>config</h2>
<pre id="config"><s:property value="config"/></pre>
<h2>configStrings</h2>
<pre id="configStrings"><s:property value="configStrings"/></pre>
<h2>messageBundleStrings</h2>
<pre id="messageBundleStrings"><s:property value="messageBundleStrings"/></pre>
</body>
</html>
