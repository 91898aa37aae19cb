<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Find users (and groups): the people found by the display-names search are picked for the page
     that opened the dialog. --%>
<p id="instructions"><s:property value="instructions"/></p>
<p id="sourceURL"><a href="<s:property value="sourceURL"/>"><s:property value="widgetLabel"/></a></p>
<p id="submitClickHandler"><s:property value="submitClickHandler"/></p>
