<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="confirmAllowableClass">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="setDefaultAllowableClass"/>
  <table>
<s:iterator value="allowableClass.allowableClasses" status="st">
    <tr><td><input type="hidden" name="allowableClass.allowableClasses[<s:property value="#st.index"/>].name" value="<s:property value="name"/>"/>
      <label><input type="radio" name="allowableClass.defaultDocumentClassName" value="<s:property value="name"/>"<s:if test="default"> checked="checked"</s:if>/>
      <s:property value="nameTranslated"/></label><s:if test="default && ![1].defaultChanged(name)"> (<s:text name="DEFAULT"/>)</s:if></td></tr>
</s:iterator>
    <tr><td><label><input type="radio" name="allowableClass.defaultDocumentClassName" value=""/><s:text name="XM_BUTTON_RESET_DEFAULT_DOC_CLASS"/></label></td></tr>
  </table>
  <label><s:text name="LABEL_SCOPE"/> <input type="checkbox" name="recursive" value="true" checked="checked"/></label>
  <input type="hidden" name="__checkbox_recursive" value="true"/>
  <input type="submit" value="<s:text name="OK"/>"/>
</form>
</div>
