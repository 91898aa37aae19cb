<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><%@ taglib prefix="xy" uri="/webview-tags" %><s:bean name="com.bridelin.webview.WebviewUtilModel" var="util"/><!DOCTYPE html>
<%-- Editing a file reached through its shared link: through WebDAV (web folder), or in the editor. --%>
<html>
<head><title><s:property value="#util.getFileBaseName(entryName)"/></title></head>
<body>
<h1><s:property value="#util.getFileBaseName(entryName)"/></h1>
<p><a id="webFolder" href="<s:property value="getFullWebFolderURL(entryName)"/>"><s:property value="getFullWebFolderURL(entryName)"/></a></p>
<xy:webeditor id="content" name="content" upload="false" toolbarOptions="bold,italic,link"/>
</body>
</html>
