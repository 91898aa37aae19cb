<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<div id="commentsModule">
<p><s:text name="XM_SHARED_COMMENTS"/>: <span id="sharedComments"><s:property value="sharedCommentsString"/></span></p>
<ul id="comments">
<s:iterator value="comments">
  <li class="comment" id="comment-<s:property value="ID"/>">
    <span class="author"><s:property value="authorPrincipalID"/></span>
    <span class="date"><s:property value="date"/></span>
    <span class="text"><s:property value="commentText"/></span>
<s:if test="deletable">
    <form method="post" action="detailsComments!deleteComment.action">
      <input type="hidden" name="entryName" value="<s:property value="[1].entryName"/>"/>
      <input type="hidden" name="stk" value="<s:property value="[1].securityToken"/>"/>
      <input type="hidden" name="commentId" value="<s:property value="ID"/>"/>
      <input type="submit" value="<s:text name="DELETE"/>"/>
    </form>
</s:if>
  </li>
</s:iterator>
</ul>
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <textarea name="formData"><s:property value="formData"/></textarea>
  <input type="submit" value="<s:text name="ADD_COMMENT"/>"/>
</form>
<s:if test="canDeleteAll()">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="subaction" value="deleteAll"/>
  <input type="submit" value="<s:text name="XM_DELETE_ALL_COMMENTS"/>"/>
</form>
</s:if>
<s:if test="canToggleCommentSharing">
<form method="post" action="<s:property value="formAction"/>.action">
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="subaction" value="sharedComments"/>
  <select name="sharedComments">
<s:iterator value="commentOptions.keySet()">
    <option value="<s:property/>"<s:if test="top == [1].sharedComments"> selected="selected"</s:if>><s:property value="[1].commentOptions.get(top)"/></option>
</s:iterator>
  </select>
  <input type="submit" value="<s:text name="APPLY"/>"/>
</form>
</s:if>
</div>
