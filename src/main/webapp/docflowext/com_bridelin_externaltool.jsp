<%-- Designer form of the external tool step (ExternalToolStepUIHandler): the tool to run (when
     the step offers several), where the file it writes goes (beside the workflow's file or into
     another folder) and whether the workflow goes on with that file. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.externaltool.*" %>
<%
    ExternalToolStepUIHandler l_handler = (ExternalToolStepUIHandler)request.getAttribute("docflowUIHandler");
    String[] l_ids = l_handler.getSubactivityIds();
    String[] l_names = l_handler.getSubactivityDisplayNames();
    boolean l_custom = l_handler.getDestinationFolderType() == ExternalToolStepData.DestinationFolder.CUSTOM;
    boolean l_transformed = l_handler.getContinueWorkflowOn() == ExternalToolStepConfig.ContinueOn.TRANSFORMED_FILE;
%>
<input type="hidden" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_MAIN_PAGE)) %>" value="true"/>
<% if (l_handler.containsSelectbox()) { %>
<p><label><%= h(l_handler.getTextBeforeSelectbox()) %>
<select name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_TRANSFORM)) %>">
<% for (int i = 0; i < l_ids.length; i++) { %>
<option value="<%= h(l_ids[i]) %>"<%= l_ids[i].equals(l_handler.getSelectedActivityId()) ? " selected=\"selected\"" : "" %>><%= h(l_names[i]) %></option>
<% } %>
</select></label></p>
<% } else { %>
<p><%= h(l_names.length > 0 ? l_names[0] : "") %></p>
<% } %>
<% if (l_handler.showFileOptions()) { %>
<p><%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_DESTINATION")) %>
<label><input type="radio" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_DESTINATION)) %>" value="<%= ExternalToolStepUIHandler.VALUE_EXTERNAL_TOOL_DESTINATION_ORIGIN %>"<%= l_custom ? "" : " checked=\"checked\"" %>/>
<%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_DESTINATION_ORIGIN")) %></label>
<label><input type="radio" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_DESTINATION)) %>" value="<%= ExternalToolStepUIHandler.VALUE_EXTERNAL_TOOL_DESTINATION_OTHER %>"<%= l_custom ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_DESTINATION_OTHER")) %></label>
<input type="text" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_DESTINATION_TEXT)) %>" value="<%= h(l_handler.getCustomDestinationFolder()) %>"/></p>
<p><%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_CONTINUE_ON")) %>
<label><input type="radio" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_CONTINUEWF)) %>" value="<%= ExternalToolStepUIHandler.VALUE_EXTERNAL_TOOL_CONTINUEWF_CURRFILE %>"<%= l_transformed ? "" : " checked=\"checked\"" %>/>
<%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_CURRENT_FILE")) %></label>
<label><input type="radio" name="<%= h(n(request, ExternalToolStepUIHandler.PARAM_EXTERNAL_TOOL_CONTINUEWF)) %>" value="<%= ExternalToolStepUIHandler.VALUE_EXTERNAL_TOOL_CONTINUEWF_TRANSFILE %>"<%= l_transformed ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_EXTERNAL_TOOL_TRANSFORMED_FILE")) %></label></p>
<% } %>
