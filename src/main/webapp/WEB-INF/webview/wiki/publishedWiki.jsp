<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- A wiki page as it is stored (index.wiki): the panels' published HTML, already passed
     through the HTML validator, with their scripts and the wiki's style sheet. --%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=utf-8">
<meta name="wikiVersion" content="<s:property value="wikiVersion.toString()"/>">
<title><s:property value="wikiDisplayName"/></title>
<link rel="stylesheet" type="text/css" href="<s:property value="getWebdavURLNoTicket(wikiCss)"/>">
<s:property value="publishScript" escape="false"/>
</head>
<body>
<h1 id="wikiName"><s:property value="wikiDisplayName"/></h1>
<div id="wikiContent">
<s:property value="wikiContent" escape="false"/>
</div>
</body>
</html>
