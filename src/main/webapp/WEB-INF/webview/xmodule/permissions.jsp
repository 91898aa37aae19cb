<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<s:set var="isDir" value="entry instanceof com.bridelin.storageServer.api.FileSystemDirectory"/>
<div id="permissionsModule">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <table id="acl">
    <tr><th><s:text name="REMOVE"/></th><th><s:text name="NAME"/></th><th><s:text name="TYPE"/></th>
      <th><s:text name="READ"/></th><th><s:text name="WRITE"/></th><th><s:text name="DELETE"/></th><th><s:text name="PERMISSION"/></th>
<s:if test="#isDir">
      <th>inherit <s:text name="READ"/></th><th>inherit <s:text name="WRITE"/></th><th>inherit <s:text name="DELETE"/></th><th>inherit <s:text name="PERMISSION"/></th>
</s:if>
    </tr>
<s:iterator value="permission.permissionState" status="st">
<s:set var="row" value="'permission.permissionState[' + #st.index + ']'"/>
    <tr class="ace" id="ace-<s:property value="principalID"/>">
      <td><input type="hidden" name="<s:property value="#row"/>.principalID" value="<s:property value="principalID"/>"/>
          <input type="checkbox" name="<s:property value="#row"/>.selected" value="true"/></td>
      <td class="displayName"><s:property value="[1].permission.getDisplayName(principalID)"/></td>
      <td><s:property value="[1].permission.getTypeDisplay(top)"/></td>
      <td><input type="checkbox" class="read" name="<s:property value="#row"/>.read" value="true"<s:if test="read"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="write" name="<s:property value="#row"/>.write" value="true"<s:if test="write"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="delete" name="<s:property value="#row"/>.delete" value="true"<s:if test="delete"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="permiss" name="<s:property value="#row"/>.permiss" value="true"<s:if test="permiss"> checked="checked"</s:if>/></td>
<s:if test="#isDir">
      <td><input type="checkbox" class="inheritRead" name="<s:property value="#row"/>.inheritRead" value="true"<s:if test="isInheritRead([1].entry, null)"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="inheritWrite" name="<s:property value="#row"/>.inheritWrite" value="true"<s:if test="inheritWrite"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="inheritDelete" name="<s:property value="#row"/>.inheritDelete" value="true"<s:if test="inheritDelete"> checked="checked"</s:if>/></td>
      <td><input type="checkbox" class="inheritPermiss" name="<s:property value="#row"/>.inheritPermiss" value="true"<s:if test="inheritPermiss"> checked="checked"</s:if>/></td>
</s:if>
    </tr>
</s:iterator>
<s:set var="row" value="'permission.permissionState[' + (permission.permissionState == null ? 0 : permission.permissionState.size()) + ']'"/>
    <tr id="addPrincipal">
      <td></td>
      <td><label><s:text name="XM_LABEL_ADD_USER_OR_GROUP"/> <input type="text" name="<s:property value="#row"/>.principalID"/></label></td>
      <td></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.read" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.write" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.delete" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.permiss" value="true"/></td>
<s:if test="#isDir">
      <td><input type="checkbox" name="<s:property value="#row"/>.inheritRead" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.inheritWrite" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.inheritDelete" value="true"/></td>
      <td><input type="checkbox" name="<s:property value="#row"/>.inheritPermiss" value="true"/></td>
</s:if>
    </tr>
  </table>
<s:if test="#isDir">
  <label><s:text name="LABEL_SCOPE"/> <input type="checkbox" name="recursive" value="true"<s:if test="recursive"> checked="checked"</s:if>/></label>
  <input type="hidden" name="__checkbox_recursive" value="true"/>
</s:if>
  <button type="submit" name="requestedAction" value="applyPermissions"><s:text name="APPLY"/></button>
  <button type="submit" name="requestedAction" value="overwritePermissions"><s:text name="OVERWRITE_PERMISSIONS"/></button>
  <button type="submit" name="requestedAction" value="removeUser"><s:text name="XM_LABEL_REMOVE_ACCESS"/></button>
</form>
<p><a href="<s:property value="confirmModalUrl"/>&amp;entryName=<s:property value="entryName"/>"><s:text name="CONFIRM_PERMISSIONS_FOR"/></a></p>
</div>
