<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Tags of the selected entries: one form removes the ticked tags (DELTAG), the other adds a tag
     (NEWTAG), so that neither sends the other's field (an empty box would be an empty tag). --%>
<ul id="tags">
<s:iterator value="tagsArray"><li><s:property/></li></s:iterator>
</ul>
<form id="deleteTagsForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<%@ include file="selectedEntries.jspf" %>
  <s:iterator value="tagsArray">
    <label><input type="checkbox" name="DELTAG" value="<s:property/>"/> <s:property value="getText('DELETE')"/> <s:property/></label>
  </s:iterator>
  <input type="submit" value="<s:property value="getText('DELETE')"/>"/>
</form>
<form id="newTagForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<%@ include file="selectedEntries.jspf" %>
  <label><s:property value="getText('XM_TAG')"/> <input type="text" name="NEWTAG"/></label>
  <input type="submit" value="<s:property value="getText('OK')"/>"/>
</form>
