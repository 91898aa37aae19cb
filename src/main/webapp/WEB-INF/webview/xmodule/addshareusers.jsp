<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Add users step of the sharing wizards: the people (principal IDs or e-mail addresses) to share with. --%>
<h2><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<p id="bodyInstructions"><s:property value="bodyInstructions"/></p>
<pre id="config"><s:property value="config"/></pre>
<%-- the people added so far can be unticked; one more is added at a time (the page comes back with it) --%>
<s:set name="ownShareList" value="true"/>
<form method="post" action="addUsers.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <input type="hidden" name="advanced" value="<s:property value="advanced"/>"/>
  <input type="hidden" name="autoCompleteMode" value="<s:property value="autoCompleteMode"/>"/>
  <input type="hidden" name="visitedTabs" value="addusers"/>
  <s:iterator value="shareList"><label><input type="checkbox" name="shareList" value="<s:property/>" checked="checked"/> <s:property/></label><br/></s:iterator>
  <s:if test="shareList == null || shareList.isEmpty()"><label>XM_LABEL_ADDUSERS <input type="text" name="shareList" required="required"/></label></s:if>
  <s:if test="wizardMode && !shareWizard"><button type="submit" name="method:goBack">BACK</button></s:if>
  <button type="submit" name="method:doNext">NEXT</button>
  <s:if test="wizardMode && !shareWizard"><button type="submit" name="method:finish">FINISH</button></s:if>
</form>
<form method="post" action="addUsers.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
  <input type="hidden" name="advanced" value="<s:property value="advanced"/>"/>
  <input type="hidden" name="autoCompleteMode" value="<s:property value="autoCompleteMode"/>"/>
  <s:iterator value="shareList"><input type="hidden" name="shareList" value="<s:property/>"/></s:iterator>
  <label>XM_LABEL_ADDUSERS <input type="text" name="shareList" required="required"/></label>
  <button type="submit">ADD</button>
</form>
