<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The files submitted; next, the page for describing them. --%>
<p>XM_DROPBOX_FILES_UPLOADED</p>
<form method="post" action="<s:property value="formAction"/>">
  <ul id="files">
  <s:iterator value="files"><li><span class="name"><s:property value="entryName"/></span> <span class="size"><s:property value="size"/></span> <span class="error"><s:property value="error"/></span>
    <s:if test="error == null"><input type="hidden" name="uploadedFileNames" value="<s:property value="entryName"/>"/></s:if></li></s:iterator>
  </ul>
  <button type="submit">NEXT</button>
</form>
