<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="contentTypeModule">
<p><s:text name="XM_MANAGE_CONTENT_TYPE"/>: <span id="contentType"><s:property value="contentType"/></span></p>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="applyContentType"/>
  <select name="newContentType">
<s:iterator value="knownMimeTypes" status="st">
    <option value="<s:property/>"<s:if test="[1].isThisType(#st.index)"> selected="selected"</s:if>><s:property/></option>
</s:iterator>
    <option value="<s:text name="OTHER"/>"<s:if test="otherType"> selected="selected"</s:if>><s:text name="OTHER"/></option>
  </select>
  <label><s:text name="OTHER"/> <input type="text" name="otherContentType" value="<s:if test="otherType"><s:property value="contentType"/></s:if>"/></label>
  <input type="submit" value="<s:text name="APPLY"/>"/>
</form>
</div>
