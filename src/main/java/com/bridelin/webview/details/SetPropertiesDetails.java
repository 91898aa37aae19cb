/*
 * Drives the property step of a classification wizard: it renders a page, supplies its buttons and
 * help text, and checks the values entered for each class property before the wizard may go on.
 * validatePage runs isValidDocumentClassProperties on the chosen document class and only defers to
 * the superclass check when every property passes. The first failing property sets one localized
 * error message and stops the scan. goBack delegates to the inherited doSetDocumentClass without
 * validating anything. On a postback getJspPath and getButtons both return null, so the JSP path
 * and the buttons are supplied only on a non-postback request.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.ClassPropertiesInfo;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.XModuleButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

/**
 * This class is the step of the classification wizard where the properties of the
 * selected document class are set and validated.
 */
public class SetPropertiesDetails extends ClassificationDetailsAction
{
    /**
     * The action name of this step.
     * @exclude
     */
    public static final String SET_PROPERTIES = "setProperties";
    
    /**
     * Sets the page JSP and a browser-side callback script when the action is built; the callback
     * is JavaScript text run by the client app, not Java code.
     */
    public SetPropertiesDetails()
    {
        // Field initializers run before the constructor body, so m_jspPath already holds the JSP
        // path here even though it is declared at the bottom of the class.
        setJspPath(m_jspPath);
        setCallback("xy.app.toggleActiveTab()");
    }
    
    /**
     * @return The execute method value.
     */
    @Override
    public String execute()
    {
        // Any superclass result other than SUCCESS is turned into ERROR rather than passed
        // through, and in that case the help URL is left as it was.
        if(!SUCCESS.equals(super.execute()))
        {
            return ERROR;
        }
        // The help URL is cleared only after the inherited work has succeeded.
        setHelpUrl(null);
        return SUCCESS;
    }
    
    /**
     * @return The string representing the jsp this action uses.
     */
    @Override
    public String getJspPath()
    {
        // A postback yields null instead of the JSP path, the same rule getButtons follows.
        if (!isPostback())
        {
            return m_jspPath;
        }
        return null;
    }
    
    /**
     * @return The set properties path value.
     */
    public static String getSetPropertiesPath(String p_entryName, String p_secToken)
    {
        // The URL for this step is built by BridelinAction.getActionPath from the entry name, the
        // SET_PROPERTIES action name and the security token.
        return BridelinAction.getActionPath(p_entryName, SET_PROPERTIES, p_secToken);
    }
    
    /**
     * Property validation runs first; the superclass validation is reached only when every
     * property passes, and a failure returns ERROR with the message already set by
     * isValidDocumentClassProperties.
     */
    @Override
    public String validatePage()
    {
        // invalid property values keep the user on this page
        if(!isValidDocumentClassProperties(getDocumentClass()))
        {
            return ERROR;
        }
        return super.validatePage();
    }
    
    /**
     * Back navigation returns the result of the inherited doSetDocumentClass and never validates
     * the entered property values, so invalid input does not block going back.
     */
    public String goBack()
    {
        return doSetDocumentClass();
    }

    @Override
    public XModuleButton[] getButtons()
    {
        if(!isPostback())
        {
            // Buttons are built only on a non-postback request, and they are added in the order
            // cancel, back, finish.
            Vector<XModuleButton> l_buttons = new Vector<XModuleButton>();
            // The cancel button is on the left side of the set document class page
            l_buttons.add(new XModuleButton(getText("CANCEL"), false,
                    XModuleButton.Section.LEFT, "this.cancel();"));

            // The navigation buttons are on the right side of the set document class page
            l_buttons.add(new XModuleButton(getText("BACK"), false,
                    XModuleButton.Section.RIGHT, "xy.app.submitPanel('goBack');"));
            // Unlike BACK, FINISH calls submitPanel with no action name and first resets the
            // client-side ClassProperties object; it is the only button created with true as the
            // second argument.
            l_buttons.add(new XModuleButton(getText("FINISH"), true,
                    XModuleButton.Section.RIGHT, "xy.ClassProperties.reset();xy.app.submitPanel();"));
            // Passing a zero-length array lets toArray allocate an XModuleButton array of the
            // right size.
            return l_buttons.toArray(new XModuleButton[0]);
        }
        return null;
    }
    
    @Override
    public String getStepHelp()
    {
        return getText("XM_LABEL_CLASSIFY_WIZARD_DEFINE_PROPS");
    }
    
    @Override
    public String getActiveTab()
    {
        // The active tab is identified by the same SET_PROPERTIES name that is used to build this
        // step's action path.
        return SET_PROPERTIES;
    }

    @Override
    public String getTitle()
    {
        // An empty title is returned; the text for this step comes from getStepHelp and
        // getInstructions instead.
        return "";
    }
    
    @Override 
    public String getInstructions() {
    	return getText("XM_INSTRUCTION_SET_DOCUMENT_CLASS_PROPERTIES");
    }

    public String getHelpFile()
    {
        return "";
    }
    
    protected void seedParameters()
    {
        // Seeding parameters for this step consists only of the inherited seedProperties call.
        seedProperties();
    }
    
    /**
     *  There must be a match among the data types in the property and the property value.
     */
    protected boolean isValidDocumentClassProperties(String p_documentClass)
    {
        // When the selected class equals the localized NONE label, the check is skipped and true
        // is returned, so having no class chosen always passes; p_documentClass must not be null,
        // since equals is called on it.
        if (!p_documentClass.equals(getText("NONE")))
        {
            // get the stored one 
            List<ClassPropertiesInfo> l_classProperties = getClassificationModel().getClassProperties();
            // A null property list from the classification model is treated as valid.
            if (l_classProperties != null) {
                // Properties are checked in list order, and the first invalid one ends the scan
                // with false, so each call sets at most one error message.
                for(ClassPropertiesInfo l_classProperty : l_classProperties)
                {
                    int l_dataType = l_classProperty.getDataType();
                    String l_propName = l_classProperty.getPropertyName();
                    // Mandatory properties must have a non-empty value array and a non-empty first
                    // value; for array types every element must be non-empty, and numeric and date
                    // types must also parse.
                    if (l_classProperty.isMandatory())
                    {
                        // A null or zero-length value array means nothing was entered; this test
                        // must come before the [0] lookups below, which would fail on such an
                        // array.
                        if (l_classProperty.getPropertyValues() == null || 
                            l_classProperty.getPropertyValues().length == 0)
                        {
                            setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                            return false;
                        }
                        
                        // For single-valued types only element 0 is examined; any further elements
                        // are ignored.
                        if (l_dataType == PropertyDefinition.SHORT_STRING)
                        {
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.STRING)
                        {
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.LONG)
                        {
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                            try
                            {
                                // The Long is built only to test parsing: "42" passes, while "4.2"
                                // or "9223372036854775808" (one past Long.MAX_VALUE) throws
                                // NumberFormatException.
                                new Long(l_classProperty.getPropertyValues()[0]);
                            }
                            catch(NumberFormatException e)
                            {
                                // The format error names the translated property and shows the
                                // value that failed to parse.
                                setErrorMessageInternal(getText("XM_ERROR_LONG_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.BIGDECIMAL)
                        {
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                            
                            // Decimals are parsed with getLocale(), so what is accepted depends on
                            // the user's locale; both a RuntimeException and a ParseException from
                            // the helper produce the same decimal format error.
                            try {
                                WebviewBigdecimalUtil.fromLocalizedString(l_classProperty.getPropertyValues()[0], getLocale());
                            }catch (RuntimeException l_e) {
                                setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                return false;
                            } catch (ParseException l_pe) {
                                setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.TIMESTAMP)
                        {
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                            
                            try {
                                // Timestamps must parse against the locale's FULL date and FULL
                                // time format; only WUIInvalidCalendarDateException is treated as
                                // a format error here.
                                WebuiUtil.parseCalendarInputString(l_classProperty.getPropertyValues()[0], DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale()));
                            } catch (WUIInvalidCalendarDateException l_e) {
                                setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.BOOLEAN)
                        {
                            // Boolean values are only checked for being non-empty; their content
                            // is not parsed.
                            if (l_classProperty.getPropertyValues()[0].length() == 0)
                            {
                                setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                return false;
                            }
                        }
                        else if (l_dataType == PropertyDefinition.SHORT_STRING_ARRAY)
                        {
                            // For array types every element is required to be non-empty, so one
                            // blank entry among several, such as {"a", ""}, fails the whole
                            // property.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() == 0) {
                                    setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                    return false;
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.STRING_ARRAY)
                        {
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() == 0) {
                                    setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                    return false;
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.LONG_ARRAY)
                        {
                            // Each element is first checked for emptiness and then parsed as a
                            // Long; for {"1", "x"} the first element passes and the scan fails on
                            // the second.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() == 0) {
                                    setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                    return false;
                                } else {
                                    try {
                                        new Long(l_propertyValue);
                                    } catch (NumberFormatException l_e) {
                                        setErrorMessageInternal(getText("XM_ERROR_LONG_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
                        {
                            // Same rule as for long arrays, but each element is parsed as a
                            // localized decimal, and either exception type fails the property.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() == 0) {
                                    setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                    return false;
                                } else {
                                    try {
                                        WebviewBigdecimalUtil.fromLocalizedString(l_propertyValue, getLocale());
                                    } catch (RuntimeException l_e) {
                                        setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    } catch (ParseException l_pe) {
                                        setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
                        {
                            // Each element must be non-empty and parse against the locale's FULL
                            // date-time format.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() == 0) {
                                    setErrorMessageInternal(getText("XM_ERROR_MANDATORY_PROPERTY_MISSING", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle())}));
                                    return false;
                                } else {
                                    try {
                                        WebuiUtil.parseCalendarInputString(l_propertyValue, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale()));
                                    } catch (WUIInvalidCalendarDateException l_e) {
                                        setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // if the type is long, and some string values has been entered,
                        // that value needs to be convertable to long
                        if (l_dataType == PropertyDefinition.LONG)
                        {
                            // Optional values are validated only when non-empty, so an empty first
                            // value is accepted; this indexes element 0 directly, relying on the
                            // value array of an optional LONG property having at least one
                            // element. String, boolean and other types not listed in this branch
                            // are accepted without any check.
                            if (l_classProperty.getPropertyValues()[0].length() > 0)
                            {
                                try
                                {
                                    new Long(l_classProperty.getPropertyValues()[0]);
                                }
                                catch(NumberFormatException e)
                                {
                                    setErrorMessageInternal(getText("XM_ERROR_LONG_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                    return false;
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.BIGDECIMAL)
                        {
                            // An optional decimal is parsed only when something was entered, and
                            // the parse uses the user's locale.
                            if (l_classProperty.getPropertyValues()[0].length() > 0) {
                                try {
                                    WebviewBigdecimalUtil.fromLocalizedString(l_classProperty.getPropertyValues()[0], getLocale());
                                } catch (RuntimeException l_e) {
                                    setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                    return false;
                                } catch (ParseException l_pe) {
                                    setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                    return false;
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.TIMESTAMP)
                        {
                            // An optional timestamp is parsed only when something was entered, and
                            // it uses the same FULL/FULL locale format as the mandatory branch.
                            if (l_classProperty.getPropertyValues()[0].length() > 0)
                            {
                                try
                                {
                                    WebuiUtil.parseCalendarInputString(l_classProperty.getPropertyValues()[0], DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale()));
                                }catch (WUIInvalidCalendarDateException l_e)
                                {
                                    setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                    return false;
                                }
                            }
                        }
                        // Properties with multiple values
                        else if (l_dataType == PropertyDefinition.LONG_ARRAY)
                        {
                            // Blank elements are skipped in optional arrays, so {"", "7"} passes
                            // while {"7", "x"} fails on "x".
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() > 0) {
                                    try {
                                        new Long(l_propertyValue);
                                    } catch (NumberFormatException e) {
                                        setErrorMessageInternal(getText("XM_ERROR_LONG_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
                        {
                            // Blank elements are skipped; every non-blank element must parse as a
                            // localized decimal.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() > 0) {
                                    try {
                                        WebviewBigdecimalUtil.fromLocalizedString(l_propertyValue, getLocale());
                                    } catch (RuntimeException l_e) {
                                        setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    } catch (ParseException l_pe) {
                                        setErrorMessageInternal(getText("XM_ERROR_DECIMAL_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                        else if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
                        {
                            // Blank elements are skipped; every non-blank element must parse
                            // against the locale's FULL date-time format.
                            String[] l_values = l_classProperty.getPropertyValues();
                            for (String l_propertyValue : l_values) {
                                if (l_propertyValue.length() > 0) {
                                    try {
                                        WebuiUtil.parseCalendarInputString(l_propertyValue, DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, getLocale()));
                                    } catch (WUIInvalidCalendarDateException l_e) {
                                        setErrorMessageInternal(getText("XM_ERROR_DATE_FORMAT", new String[]{WebviewUtil.translateObjectName(l_propName, getMessageBundle()), l_classProperty.getPropertyValues()[0]}));
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    
                }
            }
        }
        // Reached when the class is NONE, when the property list is null, or when every property
        // passed its checks.
        return true;
    }
    
    /**
     * Holds the JSP path for this step; it is read by the constructor and by getJspPath.
     */
    private String m_jspPath = "/WEB-INF/webview/xmodule/setProperties.jsp";

    static
    {
        // Registers this class's version identifier string with ClassVersionCache when the class
        // is loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/SetPropertiesDetails.java#1 $");
    }
}
