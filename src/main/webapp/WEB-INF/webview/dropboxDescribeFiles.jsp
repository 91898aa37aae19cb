<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A description for each file submitted. --%>
<p>XM_DROPBOX_YOU_MAY_ENTER_DESCRIPTIONS</p>
<form method="post" action="<s:property value="formAction"/>">
  <s:iterator value="descriptionData" status="st">
    <input type="hidden" name="descriptionData[<s:property value="#st.index"/>].entryName" value="<s:property value="entryName"/>"/>
    <label><s:property value="entryName"/> <input type="text" name="descriptionData[<s:property value="#st.index"/>].description" value="<s:property value="description"/>"/></label><br/>
  </s:iterator>
  <button type="submit">FINISH</button>
</form>
