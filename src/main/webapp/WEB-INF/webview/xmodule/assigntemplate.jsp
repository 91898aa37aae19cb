<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="assignTemplateModule">
<p><s:text name="XM_MANAGE_WORKFLOW_TEMPLATE"/>: <span id="associatedTemplate"><s:property value="associatedTemplate"/></span></p>
<s:if test="templateAdministrable">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <select name="assignTemplate" id="templates">
<s:iterator value="templatesMap.keySet()">
    <option value="<s:property/>"<s:if test="top == [1].associatedTemplateId"> selected="selected"</s:if>><s:property value="[1].templatesMap.get(top)"/></option>
</s:iterator>
  </select>
  <button type="submit" name="requestedAction" value="assignTemplate"><s:text name="XM_BUTTON_APPLY"/></button>
  <button type="submit" name="requestedAction" value="unassignTemplate"><s:text name="XM_BUTTON_UNASSSIGN"/></button>
</form>
</s:if>
</div>
