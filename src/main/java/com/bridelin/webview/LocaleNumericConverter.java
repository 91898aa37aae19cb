package com.bridelin.webview;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.XWorkException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

import org.apache.struts2.util.StrutsTypeConverter;

/**
 * Numeric type converter which uses the NumberFormat for the appropriate locale
 */
public class LocaleNumericConverter extends StrutsTypeConverter 
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/LocaleNumericConverter.java#1 $");
	}


	public static final String NUMBER_FORMAT = "com.bridelin.webview.LocaleNumericConverter.NUMBER_FORMAT";


	public LocaleNumericConverter() 
	{
	}


	/**
	 * Converts the given string values into an object of the target class.
	 * A single value is parsed with the locale's NumberFormat; several values
	 * are passed on to convertValue().  Array target classes are not supported.
	 *
	 * @param p_context  action context
	 * @param p_values   string arguments
	 * @param p_toClass  result class
	 * @return a converted Object of the target class.
	 * @see StrutsTypeConverter#convertValue
	 */
	public Object convertFromString(Map p_context, String[] p_values, Class p_toClass) 
	{
        // Null input yields null, not an error.
        if (p_values == null) 
		{
            return null;
        }

        if (p_toClass.isArray()) 
		{
            throw new XWorkException("LocaleNumericConverter:53 - Unsupported to class type: " + p_toClass); 
        }

        // One value is parsed with the locale format; several values go to convertValue() without
        // locale parsing.
        if (p_values.length == 1) 
		{
            return convertFromString(p_context, p_values[0], p_toClass);
        }
		else 
		{
            return convertValue(p_context, p_values, p_toClass);
        }
	}


    /**
	 * Convert the given object into a string
     *
     * @param p_context context
     * @param p_o       the object to convert
     * @return str representing the object
     */
    public String convertToString(Map p_context, Object p_o) 
	{
        if (p_o == null) 
		{
            return null;
        }

        // Arrays are rejected here too, so only single objects are formatted.
        if (p_o.getClass().isArray()) 
		{
            throw new XWorkException("LocaleNumericConverter:74 - Unsupported to class type: " + p_o.getClass()); 
        }

        NumberFormat l_numFormat = getNumberFormat(p_context);
		return l_numFormat.format(p_o);
    }


    /**
	 * Extract the current locale for the current request
     */
    protected Locale getLocale() 
	{
		Locale l_locale = null;

        // first, see if there is an BridelinAction
        BridelinAction l_currentAction = BridelinAction.getCurrentAction();       
        if (l_currentAction != null)
		{
           l_locale = l_currentAction.getLocale();
        }


		// Fallback order: the action's locale, then the ActionContext locale, then the
		// "BridelinUserLanguage" entry, then the server default language.
		if (l_locale == null) 
		{
			// If the locale was not set on the BridelinAction, go
			// and look in the ActionContext for locale.
			ActionContext l_context = ActionContext.getContext();
			if (l_context != null) 
			{
				l_locale = (Locale)(l_context.get(ActionContext.LOCALE));
				
				if (l_locale == null)
				{
					String l_userLang = (String)(l_context.get("BridelinUserLanguage"));
					if (l_userLang != null)
					{
						l_locale = new Locale(l_userLang);
					}
				}
			}
		}
		
		// If there was still no locale set...
        if (l_locale == null)
        {
            l_locale = new Locale(Parameters.getDefaultLanguage());
        }

        if (l_locale == null)
        {
            l_locale = Locale.ENGLISH;
        }

		return l_locale;
    }
    

    /**
	 * Get the NumberFormat to use.
	 * We cache it in the Map (provided by Struts) to reuse each time this
	 * method is called in a request.
     */
    protected NumberFormat getNumberFormat(Map p_context) 
	{
        if (p_context == null) 
		{
            // With no context map the JVM default locale is used and nothing is cached.
            return NumberFormat.getInstance(); // use default jvm locale
        }


		// Cached per context map, so the locale is fixed by the first conversion that uses this
		// map; later locale changes in the same context are not seen.
		NumberFormat l_ret = (NumberFormat)(p_context.get(NUMBER_FORMAT));


        if (l_ret == null) 
		{
            l_ret = NumberFormat.getInstance(getLocale());


            // Put this in the context rather than just the session.
            p_context.put(NUMBER_FORMAT, l_ret);
        }
        return l_ret;
    }
	

    /**
	 * Helper method to perform most of the conversion work to turn a string
	 * into a class (such as Long.class, Integer.class, etc).
	 * This first uses the NumberFormat to convert the string to a Number object,
	 * then calls convertValue() with the Number object.
     */
    protected Object convertFromString(Map p_context, String p_value, Class p_toClass) 
	{
        if (p_value == null) 
		{
            return null;
        }


		NumberFormat l_numFormat = getNumberFormat(p_context);
        ParsePosition l_parsePos = new ParsePosition(0);
        // With grouping on, "1,234" parses as 1234 in an English locale; the separator follows the
        // locale.
        l_numFormat.setGroupingUsed(true);
        // Integral targets parse integer-only. For an Integer target, "1.5" stops at the '.' with
        // the index at 1, not 3, so the check below rejects it rather than yielding 1. The format
        // is cached in the context, so this setting and grouping change the shared instance on
        // every call.
        l_numFormat.setParseIntegerOnly((p_toClass == Long.class) || (p_toClass == Long.TYPE) ||
			(p_toClass == Integer.class) || (p_toClass == Integer.TYPE) ||
			(p_toClass == Short.class) || (p_toClass == Short.TYPE) ||
			(p_toClass == Byte.class) || (p_toClass == Byte.TYPE));
        Number l_num = l_numFormat.parse(p_value, l_parsePos);
        // The parser stops at the first character it cannot use, so the whole input must be
        // consumed. For example, "12abc" parses as 12 with the index at 2, which is not 5, so the
        // input is rejected instead of silently truncated. For "" the index stays at 0 and equals
        // the length, so parse returns null and null goes on to convertValue().
        if (l_parsePos.getIndex() != p_value.length()) 
		{
            throw new XWorkException("LocaleNumericConverter:118 - Unable to parse input value: '" + p_value + "'"); 
        }

        return convertValue(p_context, l_num, p_toClass);
	}
}
