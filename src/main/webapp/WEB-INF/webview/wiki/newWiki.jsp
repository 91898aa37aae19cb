<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Creating a wiki page in a folder: its name and location, and the panels it starts with.
     Once it exists: where it is, and the way to its page and to its editing. --%>
<html>
<head><title>NEW_WIKI</title></head>
<body>
<h1>NEW_WIKI</h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage" escape="false"/></div></s:if>
<s:if test="statusMessage != null"><div id="statusMessage"><s:property value="statusMessage"/></div></s:if>
<s:if test="usersToBeGivenReadPermission != null">
<ul id="usersToBeGivenReadPermission"><s:iterator value="usersToBeGivenReadPermission"><li><s:property/></li></s:iterator></ul>
</s:if>
<s:if test="wikiExists && originalWikiPath != null">
<p>XM_WIKI_CREATED <a id="wikiUrl" href="<s:property value="wikiUrl"/>"><s:property value="wikiPath"/></a></p>
<p><a id="editWikiUrl" href="<%= request.getContextPath() %>/editwiki.action?entryName=<s:property value="safeWikiPath"/>&amp;stk=<s:property value="securityToken"/>">EDIT_WIKI</a></p>
</s:if>
<s:else>
<form id="newWikiForm" method="post" action="<%= request.getContextPath() %>/newwiki!confirm.action">
<%@ include file="wikiFields.jspf" %>
  <label>NAME <input type="text" name="wikiName" value="<s:property value="wikiDisplayName"/>"/></label>
  <label>LOCATION <input type="text" name="pageLocation" value="<s:property value="pageLocation"/>"/></label>
  <label>XM_LABEL_NUMBER_OF_PANELS <input type="text" name="numPanels" value="<s:property value="numPanels"/>"/></label>
  <label>XM_LABEL_PANEL_TYPES <input type="text" name="panelTypes" value="<s:property value="panelTypes"/>"/></label>
  <input type="submit" value="CREATE"/>
</form>
</s:else>
</body>
</html>
