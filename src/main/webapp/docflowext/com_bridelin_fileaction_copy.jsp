<%-- Designer form of the copy file step (FileActionDesignerUIHandler): the folder the workflow's
     file or folder is copied into, and whether an entry of the same name there is overwritten. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.basicfile.*" %>
<%
    FileCopyMoveStepBase l_step = (FileCopyMoveStepBase)request.getAttribute("docflowStepData");
%>
<p><label><%= h(t(request, "XM_LABEL_WF_DESTINATION_FOLDER")) %>
<input type="text" size="50" name="<%= h(n(request, FileActionDesignerUIHandler.PARAM_SELECTED_ENTRY)) %>" value="<%= h(l_step.getSelectedEntry()) %>"/></label><%= l_step.isStepParameterSet() ? "" : "*" %></p>
<p><label><input type="checkbox" name="<%= h(n(request, FileActionDesignerUIHandler.PARAM_OVERWRITE_FLAG)) %>" value="true"<%= l_step.getOverwriteFlag() ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_OVERWRITE_EXISTING")) %></label></p>
