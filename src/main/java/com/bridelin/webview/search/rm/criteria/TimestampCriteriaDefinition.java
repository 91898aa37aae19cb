/*
 * Describes a timestamp search property: which comparison operators it offers, how to create a
 * criterion for it, and how to read a criterion back from a parsed DASL query element. Elements
 * outside the DAV: namespace are rejected, and elements other than and go to the base class. An
 * and element is accepted only as a one-day range on this property, which becomes a single
 * criterion built through the no-element factory. DASL literals become timestamps in the
 * requesting user's time zone through a static helper that TimestampRecordCriteria also calls.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Timezone;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.w3c.dom.Element;

public
  class TimestampCriteriaDefinition extends CriteriaDefinition
{
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TimestampCriteriaDefinition.java#1 $");
    }

  public TimestampCriteriaDefinition(String p_type,
                                     String p_propertyName,
                                     String p_propertyNamespace,
                                     PropertyDefinition p_defProperty)
    {
    super(p_type, p_propertyName, p_propertyNamespace, p_defProperty);

    // Five operators are offered; the last two only test whether the property has a value, so
    // criteria using them store no timestamp.
    m_iOperators = new int[] { OPERATOR_LESSTHAN, OPERATOR_EQUALS, OPERATOR_GREATERTHAN, OPERATOR_DEFINED, OPERATOR_UNDEFINED };
    m_iDefaultOp = 3;
    }

  public RecordCriteria createSearchCriteriaInstance(String p_id, BridelinAction p_action)
    {
    return new TimestampRecordCriteria(p_id, this, p_action);
    }

  public RecordCriteria createSearchCriteriaInstance(String p_id, Element p_elemParse, BridelinAction p_action) throws BridelinException
    {
    // Only elements in the DAV: namespace are understood; anything else yields null rather than an
    // error.
    if(!"DAV:".equals(p_elemParse.getNamespaceURI()))
      return null;

    //anything other than an "and" is handled by the base class
    if("and".equals(p_elemParse.getLocalName()) == false)
      return super.createSearchCriteriaInstance(p_id, p_elemParse, p_action);
    //an "and" must hold a gt and an lt on this property, one day apart
    Element[] l_elemChildren = Xml.getChildElements(p_elemParse);
    Timestamp l_timeGreaterThan = null;
    Timestamp l_timeLessThan = null;

    // Exactly two children are required, one gt and one lt; a missing, extra or duplicated bound
    // ends in null here or at the null check below.
    if(l_elemChildren.length != 2)
      return null;

    for(int l_iCurChild = 0; l_iCurChild < l_elemChildren.length; l_iCurChild++)
      {
      DASLBooleanOp l_opParse = RecordUtil.parseDaslBooleanOp(l_elemChildren[l_iCurChild]);
      if(l_opParse == null)
        return null;

      // Both bounds must name this definition's property in its namespace, so a range over some
      // other property is not taken as this criterion.
      if(getPropertyNamespace().equals(l_opParse.m_strNamespace) == false ||
         getPropertyName().equals(l_opParse.m_strProp) == false)
        return null;

      // Operators other than gt and lt are skipped, which leaves a bound unset and makes the null
      // check below fail.
      if("gt".equals(l_opParse.m_strOp))
        l_timeGreaterThan = convertDASLValue(l_opParse.m_strLiteral, p_action.getUserBase());
      else if("lt".equals(l_opParse.m_strOp))
        l_timeLessThan = convertDASLValue(l_opParse.m_strLiteral, p_action.getUserBase());
      }

    if(l_timeGreaterThan == null || l_timeLessThan == null)
      return null;

    // The day is stepped back with a Calendar in the JVM default time zone, so one day is a
    // calendar day rather than a fixed 24 hours; for example an lt at midnight starting day D+1
    // gives midnight starting day D, which must equal gt to the millisecond.
    Calendar l_calDay = Calendar.getInstance();
    l_calDay.setTimeInMillis(l_timeLessThan.getTime());
    l_calDay.add(Calendar.DATE, -1);
    Date l_dateTest = l_calDay.getTime();

    // This is the exact shape TimestampRecordCriteria.toDASL writes for its equals case, so only
    // such ranges are read back; any other pair of bounds is refused.
    if(l_dateTest.getTime() != l_timeGreaterThan.getTime())
      return null;

    // The lower bound is formatted in the user's date format and given to parse with 0 as the
    // operator argument.
    RecordCriteria l_criteriaRet = createSearchCriteriaInstance(p_id, p_action);
    //the value is passed back to parse as a formatted string
    l_criteriaRet.parse(0, WebuiUtil.getCalendarString(l_timeGreaterThan, p_action.getDateFormat()));
    return l_criteriaRet;
    }

  public String getLanguageID()
    {
    return "DATE_";
    }

  //converts a DASL value using the user's timezone
  public static Timestamp convertDASLValue(String p_strValue, UserBase p_user) throws BridelinException
    {
    // The user's timezone code selects the zone in which the ISO 8601 text is read, so the same
    // text can map to different instants for users in different zones.
    Timezone l_tz = Timezone.findTimezone(p_user.getTimezoneCode());
    TimeZone l_javaTZ = l_tz.getJavaTimeZone();
    try
      {
      GregorianCalendar l_calDASL = WebuiUtil.getGregorianCalendarFrom8601Date(p_strValue, l_javaTZ);
      return new Timestamp(l_calDASL.getTimeInMillis());
      }
    catch(ParseException l_pe)
      {
      // A parse failure is reported as InvalidCriteriaValue carrying the offending text.
      throw new InvalidCriteriaValue("TimestampCriteriaDefinition:129", "", p_strValue);
      }
    }
  }
