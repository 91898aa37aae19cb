<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1 id="title"><s:property value="title"/></h1>
<img id="thumbnail" src="<s:property value="thumbnailURL"/>" alt=""/>
<dl>
  <dt>NAME</dt><dd id="name"><s:property value="entryNameEnd"/></dd>
  <dt>SIZE</dt><dd id="size"><s:property value="entry.entrySize"/></dd>
  <dt>CREATED</dt><dd id="created"><s:property value="getDateString(entry.creationTimestamp)"/></dd>
  <dt>LAST_MODIFIED</dt><dd id="modified"><s:property value="getDateString(entry.lastUpdateTimestamp)"/></dd>
</dl>
<form method="post" action="<s:property value="formAction"/>">
  <input type="text" name="entryName" value="<s:property value="entryName"/>"/>
</form>
</body>
</html>
