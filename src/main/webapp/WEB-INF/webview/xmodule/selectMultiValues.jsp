<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="selectMultiValues">
<p><s:text name="XM_EDIT_PICK_LIST"/></p>
<form method="post" action="detailsSelectMultiValues.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <textarea name="classificationModel.assignedValues"><s:iterator value="classificationModel.assignedValues"><s:property/>
</s:iterator></textarea>
  <input type="hidden" name="postback" value="true"/>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
