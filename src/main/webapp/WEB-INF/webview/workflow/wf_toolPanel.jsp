<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The search panel of the task and workflow searches: title, help and the action's search form. --%>
<div id="<s:property value="toolPanelId"/>">
<h2><s:property value="title"/></h2>
<p><a href="<s:property value="helpURL"/>">XM_HELP</a></p>
<jsp:include page="${searchJSP}"/>
</div>
