/*
 * Holds one timestamp search criterion: the chosen operator and a day value, entered through an
 * HTML editor and written out as a DASL query fragment. User input is parsed with the action's
 * date format into m_timeValue, which getValue, getNaturalLangValue and toDASL read. toDASL turns
 * the value into a one-day window: equals spans from the given instant to the same time next day,
 * while less-than and greater-than each keep one edge of that window. Operators that only test
 * presence keep no value and defer to the base class for output.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.servlet.jsp.JspWriter;

public
  class TimestampRecordCriteria extends RecordCriteria
{
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/TimestampRecordCriteria.java#1 $");
    }

  /**
   * The day to compare against; null when no value has been set or when the operator only tests
   * whether the property is defined.
   */
  private Timestamp m_timeValue;

  public TimestampRecordCriteria(String p_id, CriteriaDefinition p_defCriteria, BridelinAction p_action)
    {
    super(p_id, p_defCriteria, p_action);
    }

  public Object getValue()
    {
    return m_timeValue;
    }

  public String toDASL(NamespaceMap p_mapNamespace)
    {
    //operators 5 and 6 carry no value and are handled by the base class
    if(m_iOperator == CriteriaDefinition.OPERATOR_DEFINED || m_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED)
      return super.toDASL(p_mapNamespace);

    // The three comparison operators need m_timeValue set, since its getTime is read below.
    StringBuffer l_strDASL = new StringBuffer();
    Calendar l_calDay = Calendar.getInstance();
    l_calDay.setTimeInMillis(m_timeValue.getTime());
    Timestamp l_timeSmall = new Timestamp(l_calDay.getTimeInMillis());
    // The upper edge is the same time on the next calendar day in the JVM default zone, e.g. a
    // value at midnight starting day D gives an lt bound at midnight starting day D+1.
    l_calDay.add(Calendar.DATE, 1);
    Timestamp l_timeLarge = new Timestamp(l_calDay.getTimeInMillis());

    // Less-than keeps only the next-day lt bound, so it matches everything before the same time on
    // the following day; greater-than keeps only the gt bound at the value itself; equals keeps
    // both.
    if(CriteriaDefinition.OPERATOR_LESSTHAN == m_iOperator)
      l_timeSmall = null;
    else if(CriteriaDefinition.OPERATOR_GREATERTHAN == m_iOperator)
      l_timeLarge = null;


    // The and wrapper is written only when both bounds remain, which is the form
    // TimestampCriteriaDefinition recognises when reading a query back.
    if(l_timeSmall != null && l_timeLarge != null)
      l_strDASL.append("  <D:and>\n");
    if(l_timeSmall != null)
      {
      l_strDASL.append("    <D:gt>\n");
      l_strDASL.append("      <D:prop>\n");
      l_strDASL.append("    <");
      // The property is written with the prefix the namespace map assigns to its namespace, and
      // the name is escaped so it forms a legal XML element name.
      l_strDASL.append(p_mapNamespace.getNamespaceID(getCriteriaDefinition().getPropertyNamespace()));
      l_strDASL.append(":").append(Xml.escapeStringForXmlElementName(getCriteriaDefinition().getPropertyName())).append("/>\n");
      l_strDASL.append("      </D:prop>\n");
      l_strDASL.append("      <D:literal><![CDATA[");
      l_strDASL.append(ServletUtil.formatDateToISO8601(l_timeSmall));
      l_strDASL.append("]]></D:literal>\n");
      l_strDASL.append("    </D:gt>\n");
      }
    if(l_timeLarge != null)
      {
      l_strDASL.append("    <D:lt>\n");
      l_strDASL.append("      <D:prop>\n");
      l_strDASL.append("    <");
      l_strDASL.append(p_mapNamespace.getNamespaceID(getCriteriaDefinition().getPropertyNamespace()));
      l_strDASL.append(":").append(Xml.escapeStringForXmlElementName(getCriteriaDefinition().getPropertyName())).append("/>\n");
      l_strDASL.append("      </D:prop>\n");
      l_strDASL.append("      <D:literal>").append(ServletUtil.formatDateToISO8601(l_timeLarge)).append("</D:literal>\n");
      l_strDASL.append("    </D:lt>\n");
      }
    if(l_timeSmall != null && l_timeLarge != null)
      l_strDASL.append("  </D:and>\n");
    return l_strDASL.toString();
    }

  public void printEditor(JspWriter p_writeOut) throws IOException, BridelinException
    {
    // The label, value cell and input ids all end with this criterion's id so several criteria can
    // share one page; an invalid criterion gets the errormsg class on its label.
    p_writeOut.print("<td id=\"");
    p_writeOut.print("criteriaReqLabel");
    p_writeOut.print(getId());
    p_writeOut.print("\"");
    if(!m_bIsValid)
      p_writeOut.print(" class=\"errormsg\"");
    p_writeOut.print(">");
    p_writeOut.print(getCriteriaDefinition().getSelectorDisplay(getAction()));
    p_writeOut.print("</td><td>");

    printOperatorSelector(p_writeOut);
    RecordUtil.printHiddenField("criteriaID", getId(), p_writeOut);
    RecordUtil.printHiddenField("criteriaReqType" + getId(), getType(), p_writeOut);

    p_writeOut.print("</td><td><div id=\"cell_");
    p_writeOut.print("criteriaReqValue");
    p_writeOut.print(getId());
    p_writeOut.print("\" id=\"cell_");
    p_writeOut.print("criteriaReqValue");
    p_writeOut.print(getId());
    // The value cell starts hidden for the presence-only operators, since those take no date.
    if(getOperator() == CriteriaDefinition.OPERATOR_DEFINED || getOperator() == CriteriaDefinition.OPERATOR_UNDEFINED)
      p_writeOut.print("\" style=\"display:none");
    p_writeOut.print("\">");

    p_writeOut.print("<input type=\"text\" name=\"");
    p_writeOut.print("criteriaReqValue");
    p_writeOut.print(getId());
    p_writeOut.print("\" id=\"");
    p_writeOut.print("criteriaReqValue");
    p_writeOut.print(getId());
    p_writeOut.print("\" value=\"");
    // This prints the value in the user's date format, as getNaturalLangValue formats it.
    if(getValue() != null)
      p_writeOut.print(getNaturalLangValue());
    p_writeOut.println("\"/>");
    p_writeOut.print("<a href=\"#\"");
    // The calendar link gives the picker the input field, this criterion's anchor id and the fixed
    // pattern M/d/yyyy, then returns false so the # link does not navigate.
    p_writeOut.print(" onclick=\"xy.calendarSetup.getNewCalendar().select(document.getElementById('");
    p_writeOut.print("criteriaReqValue"+getId());
    p_writeOut.print("'),'anchor_"+getId());
    p_writeOut.print("','M/d/yyyy'); return false;\"");

    p_writeOut.print(" id=\"anchor_"+getId()+"\">");
    p_writeOut.print("<img src=\""+getAction().getDummyImage()+"\" class=\"icon_calendar\" border=\"0\" ></a>");
    p_writeOut.println("</div>");
    printLabelScript(p_writeOut);
    p_writeOut.println("</td>");
    }

  protected void setValue(Object p_objValue)
    {
    // A Timestamp is kept as is; a String must be in JDBC timestamp form (yyyy-mm-dd hh:mm:ss with
    // optional fraction) or Timestamp.valueOf throws IllegalArgumentException; any other object,
    // including null, clears the value.
    if(p_objValue instanceof Timestamp)
      m_timeValue = (Timestamp)p_objValue;
    else if(p_objValue instanceof String)
      m_timeValue = Timestamp.valueOf((String)p_objValue);
    else
      m_timeValue = null;
    }

  protected String convertDASLValue(String p_strValue) throws BridelinException
    {
    // Reads the ISO 8601 text in the user's zone through the static helper, then renders it in the
    // user's date format, the same format parseValue reads.
    return WebuiUtil.getCalendarString(TimestampCriteriaDefinition.convertDASLValue(p_strValue, getAction().getUserBase()), getAction().getDateFormat());
    }

  protected String getNaturalLangValue() throws BridelinException
    {
    // Returns null when no value is set; printEditor checks getValue first so it never prints this
    // null.
    if(m_timeValue == null)
      return null;
    else
      return WebuiUtil.getCalendarString(m_timeValue, getAction().getDateFormat());
    }

  protected void parseValue(int p_iOperator, String p_strValue) throws BridelinException
    {
    // Presence-only operators discard the value and ignore the text entirely.
    if(p_iOperator == CriteriaDefinition.OPERATOR_DEFINED || p_iOperator == CriteriaDefinition.OPERATOR_UNDEFINED)
      m_timeValue = null;
    else
      {
      // Empty or null text is rejected for comparison operators; the equals test runs first, but
      // it returns false on null rather than throwing.
      if("".equals(p_strValue) || p_strValue == null)
        throw new InvalidCriteriaValue(getType(), p_strValue, "");

      try
        {
        // Parsing uses the action's date format; a parse failure and a value refused by
        // validateValue both report RECORD_EXPECT_DATE.
        Timestamp l_timeValue = WebuiUtil.parseCalendarInputString(p_strValue, getAction().getDateFormat());

        if(!validateValue(l_timeValue))
          throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_DATE");

        // The field changes only after parsing and validation both succeed, so rejected input
        // leaves the previous value in place.
        m_timeValue = l_timeValue;
        }
      catch(WUIInvalidCalendarDateException l_ex)
        {
        throw new InvalidCriteriaValue(getType(), p_strValue, "RECORD_EXPECT_DATE");
        }
      }
    }
  }
