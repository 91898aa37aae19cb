<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Create, edit or move bookmarks and bookmark folders. --%>
<form method="post" action="editBookmark!dispatch.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <input type="hidden" name="subaction" value="<s:property value="subaction"/>"/>
  <input type="hidden" name="fileManager" value="<s:property value="fileManager"/>"/>
  <s:iterator value="bookmarkID"><input type="hidden" name="bookmarkID" value="<s:property/>"/></s:iterator>
  <s:if test="subaction.showBookmarkList()">
  <p><s:property value="subaction.getBookmarkListLabel(messageBundle)"/></p>
  <ul id="bookmarkItems"><s:iterator value="bookmarkItems"><li><s:property value="displayName"/></li></s:iterator></ul>
  </s:if>
  <s:if test="subaction.allowEditDisplayName()">
  <label><s:property value="subaction.getDisplayNameFieldLabel(messageBundle)"/> <input type="text" name="displayName" value="<s:property value="displayName"/>"/></label>
  </s:if>
  <s:if test="subaction.showFileBrowser()">
  <label>FULL_PATH <input type="text" name="fullPath" value="<s:property value="fullPath"/>"/></label>
  </s:if>
  <s:if test="subaction.showBookmarkBrowser()">
  <label><s:property value="subaction.getBookmarkPathFieldLabel(messageBundle)"/> <input type="text" name="locationPath" value="<s:property value="locationPath == null ? defaultLocationPath : locationPath"/>"/></label>
  </s:if>
  <input type="submit" value="OK"/>
</form>
