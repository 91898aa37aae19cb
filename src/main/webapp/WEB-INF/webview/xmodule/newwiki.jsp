<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- New wiki dialog: the name of the wiki to create in the folder, and optionally a wiki to copy. --%>
<form id="newWikiForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="pageLocation" value="<s:property value="pageLocation"/>"/>
  <label>NAME <input type="text" name="wikiName" value="<s:property value="wikiName"/>"/></label>
  <label>XM_CREATE_FROM_WIKI <input type="text" name="sourceWiki" value="<s:property value="sourceWiki"/>"/></label>
  <input type="submit" value="OK"/>
</form>
