<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<s:set name="moduleName" value="addFormAction.substring(0, addFormAction.indexOf('!'))"/>
<%-- the field names a module reads, where it names them (drop box members) --%>
<s:set name="addField" value="addPrincipalField"/><s:set name="removeField" value="removePrincipalField"/>
<form method="post" name="<s:property value="formName"/>" action="<s:property value="addFormAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="isWizardMode" value="<s:property value="wizardMode"/>"/>
  <%@ include file="/WEB-INF/webview/setup/passThru.jspf" %>
  <table id="members">
  <s:iterator value="principals">
    <tr>
      <td><input type="checkbox" name="<s:property value="#removeField == null ? 'principalIDsToRemove' : #removeField"/>" value="<s:property value="principalID"/>"/></td>
      <td class="name"><s:property value="displayName"/></td>
    </tr>
  </s:iterator>
  </table>
  <label><s:property value="addMemberLabel"/> <input type="text" id="<s:property value="#moduleName"/>_principalIDsToAdd" name="<s:property value="#addField == null ? 'principalIDsToAdd' : #addField"/>"/></label>
  <input type="submit" name="<s:property value="addAndRefreshAction"/>" value="<s:property value="findMemberLabel"/>"/>
  <input type="submit" value="SAVE"/>
</form>
