/*
 * BridelinException that carries only a message; SearchManager.renameSavedSearch throws it when a
 * new search name matches the old or an existing one.
 */
package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

public class DuplicateSearchNameException extends BridelinException
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/DuplicateSearchNameException.java#1 $");
	}

	public DuplicateSearchNameException(String p_msg)
	{
		super(p_msg);
	}

}
