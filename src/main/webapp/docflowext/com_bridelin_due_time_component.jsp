<%-- Component: the time of day of a due date or of a timer (DueTimeSelector). The including page
     puts the time shown into the request attribute "attr_serialized_due_time" (a DueTimeSpec,
     null for the default time), may put a field index into "attr_due_time_index" and true into
     "attr_readonly". The fields are named after the step's parameter prefix: hours (1-12 with
     AM/PM for English, else 0-23), minutes. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ include file="/WEB-INF/docflowext/common.jspf" %>
<%@ page import="com.bridelin.webview.workflow.extensions.components.taskduetime.*" %>
<%@ page import="com.bridelin.webui.RequestData" %>
<%@ page import="java.util.Map" %>
<%
    DueTimeSpec l_spec = (DueTimeSpec)request.getAttribute(DueTimeSelector.ATTR_DUE_TIME_SELECTOR);
    Object l_index = request.getAttribute("attr_due_time_index");
    String l_suffix = l_index == null ? "" : l_index.toString();
    boolean l_readOnly = Boolean.TRUE.equals(request.getAttribute(DueTimeSelector.ATTR_READONLY));
    String l_language = ((RequestData)request.getAttribute("requestData")).getUser().getLanguageCode();
    if (l_spec == null || l_spec.getHours() < 0 || l_spec.getMinutes() < 0)
        l_spec = DueTimeSpec.getDefaultDueTime();
    int l_hours = l_spec.getHours();
    int l_minutes = l_spec.getMinutes();
    int l_shownHours = DueTimeSelector.getHoursForUI(l_hours, l_language);
    String l_disabled = l_readOnly ? " disabled=\"disabled\"" : "";
%>
<select name="<%= h(n(request, DueTimeSelector.ATTR_HOURS_PARAMETER_NAME + l_suffix)) %>"<%= l_disabled %>>
<% for (Map.Entry<Integer, String> l_hour : DueTimeSelector.getHourListForUI(l_language).entrySet()) { %>
<option value="<%= l_hour.getKey() %>"<%= l_hour.getKey().intValue() == l_shownHours ? " selected=\"selected\"" : "" %>><%= h(l_hour.getValue()) %></option>
<% } %>
</select>:<select name="<%= h(n(request, DueTimeSelector.ATTR_MINUTES_PARAMETER_NAME + l_suffix)) %>"<%= l_disabled %>>
<% String[] l_minuteList = DueTimeSelector.getMinuteListForUI();
   for (int i = 0; i < l_minuteList.length; i++) { %>
<option value="<%= i %>"<%= i == l_minutes ? " selected=\"selected\"" : "" %>><%= h(l_minuteList[i]) %></option>
<% } %>
</select>
<% if (DueTimeSelector.isLanguageMeridiamforUI(l_language)) {
       String l_meridiam = DueTimeSelector.getMeridiamStringForUI(l_hours, l_language); %>
<select name="<%= h(n(request, DueTimeSelector.ATTR_MERIDIAM_NAME + l_suffix)) %>"<%= l_disabled %>>
<option value="<%= DueTimeSelector.AM %>"<%= DueTimeSelector.AM.equals(l_meridiam) ? " selected=\"selected\"" : "" %>><%= DueTimeSelector.AM %></option>
<option value="<%= DueTimeSelector.PM %>"<%= DueTimeSelector.PM.equals(l_meridiam) ? " selected=\"selected\"" : "" %>><%= DueTimeSelector.PM %></option>
</select>
<% } %>
