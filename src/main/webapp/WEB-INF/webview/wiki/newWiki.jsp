<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Creating a wiki page in a folder, in the action's steps: the name step (its name and location;
     it makes the wiki's folder and a blank page), then its panels, added one at a time and shown
     by their edit HTML (a files panel makes its folder there), then confirm, which saves them. --%>
<html>
<head><title>NEW_WIKI</title></head>
<body>
<h1>NEW_WIKI</h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage" escape="false"/></div></s:if>
<s:if test="statusMessage != null"><div id="statusMessage"><s:property value="statusMessage"/></div></s:if>
<s:if test="wikiExists && originalWikiPath != null">
<p>XM_WIKI_CREATED <a id="wikiUrl" href="<s:property value="wikiUrl"/>"><s:property value="wikiPath"/></a></p>
<p><a id="editWikiUrl" href="<%= request.getContextPath() %>/editwiki.action?entryName=<s:property value="safeWikiPath"/>&amp;stk=<s:property value="securityToken"/>">EDIT_WIKI</a></p>
<form id="newWikiForm" method="post" action="<%= request.getContextPath() %>/newwiki.action">
<%@ include file="wikiFields.jspf" %>
  <input type="hidden" name="pageLocation" value="<s:property value="pageLocation"/>"/>
  <input type="hidden" name="wikiName" value="<s:property value="wikiDisplayName"/>"/>
<%@ include file="panelFields.jspf" %>
<%@ include file="notifyFields.jspf" %>
  <button type="submit" name="method:confirm">CREATE</button>
</form>
</s:if>
<s:else>
<form id="newWikiForm" method="post" action="<%= request.getContextPath() %>/newwiki!createWikiDirectory.action">
<%@ include file="wikiFields.jspf" %>
  <label>NAME <input type="text" name="wikiName" value="<s:property value="wikiDisplayName"/>"/></label>
  <label>LOCATION <input type="text" name="pageLocation" value="<s:property value="pageLocation"/>"/></label>
  <input type="submit" value="NEXT"/>
</form>
</s:else>
</body>
</html>
