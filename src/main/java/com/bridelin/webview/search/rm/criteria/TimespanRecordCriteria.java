package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Define an active advanced search criteria for a underlying timespan
 * property. The time is entered in days, months, and years, then converted
 * to milliseconds for storage.
 */
public class TimespanRecordCriteria extends LongRecordCriteria {

	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TimespanRecordCriteria.java#1 $");
	}

	//These fragments are used as the base response values for creating the correct form fields.
	/**
	 * Label for the days timespan property
	 */
	public static final String PARAM_LABEL_DAYS		= "criteriaReqLabelDays";
	/**
	 * Label for the months timespan property
	 */
	public static final String PARAM_LABEL_MONTHS		= "criteriaReqLabelMonths";
	/**
	 * Label for the years timespan property
	 */
	public static final String PARAM_LABEL_YEARS		= "criteriaReqLabelYears";
	
	/**
	 * Value for the days timespan property, this is the ID of the days HTML input field
	 */
	public static final String PARAM_VALUE_DAYS		= "criteriaReqValueDays";
	/**
	 * Value for the months timespan property, this is the ID of the months HTML input field
	 */
	public static final String PARAM_VALUE_MONTHS		= "criteriaReqValueMonths";
	/**
	 * Value for the years timespan property, this is the ID of the years HTML input field
	 */
	public static final String PARAM_VALUE_YEARS		= "criteriaReqValueYears";

	/**
	 * The search value in milliseconds; m_days, m_months and m_years below are derived from it for
	 * display.
	 */
	private Long	m_timespanValue;

	private Long	m_days;
	private Long	m_months;
	private Long	m_years;

	/**
	 * The cast to long comes before the multiplication; both constants are 86,400,000.
	 */
	private static final long MILLISECONDS_PER_DAY	= (long) 1000*60*60*24;
	/**
	 * A month is counted as a fixed 30 days, which is 2,592,000,000 ms.
	 */
	private static final long MILLISECONDS_PER_MONTH	= MILLISECONDS_PER_DAY * 30;
	/**
	 * A year is 365 days, which is 31,536,000,000 ms, so twelve months come to 5 days short of a
	 * year.
	 */
	private static final long MILLISECONDS_PER_YEAR 	= (long)365*24*60*60*1000;

	/**
	 * Construct a timespan search criteria instance.
	 * 
	 * @param p_id The unique ID to assign to the search criteria
	 * @param p_defCriteria The search criteria definition
	 * @param p_action The action instance linking the search with the UI.
	 */
	public TimespanRecordCriteria(String p_id, CriteriaDefinition p_defCriteria,
			BridelinAction p_action) {
		super(p_id, p_defCriteria, p_action);
	}

	/**
	 * Get the configured value for the search. This will return a Long object
	 * representing milliseconds in the timespan, or null if there is no value 
	 * associated with this search.
	 * 
	 * @return The value for this search or null
	 */
	public Object getValue() {
		return m_timespanValue;
	}

	public void printEditor(JspWriter out)
		throws IOException, BridelinException {
		//Label
		out.print("<td id=\"");
			out.print("criteriaReqLabel");
			out.print(getId());
			out.print("\">");
			out.print(m_defCriteria.getSelectorDisplay(getAction()));
		out.print("</td>");
		//Operator
		out.print("<td>");
			printOperatorSelector(out);
			RecordUtil.printHiddenField("criteriaID", getId(), out);
			RecordUtil.printHiddenField("criteriaReqType" + getId(), getType(), out);
		out.print("</td>");
		//Value
		out.print("<td nowrap><div id=\"cell_");
		out.print("criteriaReqValue");
		out.print(getId());
		out.print("\" name=\"cell_");
		out.print("criteriaReqValue");
		out.print(getId());
		// The value cell is hidden for operators 5 and 6, since those take no value.
		if (getOperator() == CriteriaDefinition.OPERATOR_DEFINED || getOperator() == CriteriaDefinition.OPERATOR_UNDEFINED) {
			out.print("\" style=\"display:none");
		}
		out.print("\">");
		//Building days input
		out.print("<input type=\"text\" name=\"");
		out.print(PARAM_VALUE_DAYS);
		out.print(getId());
		out.print("\" id=\"");
		out.print(PARAM_VALUE_DAYS);
		out.print(getId());
		out.print("\" value=\"");
		// A null field shows an empty input and not a 0.
		if (m_days != null) {
			out.print(m_days.longValue());
		}
		out.println("\"");
		out.println("/><label for=\""); 
		out.print(PARAM_VALUE_DAYS); 
		out.print(getId()); 
		out.print("\" id=\"");
		out.print(PARAM_LABEL_DAYS);
		out.print(getId());
		out.print("\">");
		out.println(getAction().getText("DAYS"));
		out.print("</label><BR>");
		//Building months input
		out.print("<input type=\"text\" name=\"");
		out.print(PARAM_VALUE_MONTHS);
		out.print(getId());
		out.print("\" id=\"");
		out.print(PARAM_VALUE_MONTHS);
		out.print(getId());
		out.print("\" value=\"");
		if (m_months != null) {
			out.print(m_months.longValue());
		}
		out.println("\"");
		out.println("/><label for=\""); 
		out.print(PARAM_VALUE_MONTHS); 
		out.print(getId()); 
		out.print("\" id=\"");
		out.print(PARAM_LABEL_MONTHS);
		out.print(getId());
		out.print("\">");
		out.println(getAction().getText("MONTHS"));
		out.print("</label><BR>");
		//Building years input
		out.print("<input type=\"text\" name=\"");
		out.print(PARAM_VALUE_YEARS);
		out.print(getId());
		out.print("\" id=\"");
		out.print(PARAM_VALUE_YEARS);
		out.print(getId());
		out.print("\" value=\"");
		if (m_years != null) {
			out.print(m_years.longValue());
		}
		out.println("\"");
		out.println("/><label for=\""); 
		out.print(PARAM_VALUE_YEARS); 
		out.print(getId()); 
		out.print("\" id=\"");
		out.print(PARAM_LABEL_YEARS);
		out.print(getId());
		out.print("\">");
		out.println(getAction().getText("YEARS"));
		out.print("</label><BR>");
		out.println("</div>");
		printLabelScript(out);
		out.println("</td>");
	}

	public void parseFromRequest()
		throws BridelinException {
		String l_daysValue = ServletUtil.getStringParameter(
			getAction().getHttpServletRequest(),
			PARAM_VALUE_DAYS+getId(),
			"");
		String l_monthsValue = ServletUtil.getStringParameter(
			getAction().getHttpServletRequest(),
			PARAM_VALUE_MONTHS+getId(),
			"");
		String l_yearsValue = ServletUtil.getStringParameter(
			getAction().getHttpServletRequest(),
			PARAM_VALUE_YEARS+getId(),
			"");
		// Blank fields count as zero, so a user can fill in any one of the three.
		if ("".equals(l_daysValue)) {
			l_daysValue = "0";
		}
		if ("".equals(l_monthsValue)) {
			l_monthsValue = "0";
		}
		if ("".equals(l_yearsValue)) {
			l_yearsValue = "0";
		}
		long l_days = 0;
		long l_months = 0;
		long l_years = 0;
		try {
			l_days = Long.valueOf(l_daysValue).longValue();
		} catch (NumberFormatException l_nfe) {
			throw new InvalidCriteriaValue(getType(), l_daysValue, "RECORD_EXPECT_LONG");
		}
		try {
			l_months = Long.valueOf(l_monthsValue).longValue();
		} catch (NumberFormatException l_nfe) {
			throw new InvalidCriteriaValue(getType(), l_monthsValue, "RECORD_EXPECT_LONG");
		}
		try {
			l_years = Long.valueOf(l_yearsValue).longValue();
		} catch (NumberFormatException l_nfe) {
			throw new InvalidCriteriaValue(getType(), l_yearsValue, "RECORD_EXPECT_LONG");
		}

		// Example: 1 day, 2 months and 1 year gives 86,400,000 + 5,184,000,000 + 31,536,000,000 =
		// 36,806,400,000 ms. Very large inputs overflow long without any error.
		Long l_timespan = l_days * MILLISECONDS_PER_DAY + l_months * MILLISECONDS_PER_MONTH + l_years * MILLISECONDS_PER_YEAR;

		// The display fields are normalised from the total, so 13 months is shown again as 1 year,
		// 1 month and 5 days.
		convertMillisecondsToDaysMonthsYears(l_timespan);

		int iOperator = ServletUtil.getIntParameter(
			getAction().getHttpServletRequest(),
			"criteriaReqOp"+getId(),
			getCriteriaDefinition().getDefaultOperator());

		// The total goes through parse so the same operator and value checks apply as for any
		// other source.
		parse(iOperator, l_timespan.toString());
	}

	public String toNaturalLanguage() {
		String strMsgID 	= null;

		//try to look up the displayable, user-friendly equivalent of the operator that was specified
		strMsgID = "RECORD_"
						+ m_defCriteria.getType()
						+ "_"
						+ getCriteriaDefinition().getOperatorName(getOperator());

		// getText returns the key itself when it finds no message, and that signals a fallback to
		// the general key.
		if (strMsgID.equals(getAction().getText(strMsgID))) {
			//couldn't find the specific update, so use the general one
			strMsgID = "RECORD_"
						+ m_defCriteria.getLanguageID()
						+ getCriteriaDefinition().getOperatorName(getOperator());
		}

		if (getOperator() == CriteriaDefinition.OPERATOR_DEFINED || getOperator() == CriteriaDefinition.OPERATOR_UNDEFINED) {
			//we NEVER want to print out the value for these operators, because it isn't meaningful
			return getAction().getText(strMsgID);
		} else {
			return getAction().getText(strMsgID, getDisplayableValues());
		}
	}

	protected void printLabelScript(JspWriter out)
			throws IOException {
		out.println("<script type=\"text/javascript\">");
		// With several operators the label points at the select; with one operator there is no
		// select, so the value cell is labelled directly.
		if (m_defCriteria.getOperatorCount() > 1) {
			out.print("xy.Aria.labelledBySelect(\"");
				out.print("criteriaReqOp");
				out.print(getId());
				out.print("\", [\"");
				out.print("criteriaReqOp");
				out.print(getId());
				out.print("\", \"");
				out.print(PARAM_VALUE_DAYS);
				out.print(getId());
				out.print("\", \"");
				out.print(PARAM_VALUE_MONTHS);
				out.print(getId());
				out.print("\", \"");
				out.print(PARAM_VALUE_YEARS);
				out.print(getId());
				out.print("\"], \"");
				out.print("criteriaReqLabel");
				out.print(getId());
				out.print("\", \"");
				out.print(PARAM_VALUE_DAYS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_DAYS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_VALUE_MONTHS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_MONTHS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_VALUE_YEARS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_YEARS);
				out.print(getId());
				out.print("\");");
		} else {
			out.print("xy.Aria.applyAriaAttribute(\"");
				out.print("criteriaReqValue");
				out.print(getId());
				out.print("\", xy.Aria.Attr.LABELLED_BY, \"");
				out.print("criteriaReqLabel");
				out.print(getId());
				out.print(" ");
				out.print("criteriaReqOp");
				out.print(getId());
				out.print(" ");
				out.print(PARAM_VALUE_DAYS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_DAYS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_VALUE_MONTHS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_MONTHS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_VALUE_YEARS);
				out.print(getId());
				out.print(" ");
				out.print(PARAM_LABEL_YEARS);
				out.print(getId());
				out.print("\");");
		}
		out.append("</script>");
	}

	/**
	 * Set the value used for this search from the passed in Long object.
	 * 
	 * @param p_objValue A Long object representing milliseconds in the timespan.
	 */
	protected void setValue(Object p_objValue) {
		if (p_objValue instanceof Long) {
			m_timespanValue = (Long)p_objValue;
		} else if (p_objValue instanceof String) {
			// A non-numeric String throws NumberFormatException here and is not caught.
			m_timespanValue = new Long((String)p_objValue);
		} else {
			m_timespanValue = null;
		}
		if (m_timespanValue != null) {
			convertMillisecondsToDaysMonthsYears(m_timespanValue);
		}
	}

	protected void parseValue(int p_iOperator, String p_strValue) throws BridelinException {
		try {
			// Operators 5 and 6 return before any check, so any value, even garbage, is accepted
			// and then dropped.
			if (p_iOperator == CriteriaDefinition.OPERATOR_DEFINED || p_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED) {
				//null, not null can't have a value associated with them. However we'll still
				//set our internal value to null so we log consistent values for the operator
				//and associated value.
				m_timespanValue = null;
				return;
			} else if ("".equals(p_strValue) || p_strValue == null) {
				throw new InvalidCriteriaValue(getType(), p_strValue, "");
			}

			Long l_lValue = Long.valueOf(p_strValue);

			// validateValue comes from the superclass; a false result is reported with the same
			// message as a format error.
			if (!validateValue(l_lValue)) {
				throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_LONG");
			}
			m_timespanValue = l_lValue;
			convertMillisecondsToDaysMonthsYears(m_timespanValue);
		}
		catch(NumberFormatException l_exFormat) {
			//If an invalid value is passed in then throw an exception
			throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_LONG");
		}
	}

	/**
	 * Gets values for natural language processing. The order should be
	 * left to right order as they appear in the natural language message,
	 * i.e.: days, months, years
	 * 
	 * @return the days, months and years values, with "0" for any value
	 * 	that isn't set
	 */
	private String[] getDisplayableValues() {
		//Voodoo for natural language: If any one of the values is not entered, we want to
		//fill it in with zero, not null.
		String[] l_ret = new String[3];
		// Zeros fill unset parts so the message always gets three arguments, in the order days,
		// months, years.
		l_ret[0] = (m_days == null ? "0" : m_days.toString());
		l_ret[1] = (m_months == null ? "0" : m_months.toString());
		l_ret[2] = (m_years == null ? "0" : m_years.toString());
		return l_ret;
	}

	/**
	 * Take time in milliseconds, and set value of days, months, and years.
	 *
	 * @param milliseconds Total time in milliseconds
	 */
	private void convertMillisecondsToDaysMonthsYears(Long milliseconds) {
		long l_millis = milliseconds.longValue();
		// A zero or negative total resets all three parts to 0 and never shows a negative span.
		if (l_millis > 0) {
			// Years are taken out first, then 30-day months from the rest, then days.
			m_years = Long.valueOf(l_millis / MILLISECONDS_PER_YEAR);
			if (m_years.longValue() > 0) {
				// A remainder of less than one day is truncated away in the day count.
				l_millis = l_millis % MILLISECONDS_PER_YEAR; //Get remainder after years
			}
			m_months = Long.valueOf(l_millis / MILLISECONDS_PER_MONTH);
			if (m_months.longValue() > 0) {
				l_millis = l_millis % MILLISECONDS_PER_MONTH; //Get remainder after months
			}
			// When the remainder is zero, m_days is set to 0, so no earlier day count remains.
			if (l_millis > 0) {
				m_days = Long.valueOf(l_millis / MILLISECONDS_PER_DAY);
			} else {
				m_days = Long.valueOf(0);
			}
		} else {
			m_days = Long.valueOf(0);
			m_months = Long.valueOf(0);
			m_years = Long.valueOf(0);
		}
	}
}
