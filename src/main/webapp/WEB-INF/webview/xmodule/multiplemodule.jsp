<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Copy, move, restore: the selected entries (of a copy, the version it takes) and the
     destination. --%>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <s:if test="version != null"><input type="hidden" name="version" value="<s:property value="version"/>"/></s:if>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <p><s:property value="getText(listCaption)"/></p>
  <ul id="actionFiles">
  <s:iterator value="actionFiles" status="st">
    <li><input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/><s:property/></li>
  </s:iterator>
  </ul>
  <label><s:property value="destinationCaption"/> <input type="text" name="targetPath" value="<s:property value="targetPath"/>"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
