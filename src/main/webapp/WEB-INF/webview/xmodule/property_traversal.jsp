<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="propertyTraversal">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <label><s:property value="selectLabel"/>
    <select name="booleanValue" id="booleanValue">
      <option value="true"<s:if test="booleanValue"> selected="selected"</s:if>><s:text name="ON"/></option>
      <option value="false"<s:if test="!booleanValue"> selected="selected"</s:if>><s:text name="OFF"/></option>
    </select></label>
  <label><s:property value="updateChildrenLabel"/> <input type="checkbox" name="updateChildren" value="true"/></label>
  <input type="hidden" name="requestedAction" value="apply"/>
  <input type="submit" id="<s:property value="applyButtonID"/>" value="<s:text name="APPLY"/>"<s:if test="!propertyChangable"> disabled="disabled"</s:if>/>
</form>
</div>
