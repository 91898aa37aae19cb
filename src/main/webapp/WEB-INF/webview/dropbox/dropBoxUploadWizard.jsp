<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Submitting to a drop box: the upload page for the user's own folder in it. --%>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<p><a id="basicUpload" href="<s:property value="basicUploadURL"/>">XM_LABEL_UPLOAD_FILES_NOW</a></p>
</body>
</html>
