/*
 * Extends WikiAction so that an entry name given as a versioning path, one starting with "/_xy-",
 * is resolved to the real entry name when read. The resolved name is stored back in the field.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.wiki.WikiUtil;

/**
 * @see com.bridelin.webview.wiki.actions.WikiAction 
 */
public class VersioningPathAwareAction extends WikiAction
  {
  @Override
  public String getEntryName()
    {
      // resolve versioning paths to the real entry name
      if (m_entryName.startsWith("/_xy-")) 
        {
        try
          {
          m_entryName = WikiUtil.getEntryNameFromVersioningPath(m_entryName,getContext());
          }
        catch (BridelinException l_xe)
          {
          // On failure the error is only logged, and the unresolved versioning path is returned.
          WebuiLog.logError("VersioningPathAwareAction:46", "Exception looking up entry name from versioning path", l_xe);
          }
        } // if versioning path
    return m_entryName;
    }

  static 
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/VersioningPathAwareAction.java#1 $");
    } 
  }
