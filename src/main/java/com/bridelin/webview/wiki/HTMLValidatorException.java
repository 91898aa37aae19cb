package com.bridelin.webview.wiki;

import com.bridelin.common.ContextException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

/**
 * This exception is thrown when the HTMLValidator or its settings
 * fail while filtering html.
 */
public class HTMLValidatorException extends ContextException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/HTMLValidatorException.java#1 $");
		}

	/**
	 * Carries the caller's Context with the message. HTMLValidator wraps parser errors in it, and
	 * HTMLValidatorSettings raises it for stream failures.
	 */
	public HTMLValidatorException (String p_msg, Context p_context)
		{
		super(p_msg, p_context);
		}
	}
