<%-- Component: a date field (and a task length in days) of a CalendarInput, which the including
     page puts into the request attribute "attr_calendar_input". Dates are typed in the order of
     the user's date format (CalendarInput.getDateFormat()). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.calendar.CalendarInput" %>
<%@ page import="java.text.SimpleDateFormat" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%
    CalendarInput l_cal = (CalendarInput)request.getAttribute(CalendarInput.ATTR_CALENDAR_INPUT);
    RequestData l_rd = (RequestData)request.getAttribute("requestData");
    SimpleDateFormat l_format = new SimpleDateFormat(l_cal.getDateFormat());
    l_format.setTimeZone(l_rd.getDateFormat().getTimeZone());
    String l_disabled = l_cal.isReadOnly() ? " disabled=\"disabled\"" : "";
    if (l_cal.getshowTaskLength())
    {
%>
<label><%= h(l_cal.getTranslatedTaskLengthMsgKey()) %>
<input type="text" name="<%= h(l_cal.getTaskLengthParName()) %>" value="<%= l_cal.getTaskLength() %>" size="4"<%= l_disabled %>/>
<%= h(l_cal.getTranslatedDaysMsgKey()) %></label>
<%
    }
    if (l_cal.getshowDueDate())
    {
%>
<label><%= h(l_cal.getTranslatedDueDateMsgKey()) %>
<input type="text" name="<%= h(l_cal.getDueDateParName()) %>" value="<%= l_cal.getDueDate() == null ? "" : h(l_format.format(l_cal.getDueDate())) %>" size="12"<%= l_disabled %>/>
(<%= h(l_cal.getDateFormat()) %>)</label><%= l_cal.displayRedAsterisk() ? "*" : "" %>
<%
    }
%>
