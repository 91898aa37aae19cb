<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
<input type="hidden" name="postback" value="true"/>
<label for="savedSearchName"><s:property value="savedSearchNameCaption"/></label>
<input type="text" id="savedSearchName" name="savedSearchName" value=""/>
<input type="submit" value="OK"/>
</form>
