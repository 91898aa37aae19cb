<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<s:actionerror/>
<p><a href="<%= request.getContextPath() %>/fileManager.action?stk=<s:property value="securityToken"/>">OK</a></p>
</body>
</html>
