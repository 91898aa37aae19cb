<%-- Page of an ErrorMessageSubflow: the message; back. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.errormessage.ErrorMessageSubflow" %>
<%
    ErrorMessageSubflow l_em = (ErrorMessageSubflow)request.getAttribute(ErrorMessageSubflow.ATTR_ERROR_MESSAGE);
    if (l_em == null)
        l_em = (ErrorMessageSubflow)request.getAttribute("docflowSubflow");
%>
<h2><%= h(t(request, l_em.getPageTitle())) %></h2>
<p class="error"><%= h(t(request, l_em.getErrorMessage())) %></p>
<p><button type="submit" name="<%= ErrorMessageSubflow.PARAM_ERROR_MESSAGE_ACTION %>" value="<%= ErrorMessageSubflow.VALUE_ERROR_MESSAGE_ACTION_CANCEL %>"><%= h(t(request, "XM_BUTTON_OK")) %></button></p>
