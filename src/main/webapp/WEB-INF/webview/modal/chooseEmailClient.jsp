<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The user's own mail client (kept in a cookie): it decides how mailto links are written. --%>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <select name="emailClient">
    <s:iterator value="emailClients.keySet()"><option value="<s:property/>" <s:if test="top == emailClient">selected="selected"</s:if>><s:property value="emailClients.get(top)"/></option></s:iterator>
  </select>
  <input type="submit" value="OK"/>
</form>
