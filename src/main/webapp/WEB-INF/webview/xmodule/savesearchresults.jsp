<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<form method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
<input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
<input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
<input type="hidden" name="postback" value="true"/>
<label for="fileName">FILE_NAME</label>
<input type="text" id="fileName" name="fileName" value="<s:property value="fileName"/>"/>
<label for="targetPath"><s:property value="destinationCaption"/></label>
<input type="text" id="targetPath" name="targetPath" value="<s:property value="targetPath"/>"/>
<input type="submit" value="OK"/>
</form>
