<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Copy, move, rename met an entry of the same name: the same request again (with the version a
     copy takes), with overwrite. --%>
<p id="overwrite"><s:property value="getText('OVERWRITE')"/></p>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="overwrite" value="true"/>
  <s:if test="version != null"><input type="hidden" name="version" value="<s:property value="version"/>"/></s:if>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <s:iterator value="actionFiles" status="st">
    <input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/>
  </s:iterator>
  <input type="hidden" name="targetPath" value="<s:property value="targetPath"/>"/>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
