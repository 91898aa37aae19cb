<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Create step of the new-folder wizard: the name of the folder to create in the entry. --%>
<h2 id="stepHelp"><s:property value="stepHelp"/></h2>
<p id="instructions"><s:property value="instructions"/></p>
<form method="post" action="createFolder.action">
  <input type="hidden" name="stk" value="<s:property value="stk"/>"/>
  <input type="hidden" name="entryName" value="<s:property value="entryName"/>"/>
  <input type="hidden" name="visitedTabs" value="create"/>
  <label>NAME <input type="text" name="folderName" value="<s:property value="folderName"/>"/></label>
  <s:if test="entryAdmin"><button type="submit" name="method:doNext">NEXT</button></s:if>
  <button type="submit" name="method:finish">FINISH</button>
</form>
