package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Comparator;
import java.util.Locale;

/**
 * Utility class to convert between Java BigDecimal values and localized strings, with the goal of preserving as much
 * precision as possible
 */
public class WebviewBigdecimalUtil {

    /**
     * The number of decimal (fractional) digits we preserve for BigDecimals
     */
    private static final int BIG_DECIMAL_SCALE = 15;

    /**
     * Format the specified BigDecimal object for presentation to the user in their locale
     *
     * @param p_value  to be localized
     * @param p_locale the locale to use for formatting
     * @return string containing the formatted BigDecimal
     */
    public static String localize(BigDecimal p_value, Locale p_locale) {
        // The format keeps up to 15 fraction digits, so values with a larger scale are rounded on
        // output.
        NumberFormat l_format = getDecimalFormat(p_locale, BIG_DECIMAL_SCALE);
        return l_format.format(p_value);
    }

    /**
     * Format the specified BigDecimal objects
     *
     * @param p_valueChoices the list of decimal objects to localized
     * @param p_locale       the locale to use for formatting
     * @return strings containing the formatted BigDecimals
     */
    public static String[] localize(BigDecimal[] p_valueChoices, Locale p_locale) {
        String[] l_interpreted = new String[p_valueChoices.length];
        for (int i = 0; i < p_valueChoices.length; i++) {
            BigDecimal l_value = p_valueChoices[i];
            l_interpreted[i] = WebviewBigdecimalUtil.localize(l_value, p_locale);
        }
        return l_interpreted;
    }

    /**
     * Convert a string into a BigDecimal
     *
     * @param p_value  the human-readable input
     * @param p_locale the locale to use for formatting the number
     * @return BigDecimal representation of user readable input
     * @throws ParseException if we fail to parse the input as valid big decimal format for this locale
     */
    public static BigDecimal fromLocalizedString(String p_value, Locale p_locale) throws ParseException {
        return parseLocalizedString(p_value, p_locale);
    }

    /**
     * Get a comparator that can be used to sort formatted strings containing BigDecimals
     *
     * @param p_locale the locale to use for formatting the number
     * @return comparator that will appropriately sort user-visible formatted BigDecimal strings
     */
    public static Comparator<String> getBigDecimalComparator(Locale p_locale) {
        return new BigDecimalComparator(p_locale);
    }

    /**
     * Returns a a decimal formatter set up to format and parse decimal values for the specified locale with the
     * appropriate number of fractional digits included
     *
     * @param p_locale target locale
     * @param p_scale  number of fraction digits to include
     * @return configured decimal formatter
     */
    private static DecimalFormat getDecimalFormat(Locale p_locale, int p_scale) {
        DecimalFormat l_format = new DecimalFormat();
        DecimalFormatSymbols l_symbols = new DecimalFormatSymbols(p_locale);
        l_format.setDecimalFormatSymbols(l_symbols);
        // Without this, parse returns Double or Long, and the BigDecimal cast in
        // parseLocalizedString would fail or lose precision.
        l_format.setParseBigDecimal(true);
        l_format.setMaximumFractionDigits(p_scale);
        return l_format;
    }

    /**
     * Convert a string into a BigDecimal
     *
     * @param p_value  the human-readable input
     * @param p_locale our locale
     * @return BigDecimal representation of user readable input
     * @throws ParseException if we fail to parse the input as valid big decimal format for this locale
     */
    private static BigDecimal parseLocalizedString(String p_value, Locale p_locale) throws ParseException {
        DecimalFormat l_format = getDecimalFormat(p_locale, BIG_DECIMAL_SCALE);
        // A null input throws NullPointerException here; the comparator only catches
        // ParseException.
        p_value = p_value.trim();
        // The regex check comes first because DecimalFormat.parse accepts a valid prefix and
        // ignores the rest; for example, "12abc" would parse as 12.
        if (!matchesBigDecimal(p_value, l_format)) {
            throw new ParseException("Couldn't parse value " + p_value, 0);
        }
        BigDecimal l_number = null;
        ParsePosition l_position = new ParsePosition(0);
        l_number = (BigDecimal) l_format.parse(p_value, l_position);
        // Also rejects input the format reads only in part, even if it passed the regex.
        if (l_position.getIndex() < p_value.length()) {
            throw new ParseException("Couldn't parse value " + p_value, l_position.getErrorIndex());
        }
        // Every result has scale 15, so for example "1.5" becomes 1.500000000000000. This keeps
        // equal values equal under BigDecimal.equals.
        l_number = l_number.setScale(BIG_DECIMAL_SCALE, RoundingMode.HALF_UP);
        return l_number;
    }

    /**
     * Determine if a string matches the decimal number format for the specified locale
     *
     * @param p_value  The user input
     * @param p_format the format matcher
     * @return true if the value matches the format, otherwise false
     */
    private static boolean matchesBigDecimal(String p_value, DecimalFormat p_format) {
        DecimalFormatSymbols l_symbols = p_format.getDecimalFormatSymbols();
        // The separator characters are escaped with a backslash so that characters such as "."
        // match literally in the regex.
        String l_groupingSeparator = "\\" + l_symbols.getGroupingSeparator();
        String l_decimalSeparator = "\\" + l_symbols.getDecimalSeparator();
        String l_negativePrefix = "(\\" + l_symbols.getMinusSign() + ")?";
        String l_exponent = "(" + l_symbols.getExponentSeparator() + "\\d+)?";
        String l_fraction = "(" + l_decimalSeparator + "\\d+)?";
        // Groups must have exactly the grouping size, so with size 3 "1,234" matches but "12,34"
        // does not. The leading group may be any length.
        String l_integer = "\\d+(" + l_groupingSeparator + "\\d{" + p_format.getGroupingSize() + "})*";
        String l_number = l_integer + l_fraction + l_exponent;
        String l_pattern = l_negativePrefix + l_number;
        return p_value.matches(l_pattern);
    }

    /**
     * Custom comparator for localized formatted Big Decimal numbers
     */
    private static class BigDecimalComparator implements Comparator<String> {
        private Locale m_locale = null;

        /**
         * Comparator constructor
         *
         * @param p_locale the locale to use for parsing these numbers
         */
        public BigDecimalComparator(Locale p_locale) {
            m_locale = p_locale;
        }

        /**
         * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first
         * argument is less than, equal to, or greater than the second.
         * <p/>
         * Strings that do not parse sort after all numbers and are treated as equal to each other.
         *
         * @param p_first  the first string to be compared.
         * @param p_second the second string to be compared.
         * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or
         *         greater than the second.
         */
        @Override
        public int compare(String p_first, String p_second) {
            // Strings that do not parse sort after all numbers and are equal to each other, so
            // the ordering stays consistent when the list holds unparseable strings.
            BigDecimal l_first = parseOrNull(p_first);
            BigDecimal l_second = parseOrNull(p_second);
            if (l_first == null || l_second == null) {
                return (l_first == null ? 1 : 0) - (l_second == null ? 1 : 0);
            }
            return l_first.compareTo(l_second);
        }

        private BigDecimal parseOrNull(String p_value) {
            try {
                return WebviewBigdecimalUtil.parseLocalizedString(p_value, m_locale);
            }
            catch (ParseException e) {
                return null;
            }
        }
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/WebviewBigdecimalUtil.java#1 $");
    }
}
