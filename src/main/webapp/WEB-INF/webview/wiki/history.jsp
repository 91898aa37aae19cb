<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The versions of a wiki page, newest last as the store lists them, each with the link that
     shows that version. --%>
<html>
<head><title>WIKI_HISTORY <s:property value="wikiDisplayName"/></title></head>
<body>
<h1>WIKI_HISTORY <s:property value="entryName"/></h1>
<table id="history">
<tr><th>VERSION</th><th>DATE</th><th>CREATOR</th><th>SIZE</th></tr>
<s:iterator value="history"><tr class="version"><td><a href="<s:property value="versionURL"/>"><s:property value="versionID"/></a></td><td><s:property value="creationTime"/></td><td><s:property value="creator"/></td><td><s:property value="sizeBytes"/></td></tr>
</s:iterator>
</table>
</body>
</html>
