<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The details page of one workflow: its configuration (sections, toolbar with the stop button,
     stop dialog URL) as the action builds it. --%>
<html>
<head><title><s:property value="pageTitle"/></title></head>
<body>
<h1 id="title"><s:property value="workflowInstance.name"/></h1>
<p>XM_LABEL_WF_INITIAL_MODULE: <span id="initialModule"><s:property value="initialModule"/></span></p>
<pre id="config"><s:property value="config"/></pre>
<pre id="configStrings"><s:property value="configStrings"/></pre>
<pre id="webuiConfig"><s:property value="webuiConfig"/></pre>
<pre id="messageBundleStrings"><s:property value="messageBundleStrings"/></pre>
</body>
</html>
