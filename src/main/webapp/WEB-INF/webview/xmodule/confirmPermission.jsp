<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="confirmPermissions">
<form method="post" action="detailsPermissions!formHandler.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="recursive" value="<s:property value="recursive"/>"/>
  <table id="changes">
    <tr><th><s:text name="NAME"/></th><th><s:text name="READ"/></th><th><s:text name="WRITE"/></th><th><s:text name="DELETE"/></th><th><s:text name="PERMISSION"/></th><th><s:text name="REMOVE"/></th></tr>
<s:iterator value="permission.permissionState" status="st">
<s:set var="row" value="'permission.permissionState[' + #st.index + ']'"/>
    <tr class="ace">
      <td><s:property value="[1].permission.getDisplayName(principalID)"/>
        <input type="hidden" name="<s:property value="#row"/>.principalID" value="<s:property value="principalID"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.read" value="<s:property value="read"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.write" value="<s:property value="write"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.delete" value="<s:property value="delete"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.permiss" value="<s:property value="permiss"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.inheritRead" value="<s:property value="isInheritRead([1].entry, null)"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.inheritWrite" value="<s:property value="inheritWrite"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.inheritDelete" value="<s:property value="inheritDelete"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.inheritPermiss" value="<s:property value="inheritPermiss"/>"/>
        <input type="hidden" name="<s:property value="#row"/>.selected" value="<s:property value="selected"/>"/></td>
      <td><s:property value="read"/></td><td><s:property value="write"/></td><td><s:property value="delete"/></td><td><s:property value="permiss"/></td><td><s:property value="selected"/></td>
    </tr>
</s:iterator>
  </table>
<s:if test="remove">
  <button type="submit" name="requestedAction" value="removeUser"><s:text name="OK"/></button>
</s:if>
<s:elseif test="overwrite">
  <button type="submit" name="requestedAction" value="overwritePermissions"><s:text name="OK"/></button>
</s:elseif>
<s:else>
  <button type="submit" name="requestedAction" value="applyPermissions"><s:text name="OK"/></button>
</s:else>
</form>
</div>
