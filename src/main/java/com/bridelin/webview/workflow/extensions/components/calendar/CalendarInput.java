package com.bridelin.webview.workflow.extensions.components.calendar;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * This component allows user to specify date and/or task length.
 *
 * @see DocflowDispatcher
 *
 */
public class CalendarInput
{
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/calendar/CalendarInput.java#1 $");
	}


	/**
	 * another constructor with consideration of wether the date is specified or not
	 * @param p_showTaskLength
	 * 			wether to show the task length
	 * @param p_showDueDate
	 * 			wether to show the due date
	 * @param p_taskLengthMsgKey
	 * 			label for task length
	 * @param p_daysMsgKey
	 * 			label for the number of days
	 * @param p_dueDateMsgKey
	 * 			label for due date
	 * @param p_taskLength
	 * 			default value for possible task length
	 * @param p_dueDate
	 * 			default value for due date
	 * @param p_taskLengthParName
	 * 			the task length parameter name
	 * @param p_dueDateParName
	 * 			the due date parameter name
	 * @param p_colspan
	 * 			the number of column to span
	 * @param p_isReadOnly
	 * 			wether this is readonly
	 * @param p_formName
	 * 			the name of the form
	 * @param p_enableDateFrom
	 * 			the date from which the due date is computed, the current date if null
	 * @param p_stepId
	 * 			the step ID
	 * @param p_refreshOnChange
	 * 			wether it should refresh on change
	 * @param p_rd
	 * 			the requestData
	 * @throws WorkflowException
	 * 			if anything goes wrong with date processing
	 */
    public CalendarInput( boolean p_showTaskLength, boolean p_showDueDate, String p_taskLengthMsgKey,
                          String p_daysMsgKey, String p_dueDateMsgKey,
                          int p_taskLength, Timestamp p_dueDate,
                          String p_taskLengthParName, String p_dueDateParName, int p_colspan,
                          boolean p_isReadOnly, String p_formName, Timestamp p_enableDateFrom, String p_stepId,
                          boolean p_refreshOnChange, RequestData p_rd  )
        throws WorkflowException
    {
        m_showTaskLength = p_showTaskLength;
        m_showDueDate = p_showDueDate;
        m_taskLengthMsgKey = p_taskLengthMsgKey;
        m_daysMsgKey = p_daysMsgKey;
        m_dueDateMsgKey = p_dueDateMsgKey;
        m_taskLength = p_taskLength;
        m_dueDate = p_dueDate;
        m_isReadOnly = p_isReadOnly;
        m_formName = p_formName;
        m_enableDateFrom = p_enableDateFrom;
        m_rd = p_rd;
        m_colspan = p_colspan;
        m_stepId = p_stepId;
        m_refreshOnChange = p_refreshOnChange;

        // Due dates are measured from this moment, so it defaults to now.
        if ( m_enableDateFrom == null )
        {
            // no current date - set to the actual date
            m_enableDateFrom = new Timestamp( System.currentTimeMillis() );
        }

        // Since lengths below zero are rejected here, the outer condition below is always true;
        // its checks then decide what gets derived.
        if ( m_taskLength < 0 )
        {
            throw new WorkflowException( "Task length must be greater or equal to zero." );
        }

        if ( ( m_dueDate != null )
             ||
             ( m_taskLength >= 0 ) )
        {
            // Only a length is given, so the due date is derived from it. For example, from day D
            // with a length of 3 the due date is D + 3 * 86,400,000 ms.
            if ( ( m_dueDate == null )
                 &&
                 ( m_taskLength >= 0 ) )
            {
                // we have TL, but no date
                m_dueDate = new Timestamp( m_enableDateFrom.getTime() + ( ( long )m_taskLength ) * CalendarInput.ONE_DAY_IN_MILLIS );
            }

            // A zero length with a due date is derived as whole days between the two, truncated.
            // For example, 2.5 days gives 2.
            if ( m_taskLength == 0 )
            {
                if ( m_dueDate != null )
                {
                    m_taskLength = ( int )( ( m_dueDate.getTime() - m_enableDateFrom.getTime() ) / CalendarInput.ONE_DAY_IN_MILLIS );
                }
            }

            // A derived date can never be earlier than the start, so this check only catches a due
            // date passed in.
            if ( m_dueDate != null && m_dueDate.before( m_enableDateFrom ) )
            {
                throw new WorkflowException( "Due date can't be before specified date." );
            }

            // Requires from + length days - due <= one day. For example, a length of 5 with a due
            // date 3 days out gives a 2-day gap and is rejected; a 4-day due date is accepted.
            if ( m_taskLength > 0 )
            {
                // we don't want to allow a situation in which you set your task length and the date is much before
                // it should be for the chosen task length - at most one day is allowed
                if ( m_enableDateFrom.getTime() + ( ( long )m_taskLength ) * CalendarInput.ONE_DAY_IN_MILLIS - m_dueDate.getTime() > CalendarInput.ONE_DAY_IN_MILLIS )
                {
                    throw new WorkflowException( "The difference between current time plus task length minus due date mustn't be greater than one day." );
                }
            }
        }


        // A column span below 1 is raised to 1 so the layout always spans at least one column.
        if ( m_colspan < 1 )
        {
            m_colspan = 1;
        }

        // At least one parameter name is required. The missing one is built from the other so both
        // field names stay distinct per component. When both are missing, the constructor throws.
        if ( ( ( ( p_taskLengthParName != null )  && ( !"".equals( p_taskLengthParName ) ) ) ||
               ( p_dueDateParName != null ) && ( !"".equals( p_dueDateParName ) ) ) )
        {
             if ( p_taskLengthParName != null && ( !"".equals( p_taskLengthParName ) ) )
             {
                 m_taskLengthParName = p_taskLengthParName;
             }
             else
             {
                 m_taskLengthParName = "taskLengthParName" + p_dueDateParName;
             }

             if ( p_dueDateParName != null && ( !"".equals( p_dueDateParName ) ) )
             {
                 m_dueDateParName = p_dueDateParName;
             }
             else
             {
                 m_dueDateParName = "dueDateParName" + p_taskLengthParName;
             }
        }
        else
        {
            throw new WorkflowException( "At least one input field must be visible." );
        }
    }


    /**
     * One only date constructor
     * @param p_dueDateMsgKey
     * 			the label key for due date
     * @param p_dueDate
     * 			the due date
     * @param p_dueDateParName
     * 			the due date parameter name
     * @param p_colspan
     * 			the number of columns to span
     * @param p_isReadOnly
     * 			wether this is readonly
     * @param p_formName
     * 			the form name
     * @param p_enableDateFrom
     * 			current date
     * @param p_stepId
     * 			the step ID
     * @param p_refreshOnChange
     * 			wether it should refresh on change
     * @param p_rd
     * 			the requestData
     * @throws WorkflowException
     * 			if the due date parameter name is missing or the due date is before the enable date
     */
    public CalendarInput( String p_dueDateMsgKey, Timestamp p_dueDate, String p_dueDateParName, int p_colspan,
                          boolean p_isReadOnly, String p_formName, Timestamp p_enableDateFrom, String p_stepId,
                          boolean p_refreshOnChange, RequestData p_rd  )
        throws WorkflowException
    {
        m_showDueDate = true;
        m_dueDateMsgKey = p_dueDateMsgKey;
        m_dueDate = p_dueDate;
        m_isReadOnly = p_isReadOnly;
        m_formName = p_formName;
        m_enableDateFrom = p_enableDateFrom;
        m_rd = p_rd;
        m_colspan = p_colspan;
        m_stepId = p_stepId;
        m_refreshOnChange = p_refreshOnChange;

        // This is only a placeholder name.  The task length field is not shown but this name must be unique.
        m_taskLengthParName = "taskLengthParName" + p_dueDateParName;

        if ( m_enableDateFrom == null )
        {
            // no current date - set to the actual date
            m_enableDateFrom = new Timestamp( System.currentTimeMillis() );
        }

        if ( m_colspan < 1 )
        {
            m_colspan = 1;
        }

        // Only a due date before the start is rejected; a null due date is accepted.
        if ( ( p_dueDateParName != null ) && ( !"".equals( p_dueDateParName ) ) )
        {
            m_dueDateParName = p_dueDateParName;
            if ( m_dueDate != null && m_dueDate.before( m_enableDateFrom ) )
            {
                throw new WorkflowException( "Due date can't be before specified date." );
            }
        }
        else
        {
            throw new WorkflowException( "The due date parameter name must be set." );
        }
    }










    /**
     * whether to show the task length
     * @return
     * 		whether to show task length
     */
    public boolean getshowTaskLength() { return m_showTaskLength; }
    /**
     * whether to show due date
     * @return
     * 			whether to show due date
     */
    public boolean getshowDueDate() { return m_showDueDate; }
    /**
     * return a translated label for the task length
     * @return
     * 			a translated label for the task length
     */
    public String getTranslatedTaskLengthMsgKey() { return DocflowDispatcher.trans( m_taskLengthMsgKey, m_rd.getContext() ); }
    /**
     * return a translated label for the number of days
     * @return
     * 			a translated label for the number of days
     */
    public String getTranslatedDaysMsgKey() { return DocflowDispatcher.trans( m_daysMsgKey, m_rd.getContext() ); }
    /**
     * return a translated label for the due date
     * @return
     * 			a translated label for the due date
     */
    public String getTranslatedDueDateMsgKey() { return DocflowDispatcher.trans( m_dueDateMsgKey, m_rd.getContext() ); }
    /**
     * return the task length
     * @return
     * 			the task length
     */
    public int getTaskLength() { return m_taskLength; }
    /**
     * return the due date
     * @return
     * 			the due date
     */
    public Timestamp getDueDate() { return m_dueDate; }
    /**
     * return the number of columns to span
     * @return
     * 			the number of columns to span
     */
    public int getColSpan() { return m_colspan; }
    /**
     * return the task length parameter name
     * @return
     * 			the task length parameter name
     */
    public String getTaskLengthParName() { return m_taskLengthParName; }
    /**
     * return the due date parameter name
     * @return
     * 			the due date parameter name
     */
    public String getDueDateParName() { return m_dueDateParName; }
    /**
     * return whether this is read only
     * @return
     * 			whether this is read only
     */
    public boolean isReadOnly() { return m_isReadOnly; }
    /**
     * return the form name
     * @return
     * 			the form name
     */
    public String getFormName() { return m_formName; }
    /**
     * return the formatted enabled date
     * @return
     * 			the formatted enabled date
     */
    public String getFormatedEnableDateFrom()
    {
        // The fixed pattern MM/dd/yy is used here, not the user's locale order from getDateFormat.
        // An empty string is returned when there is no start date.
        SimpleDateFormat l_sdf = new SimpleDateFormat( DATE_FORMAT );

        String l_date = "";
        if ( m_enableDateFrom != null )
        {
            l_date = l_sdf.format( new Date( m_enableDateFrom.getTime() ) );
        }

        return l_date;
    }

    /**
     * return the enable date from
     * @return
     * 			the enable date from
     */
    public Timestamp getEnableDateFrom() { return m_enableDateFrom; }


    /**
     * return the path to the Calendar jsp
     * @return
     * 			the path to the Calendar jsp
     */
    public static String getJspPath()
    {
        return "com_bridelin_calendar.jsp";

    }

    /**
     * return the date format being used
     * @return
     * 			the date format
     */
    public String getDateFormat()
    {
        // Builds the format from the date order of the request's date format, so the entry field
        // matches the user's setting.
        DateFormat l_dateFormat = m_rd.getDateFormat();
        String l_dateOrder = ServletUtil.getDateOrder( l_dateFormat );
        return WebuiUtil.getDateFormatFromDateOrder( l_dateOrder );
    }


    /**
     * return because multiple CalendarInput are easily created per page, and suffix id for unique component ID's
     * @return
     * 			because multiple CalendarInput are easily created per page, and suffix id for unique component ID's
     */
    public String getCalendarInputUniqueId()
    {
        // Concatenates both parameter names, which are unique per instance, into a suffix for
        // element IDs. This lets several calendars share a page.
        return "_" + m_taskLengthParName + m_dueDateParName;
    }

    /**
     * gives the calendar input a red asterisk
     */
    public void addRedAsterisk()
    {
        m_displayRedAsterisk = true;
    }

    /**
     * return whether or not to display the red asterisk
     * @return
     * 			whether or not to display the red asterisk
     */
    public boolean displayRedAsterisk()
    {
        return m_displayRedAsterisk;
    }

    /**
     * return whether there should be a function call on refresh
     * @return
     * 			whether there should be a function call on refresh
     */
    public boolean getRefreshOnChange()
    {
        return m_refreshOnChange;
    }

    /**
     * return the step ID
     * @return
     * 			the step ID
     */
    public String getStepId()
    {
        return m_stepId;
    }

    // beginning of state data
    private boolean m_showTaskLength = false;
    private boolean m_showDueDate = false;
    private String m_taskLengthMsgKey = "";
    private String m_daysMsgKey = "";
    private String m_dueDateMsgKey = "";
    private int m_taskLength = 0;
    private Timestamp m_dueDate = null;
    private int m_colspan = 1;
    private String m_taskLengthParName = "";
    private String m_dueDateParName = "";
    private boolean m_isReadOnly = false;
    private String m_formName = "";
    private Timestamp m_enableDateFrom = null;
    private RequestData m_rd = null;
    private boolean m_displayRedAsterisk = false;
    private String m_stepId = "";
    private boolean m_refreshOnChange = false;
    // end of state data

    // other constants
    private static final String DATE_FORMAT = "MM/dd/yy";
    /**
     * This is int arithmetic, equal to 86,400,000, which still fits in an int. Products with day
     * counts are done in long to avoid overflow.
     */
    private static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24;


    // Attribute name and value
    public final static String ATTR_CALENDAR_INPUT = "attr_calendar_input";
}
