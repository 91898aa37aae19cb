<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Delete for good: the entries and their children, confirmed with force. --%>
<p id="confirmDelete"><s:property value="getText('TITLE_CONFIRM_DELETE')"/></p>
<ul id="actionFiles">
<s:iterator value="actionFiles"><li><s:property/></li></s:iterator>
<s:iterator value="affectedChildren"><li class="child"><s:property/></li></s:iterator>
</ul>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="actionPath"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="force" value="true"/>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <s:iterator value="actionFiles" status="st">
    <input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/>
  </s:iterator>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
