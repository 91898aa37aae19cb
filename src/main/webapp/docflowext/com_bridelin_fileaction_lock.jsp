<%-- Designer form of the lock step (FileActionDesignerUIHandler): lock the entry, lock a folder
     with its content, or unlock. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.basicfile.*" %>
<%
    FileLockStep l_step = (FileLockStep)request.getAttribute("docflowStepData");
    FileLockStep.LOCK_TYPE l_type = l_step.getLockType();
    boolean l_unlock = l_type == FileLockStep.LOCK_TYPE.UNLOCK;
%>
<p><label><input type="radio" name="<%= h(n(request, FileActionDesignerUIHandler.PARAM_LOCK_FLAG)) %>" value="<%= FileLockStep.LOCK_TYPE.SIMPLE_LOCK %>"<%= l_unlock ? "" : " checked=\"checked\"" %>/>
<%= h(t(request, "XM_LABEL_WF_LOCK")) %></label>
<label><input type="checkbox" name="<%= h(n(request, FileActionDesignerUIHandler.PARAM_RECURSIVE_LOCK_FLAG)) %>" value="<%= FileLockStep.LOCK_TYPE.LOCK_FOLDER_AND_CONTENT %>"<%= l_type == FileLockStep.LOCK_TYPE.LOCK_FOLDER_AND_CONTENT ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_LOCK_FOLDER_CONTENT")) %></label></p>
<p><label><input type="radio" name="<%= h(n(request, FileActionDesignerUIHandler.PARAM_LOCK_FLAG)) %>" value="<%= FileLockStep.LOCK_TYPE.UNLOCK %>"<%= l_unlock ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_UNLOCK")) %></label></p>
