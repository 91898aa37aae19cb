<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Share step: the rights each person added gets; e-mail recipients (no principal yet) get a ticket. --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="shareFolder.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="share"/>
  <table id="permissions">
    <tr><th>NAME</th><th>TYPE</th><th>READ</th><th>WRITE</th><th>DELETE</th><th>PERMISSION</th>
        <th>INHERIT READ</th><th>INHERIT WRITE</th><th>INHERIT DELETE</th><th>INHERIT PERMISSION</th></tr>
    <s:iterator value="permission.permissionState" status="st">
    <s:set name="p" value="%{'permission.permissionState[' + #st.index + ']'}"/>
    <tr>
      <td><s:property value="permission.getDisplayName(principalID)"/>
        <s:if test="principalID != null"><input type="hidden" name="<s:property value="#p"/>.principalID" value="<s:property value="principalID"/>"/></s:if>
        <s:iterator value="emailAddress"><s:property/> <input type="hidden" name="<s:property value="#p"/>.emailAddress" value="<s:property/>"/></s:iterator>
        <s:if test="type != null"><input type="hidden" name="<s:property value="#p"/>.type" value="<s:property value="type"/>"/></s:if></td>
      <td><s:property value="permission.getTypeDisplay(top)"/></td>
      <s:iterator value="{'read','write','delete','permiss'}" var="r">
      <td><input type="checkbox" name="<s:property value="#p"/>.<s:property value="#r"/>" value="true" <s:if test="[1][#r]">checked="checked"</s:if>/>
          <input type="hidden" name="__checkbox_<s:property value="#p"/>.<s:property value="#r"/>" value="true"/></td>
      </s:iterator>
      <td><input type="checkbox" name="<s:property value="#p"/>.inheritRead" value="true" <s:if test="isInheritRead(permission.entry, null)">checked="checked"</s:if>/>
          <input type="hidden" name="__checkbox_<s:property value="#p"/>.inheritRead" value="true"/></td>
      <s:iterator value="{'inheritWrite','inheritDelete','inheritPermiss'}" var="r">
      <td><input type="checkbox" name="<s:property value="#p"/>.<s:property value="#r"/>" value="true" <s:if test="[1][#r]">checked="checked"</s:if>/>
          <input type="hidden" name="__checkbox_<s:property value="#p"/>.<s:property value="#r"/>" value="true"/></td>
      </s:iterator>
    </tr>
    </s:iterator>
  </table>
  <s:if test="showRecursive">
  <label><input type="checkbox" name="recursive" value="true" <s:if test="recursive">checked="checked"</s:if>/> RECURSIVE</label>
  <input type="hidden" name="__checkbox_recursive" value="true"/>
  </s:if>
<%@ include file="/WEB-INF/webview/sharing/ticketFields.jspf" %>
  <s:if test="wizardMode"><button type="submit" name="method:goBack">BACK</button>
  <s:if test="!limitedShareWizard"><button type="submit" name="method:doNext">NEXT</button></s:if></s:if>
  <button type="submit" name="method:finish">FINISH</button>
</form>
