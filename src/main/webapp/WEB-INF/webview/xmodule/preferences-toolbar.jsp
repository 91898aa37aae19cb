<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="toolbarButtonPrefs!apply.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <ul id="buttons">
  <s:iterator value="allowedButtons">
    <li><label><input type="checkbox" name="selectedButtons['<s:property value="id"/>']" value="true"<s:if test="selected"> checked="checked"</s:if>/> <s:property value="text"/></label></li>
  </s:iterator>
  </ul>
  <input type="submit" value="APPLY"/>
  <a href="<s:property value="cancelURL"/>">CANCEL</a>
</form>
