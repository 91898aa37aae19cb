<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Find the recipients of a notification: users, groups and e-mail addresses. --%>
<p id="instructions"><s:property value="instructions"/></p>
<p id="sourceURL"><a href="<s:property value="sourceURL"/>"><s:property value="widgetLabel"/></a></p>
<p id="ticketsDetailsMode"><s:property value="ticketsDetailsMode"/></p>
<p id="submitClickHandler"><s:property value="submitClickHandler"/></p>
