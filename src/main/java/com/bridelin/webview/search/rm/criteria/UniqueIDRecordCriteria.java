/*
 * A string search criterion for unique IDs whose validateValue accepts every value, including
 * null, so only the handling inherited from StringRecordCriteria applies to what users enter.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

public
  class UniqueIDRecordCriteria extends StringRecordCriteria
{
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/UniqueIDRecordCriteria.java#1 $");
    }

  public UniqueIDRecordCriteria(String p_id, CriteriaDefinition p_defCriteria, BridelinAction p_action)
    {
    super(p_id, p_defCriteria, p_action);
    }

  protected boolean validateValue(Object p_value) throws BridelinException
    {
    return true;
    }
  }
