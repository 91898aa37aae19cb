<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="passwordPrefs!apply.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <label>OLD_PASSWORD <input type="password" name="oldPassword"/></label>
  <label>NEW_PASSWORD <input type="password" name="newPassword"/></label>
  <label>CONFIRM_PASSWORD <input type="password" name="newPassword2"/></label>
  <input type="submit" value="APPLY"/>
</form>
