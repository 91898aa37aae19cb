<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %>
<%-- The files a files panel (its folder) or a search panel (its saved search) lists, as the
     published wiki page fetches them into the panel (listing first, then its message). --%>
<s:if test="hasFiles">
<ul id="fileList">
<s:iterator value="fileList"><li><img src="<s:property value="icon"/>" alt=""> <a href="<s:property value="path"/>"><s:if test="usePathAsLink"><s:property value="path"/></s:if><s:else><s:property value="name"/></s:else></a><s:if test="showFileCaption"> <span class="caption"><s:property value="caption" escape="false"/></span></s:if></li>
</s:iterator>
</ul>
</s:if>
<s:else><p id="noFiles"><s:property value="noFilesMessage"/></p></s:else>
<s:if test="fileListingErrorMessage != null"><div id="fileListingErrorMessage"><s:property value="fileListingErrorMessage"/></div></s:if>
