<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The user's bookmarks (as JSON, with the page's settings), and the forms that change them. --%>
<html>
<head><title>MANAGE_BOOKMARKS</title></head>
<body>
<h1 id="title">MANAGE_BOOKMARKS</h1>
<div id="errorMessage"><s:property value="errorMessage"/></div>
<div id="message"><s:property value="message"/></div>
<pre id="json"><s:property value="json"/></pre>
<pre id="configStrings"><s:property value="configStrings"/></pre>
<pre id="modalConfig"><s:property value="modalConfig"/></pre>
<form method="post" action="deleteBookmarks!delete.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <label>XM_LABEL_SELECT <input type="text" name="bookmarkID"/></label>
  <input type="submit" value="DELETE"/>
</form>
<form method="get" action="editBookmark.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <select name="subaction">
    <option value="CREATE_BOOKMARK">XM_CREATE_BOOKMARK</option>
    <option value="CREATE_BOOKMARK_FOLDER">XM_CREATE_BOOKMARK_FOLDER</option>
    <option value="EDIT_BOOKMARK_ITEM">EDIT_BOOKMARK</option>
    <option value="MOVE_BOOKMARK_ITEMS">XM_TITLE_MOVE_BOOKMARK</option>
  </select>
  <label>XM_LABEL_SELECT <input type="text" name="bookmarkID"/></label>
  <input type="submit" value="OK"/>
</form>
</body>
</html>
