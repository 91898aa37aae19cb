/*
 * Gives each Jsonable subclass a toJSONString() that renders its own toJSON() result as text, so
 * subclasses only implement toJSON().
 */
package com.bridelin.webview.json;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.WebviewUtil;

import org.json.JSONObject;

/**
 * Base class for Jsonable objects.
 */
public abstract class JsonableBase implements Jsonable {

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/json/JsonableBase.java#1 $");
	}

	public String toJSONString() {

		try
		{
			JSONObject l_json = toJSON();
			return l_json.toString();
		}
		catch(Exception l_ex)
		{
			// Any exception from toJSON() or rendering is logged here and turned into a null
			// return, so callers see null rather than an exception.
			WebviewUtil.log("JsonableBase:40 - Failed to convert object to json", l_ex);
			return null;
		}
	}
}
