package com.bridelin.webview.workflow.extensions.components.taskduetime;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.workflow.extensibility.def.WebuiParameters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class provides common methods related to due time selector UI element
 * 
 */
public class DueTimeSelector {

	/**
	 * Constructor
	 */
	public DueTimeSelector() {
	}

	/**
	 * Parses data from jsp. Method is designed to be called from
	 * com_bridelin_due_time_component.jsp only.
	 * 
	 * @param p_dataFromJsp
	 *            data from jsp
	 * @param p_index
	 *            set less than 0 for non-indexed version. If the parameter is
	 *            higher than -1 indexed version will be used.
	 */
	public void parseJspData(WebuiParameters p_dataFromJsp, int p_index) {
		String l_meridiamFlag = null;
		// A missing or non-numeric field yields -1, and -1 is passed on into the DueTimeSpec
		// unchanged. A non-negative index is appended to each field name, so index 2 reads
		// "attr_due_time_hours2".
		int l_hours = getIntParameter(p_dataFromJsp, ATTR_HOURS_PARAMETER_NAME
				+ (p_index > -1 ? p_index : ""), -1);
		int l_minutes = getIntParameter(p_dataFromJsp,
				ATTR_MINUTES_PARAMETER_NAME
						+ (p_index > -1 ? p_index : ""), -1);
		// Hours convert only when a meridiem field is sent. Without it the hours are taken as
		// already being in 0-23 form, which is what the non-English list supplies.
		if (p_dataFromJsp.getParameterValue(ATTR_MERIDIAM_NAME
				+ (p_index > -1 ? p_index : "")) != null) {
			l_meridiamFlag = p_dataFromJsp
					.getParameterValue(ATTR_MERIDIAM_NAME
							+ (p_index > -1 ? p_index : ""));
			// Maps 12-hour input to 24-hour: 12 AM gives 0, 1-11 AM stay as they are, 12 PM stays
			// 12 and 1-11 PM gain 12 (3 PM gives 15). A meridiem value other than AM or PM leaves
			// the hours untouched.
			if (AM.equals(l_meridiamFlag)) {
				// convert 0-12 hours format to 0-23 hours format
				if (l_hours == 12) { // in case if 12:00AM, then
					// UI shows 12AM, but should be
					// converted to 0:00
					l_hours = 0;
				}
			} else if (PM.equals(l_meridiamFlag)) {
				if (l_hours != 12) { // in case if 12:00PM, then
										// UI shows 12PM, which stays
										// 12:00
					l_hours += 12;
				}
			}
		}
		// No range check is made here, unlike readFromString, so a spec built from form input can
		// hold -1 or other out-of-range values.
		DueTimeSpec l_dueTimeSpec = new DueTimeSpec(l_hours, l_minutes);
		this.m_dueTimeSpec = l_dueTimeSpec;
	}

	/**
	 * Parses data from jsp. Method is designed to be called from
	 * com_bridelin_due_time_component.jsp only. Use case: UI elements related if
	 * there are more than one control on the page. To parse data use
	 * parseJspData(WebuiParameters p_dataFromJsp, int p_index);
	 * 
	 * @param p_parametersFromJsp
	 *            data from jsp
	 */
	public void parseJspData(WebuiParameters p_parametersFromJsp) {
		// An index of -1 reads the plain, unsuffixed parameter names used when only one selector
		// is on the page.
		parseJspData(p_parametersFromJsp, -1);
	}

	/**
	 * Returns the configured time value.
	 * 
	 * @return the time value.
	 */
	public DueTimeSpec getDueTimeSpec() {
		return m_dueTimeSpec;
	}

	/**
	 * Returns path with jsp which should be included.
	 * 
	 * @return path to jsp
	 */
	public static String getJspPath() {
		return "com_bridelin_due_time_component.jsp";
	}

	/**
	 * Returns hours list. For English the list is returned as
	 * '01','02',...,'12'; for other languages as '00','01',...,'23'.
	 * 
	 * @return hours list
	 */
	public static Map<Integer,String> getHourListForUI(String p_languageCode) {
		// LinkedHashMap keeps the insertion order, so the UI lists the hours in ascending order.
		Map<Integer,String> l_hours = new LinkedHashMap<Integer,String>();
		// This matches the exact code "en" only; a null code or a regional variant falls through
		// to the 24-hour list.
		if (EN_LANGUAGE.equals(p_languageCode)) {
			for (int l_hour = 1; l_hour <= 12; l_hour++) {
				// Values below 10 are zero-padded so every label has two digits, e.g. 7 gives
				// "07".
				if (l_hour < 10) {
					l_hours.put(Integer.valueOf(l_hour), "0"
							+ String.valueOf(l_hour));
				} else {
					l_hours.put(Integer.valueOf(l_hour), String.valueOf(l_hour));
				}
			}
		} else {
			for (int l_hour = 0; l_hour < 24; l_hour++) {
				if (l_hour < 10) {
					l_hours.put(Integer.valueOf(l_hour), "0"
							+ String.valueOf(l_hour));
				} else {
					l_hours.put(Integer.valueOf(l_hour), String.valueOf(l_hour));
				}
			}
		}
		return l_hours;
	}

	/**
	 * Returns minutes list. It goes as 00,01,...,59.
	 * 
	 * @return minutes list
	 */
	public static String[] getMinuteListForUI() {
		String[] l_minutes = new String[60];
		// The array index equals the minute value, so a stored minute can be used directly as a
		// position in the list.
		for (int l_min = 0; l_min < 60; l_min++) {
			if (l_min < 10) {
				l_minutes[l_min] = "0" + String.valueOf(l_min);
			} else {
				l_minutes[l_min] = String.valueOf(l_min);
			}
		}
		return l_minutes;
	}

	/**
	 * Returns hours which will be used in UI elements. Supposed to be
	 * representative only.
	 * 
	 * @param p_hours
	 *            hours of date object
	 * @param l_languageCode
	 *            language code
	 * @return hour which should be used in due time selector ui element
	 */
	public static int getHoursForUI(int p_hours, String l_languageCode) {
		int l_hours = p_hours;
		// Turns a 0-23 hour into 12-hour display form: 0 and 12 both show as 12, and other hours
		// take the remainder mod 12 (15 gives 3). This is the inverse of the AM/PM step in
		// parseJspData.
		if (isLanguageMeridiamforUI(l_languageCode)) {
			if (l_hours != 0 && l_hours != 12) {
				l_hours = l_hours % 12;
			} else {
				l_hours = 12;
			}
		}
		return l_hours;
	}

	/**
	 * Get meridiam string which should be used for ui the elements
	 * 
	 * @param l_hour
	 *            hour
	 * @param l_languageCode
	 *            language code
	 * @return meridiam string
	 */
	public static String getMeridiamStringForUI(int l_hour,
			String l_languageCode) {
		String l_meridiamString = "";
		if (isLanguageMeridiamforUI(l_languageCode)) {
			// Hours 0-11 are AM and 12-23 are PM. For non-meridiem languages an empty string is
			// returned.
			if (l_hour < 12) {
				l_meridiamString = AM; // am
			} else {
				l_meridiamString = PM; // pm
			}
		}
		return l_meridiamString;
	}

	/**
	 * Check whether should be meridiam time used for ui elements or not.
	 * 
	 * @param p_language
	 *            language
	 * @return whether should be meridiam time used for user or not
	 */
	public static boolean isLanguageMeridiamforUI(String p_language) {
		boolean l_isLanguageMeridiamforUI = false;
		// The null check keeps equals from being called on null. Only the exact value of
		// EN_LANGUAGE turns on meridiem display.
		if (p_language != null && !"".equals(p_language)
				&& p_language.equals(EN_LANGUAGE)) {
			l_isLanguageMeridiamforUI = true;
		}
		return l_isLanguageMeridiamforUI;
	}

	/**
	 * Gets integer parameter
	 * 
	 * @param p_name
	 *            parameter name
	 * @param p_default
	 *            default value
	 * @return parameter value
	 */
	private int getIntParameter(WebuiParameters p_params, String p_name,
			int p_default) {
		String l_int = p_params.getParameterValue(p_name);
		int l_res = 0;
		try {
			// A null value also throws NumberFormatException, so an absent parameter falls back to
			// the default as well.
			l_res = Integer.parseInt(l_int);
		} catch (NumberFormatException l_e) {
			l_res = p_default;
		}
		return l_res;
	}

	/**
	 * This stays null until one of the parseJspData overloads runs.
	 */
	DueTimeSpec m_dueTimeSpec = null;

	/**
	 * Attribute hours name in jsp. The name is used to get the attribute from
	 * the jsp
	 */
	public static final String ATTR_HOURS_PARAMETER_NAME = "attr_due_time_hours";

	/**
	 * Attribute minutes name in jsp. The name is used to get the attribute from
	 * the jsp
	 */
	public static final String ATTR_MINUTES_PARAMETER_NAME = "attr_due_time_minutes";

	/**
	 * Attribute meridiam name in jsp. The name is used to get the attribute
	 * from the jsp
	 */
	public static final String ATTR_MERIDIAM_NAME = "attr_meridiam_name";

	/**
	 * Attribute readonly name in jsp. The name is used to get the attribute
	 * from the jsp
	 */
	public static final String ATTR_READONLY = "attr_readonly";

	/**
	 * Attribute that is placeholder for configured time tuple
	 */
	public static final String ATTR_DUE_TIME_SELECTOR = "attr_serialized_due_time";

	/** English language */
	public static final String EN_LANGUAGE = "en";

	/** AM */
	public static final String AM = "AM";

	/** PM */
	public static final String PM = "PM";

	static {
		ClassVersionCache
				.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/components/taskduetime/DueTimeSelector.java#1 $");
	}
}
