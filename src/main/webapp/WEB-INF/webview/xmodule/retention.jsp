<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="retentionModule">
<p><s:text name="PERMANENT"/>: <span id="permanent"><s:property value="retentionModel.permanent"/></span></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="applyRetention"/>
  <label><s:text name="XM_LABEL_RETENTION"/>
  <select name="retentionModel.retention" id="retention">
<s:iterator value="retentionModel.retentionList">
    <option value="<s:property/>"<s:if test="top == [1].retentionModel.retention"> selected="selected"</s:if>><s:property/></option>
</s:iterator>
  </select></label>
  <label><s:text name="XM_HEADER_RETENTION_EXPIRATION_DATE"/> <input type="text" name="retentionModel.expiration" id="expiration" value="<s:property value="retentionModel.expiration"/>"/></label>
  <select name="retentionModel.expirationHour">
<s:set var="hourMap" value="hours"/>
<s:iterator value="#hourMap.keySet()">
    <option value="<s:property/>"<s:if test="top == [1].retentionModel.expirationHour"> selected="selected"</s:if>><s:property value="#hourMap.get(top)"/></option>
</s:iterator>
  </select>
  <label><s:text name="PERMANENT"/>
  <select name="retentionModel.permanentString">
<s:iterator value="retentionModel.permanentList">
    <option value="<s:property/>"<s:if test="top == [1].retentionModel.permanentString"> selected="selected"</s:if>><s:property/></option>
</s:iterator>
  </select></label>
  <input type="submit" value="<s:text name="APPLY"/>"/>
</form>
</div>
