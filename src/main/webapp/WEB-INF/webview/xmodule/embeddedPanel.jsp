<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- A files or search panel embedded in a text panel: the panel's own edit form (built by the
     panel), posted back to finish with the wiki folder, the panel type and number. --%>
<form id="embeddedPanelForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <input type="hidden" name="wikiDirID" value="<s:property value="wikiDirID"/>"/>
  <input type="hidden" name="panelType" value="<s:property value="panelType"/>"/>
  <input type="hidden" name="embeddedPanelNumber" value="<s:property value="embeddedPanelNumber"/>"/>
  <div id="editHtml"><s:property value="editHtml" escape="false"/></div>
  <input type="submit" value="OK"/>
</form>
<div id="editScript"><s:property value="editScript" escape="false"/></div>
