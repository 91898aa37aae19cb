/*
 * Holds the display settings of one client-side button as a mutable bean and serialises it by
 * handing the whole bean to JsonUtil.getBeanJSON. An onclick handler can be kept as a plain string
 * or as a FunctionString, which org.json writes into the output unquoted. The state is a free
 * string, and the STATE_ constants are the named values.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;

import org.json.JSONObject;
import org.json.JSONString;

/**
* Java implementation of client-side button
*/
public class Button extends JsonableBase
{
	/**
	 * The tip text starts out equal to the button text, and the state starts as STATE_ACTIVE.
	 * Href, target and the FunctionString handler stay null.
	 */
	public Button(String p_id, String p_text, String p_onclickHandler)
	{
		m_id = p_id;
		m_onclickHandlerString = p_onclickHandler;
		m_text = p_text;
		m_tipText = p_text;
		
		m_state = STATE_ACTIVE;
	}
	
	/**
	 * A null href is reported as an empty string, and getTarget does the same, so callers never
	 * receive null from either.
	 */
	public String getHref()
	{
		if(m_href == null)
			return "";
		else
			return m_href;
	}
	
	public void setHref(String p_href)
	{
		m_href = p_href;
	}
	
	/**
	 * Unlike the string form below, which the constructor fills, this handler is only set through
	 * its setter.
	 */
	public FunctionString getOnclickHandler()
	{
		return m_onclickHandler;
	}
	
	public void setOnclickHandler(FunctionString p_value)
	{
		m_onclickHandler = p_value;
	}

	public String getOnclickHandlerString()
	{
		return m_onclickHandlerString;
	}
	
	public void setOnclickHandlerString(String p_onclickHandler)
	{
		m_onclickHandlerString = p_onclickHandler;
	}
	
	public String getText()
	{
		return m_text;
	}
	
	public void setText(String p_title)
	{
		m_text = p_title;
	}
	
	public String getId()
	{
		return m_id;
	}
	
	public void setId(String p_name)
	{
		m_id = p_name;
	}

	public String getTipText()
	{
		return m_tipText;
	}
	
	public void setTipText(String p_text)
	{
		m_tipText = p_text;
	}
	
	public String getState()
	{
		return m_state;
	}
	
	public void setState(String p_state)
	{
		m_state = p_state;
	}
	
	
	@Override
	public JSONObject toJSON() throws Exception
	{
		return JsonUtil.getBeanJSON(this);
	}
	
	/**
	 * These are the values stored in m_state, but setState accepts any string.
	 */
	public static final String STATE_ACTIVE = 		"STATE_ACTIVE";	// button is active    
	public static final String STATE_INACTIVE = 	"STATE_INACTIVE";	// button is not active
	public static final String STATE_DISABLED = 	"STATE_DISABLED";	// button is disabled
	public static final String STATE_ON_MOUSE_OVER ="STATE_ON_MOUSE_OVER";  //button state while mouse is over
	public static final String STATE_PRESSED = 		"STATE_PRESSED";		//button state while mouse clicks down
	public static final String STATE_HIDDEN = 		"STATE_HIDDEN";	// button is hidden
	
	/**
	 * org.json writes the toJSONString result verbatim. new FunctionString("function(){}")
	 * therefore appears as function(){} instead of "function(){}", so the client receives code
	 * rather than a string literal.
	 */
	protected static class FunctionString implements JSONString 
	{
		public FunctionString(String p_function)
		{
			m_function = p_function;
		}
		
		@Override
		public String toJSONString()
		{
			return m_function;
		}		
		
		private String m_function;
	}
	
	public void setTarget(String p_target) {
		this.m_target = p_target;
	}
	
	public String getTarget() {
		if ( m_target == null )
			return "";
		else
			return m_target;
	}
	
	private String 			m_id = null;
	private String 			m_state = null;
	private String 			m_href = null;
	private FunctionString	m_onclickHandler = null;
	private String	m_onclickHandlerString = null;
	private String 			m_text = null;
	private String 			m_tipText = null;
	private String 			m_target = null;
	
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/Button.java#1 $");
	}
	
}
