<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><%@ taglib prefix="xy" uri="/webview-tags" %><!DOCTYPE html>
<%-- A stored e-mail message: its header fields and its parts (the action writes each part's HTML). --%>
<html>
<head><title><s:property value="subject"/></title></head>
<body>
<h1 id="subject"><s:property value="subject"/></h1>
<table id="header">
  <tr><th scope="row">From</th><td id="from"><s:property value="from"/></td></tr>
  <tr><th scope="row">To</th><td id="to"><s:iterator value="to" status="st"><s:if test="!#st.first">, </s:if><s:property/></s:iterator></td></tr>
  <tr><th scope="row">Cc</th><td id="cc"><s:iterator value="cc" status="st"><s:if test="!#st.first">, </s:if><s:property/></s:iterator></td></tr>
  <tr><th scope="row">Sent</th><td id="sent"><s:property value="sent"/></td></tr>
</table>
<xy:dataTable id="parts" title="%{getText('XM_EMAIL_PARTS')}" list="emailParts" emptyMessage="%{getText('XM_EMAIL_NO_PARTS')}">
  <xy:dataElement><s:property value="top" escape="false"/></xy:dataElement>
</xy:dataTable>
</body>
</html>
