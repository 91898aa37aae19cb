<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The discussion of a wiki: its comments, newest first (their text escaped by the action,
     line breaks kept), a way to delete the ones the user may delete, and a new comment. --%>
<html>
<head><title>DISCUSSION <s:property value="entryName"/></title></head>
<body>
<h1>DISCUSSION <s:property value="entryName"/></h1>
<s:if test="errorMessage != null && errorMessage != ''"><div id="errorMessage"><s:property value="errorMessage"/></div></s:if>
<s:if test="canReadComments">
<s:if test="hasComments">
<ol id="comments">
<s:iterator value="comments"><li class="comment" id="comment_<s:property value="commentID"/>"><span class="author"><s:property value="commentAuthor" escape="false"/></span> <span class="time"><s:property value="commentTime"/></span>
<div class="body"><s:property value="commentBody" escape="false"/></div>
<s:if test="deleteable"><form method="post" action="<%= request.getContextPath() %>/wikiDeleteDiscussionComment.action">
  <input type="hidden" name="stk" value="<s:property value="%{securityToken}"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="%{entryName}"/>"/>
  <input type="hidden" name="commentToDelete" value="<s:property value="commentID"/>"/>
  <input type="submit" value="DELETE"/>
</form></s:if></li>
</s:iterator>
</ol>
</s:if>
<s:else><p id="noComments">NO_COMMENTS</p></s:else>
</s:if>
<s:if test="canPostComment">
<form id="commentForm" method="post" action="<%= request.getContextPath() %>/wikiSaveDiscussionComment.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <textarea name="newCommentText" rows="4" cols="60"><s:property value="newCommentText"/></textarea>
  <input type="submit" value="ADD_COMMENT"/>
</form>
</s:if>
</body>
</html>
