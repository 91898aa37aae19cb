<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Editing a wiki page: the panels' own edit form (built by the wiki's template), saved back
     as the new version of the page (after confirming the notified who cannot read it yet); a
     panel may be added, removed or moved first. --%>
<html>
<head><title>EDIT_WIKI <s:property value="wikiDisplayName"/></title>
<s:if test="wikiCss != null"><link rel="stylesheet" type="text/css" href="<s:property value="getWebdavURLNoTicket(wikiCss)"/>"/></s:if>
</head>
<body>
<h1 id="wikiName"><s:property value="wikiDisplayName"/></h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage" escape="false"/></div></s:if>
<s:if test="statusMessage != null"><div id="statusMessage"><s:property value="statusMessage"/></div></s:if>
<p><a id="wikiUrl" href="<s:property value="wikiUrl"/>"><s:property value="wikiPath"/></a></p>
<s:if test="editMode">
<form id="editWikiForm" method="post" action="<%= request.getContextPath() %>/editwiki.action">
<%@ include file="wikiFields.jspf" %>
  <input type="hidden" name="entryName" value="<s:property value="wikiPath"/>"/>
  <input type="hidden" name="pageLocation" value="<s:property value="pageLocation"/>"/>
  <label>NAME <input type="text" name="wikiName" value="<s:property value="wikiDisplayName"/>"/></label>
<%@ include file="panelFields.jspf" %>
<%@ include file="notifyFields.jspf" %>
  <button type="submit" name="method:confirm">SAVE</button>
</form>
<form id="cancelForm" method="post" action="<%= request.getContextPath() %>/cancelwiki.action">
<%@ include file="wikiFields.jspf" %>
  <input type="hidden" name="entryName" value="<s:property value="wikiPath"/>"/>
  <input type="hidden" name="pageLocation" value="<s:property value="pageLocation"/>"/>
  <input type="hidden" name="wikiName" value="<s:property value="wikiName"/>"/>
  <input type="submit" value="CANCEL"/>
</form>
<div id="editScript"><s:property value="editScript" escape="false"/></div>
</s:if>
</body>
</html>
