<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Choosing whom to tell about the drop box: its submitters and administrators. --%>
<form method="post" action="emailDropBoxSelectUsers.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <h2>XM_LABEL_DROPBOX_SUBMITTERS</h2>
  <s:iterator value="submitters"><label><input type="checkbox" name="principalIDs" value="<s:property/>"/> <s:property value="%{getDisplayName(top)}"/></label><br/></s:iterator>
  <h2>XM_LABEL_DROPBOX_ADMINISTRATORS</h2>
  <s:iterator value="admins"><label><input type="checkbox" name="principalIDs" value="<s:property/>"/> <s:property value="%{getDisplayName(top)}"/></label><br/></s:iterator>
  <s:if test="nativeEmailClientEnabled"><button type="submit" name="method:finish">SEND</button></s:if>
  <s:else><button type="submit" name="method:doNext">NEXT</button></s:else>
</form>
