package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

/**
 * Exception raised for notification failures
 */
public class NotifyException extends BridelinException
{
	/**
	 * Registers this class's version string when the class loads.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/NotifyException.java#1 $");
	}


	/**
	 * Construct an exception without additional information
	 */
	public NotifyException()
	{
	}

	/**
	 * Construct an exception with a specified message
	 */
	public NotifyException(String p_string)
	{
		super(p_string);
	}


}
