<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="quota">
<p><s:text name="XM_LABEL_QUOTA"/>: <span id="storageQuota"><s:property value="storageQuota"/></span></p>
<s:if test="canModify">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <label>MB <input type="text" name="newQuotaString" value="<s:property value="storageQuota"/>"/></label>
  <input type="submit" value="<s:text name="APPLY"/>"/>
</form>
</s:if>
</div>
