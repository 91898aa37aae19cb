<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The entry's tags, with the forms of the tag actions (ACTIONTAGS). --%>
<p id="entry" title="<s:property value="entry.entryID"/>"><s:property value="entry.name"/></p>
<pre id="config"><s:property value="config"/></pre>
<ul id="tags">
<s:iterator value="entry.tags"><li><s:property/></li></s:iterator>
</ul>
<form method="post" action="<s:property value="addTagsURL"/>">
  <label><s:property value="getText('XM_TAG')"/> <input type="text" name="ACTIONTAGS"/></label>
  <input type="submit" value="<s:property value="getText('XM_TAG')"/>"/>
</form>
<form method="post" action="<s:property value="deleteTagsURL"/>">
  <label><s:property value="getText('XM_TAG')"/> <input type="text" name="ACTIONTAGS"/></label>
  <input type="submit" value="<s:property value="getText('DELETE')"/>"/>
</form>
