<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<h1><s:property value="title"/></h1>
<h2>XM_CURRENT_COLUMNS</h2>
<ol id="currentColumns">
<s:iterator value="currentColumns"><li id="<s:property value="id"/>"><s:property value="header"/> (<s:property value="width"/>)</li></s:iterator>
</ol>
<h2>XM_AVAILABLE_COLUMNS</h2>
<ul id="availableColumns">
<s:iterator value="availableColumns"><li id="<s:property value="id"/>"><s:property value="header"/></li></s:iterator>
</ul>
<h2>XM_COLUMN_SOURCES</h2>
<ul id="columnSources">
<s:iterator value="columnSources"><li id="<s:property value="name"/>"><s:property value="text"/></li></s:iterator>
</ul>
<pre id="columnConfig"><s:property value="columnConfig"/></pre>
<form method="post" action="<%= request.getContextPath() %>/columnmove.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="fileGridEntryName" value="<s:property value="entryName"/>"/>
  <label>columns <input type="text" name="columns" value="<s:iterator value="currentColumns" status="st"><s:if test="!#st.first">,</s:if><s:property value="id"/></s:iterator>"/></label>
  <label>widths <input type="text" name="widths" value="<s:iterator value="currentColumns" status="st"><s:if test="!#st.first">,</s:if><s:property value="width"/></s:iterator>"/></label>
  <label>forUser <input type="checkbox" name="forUser" value="true" checked="checked"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
</body>
</html>
