<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Choosing the kind of panel to add to a wiki page. --%>
<form id="choosePanelForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="postback" value="true"/>
  <label><input type="radio" name="newPanelType" value="1" checked="checked"/> RTF_PANEL_LABEL</label>
  <label><input type="radio" name="newPanelType" value="2"/> FILES_PANEL_LABEL</label>
  <label><input type="radio" name="newPanelType" value="3"/> SEARCH_PANEL_LABEL</label>
  <input type="submit" value="OK"/>
</form>
