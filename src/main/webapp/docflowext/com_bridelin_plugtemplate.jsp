<%-- Designer page of a step whose UI handler names no JSP: the step's text only. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensibility.def.CustomStepBase" %>
<% CustomStepBase l_step = (CustomStepBase)request.getAttribute("docflowStepData"); %>
<p><%= h(t(request, l_step.getCollapsedStepText())) %></p>
