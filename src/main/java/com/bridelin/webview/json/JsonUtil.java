package com.bridelin.webview.json;

import com.bridelin.common.api.ClassVersionCache;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

public class JsonUtil
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/json/JsonUtil.java#1 $");
	}

	public static JSONArray getArrayJSON(String[] p_array)
	{
		JSONArray l_array = new JSONArray();

		for(String l_value:p_array)
		{
			l_array.put(l_value);
		}

		return l_array;
	}

	public static JSONArray getArrayJSON(Jsonable[] p_array) throws Exception
	{
		JSONArray l_array = new JSONArray();

		for(Jsonable l_json:p_array)
		{
			l_array.put(l_json.toJSON());
		}

		return l_array;
	}

	public static JSONArray getListJSON(List<? extends Jsonable> p_list) throws Exception
	{
		JSONArray l_array = new JSONArray();

		for(Jsonable l_json:p_list)
		{
			l_array.put(l_json.toJSON());
		}

		return l_array;
	}

	public static JSONObject getBeanJSON(Object p_object) throws Exception
	{
		// Stopping at Object.class leaves out getClass(), so "class" never appears as a key.
		BeanInfo l_info = Introspector.getBeanInfo(p_object.getClass(), Object.class);

		JSONObject l_ret = new JSONObject();
		//Get array of properties
		PropertyDescriptor[] l_descriptors = l_info.getPropertyDescriptors();
		//iterate and get values for getter methods
		for(PropertyDescriptor l_desc: l_descriptors)
		{
        	Method l_readMethod = l_desc.getReadMethod();
        	if(l_readMethod != null)
        	{
        		// Getter exceptions are passed to the caller wrapped in InvocationTargetException,
        		// which fails the whole conversion.
        		Object l_value = l_readMethod.invoke(p_object);

        		// Nested Jsonable values, collections and arrays are converted to JSON types;
        		// other values are passed to JSONObject.put unchanged.
        		if(l_value instanceof Jsonable)
        		{
					l_value = ((Jsonable)l_value).toJSON();
        		}
        		else if(l_value instanceof Collection)
        		{
        			l_value = new JSONArray((Collection)l_value);
        		}
				else if(l_value instanceof Jsonable[] )
				{
					l_value = JsonUtil.getArrayJSON((Jsonable[])l_value);
				}
        		else if (l_value instanceof String[])
        		{
        			JSONArray	l_jsonarray = new JSONArray();
        			String[]	l_str_array = ((String[])l_value);
        			// We could use getArrayJSON() here, but that actually
        			// creates this exact JSONArray.  so it would be redundant.
        			for(String s : l_str_array)
        				l_jsonarray.put(s);
        			l_value = l_jsonarray;
        		}
        		l_ret.put(l_desc.getName(), l_value);
        	}
		}

		return l_ret;
	}

	/**
	 * Bless a javascript code snippet to be a JSONString.  All the usual JSON-encoding
	 * (ie: quote/backslash escaping) will NOT be performed on this item, so be sure to
	 * use this function with care and only with code you intenionally intend to not be
	 * escape-safe..
	 */
	public static JSONString getUnescapedJS( String p_script)
	{
		// The returned value writes the script verbatim into the JSON output, with no quoting.
		return new JSONStringInst( p_script);
	}

	protected static class JSONStringInst implements JSONString
	{
		String m_value;
		public JSONStringInst(String p_value)
		{
			m_value = p_value;
		}
		public String toJSONString()
		{
			return m_value;
		}
	}
}
