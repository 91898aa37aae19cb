<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Stopping a workflow: which one, the question, and the form that posts back to confirm. --%>
<p><s:property value="workflowNameLabel"/>: <span id="workflowName"><s:property value="workflowName"/></span></p>
<div id="confirmMessage"><s:property value="confirmMessage"/></div>
<form id="confirmForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="postback" value="true"/>
<s:iterator value="passThruParams.keySet()" var="k"><input type="hidden" name="<s:property value="#k"/>" value="<s:property value="passThruParams[#k]"/>"/>
</s:iterator>
<input type="submit" value="OK"/>
</form>
