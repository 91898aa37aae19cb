/*
 * Turns the timer form posted from the step editor into a TimerSpec stored on the TimerStep being
 * edited. The type parameter picks one of two paths: a relative path that maps the unit select
 * value and a positive amount, or an absolute path that parses the calendar date, takes hours and
 * minutes from a DueTimeSelector and records the context user's time zone. Unparseable numbers or
 * dates leave the step's existing spec unchanged, while unknown units or types raise
 * WorkflowException.
 */
package com.bridelin.webview.workflow.extensions.timer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSelector;
import com.bridelin.webview.workflow.extensions.components.taskduetime.DueTimeSpec;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The default class to handle gathering of design time information
 * from the edit.jsp.
 */
public class TimerDesignerUIHandler extends WorkflowDesignerUIHandler
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/timer/TimerDesignerUIHandler.java#1 $");
    }

    public TimerDesignerUIHandler()
    {
    }

    /**
     * Returns the JSP with the timer specification input.
     */
    @Override
    public String getJSPToInclude()
    {
        return "com_bridelin_timer.jsp";
    }

    //parameter names from JSP
    public static final String PARAM_TIMER_TYPE = "timer_type";
    public static final String PARAM_RELATIVE_TIME = "relative_time";
    //timer units
    public static final String PARAM_RELATIVE_SELECTBOX = "relative_units";
    public static final String PARAM_VALUE_RELSELECT_MIN = "relun_minutes";
    public static final String PARAM_VALUE_RELSELECT_HOUR = "relun_hours";
    public static final String PARAM_VALUE_RELSELECT_DAY = "relun_days";
    public static final String PARAM_VALUE_RELSELECT_WEEK = "relun_weeks";
    public static final String PARAM_VALUE_RELSELECT_MONTH = "relun_months";
    public static final String PARAM_VALUE_ABSOLUTE_DATE = "param_value_absolute_date";

    /**
     * Updates the CustomStepBase data based on the JSP data.
     * Relative timers are updated only if the JSP sends a positive relative
     * time, absolute timers only if the JSP sends a valid date.
     */
    @Override
    public String updateDataByHTTPParameters(WebuiParameters p_dataFromJsp,
      RequestData p_dataForJsp, CustomStepBase p_stepData) throws WorkflowException
    {
        // The cast requires the step to be a TimerStep; any other CustomStepBase fails here with
        // ClassCastException.
        TimerStep l_step = (TimerStep) p_stepData;
        String l_type = p_dataFromJsp.getParameterValue(PARAM_TIMER_TYPE);
        // An absent or empty type leaves the step untouched and the method still returns an empty
        // string.
        if (l_type != null && l_type.length() > 0)
        {
            TimerSpec.Type l_spectype;
            try
            {
                l_spectype = TimerSpec.Type.valueOf(l_type);
            }
            catch (Exception e)
            {
                // An unrecognised type name becomes null, which matches neither branch below and
                // ends in the "Unsupported TimerSpec type null" exception.
                l_spectype = null;
            }
            if (l_spectype == TimerSpec.Type.RELATIVE_ONLY)
            {
                //relative case, simple one
                String l_selectUnits = p_dataFromJsp.getParameterValue(PARAM_RELATIVE_SELECTBOX);
                TimerSpec.Unit l_unit;
                // Values are compared exactly against the select constants; years and seconds are
                // not offered, so any other value, including null, throws.
                if (PARAM_VALUE_RELSELECT_MIN.equals(l_selectUnits))
                    l_unit = TimerSpec.Unit.UN_MINUTES;
                else if (PARAM_VALUE_RELSELECT_HOUR.equals(l_selectUnits))
                    l_unit = TimerSpec.Unit.UN_HOURS;
                else if (PARAM_VALUE_RELSELECT_DAY.equals(l_selectUnits))
                    l_unit = TimerSpec.Unit.UN_DAYS;
                else if (PARAM_VALUE_RELSELECT_WEEK.equals(l_selectUnits))
                    l_unit = TimerSpec.Unit.UN_WEEKS;
                else if (PARAM_VALUE_RELSELECT_MONTH.equals(l_selectUnits))
                    l_unit = TimerSpec.Unit.UN_MONTHS;
                else
                    throw new WorkflowException("Unknown time unit " + l_selectUnits);

                String l_timeAmount = p_dataFromJsp.getParameterValue(PARAM_RELATIVE_TIME);
                try
                {
                    // A missing amount also lands in the NumberFormatException handler; "3" with
                    // relun_hours stores a three-hour spec, while "0" or "-2" keeps the previous
                    // spec.
                    int l_timeAmountInt = Integer.valueOf(l_timeAmount);
                    if (l_timeAmountInt > 0)
                        l_step.setTimerSpec(new TimerSpec(l_timeAmountInt, l_unit));
                }
                catch (NumberFormatException e)
                {
                    //invalid number input, no data
                }
            }
            else if (l_spectype == TimerSpec.Type.ABSOLUTE_DATE_AND_TIME)
            {
                Timestamp l_absoluteDate = null;
                try
                {
                    String p_dateString = p_dataFromJsp.getParameterValue(PARAM_VALUE_ABSOLUTE_DATE);
                    // The request data is passed so the date string is parsed the way the calendar
                    // input produced it; a parse failure leaves the spec as it was.
                    l_absoluteDate = WebuiUtil.parseCalendarInputString(p_dateString, p_dataForJsp);
                }
                catch(WUIInvalidCalendarDateException e)
                {
                    l_absoluteDate = null;
                }
                if (l_absoluteDate != null)
                {
                    //we have date
                    DueTimeSelector l_dueTimeSelector = new DueTimeSelector();
                    // Hours and minutes come from separate time fields in the same parameters,
                    // read by DueTimeSelector rather than from the parsed date.
                    l_dueTimeSelector.parseJspData(p_dataFromJsp);
                    String l_contextUserTimeZone = "";
                    try
                    {
                        // The zone code is also stored in the spec so that TimerSpec.getTime later
                        // rebuilds the instant in the same zone.
                        l_contextUserTimeZone = p_dataForJsp.getContext().getContextUser().getTimezoneCode();
                    }
                    catch(BridelinException l_ex)
                    {
                        // The checked lookup failure is rethrown as WorkflowException so the
                        // method keeps its declared exception type.
                        throw new WorkflowException("The timezone of Context user can not be read.");
                    }
                    TimeZone l_timeZone = TimeZone.getTimeZone(l_contextUserTimeZone);
                    Calendar l_calendar = Calendar.getInstance(l_timeZone);
                    // Day, month and year are read in the user's zone, not the server default, so
                    // they match the date the user picked.
                    l_calendar.setTimeInMillis(l_absoluteDate.getTime());
                    DueTimeSpec l_absoluteTime = l_dueTimeSelector.getDueTimeSpec();
                    // Calendar.MONTH is zero-based, matching what TimerSpec expects; the
                    // constructor validates the combination and throws on an impossible date or
                    // time.
                    l_step.setTimerSpec(new TimerSpec(l_calendar.get(Calendar.DATE), l_calendar.get(Calendar.MONTH),
                      l_calendar.get(Calendar.YEAR), l_absoluteTime.getHours(), l_absoluteTime.getMinutes(), l_contextUserTimeZone));
                }
            }
            else
                throw new WorkflowException("Unsupported TimerSpec type " + l_spectype);
        }
        return "";
    }
}
