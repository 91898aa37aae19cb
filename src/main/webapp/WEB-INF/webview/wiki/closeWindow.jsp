<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Editing ended without saving: the page to go back to, if there is one. --%>
<html>
<head><title>CANCEL</title></head>
<body>
<s:if test="cancelTarget != null && cancelTarget != ''"><p><a id="cancelTarget" href="<s:property value="cancelTarget"/>"><s:property value="cancelTarget"/></a></p></s:if>
<s:else><p id="closeWindow">CLOSE_WINDOW</p></s:else>
</body>
</html>
