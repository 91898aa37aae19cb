<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Classify step: the document classes allowed in the folder, and the default one. --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="classifyFolder.action">
<%@ include file="/WEB-INF/webview/sharing/wizardFields.jspf" %>
<%@ include file="/WEB-INF/webview/sharing/permissionFields.jspf" %>
  <input type="hidden" name="visitedTabs" value="classify"/>
  <label>XM_SET_CLASSES <select name="docClasses" multiple="multiple">
    <s:iterator value="docClasses"><option value="<s:property/>" selected="selected"><s:property/></option></s:iterator>
    <s:iterator value="availDocClasses.keySet()"><option value="<s:property/>"><s:property value="availDocClasses.get(top)"/></option></s:iterator>
  </select></label>
  <label>DEFAULT <input type="text" name="defaultDocClass" value="<s:property value="defaultDocClass"/>"/></label>
  <s:if test="wizardMode"><button type="submit" name="method:goBack">BACK</button>
  <button type="submit" name="method:doNext">NEXT</button></s:if>
  <button type="submit" name="method:finish">FINISH</button>
</form>
