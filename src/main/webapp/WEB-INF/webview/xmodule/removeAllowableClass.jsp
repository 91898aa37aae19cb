<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="removeAllowableClass">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="removeAllowableClasses"/>
  <table>
<s:iterator value="allowableClass.allowableClasses" status="st">
    <tr><td><input type="hidden" name="allowableClass.allowableClasses[<s:property value="#st.index"/>].name" value="<s:property value="name"/>"/>
      <label><input type="checkbox" name="allowableClass.allowableClasses[<s:property value="#st.index"/>].selected" value="true"/>
      <s:property value="nameTranslated"/></label></td></tr>
</s:iterator>
  </table>
  <label><s:text name="LABEL_SCOPE"/> <input type="checkbox" name="recursive" value="true" checked="checked"/></label>
  <input type="hidden" name="__checkbox_recursive" value="true"/>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
