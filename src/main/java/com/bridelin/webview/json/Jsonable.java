package com.bridelin.webview.json;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Interface for objects that can be rendered to JSON.
 */
public interface Jsonable extends JSONString {

	/**
	 * Implementations provide the object form; JsonableBase builds toJSONString() from it.
	 */
	public JSONObject toJSON() throws Exception;
}
