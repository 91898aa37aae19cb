<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A confirmation: the action's message (built by the action, with its variable parts escaped)
     and a form that posts back to the action's confirm method with the pass-through values (the
     entry's name is written here only when they do not carry one); without a form action (the
     drop box's launch confirmation) its buttons alone go on. --%>
<div id="confirmMessage"><s:property value="confirmMessage" escape="false"/></div>
<s:if test="formAction != null"><form id="confirmForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="postback" value="true"/>
<s:if test="entryName != null && !passThruParams.containsKey('entryName')"><input type="hidden" name="entryName" value="<s:property value="entryName"/>"/></s:if>
<%@ include file="/WEB-INF/webview/setup/passThru.jspf" %>
<input type="submit" value="OK"/>
</form></s:if>
