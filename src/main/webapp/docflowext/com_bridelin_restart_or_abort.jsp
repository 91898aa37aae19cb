<%-- Designer form of the restart-or-end step (RestartOrAbortDesignerUIHandler): instructions and
     who decides (the initiator, the template owner, the workflow owner, or a user or group found
     through the user search). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.control.RestartOrAbortStep" %>
<%@ page import="com.bridelin.webui.docflow.SafePrincipal" %>
<%
    RestartOrAbortStep l_step = (RestartOrAbortStep)request.getAttribute("docflowStepData");
    SafePrincipal l_principal = l_step.getRestarterPrincipal();
    boolean l_hasPrincipal = l_principal != null && l_principal.isUserOrGroup();
%>
<p><label><%= h(t(request, "XM_LABEL_WF_INSTRUCTIONS")) %><br/>
<textarea rows="3" cols="60" name="<%= h(n(request, RestartOrAbortStep.PARAM_INSTRUCTIONS)) %>"><%= h(l_step.getInstructions()) %></textarea></label></p>
<p><%= h(t(request, "XM_LABEL_WF_RESTARTER")) %><br/>
<% for (RestartOrAbortStep.RestarterType l_type : RestartOrAbortStep.RestarterType.values()) { %>
<label><input type="radio" name="<%= h(n(request, RestartOrAbortStep.PARAM_RESTARTER_TYPE_NAME)) %>" value="<%= l_type %>"<%= l_type == l_step.getRestarterType() ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_RESTARTER_" + l_type)) %></label>
<% if (l_type == RestartOrAbortStep.RestarterType.PRINCIPAL) { %>
<span id="restarter"><%= h(l_hasPrincipal ? l_principal.getDisplayName((Context)request.getAttribute("docflowContext")) : "") %></span>
<input type="hidden" name="<%= h(n(request, RestartOrAbortStep.PARAM_PRINCIPAL_ID_NAME)) %>" value="<%= h(l_hasPrincipal ? l_principal.getRawPrincipalId() : "") %>"/>
<button type="submit" name="<%= h(n(request, RestartOrAbortStep.PARAM_STEP_ACTION)) %>" value="<%= RestartOrAbortStep.PARAM_VALUE_FIND_USER %>"><%= h(t(request, "XM_BUTTON_WF_FIND_USER")) %></button>
<% } %><br/>
<% } %></p>
