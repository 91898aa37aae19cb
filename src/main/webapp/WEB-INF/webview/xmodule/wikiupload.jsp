<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- Adding files to a files panel: the folder they go to and the upload form (the basic upload
     action, into that folder); the values an upload client would be started with. --%>
<p id="baseDirectory"><s:property value="baseDirectory"/></p>
<p id="uploadMode"><s:property value="uploadMode"/></p>
<form id="uploadForm" method="post" enctype="multipart/form-data"
      action="<%= request.getContextPath() %>/simpleUpload.action?stk=<s:property value="securityToken"/>&amp;entryName=<s:property value="safedBaseDirectory"/>">
  <input type="file" name="file"/>
  <input type="submit" value="UPLOAD"/>
</form>
<s:if test="showApplet">
<dl id="uploadClient">
  <dt>codeContext</dt><dd><s:property value="codeContext"/></dd>
  <dt>webdavBaseServerUrl</dt><dd><s:property value="webdavBaseServerUrl"/></dd>
  <dt>baseDirectory</dt><dd><s:property value="safedBaseDirectory"/></dd>
  <dt><s:property value="sessionIDCookieName"/></dt><dd><s:property value="sessionID"/></dd>
  <dt>debugLevel</dt><dd><s:property value="debugLevel"/></dd>
</dl>
<p id="altMessage"><s:property value="altMessage"/></p>
</s:if>
<form id="uploadModeForm" method="post" action="<%= request.getContextPath() %>/<s:property value="formAction"/>.action">
  <input type="hidden" name="stk" value="<s:property value="securityToken"/>"/>
  <input type="hidden" name="baseDirectory" value="<s:property value="safedBaseDirectory"/>"/>
  <input type="hidden" name="embedded" value="<s:property value="embedded"/>"/>
  <select name="uploadMode"><option value="basic">basic</option><option value="advanced">advanced</option></select>
  <input type="submit" value="OK"/>
</form>
