<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Choosing files to submit to the drop box (the form's URL carries the entry name and token). --%>
<pre id="config"><s:property value="config"/></pre>
<form method="post" enctype="multipart/form-data" action="<s:property value="formAction"/>">
  <input type="file" name="file"/><br/>
  <input type="file" name="file"/><br/>
  <button type="submit">START_UPLOAD</button>
</form>
