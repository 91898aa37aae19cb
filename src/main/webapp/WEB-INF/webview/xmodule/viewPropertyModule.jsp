<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The values of one property of an entry (already made safe for HTML by the column). --%>
<p id="entry"><s:property value="entry.name"/></p>
<ul id="values">
<s:iterator value="propertyDisplayValues"><li><s:property escape="false"/></li></s:iterator>
</ul>
