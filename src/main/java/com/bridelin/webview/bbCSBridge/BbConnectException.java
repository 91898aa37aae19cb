package com.bridelin.webview.bbCSBridge;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

/**
 * A generic exception class that can be used for exceptions thrown by the Blackboard/Bridelin
 * bridge classes.
 */
public class BbConnectException extends BridelinException {

  static {
    // Registers this file's revision string with the version cache once, when the class is first
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/bbCSBridge/BbConnectException.java#1 $"); //$NON-NLS-1$
  }

  /**
   * Creates a new <code>BbConnectException</code> with the specified message.
   * 
   * @param p_message
   *          the exception message
   */
  public BbConnectException(String p_message) {
    // The message is passed unchanged to the base exception; no cause is attached.
    super(p_message);
  }

  /**
   * Creates a new <code>BbConnectException</code> with the specified message and
   * exception.
   * 
   * @param p_message
   *          the exception message
   * @param p_exception
   *          the exception that caused this exception
   */
  public BbConnectException(String p_message, Exception p_exception) {
    // Keeps the original exception as the cause, so stack traces of reflective failures are not
    // lost.
    super(p_message, p_exception);
  }

}
