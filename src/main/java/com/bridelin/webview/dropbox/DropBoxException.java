/*
 * Context-carrying exception for drop box errors, built with or without a message; DropBoxFolder
 * throws it when given an entry that is not a directory.
 */
package com.bridelin.webview.dropbox;

import com.bridelin.common.ContextException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;

public class DropBoxException extends ContextException
{
  public DropBoxException(Context p_context) { super(p_context); }

  public DropBoxException(String p_msg, Context p_context) { super(p_msg, p_context); }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxException.java#1 $");
  }
}
