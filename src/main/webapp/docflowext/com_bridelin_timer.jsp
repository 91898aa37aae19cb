<%-- Designer form of the pause step (TimerDesignerUIHandler): a time span from the start of the
     step, or a date and time of day (in the user's time zone). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.timer.*" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.calendar.CalendarInput" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.taskduetime.*" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%@ page import="java.sql.Timestamp" %>
<%@ page import="java.util.Calendar" %>
<%@ page import="java.util.TimeZone" %>
<%
    TimerStep l_step = (TimerStep)request.getAttribute("docflowStepData");
    TimerSpec l_spec = l_step.getTimerSpec();
    RequestData l_rd = (RequestData)request.getAttribute("requestData");
    boolean l_absolute = l_spec.getType() == TimerSpec.Type.ABSOLUTE_DATE_AND_TIME;
    Timestamp l_date = new Timestamp(System.currentTimeMillis());
    DueTimeSpec l_time = null;
    if (l_absolute)
    {
        Calendar l_cal = Calendar.getInstance(TimeZone.getTimeZone(l_rd.getUser().getTimezoneCode()));
        l_cal.clear();
        l_cal.set(l_spec.getAbsoluteYear(), l_spec.getAbsoluteMonthInYear(), l_spec.getAbsoluteDayInMonth(), 12, 0);
        l_date = new Timestamp(l_cal.getTimeInMillis());
        l_time = new DueTimeSpec(l_spec.getDayHours(), l_spec.getHourMinutes());
    }
    String[][] l_units = {
        { TimerDesignerUIHandler.PARAM_VALUE_RELSELECT_MIN, TimerSpec.Unit.UN_MINUTES.name(), "XM_LABEL_WF_MINUTES" },
        { TimerDesignerUIHandler.PARAM_VALUE_RELSELECT_HOUR, TimerSpec.Unit.UN_HOURS.name(), "XM_LABEL_WF_HOURS" },
        { TimerDesignerUIHandler.PARAM_VALUE_RELSELECT_DAY, TimerSpec.Unit.UN_DAYS.name(), "XM_LABEL_WF_DAYS" },
        { TimerDesignerUIHandler.PARAM_VALUE_RELSELECT_WEEK, TimerSpec.Unit.UN_WEEKS.name(), "XM_LABEL_WF_WEEKS" },
        { TimerDesignerUIHandler.PARAM_VALUE_RELSELECT_MONTH, TimerSpec.Unit.UN_MONTHS.name(), "XM_LABEL_WF_MONTHS" } };
%>
<p><label><input type="radio" name="<%= h(n(request, TimerDesignerUIHandler.PARAM_TIMER_TYPE)) %>" value="<%= TimerSpec.Type.RELATIVE_ONLY %>"<%= l_absolute ? "" : " checked=\"checked\"" %>/>
<%= h(t(request, "XM_LABEL_WF_PAUSE_FOR")) %></label>
<input type="text" name="<%= h(n(request, TimerDesignerUIHandler.PARAM_RELATIVE_TIME)) %>" value="<%= l_absolute ? "" : String.valueOf(l_spec.getRelativeTimeUnits()) %>" size="4"/>
<select name="<%= h(n(request, TimerDesignerUIHandler.PARAM_RELATIVE_SELECTBOX)) %>">
<% for (String[] l_unit : l_units) { %>
<option value="<%= l_unit[0] %>"<%= !l_absolute && l_unit[1].equals(String.valueOf(l_spec.getTimeUnitForRelativeTime())) ? " selected=\"selected\"" : "" %>><%= h(t(request, l_unit[2])) %></option>
<% } %>
</select></p>
<p><label><input type="radio" name="<%= h(n(request, TimerDesignerUIHandler.PARAM_TIMER_TYPE)) %>" value="<%= TimerSpec.Type.ABSOLUTE_DATE_AND_TIME %>"<%= l_absolute ? " checked=\"checked\"" : "" %>/>
<%= h(t(request, "XM_LABEL_WF_PAUSE_UNTIL")) %></label>
<%
    request.setAttribute(CalendarInput.ATTR_CALENDAR_INPUT, new CalendarInput("XM_LABEL_WF_DATE", l_date,
        n(request, TimerDesignerUIHandler.PARAM_VALUE_ABSOLUTE_DATE), 1, false, "", new Timestamp(0), String.valueOf(l_step.getStepID()), false, l_rd));
    request.setAttribute(DueTimeSelector.ATTR_DUE_TIME_SELECTOR, l_time);
    request.removeAttribute("attr_due_time_index");
%>
<jsp:include page="com_bridelin_calendar.jsp"/>
<jsp:include page="com_bridelin_due_time_component.jsp"/></p>
