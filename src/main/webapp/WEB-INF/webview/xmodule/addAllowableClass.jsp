<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="addAllowableClass">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="addAllowableClasses"/>
  <select name="documentclass" id="documentClasses">
<s:set var="classes" value="documentClasses"/>
<s:iterator value="#classes.keySet()">
    <option value="<s:property/>"><s:property value="#classes.get(top)"/></option>
</s:iterator>
  </select>
  <label><s:text name="LABEL_SCOPE"/> <input type="checkbox" name="recursive" value="true" checked="checked"/></label>
  <input type="hidden" name="__checkbox_recursive" value="true"/>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
