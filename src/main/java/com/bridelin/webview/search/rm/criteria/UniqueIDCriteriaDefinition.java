/*
 * Defines a unique-ID search property that keeps the behaviour of the string definition it extends
 * and replaces only the no-element factory, which produces UniqueIDRecordCriteria so that
 * unique-ID values are validated differently from plain strings.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;

public
  class UniqueIDCriteriaDefinition extends StringCriteriaDefinition
{
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/UniqueIDCriteriaDefinition.java#1 $");
    }

  public UniqueIDCriteriaDefinition(String p_type, String p_propertyName, String p_propertyNamespace, PropertyDefinition p_defProperty)
    {
    super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);
    }

  public RecordCriteria createSearchCriteriaInstance(String p_id, BridelinAction p_action)
    {
    return new UniqueIDRecordCriteria(p_id, this, p_action);
    }
  }
