package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Map;

import org.apache.struts2.util.StrutsTypeConverter;

/**
 * Simple Boolean converter.
 *
 * Converts a single string input to boolean. Null, empty or "false" -> false, anything else -> true.
 * Array targets are left to the fallback conversion.
 */
public class SimpleBooleanConverter extends StrutsTypeConverter {
  static
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/SimpleBooleanConverter.java#1 $");
    }
  /**
   * A null input returns null instead of FALSE, so the property keeps its unset state.
   */
  public Object convertFromString(Map p_context, String[] p_values, Class p_toClass) {
    if (p_values == null) {
      return null;
    } else if (p_toClass.isArray()) {
        return performFallbackConversion(p_context, p_values, p_toClass);
    }
    //otherwise we have a single target.

    if (p_values.length != 1) {
        // Several values are only logged; the result below is then FALSE because it needs exactly
        // one value.
        WebviewUtil.log("SimpleBooleanConverter:52", "Conversion of array type to boolean.");
    }
    return (p_values.length == 1 && p_values[0] != null && !"".equals(p_values[0]) && !"false".equalsIgnoreCase(p_values[0])) ? Boolean.TRUE : Boolean.FALSE;
  }

  public String convertToString(Map p_context, Object p_o) {
    return (String) performFallbackConversion(p_context, p_o, String.class);
  }
}
