<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title>XM_LABEL_MANAGE_SEARCHES</title></head>
<body>
<div id="message"><s:property value="msgStatus"/></div>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<form method="post" action="<%= request.getContextPath() %>/manageSearch!deleteSearchNames.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
<ul id="searches">
<s:iterator value="searchNameList">
<li><label><input type="checkbox" name="searchNamesToBeProcessed" value="<s:property/>"/><span class="searchName"><s:property/></span></label></li>
</s:iterator>
</ul>
<s:if test="searchNameList.length == 0"><p>NO_SEARCHES</p></s:if>
<input type="submit" value="DELETE"/>
</form>
<p><a href="<s:property value="renameModalUrl"/>">RENAME</a> <a href="<s:property value="finishUrl"/>">XM_EXIT</a></p>
</body>
</html>
