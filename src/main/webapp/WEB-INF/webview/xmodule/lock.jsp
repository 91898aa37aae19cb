<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="lockModule">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="locksCount" value="<s:property value="locksCount"/>"/>
  <input type="hidden" name="requestedAction" value="applyLockSettings"/>
  <table id="locks">
<s:iterator value="locks" status="st">
    <tr class="lock">
      <td class="lockType"><s:property value="[1].getLockType(#st.index)"/></td>
      <td class="lockOwner"><s:property value="[1].getLockOwner(#st.index)"/></td>
      <td><s:property value="[1].getLockExpiration(#st.index)"/></td>
      <td><s:if test="[1].isUnlockable(#st.index)">
        <select name="lock<s:property value="#st.index"/>">
          <option value="<s:property value="[1].isZeroDepth(#st.index) ? 'locked' : 'lockedRec'"/>" selected="selected"><s:text name="LOCKED"/></option>
<s:if test="[1].directory">
          <option value="<s:property value="[1].isZeroDepth(#st.index) ? 'lockedRec' : 'locked'"/>"><s:property value="[1].isZeroDepth(#st.index) ? 'lockedRec' : 'locked'"/></option>
</s:if>
          <option value="unlocked"><s:text name="UNLOCKED"/></option>
        </select></s:if></td>
    </tr>
</s:iterator>
  </table>
<s:if test="!locked">
  <select name="newlock">
    <option value="none"><s:text name="UNLOCKED"/></option>
    <option value="locked"><s:text name="LOCKED"/></option>
<s:if test="directory">
    <option value="lockedRec">lockedRec</option>
</s:if>
  </select>
</s:if>
<s:else><input type="hidden" name="newlock" value="none"/></s:else>
  <input type="submit" value="<s:text name="APPLY"/>"<s:if test="!applyButtonEnabled"> disabled="disabled"</s:if>/>
</form>
</div>
