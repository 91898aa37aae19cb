<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The advanced upload: the settings its upload client is started with (the client itself is not
     part of this application). --%>
<pre id="config"><s:property value="config"/></pre>
<s:if test="files != null">
<ul id="files"><s:iterator value="files"><li><s:property value="entryName"/> <s:property value="size"/></li></s:iterator></ul>
</s:if>
