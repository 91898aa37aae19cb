<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Copying one's own files (or the files in one's folders) into the drop box as submissions. --%>
<p id="dropBoxTitle"><s:property value="dropBoxTitle"/></p>
<p id="targetPath"><s:property value="targetPath"/></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="numFiles" value="1"/>
  <label>XM_COPY_FROM <input type="text" name="file0"/></label>
  <label>DESCRIPTION <input type="text" name="description" value="<s:property value="description"/>"/></label>
  <button type="submit">OK</button>
</form>
