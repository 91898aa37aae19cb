package com.bridelin.webview;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.LongDeadProperty;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.WebuiUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
* Utility methods for making UI elements (mostly displayed in webpages) related to storageServer properties.
*/
public class WebviewPropertyUtil {

    public static final String WEBVIEW_NAMESPACE_NAME = "http://www.bridelin.com/namespaces/custom/";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewPropertyUtil.java#1 $");
    }

    /**
     * Returns a list of property values for the property as an array of descriptive
     * strings describing each value. For single values this will be an array of 1 string.
     */
    public static String[] getPropertyValueDisplayStrings(Property p_prop, BridelinAction p_action, MessageBundle p_messageBundle) throws BridelinException {

        // handle null properties that can be returned by getProperty methods
        if (p_prop == null && p_action.isRMSpace()) {
            // for RM files/directories in which a property is not defined
            return new String[] { p_messageBundle.getString("UNASSIGNED") };
        } else if (p_prop == null) {
            // A null property outside the records management space is treated as a programming
            // error, not as an empty value, and the entry name is included to identify the source.
            throw new InternalException("getPropertyValueDisplayStrings NPE " + p_action.m_entryName);
        }

        // get the localized display string for the property
        if (!WebviewPropertyUtil.isMultiValued(p_prop.getPropertyDefinition())) {
            // single valued
            final String value = WebviewPropertyUtil.getSinglePropertyValueDisplayString(p_prop, p_messageBundle, p_action.getDateFormat());
            // A single value is still wrapped in a one-element array, so callers can loop over the
            // result without checking whether the property is multi-valued.
            return new String[] { value };
        } else {
            return WebviewPropertyUtil.getMultiPropertyValueDisplayStrings(p_prop, p_messageBundle, p_action.getDateFormat());
        }
    }

    /**
     * Given property data, returns if this property can have multiple values
     */
    public static boolean isMultiValued(PropertyDefinition p_propDef) {
        // The datatype code alone decides between the single and multi-valued display paths, so a
        // multi-valued type not in this list would be shown through getValue() as one string.
        int l_datatype = p_propDef.getDatatype();

        // datatype codes of the multi-valued property types
        return (l_datatype == PropertyDefinition.BIGDECIMAL_ARRAY || l_datatype == PropertyDefinition.BOOLEAN_ARRAY || l_datatype == PropertyDefinition.LONG_ARRAY || l_datatype == PropertyDefinition.SHORT_STRING_ARRAY || l_datatype == PropertyDefinition.STRING_ARRAY || l_datatype == PropertyDefinition.TIMESTAMP_ARRAY);

    }

    /**
     * Returns a localized, user-readable string for this property's single value in the context of the
     * specified user.<br>
     */
    private static String getSinglePropertyValueDisplayString(Property p_property, MessageBundle p_msgBun, DateFormat p_dateFormat) {
        if (p_property instanceof TimestampProperty) {
            return WebviewUtil.getCalendarString(((TimestampProperty) p_property).getTimestampValue(), p_dateFormat);
        } else if (p_property instanceof BooleanProperty) {
            // A null Boolean value would throw here because it is unboxed without a check.
            return ((BooleanProperty) p_property).getBooleanValue().booleanValue() ? p_msgBun.getString("YES") : p_msgBun.getString("NO");
        } else if (p_property instanceof BigDecimalProperty) {
            return WebviewBigdecimalUtil.localize(((BigDecimalProperty) p_property).getBigDecimalValue(), p_msgBun.getLocale());
        }
        // some user friendly format for dealing with XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD
        else
            if (p_property instanceof LongDeadProperty && "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD".equals(p_property.getName())) {

                // The returned array is read as index 2 for days, 1 for months and 0 for years, so
                // the display order is days, months, years, the reverse of the array order.
                int[] l_intervals = WebuiUtil.getTimeInterval(((LongDeadProperty) p_property).getLongValue());
                StringBuffer l_ret = new StringBuffer();
                l_ret.append(l_intervals[2]);
                l_ret.append(" ");
                l_ret.append(p_msgBun.getString("DAYS"));
                l_ret.append(" ");
                l_ret.append(l_intervals[1]);
                l_ret.append(" ");
                l_ret.append(p_msgBun.getString("MONTHS"));
                l_ret.append(" ");
                l_ret.append(l_intervals[0]);
                l_ret.append(" ");
                l_ret.append(p_msgBun.getString("YEARS"));

                return l_ret.toString();
            }
            // all other properties, including single string values, are returned as their plain value
            else {

                // Any property type not matched above, such as plain strings and longs, falls
                // through to its raw value with no localization.
                return p_property.getValue();
            }
    }

    /**
     * Returns a localized, user-readable string[] containing a value, displayable by this property, for
     * all values of this property in the context of the specified user.<br>
     *
     * Only call this method when the property definition's getMultiValued() function returns true
     * for this property.
     */
    private static String[] getMultiPropertyValueDisplayStrings(Property p_property, MessageBundle p_msgBun, DateFormat p_dateFormat) {
        // Stays null when the property is none of the handled array types, so callers can receive
        // null rather than an empty array.
        String[] l_strings = null;

        if (p_property instanceof StringArrayProperty) {

            l_strings = ((StringArrayProperty) p_property).getStringValues();
        } else if (p_property instanceof ShortStringArrayProperty) {

            l_strings = ((ShortStringArrayProperty) p_property).getStringValues();
        } else if (p_property instanceof TimestampArrayProperty) {

            Timestamp[] l_timestamps = ((TimestampArrayProperty) p_property).getTimestampValues();
            l_strings = new String[l_timestamps.length];
            for (int i = 0; i < l_timestamps.length; i++) {
                l_strings[i] = WebviewUtil.getCalendarString(l_timestamps[i], p_dateFormat);
            }

        } else if (p_property instanceof BooleanArrayProperty) {

            Boolean[] l_booleans = ((BooleanArrayProperty) p_property).getBooleanValues();
            l_strings = new String[l_booleans.length];
            for (int i = 0; i < l_booleans.length; i++) {
                // Each element is unboxed, so a null entry in the array would throw.
                l_strings[i] = l_booleans[i].booleanValue() ? p_msgBun.getString("YES") : p_msgBun.getString("NO");
            }

        } else if (p_property instanceof LongArrayProperty) {

            Long[] l_longs = ((LongArrayProperty) p_property).getLongValues();
            l_strings = new String[l_longs.length];
            for (int i = 0; i < l_longs.length; i++) {
                // String.valueOf on a Long object gives "null" for a null element instead of
                // throwing.
                l_strings[i] = String.valueOf(l_longs[i]);
            }

        } else if (p_property instanceof BigDecimalArrayProperty) {

            BigDecimal[] l_decimals = ((BigDecimalArrayProperty) p_property).getBigDecimalValues();
            l_strings = new String[l_decimals.length];

            for (int i = 0; i < l_decimals.length; i++) {
                l_strings[i] = getBigDecimalStringValue(l_decimals[i], p_msgBun.getLocale());
            }

            // sort the localized numbers by their numeric value
            Arrays.sort(l_strings, WebviewBigdecimalUtil.getBigDecimalComparator(p_msgBun.getLocale()));

        }

        return l_strings;
    }

    private static String getBigDecimalStringValue(BigDecimal p_bigDecimal, Locale p_locale) {
        return WebviewBigdecimalUtil.localize(p_bigDecimal, p_locale);
    }

}
