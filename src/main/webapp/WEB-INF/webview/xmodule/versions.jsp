<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="versionsModule">
<p>revisionable: <span id="revisionable"><s:property value="revisionable"/></span>,
   checkedOutInPlace: <span id="checkedOut"><s:property value="checkedOutInPlace"/></span>,
   lock: <span id="lockOwner"><s:property value="firstLockOwner"/></span></p>
<form method="post" action="detailsVersions.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <table id="versions">
<s:iterator value="versions">
    <tr><td><s:if test="[1].showDeleteButton"><input type="checkbox" name="selectedVersions" value="<s:property/>"/></s:if></td><td class="version"><s:property/></td></tr>
</s:iterator>
  </table>
<s:if test="!revisionable">
  <s:if test="versionButtonsShown"><input type="submit" name="method:toggleVersioning" value="<s:text name="ENABLE_VERSIONING"/>"/></s:if>
</s:if>
<s:elseif test="!checkedOutInPlace">
  <s:if test="versionButtonsShown"><a href="disableVersioningConfirm.action?entryName=<s:property value="entryName"/>&amp;stk=<s:property value="securityToken"/>"><s:text name="XM_LABEL_CONFIRM_DISABLE_VERSIONING"/></a>
  <input type="submit" name="method:toggleVersioning" value="<s:text name="DISABLE_VERSIONING"/>"/></s:if>
  <s:if test="canUserModifyLock"><input type="submit" name="method:checkoutFile" value="<s:text name="CHECKOUT_FILE_INPLACE"/>"/></s:if>
  <s:if test="showDeleteButton"><input type="submit" name="method:deleteVersion" value="<s:text name="DELETE"/>"/></s:if>
</s:elseif>
<s:else>
  <s:if test="canUserModifyLock">
  <input type="submit" name="method:checkinFile" value="<s:text name="CHECKIN_FILE_INPLACE"/>"/>
  <input type="submit" name="method:unCheckout" value="<s:text name="UNCHECKOUT_FILE"/>"/>
  </s:if>
</s:else>
</form>
</div>
