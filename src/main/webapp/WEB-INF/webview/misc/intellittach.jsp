<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><%@ taglib prefix="xy" uri="/webview-tags" %><s:bean name="com.bridelin.webview.WebviewUtilModel" var="util"/><s:bean name="com.bridelin.webview.SystemParametersModel" var="sysParams"/><!DOCTYPE html>
<%-- A file opened through its shared link by a user who may change it. --%>
<html>
<head>
<title><s:property value="#util.getFileBaseName(entryName)"/></title>
<xy:linkAggregator type="text/css" rel="stylesheet"><xy:source value="/static/css/webview.css"/><xy:source value="/static/css/intellittach.css"/></xy:linkAggregator>
<xy:scriptAggregator type="text/javascript"><xy:source value="/static/js/webview.js"/><xy:source value="/static/js/intellittach.js"/></xy:scriptAggregator>
<script type="text/javascript"><xy:inlineScriptAggregator type="text/javascript"><xy:source value="/static/js/inline.js"/></xy:inlineScriptAggregator></script>
<script type="application/json" id="pageConfig">{"entryName": <xy:jsString value="entryName"/>, "title": <xy:jsText name="XM_MENU_TAB_INTELLITTACH"/>, "userLocations": <xy:jsArray value="#sysParams.searchableUserLocations"/>, "ticketsEnabled": <s:property value="#sysParams.ticketsEnabledFlag"/>,
 "links": <xy:jsonBundle><xy:jsonField name="child" value="urlFactory.intellittachChildURL"/><xy:jsonField name="edit" value="urlFactory.intellittachEditURL"/><xy:jsonField name="download" value="getFullWebdavDownloadURL(entryName)"/></xy:jsonBundle>,
 "strings": <xy:messageBundle messages="{'LINK_VIEW_INFO'}"><xy:jsonField name="tab" value="'XM_MENU_TAB_INTELLITTACH'"/></xy:messageBundle>}</script>
</head>
<body>
<h1><s:property value="#util.getFileBaseName(entryName)"/></h1>
<p>in <s:property value="#util.getFileParentFullName(entryName)"/></p>
<ul>
  <li><a id="open" href="<s:property value="getFullWebdavURL(entryName)"/>">Open</a></li>
  <li><a id="download" href="<s:property value="getFullWebdavDownloadURL(entryName)"/>">Download</a></li>
  <li><a id="edit" href="<s:property value="urlFactory.intellittachEditURL"/>">Edit</a></li>
  <li><a id="child" href="<s:property value="urlFactory.intellittachChildURL"/>"><s:text name="XM_MENU_TAB_INTELLITTACH"/></a></li>
</ul>
</body>
</html>
