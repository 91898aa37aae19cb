<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The access list of a workflow template: the grid as the action builds it, and plain forms for
     the grid updates (templateAclUpdate), removals (deleteTemplateAcl) and leaving
     (exitTemplateAcl). A grid is posted as <rows><row id="principal"><cell>..</cell>..</row></rows>. --%>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="label"><s:property value="label"/></h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage"/></div></s:if>
<pre id="config"><s:property value="config"/></pre>
<pre id="messageBundleStrings"><s:property value="messageBundleStrings"/></pre>
<form id="updateAcl" method="post" action="<s:property value="updateAccessUrl"/>">
<textarea name="serializedGrid"></textarea>
<input type="submit" value="<s:property value="getText('XM_BUTTON_APPLY')"/>"/>
</form>
<form id="removeAcl" method="post" action="<s:property value="removeAccessUrl"/>">
<textarea name="serializedGrid"></textarea>
<input type="submit" value="<s:property value="getText('XM_LABEL_REMOVE_ACCESS')"/>"/>
</form>
<p><a id="exit" href="<s:property value="exitConfirmUrl"/>"><s:property value="getText('XM_EXIT')"/></a></p>
</body>
</html>
