<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The workflow list pages (My Tasks, task and workflow searches, My Templates): the page's
     configuration as the action builds it, the grid data link and the search panel when the
     action names one. --%>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="title"><s:property value="pageTitle"/></h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage"/></div></s:if>
<pre id="config"><s:property value="configJSON"/></pre>
<pre id="messageBundleStrings"><s:property value="messageBundleStrings"/></pre>
<pre id="webuiConfig"><s:property value="webuiConfig"/></pre>
<p><a id="gridData" href="<s:property value="gridDataURLRoot"/>"><s:property value="listId"/></a></p>
<s:if test="JSPToInclude != null"><jsp:include page="${JSPToInclude}"/></s:if>
</body>
</html>
