<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="classificationModule">
<p id="instructions"><s:property value="instructions"/></p>
<p><s:text name="XM_CLASS_PROPERTIES"/>: <span id="documentClass"><s:property value="documentClassTranslated"/></span></p>
<s:if test="isRetentionViewable"><p><s:text name="XM_LABEL_RETENTION"/>: <span id="retentionRule"><s:property value="retentionRule"/></span></p></s:if>
<s:if test="propertiesDefined">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="requestedAction" value="applyClassProperties"/>
<%@ include file="/WEB-INF/webview/details/classPropertyRows.jspf" %>
  <input type="submit" value="<s:text name="APPLY"/>"/>
</form>
</s:if>
<s:if test="isClassifiable">
<p><a id="classify" href="<s:property value="classifyModalUrl"/>"><s:text name="CLASSIFY"/></a></p>
</s:if>
</div>
