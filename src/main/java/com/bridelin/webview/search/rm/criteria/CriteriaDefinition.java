package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.webui.recordManagement.DASLBooleanOp;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.search.rm.RecordQueryGroup;

import org.w3c.dom.Element;

/**
 * Describes one searchable property: its name, namespace, allowed operators and which object kinds
 * it applies to.
 */
public abstract class CriteriaDefinition
{
    /**
     * These codes are serialized in requests, so their values must stay stable.
     */
    public static final int OPERATOR_EQUALS = 0;      //equal
    public static final int OPERATOR_NOTEQUALS = 1;   //not equal
    public static final int OPERATOR_CONTAINS = 2;    //string property contains
    public static final int OPERATOR_LESSTHAN = 3;    //less than
    public static final int OPERATOR_GREATERTHAN = 4; //greater than
    public static final int OPERATOR_DEFINED = 5;      //property is part of the object
    public static final int OPERATOR_UNDEFINED = 6;    //property is not part of the object

    public static final int OPERATOR_TRUE = 7;        //for boolean properties
    public static final int OPERATOR_FALSE = 8;       //for boolean properties

    private String m_type;
    private String m_propertyName;
    private String m_propertyNamespace;
    private PropertyDefinition m_defProperty;
    private String m_selectorDisplay; // display name for selector

    protected int[] m_iOperators = new int[]{OPERATOR_EQUALS, OPERATOR_NOTEQUALS, OPERATOR_CONTAINS,
                                             OPERATOR_DEFINED, OPERATOR_UNDEFINED};
    /**
     * An index into m_iOperators, not an operator code; with the base list, 3 selects
     * OPERATOR_DEFINED.
     */
    protected int m_iDefaultOp = OPERATOR_LESSTHAN;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/CriteriaDefinition.java#1 $");
    }

    /**
     * Constructor
     * @param strType type of the criteria
     * @param strPropertyName property name
     * @param strPropertyNamespace property namespace
     * @param defProperty property definition
     */
    public CriteriaDefinition(String strType, String strPropertyName,
                              String strPropertyNamespace, PropertyDefinition defProperty)
    {
        m_type = strType;
        m_propertyName = strPropertyName;
        m_propertyNamespace = strPropertyNamespace;
        m_defProperty = defProperty;

        //if the property doesnt allow for like search then disable the contains operator
        try
        {
            // Properties that disallow like searches lose CONTAINS; subclasses that assign
            // m_iOperators after super override this.
            if (defProperty != null)
            {
                PropertyDefinitionValidator2 l_validate = defProperty.getPropertyDefinitionValidator2();
                // This four-entry list still fits the default index 3, selecting
                // OPERATOR_UNDEFINED.
                if (l_validate != null && !l_validate.allowLikeSearch())
                    m_iOperators = new int[]{OPERATOR_EQUALS, OPERATOR_NOTEQUALS, OPERATOR_DEFINED, OPERATOR_UNDEFINED};
            }
        }
        catch(BridelinException l_exBridelin)
        {
            // ignored, the default operators are kept
        }
    }

    /**
   * Gets the name of the operator (i.e. "CONTAINS" for operator 2, "GREATERTHAN" for operator 4, etc)
   * @param p_iOp The op (i.e. 0,1,2,3,...)
   * @return The op name (i.e. CONTAINS)
   */
  public String getOperatorName(int p_iOp)
  {
    switch(p_iOp)
    {
    case OPERATOR_EQUALS:
      return "EQUALS";
    case OPERATOR_NOTEQUALS:
      return "NOTEQUALS";
    case OPERATOR_CONTAINS:
      return "CONTAINS";
    case OPERATOR_LESSTHAN:
      return "LESSTHAN";
    case OPERATOR_GREATERTHAN:
      return "GREATERTHAN";
    case OPERATOR_DEFINED:
      return "DEFINED";
    case OPERATOR_UNDEFINED:
      return "UNDEFINED";
    case OPERATOR_TRUE:
      return "TRUE";
    case OPERATOR_FALSE:
      return "FALSE";

    default:
      return null;
    }
  }

    /**
     * Returns the default operator that the definition should use
     * @return operator
     */
    public int getDefaultOperator()
    {
        // Throws if m_iDefaultOp is not below the operator count, so keep both in step when
        // editing either.
        return m_iOperators[m_iDefaultOp];
    }

    /*
     * Returns the localized display name for the selector, looked up once and cached
     */
    public String getSelectorDisplay(BridelinAction p_action)
    {
        // Cached on first call with the first action's locale, so later actions with other locales
        // get the same text.
        if(m_selectorDisplay == null)
        {
            String l_strMsgID = "RECORD_" + getType();
            String l_strValue = p_action.getText(l_strMsgID);
            // getText returning its key means no entry exists, so the raw type key is looked up
            // instead.
            if (l_strMsgID.equals(l_strValue))
                m_selectorDisplay = p_action.getText(getType());
            else
                m_selectorDisplay = l_strValue;
        }
        return m_selectorDisplay;
    }

    /**
     * Returns the type of the criteria (i.e. DATE, TEXT, etc)
     * @return type
     */
    public String getType()
    {
        return m_type;
    }

    /**
     * Returns a string id representing the language property for the criteria definitions
     * @return language id
     */
    public String getLanguageID()
    {
        return "";
    }

    /**
     * Returns the list of operators that this criteria definition can have
     * @return operators
     */
    public int[] getOperators()
    {
        // Returns the internal array itself; changes by callers affect this definition.
        return m_iOperators;
    }


    /*
     * Return the number of operators that this criteria definition can have
     * @return number of operators
     */
    public int getOperatorCount()
    {
        return m_iOperators.length;
    }

    /**
     * Returns the property name of the definition, used to save the underlying property to the database
     * @return property name
     */
    public String getPropertyName()
    {
        return m_propertyName;
    }

    /**
     * Returns the property namespace of the definition, used to save the underlying property to the database
     * @return property namespace
     */
    public String getPropertyNamespace()
    {
        return m_propertyNamespace;
    }

    /**
     * Returns the property definition for the criteria definition
     * @return property
     */
    public PropertyDefinition getProperty()
    {
        return m_defProperty;
    }

    /**
     * Creates instance of criteria.  This is primarily used during initial load up
     * @param strId
     * @param action
     * @return criteria
     */
    public abstract RecordCriteria createSearchCriteriaInstance(String strId,
                                                                    BridelinAction action);

    /**
     * To create a searchcriteria instance from an XML parsed DASL searchgrammar request
     */
    public RecordCriteria createSearchCriteriaInstance(String p_strId,
                                                          Element p_elemParse,
                                                          BridelinAction p_action)
        throws BridelinException
    {
        DASLBooleanOp l_opParse = RecordUtil.parseDaslBooleanOp(p_elemParse);
        if (l_opParse == null)
            return null;

        boolean l_bDefinition = false;  // indicate whether this search item is for definition of a value

        // Unrecognized operators default to 0, OPERATOR_EQUALS.
        int l_iOperator = 0;
        if ("lt".equals(l_opParse.m_strOp))
            l_iOperator = OPERATOR_LESSTHAN;
        else if ("gt".equals(l_opParse.m_strOp))
            l_iOperator = OPERATOR_GREATERTHAN;
        else if ("like".equals(l_opParse.m_strOp))
            l_iOperator = OPERATOR_CONTAINS;
        else if ("eq".equals(l_opParse.m_strOp))
          {
              if (!l_opParse.m_bNot)
                  l_iOperator = OPERATOR_EQUALS;
              else
                  l_iOperator = OPERATOR_NOTEQUALS;
          }
        else if ("is-defined".equals(l_opParse.m_strOp))
          {
              l_bDefinition = true;
              if (!l_opParse.m_bNot)
                  l_iOperator = OPERATOR_DEFINED;
              else
                  l_iOperator = OPERATOR_UNDEFINED;
          }

        // A parse for a different property or namespace returns null so the caller can try other
        // definitions.
        if (!propertyMatches(l_opParse))
            return null;

        RecordCriteria l_criteriaInst =
          createSearchCriteriaInstance(p_strId, p_action);
        String l_strValue = "";
        // Presence tests parse an empty string instead of the literal.
        if (!l_bDefinition)
            l_strValue = l_criteriaInst.convertDASLValue(l_opParse.m_strLiteral);
        l_criteriaInst.parse(l_iOperator, l_strValue);
        return l_criteriaInst;
    }

  /** if the criteria definition has this type of operator
   *
   * @param p_iTest - serialization value for the operator, such as OPERATOR_LESSTHAN=3
   *
   * @return true if the operator is one of this definition's operators
   */
    public boolean isSerializedOperator(int p_iTest)
  {
      for (int l_iCurOp=0; l_iCurOp < m_iOperators.length; l_iCurOp++)
      {
          if (m_iOperators[l_iCurOp] == p_iTest)
              return true;
      }
      return false;
  }

  /**
   * Kinds of objects (records, folders, categories) this criteria applies to
   */
  private RecordQueryGroup.PropertyTypes m_types = new RecordQueryGroup.PropertyTypes(
  false, false, false);

    public RecordQueryGroup.PropertyTypes getTypes()
    {
        return m_types;
    }

    public boolean getAppliesToRecords()
    {
        return getTypes().isRecord();
    }
    public boolean getAppliesToFolders()
    {
        return getTypes().isFolder();
    }
    public boolean getAppliesToCategories()
    {
        return getTypes().isCategory();
    }

  /**
   * To test if a given search grammar matches the criteria definition
   */
  protected boolean propertyMatches(DASLBooleanOp p_opParse)
  {
      // Both name and namespace must match exactly; a null on either side never matches.
      if (p_opParse.m_strProp == null ||
          !p_opParse.m_strProp.equals(getPropertyName()))
          return false;
      if (p_opParse.m_strNamespace == null ||
          !p_opParse.m_strNamespace.equals(getPropertyNamespace()))
          return false;
      return true;
  }

    protected void setAppliesToSearch(boolean p_searchForRecords,
                         boolean p_searchForFolders, boolean p_searchForCategories)
    {
        // The constructor takes categories before folders, so arguments are swapped here on
        // purpose to fit that order.
        m_types =
          new RecordQueryGroup.PropertyTypes(p_searchForRecords, p_searchForCategories, p_searchForFolders);
    }
}
