<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Rename: the entry and its new name. --%>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <s:iterator value="actionFiles" status="st">
    <input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/>
  </s:iterator>
  <label><s:property value="getText('NAME')"/> <input type="text" name="targetPath" value="<s:property value="targetPath"/>"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
