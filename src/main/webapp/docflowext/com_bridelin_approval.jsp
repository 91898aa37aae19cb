<%-- Designer form of the approval step (ApprovalDesignerUIHandlerNoFU): instructions, serial or
     parallel, and per participant whether he must decide, whether he only reviews, his due days
     and due time; "find participants" opens the user search (FindUserController); remove, up and
     down act on one participant (actionIndex, sent with the button). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.approval.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%
    ApprovalStep l_step = (ApprovalStep)request.getAttribute("docflowStepData");
    RequestData l_rd = (RequestData)request.getAttribute("requestData");
    String l_action = n(request, ApprovalDesignerUIHandlerNoFU.PARAM_STEP_ACTION);
    int l_count = l_step.getNumberOfParticipants();
%>
<p><label><%= h(t(request, "XM_LABEL_WF_INSTRUCTIONS")) %><br/>
<textarea name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_INSTRUCTIONS)) %>" rows="3" cols="60"><%= h(l_step.getInstructions()) %></textarea></label></p>
<p><label><input type="radio" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_PARALLEL)) %>" value="false"<%= l_step.isParallel() ? "" : " checked=\"checked\"" %>/>
<%= h(t(request, "XM_LABEL_WF_SERIAL")) %></label>
<label><input type="radio" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_PARALLEL)) %>" value="true"<%= l_step.isParallel() ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_PARALLEL")) %></label></p>
<input type="hidden" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_NO_OF_PARTICIPANTS)) %>" value="<%= l_count %>"/>
<table id="participants">
<tr><th><%= h(t(request, "XM_LABEL_WF_PARTICIPANT")) %></th><th><%= h(t(request, "XM_LABEL_WF_MANDATORY")) %></th>
<th><%= h(t(request, "XM_LABEL_WF_REVIEW_ONLY")) %></th><th><%= h(t(request, "XM_LABEL_WF_DUE_DAYS")) %></th><th><%= h(t(request, "XM_LABEL_WF_DUE_TIME")) %></th><th></th></tr>
<%
    for (int i = 0; i < l_count; i++)
    {
        String l_rowAction = request.getContextPath() + "/webui?" + n(request, ApprovalDesignerUIHandlerNoFU.PARAM_ACTION_INDEX) + "=" + i;
%>
<tr>
<td><%= h(l_step.getDisplayParticipant(i)) %></td>
<td><input type="checkbox" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_MANDATORY + i)) %>" value="true"<%= l_step.getIsMandatory(i) ? " checked=\"checked\"" : "" %>/></td>
<td><input type="checkbox" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_REVIEW + i)) %>" value="true"<%= l_step.getIsReview(i) ? " checked=\"checked\"" : "" %>/></td>
<td><input type="text" size="3" name="<%= h(n(request, ApprovalDesignerUIHandlerNoFU.PARAM_DUE_DAYS + i)) %>" value="<%= l_step.getDueDays(i) < 0 ? "" : String.valueOf(l_step.getDueDays(i)) %>"/></td>
<td><%
        request.setAttribute(DueTimeSelector.ATTR_DUE_TIME_SELECTOR, l_step.getDueTime(i).isImplicitValue() ? null : l_step.getDueTime(i));
        request.setAttribute("attr_due_time_index", Integer.valueOf(i));
%><jsp:include page="com_bridelin_due_time_component.jsp"/></td>
<td>
<button type="submit" formaction="<%= h(l_rowAction) %>" name="<%= h(l_action) %>" value="<%= ApprovalDesignerUIHandlerNoFU.ACTION_REMOVE %>"><%= h(t(request, "XM_BUTTON_REMOVE")) %></button>
<button type="submit" formaction="<%= h(l_rowAction) %>" name="<%= h(l_action) %>" value="<%= ApprovalDesignerUIHandlerNoFU.ACTION_MOVE_UP %>"><%= h(t(request, "XM_BUTTON_MOVE_UP")) %></button>
<button type="submit" formaction="<%= h(l_rowAction) %>" name="<%= h(l_action) %>" value="<%= ApprovalDesignerUIHandlerNoFU.ACTION_MOVE_DOWN %>"><%= h(t(request, "XM_BUTTON_MOVE_DOWN")) %></button>
</td>
</tr>
<%
    }
    request.removeAttribute("attr_due_time_index");
%>
</table>
<p><button type="submit" name="<%= h(l_action) %>" value="<%= ApprovalDesignerUIHandlerNoFU.ACTION_FIND_USER %>"><%= h(t(request, "XM_BUTTON_WF_ADD_PARTICIPANTS")) %></button></p>
