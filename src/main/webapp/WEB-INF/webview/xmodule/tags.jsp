<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Tags of the selected entries: tags to add (NEWTAG) and to remove (DELTAG). --%>
<ul id="tags">
<s:iterator value="tagsArray"><li><s:property/></li></s:iterator>
</ul>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="numFiles" value="<s:property value="actionFiles.length"/>"/>
  <s:iterator value="actionFiles" status="st">
    <input type="hidden" name="file<s:property value="#st.index"/>" value="<s:property/>"/>
  </s:iterator>
  <s:iterator value="tagsArray">
    <label><input type="checkbox" name="DELTAG" value="<s:property/>"/> <s:property value="getText('DELETE')"/> <s:property/></label>
  </s:iterator>
  <label><s:property value="getText('XM_TAG')"/> <input type="text" name="NEWTAG"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
