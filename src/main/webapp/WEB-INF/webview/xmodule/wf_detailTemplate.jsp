<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The process of one workflow: its template as the template editor shows it. --%>
<p><a id="processDetail" href="<s:property value="processDetailPath"/>"><s:property value="workflowName"/></a></p>
