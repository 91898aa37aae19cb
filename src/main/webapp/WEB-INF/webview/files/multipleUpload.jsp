<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- Upload files into a folder; after a post, each file with its size or its error. The body of
     the post is read by the action itself, so entryName and stk go in the form's URL. --%>
<html>
<head><title><s:property value="getText('UPLOAD')"/></title></head>
<body>
<h1><s:property value="getText('UPLOAD')"/> <s:property value="entryName"/></h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<ul id="files">
<s:iterator value="files"><li><s:property value="entryName"/> <span class="size"><s:property value="size"/></span> <span class="error"><s:property value="error"/></span></li></s:iterator>
</ul>
<% com.bridelin.webview.BridelinAction l_action = com.bridelin.webview.BridelinAction.getCurrentAction(); %>
<form method="post" enctype="multipart/form-data" action="<%= com.bridelin.webview.BridelinAction.makeHtmlSafe(com.bridelin.webview.BridelinAction.getActionPath(l_action.getEntryName(), "multipleUpload", "doUpload", l_action.getSecurityToken())) %>">
  <input type="file" name="file0"/>
  <input type="file" name="file1"/>
  <input type="file" name="file2"/>
  <input type="submit" value="<s:property value="getText('UPLOAD')"/>"/>
</form>
</body>
</html>
