<%-- Task page of an approval (ApprovalTaskDetailUIHandlerNoFU): the instructions; a comment;
     approve (or: reviewed), reject, abstain, delegate to another user, add the comment only, or
     leave the page. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.approval.*" %>
<%
    ApprovalTaskRuntimeData l_data = (ApprovalTaskRuntimeData)request.getAttribute("docflowTaskData");
    String l_action = ApprovalTaskDetailUIHandlerNoFU.PARAM_CUSTOM_ACTION;
%>
<p id="instructions"><%= h(t(request, l_data.getInstructions())) %></p>
<p><label><%= h(t(request, "XM_LABEL_WF_COMMENT")) %><br/>
<textarea name="<%= ApprovalTaskDetailUIHandlerNoFU.PARAM_COMMENT_TEXT %>" rows="4" cols="60"></textarea></label></p>
<p>
<% if (l_data.isReview()) { %>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_REVIEW %>"><%= h(t(request, "XM_BUTTON_WF_REVIEWED")) %></button>
<% } else { %>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_APPROVE %>"><%= h(t(request, "XM_BUTTON_WF_APPROVE")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_REJECT %>"><%= h(t(request, "XM_BUTTON_WF_REJECT")) %></button>
<% } %>
<% if (!l_data.isMandatory()) { %>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_ABSTAIN %>"><%= h(t(request, "XM_BUTTON_WF_ABSTAIN")) %></button>
<% } %>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_SELECT_USER_FILTER %>"><%= h(t(request, "XM_BUTTON_WF_DELEGATE")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_ADD_COMMENT %>"><%= h(t(request, "XM_BUTTON_WF_ADD_COMMENT")) %></button>
<button type="submit" name="<%= l_action %>" value="<%= ApprovalTaskDetailUIHandlerNoFU.CUSTOM_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_CANCEL")) %></button>
</p>
