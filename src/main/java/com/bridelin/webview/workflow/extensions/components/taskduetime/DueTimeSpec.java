package com.bridelin.webview.workflow.extensions.components.taskduetime;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The task due time (only) representation, independent on date, used by due
 * time component
 * 
 */
public class DueTimeSpec {

	/**
	 * Constructor. Creates time spec with explicit time moment parameters
	 * 
	 * @param p_hours
	 *            hours
	 * @param p_minutes
	 *            minutes
	 */
	public DueTimeSpec(int p_hours, int p_minutes) {
		m_hours = p_hours;
		m_minutes = p_minutes;
		m_isImplicit = false;
	}

	/**
	 * Constructor. Creates time spec. If time moment is marked as implicit,
	 * hours and minutes would be set as default values (23:59)
	 * 
	 * @param p_isImplicitValue
	 *            represents whether time was configured explicitly. Is used to
	 *            determine whether time should be evaluated in workflow or not
	 */
	public DueTimeSpec(boolean p_isImplicitValue) {
		// For a non-implicit spec the hours and minutes keep their field defaults of 0:00.
		m_isImplicit = p_isImplicitValue;
		if (m_isImplicit) {
			m_hours = DEFAULT_GENERATED_HOURS;
			m_minutes = DEFAULT_GENERATED_MINUTES;
		}
	}

	/**
	 * Gets the value of the hours.
	 * 
	 * @return the hours
	 */
	public int getHours() {
		return m_hours;
	}

	/**
	 * Gets the value of the minutes.
	 * 
	 * @return the minutes
	 */
	public int getMinutes() {
		return m_minutes;
	}

	/**
	 * Saves time spec to string
	 * 
	 * @return string which interpreted use methods reads due time from string.
	 */
	public String saveToString() {
		// Values are not zero-padded, so 9:05 is written as "9:5". readFromString accepts one or
		// two digits on each side, so the output reads back in.
		return m_hours + ":" + m_minutes;
	}

	/**
	 * Gets default generated time
	 * 
	 * @return default generated time
	 */
	public static DueTimeSpec getDefaultDueTime() {
		// The returned spec is built with the two-int constructor, so it counts as explicit even
		// though it holds the generated 23:59.
		return new DueTimeSpec(DEFAULT_GENERATED_HOURS,
				DEFAULT_GENERATED_MINUTES);
	}

	/**
	 * Reads string. String did 'hh:mm' format,
	 * 
	 * @param p_stringValue
	 *            String value which is contained time
	 * @return parsed due time
	 * @throws WorkflowException
	 *             if string has incorrect format or can not be read as due time
	 */
	public static DueTimeSpec readFromString(String p_stringValue)
			throws WorkflowException {
		// The whole string must match, with 1-2 digits on each side of the colon. A null argument
		// fails inside matcher() before any check is made.
		Pattern p = Pattern.compile("\\d{1,2}:\\d{1,2}");
		Matcher m = p.matcher(p_stringValue);
		int l_hours = 0;
		int l_minutes = 0;
		if (m.matches()) {
			l_hours = Integer.valueOf(p_stringValue.substring(0, p_stringValue
					.indexOf(':')));
			l_minutes = Integer.valueOf(p_stringValue.substring(p_stringValue
					.indexOf(':') + 1));
			// The pattern allows values up to 99, so the range is checked separately. "24:00"
			// matches the pattern but is rejected here.
			if (isTimeCorrect(l_hours, l_minutes)) {
				return new DueTimeSpec(l_hours, l_minutes);
			} else {
				throw new WorkflowException(DueTimeSpec.class.getName()
						+ ":79 Can not convert string to time.");
			}
		} else {
			throw new WorkflowException(DueTimeSpec.class.getName()
					+ ":63 Can not convert string to time.");
		}
	}

	/**
	 * Represents whether due time was configured explicitly. (implicitly
	 * configured time is not configured. That means the value generated here is
	 * 'generated' time and workflow should not evaluate it)
	 * 
	 * @return implicitly configured time
	 */
	public boolean isImplicitValue() {
		return m_isImplicit;
	}

	/**
	 * Check whether time is correct.
	 * 
	 * @param p_hours
	 *            hours
	 * @param p_minutes
	 *            minutes
	 * @return Time is considered as correct if p_hours is in 0-23 and p_minutes
	 *         is in 0..59
	 */
	private static boolean isTimeCorrect(int p_hours, int p_minutes) {
		boolean l_isCorrect = true;
		if (p_hours < 0 || p_hours > 23) {
			l_isCorrect = false;
		} else if (p_minutes < 0 || p_minutes > 59) {
			l_isCorrect = false;
		}
		return l_isCorrect;
	}

	private static final int DEFAULT_GENERATED_HOURS = 23;
	private static final int DEFAULT_GENERATED_MINUTES = 59;

	private int m_hours = 0;
	private int m_minutes = 0;
	private boolean m_isImplicit = false;

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/taskduetime/DueTimeSpec.java#1 $");
	}
}
