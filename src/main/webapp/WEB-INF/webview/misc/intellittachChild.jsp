<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><s:bean name="com.bridelin.webview.WebviewUtilModel" var="util"/><!DOCTYPE html>
<%-- The shared link tab of a file or folder: its permanent link and where it opens. --%>
<html>
<head><title><s:property value="#util.getFileBaseName(entryName)"/></title></head>
<body>
<h1><s:property value="#util.getFileBaseName(entryName)"/></h1>
<dl>
  <dt>Link</dt><dd><a id="sharedLink" href="<s:property value="getSafeURLLink(entryName)"/>"><s:property value="getSafeURLLink(entryName)"/></a></dd>
  <dt>Folder</dt><dd><s:property value="#util.getFileParentFullName(entryName)"/></dd>
  <dt>Size</dt><dd><s:property value="#util.getPrintableNumberBytes(entry.entrySize)"/></dd>
  <dt>Record</dt><dd><s:property value="#util.isRecord(entry)"/></dd>
</dl>
<p><a id="download" href="<s:property value="getFullWebdavDownloadURL(entryName)"/>">Download</a></p>
</body>
</html>
