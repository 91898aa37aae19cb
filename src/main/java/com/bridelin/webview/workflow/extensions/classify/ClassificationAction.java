package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.EntryClassificationException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.DuplicatePropertyException;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyException;
import com.bridelin.storageServer.properties.api.PropertyValueFormatException;
import com.bridelin.storageServer.properties.api.PropertyWriteException;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.SimpleBasicAction;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <code> ClassificationAction  </code> is the Task class of classifiction action. It's resposible of changing class or set one property  of Task Entry for task executing .
 * </p>
 * 
 */
public class ClassificationAction extends SimpleBasicAction {
    /**
     * Initialiaes the task with the parameter. The argument can be:<br> - Classify to change class<br> - SetProperty to set a property
     * 
     * @param p_argument
     *            Argument of the configurated instance of the task
     * @return error message of the task or empty
     * @throws WorkflowException
     *             cannot perform the operation due to an unpected error
     */
    @Override
    public String execute(String p_argument) throws WorkflowException {

        //resolve and initialize what the task has to do
        if (ARGUMENT_TYPE_CLASSIFY.equals(p_argument)) {
            // Any argument other than these two constants aborts the task with an exception before
            // any data is read.
            m_isSetProperty = false;
        } else if (ARGUMENT_TYPE_SET_PROPERTY.equals(p_argument)) {
            m_isSetProperty = true;
        } else
            throw new WorkflowException("Unexpected argument in method ClassificationAction.prepare(java.lang.String).");

        //getting the file information
        ExtensibleTaskInstance l_task = this.getDocflowTaskInstance();

        // The classification data is stored per step, so the variable name is built from this
        // step's ID; another step's data is never read.
        String l_variableName = WorkflowLogicDefinition.createStepSpecificVariableName(l_task.getStepID(), "classificationData");
        Object l_variableObject = l_task.getVariableContext().getVariable(l_variableName);

        ClassificationData l_classificationData = new ClassificationData();
        // The variable is expected to hold a LongStringValue containing XML; any other type fails
        // here with a ClassCastException instead of a message key.
        l_classificationData.parseFromXml(DefinitionFactory.getParsingTree(((LongStringValue) l_variableObject).getStringVal()));

        FileSystemEntry l_file = l_task.getFlowInstance().getWorkflowTarget();
        Context l_context = getExecutionContext();
        VirtualServer l_virtualServer = l_file.getVirtualServer();

        //checking that the semantic classification is on
        try {
            // Both checks run before any branch, so neither setting a property nor changing the
            // class happens when classification is off or the user lacks the ability.
            if (!ClassificationUtil.checkClassificationOn(l_virtualServer)) {
                return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_CLASSIFY_OFF";
            } else {
                if (!ClassificationUtil.hasAbilityToClassify(l_file, l_virtualServer, l_context))
                    return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_USERCLASSIFY";
            }
        } catch (BridelinException l_xe) {
            XSSLog.logException(53, "ClassificationAction:108", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
        }

        //setting the property
        if (isSetProperty()) {
            DocumentClass l_documentClass;
            try {
                l_documentClass = l_file.getDocumentClass();
            } catch (BridelinException l_xe) {
                XSSLog.logException(53, "ClassificationAction:1117", l_xe);
                return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
            }

            // Set-property mode needs at least one defined property; an empty list is a
            // configuration error and is thrown rather than returned as a message key.
            if (l_classificationData.getProperties().size() == 0)
                throw new WorkflowException("Unexpected state. The property have to be defined before set one property.");
            //there is only one property defined
            PropertyData l_propertyData = l_classificationData.getProperties().get(0);

            // Setting a property is only possible on a file that already has a class, because the
            // property is looked up among that class's properties.
            if (l_documentClass == null)
                return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_NON_CLASSIFIED";

            //search the property
            DocumentClassProperty[] l_documentClassProperties = l_documentClass.getDocumentClassProperties();
            for (DocumentClassProperty l_documentClassProperty : l_documentClassProperties) {
                try {
                    PropertyDefinition l_propertyDefinition = l_documentClassProperty.getDefinition(l_context);
                    // Properties are matched by name only; the type is then checked by the
                    // compatibility method, which reports a type difference rather than a missing
                    // property.
                    if (l_propertyData.getPropertyName().equals(l_propertyDefinition.getPropertyName())) {
                        String l_error = getPropertyDataIncompatibility(l_propertyData, l_propertyDefinition, l_documentClassProperty
                                .isMandatory(), l_context);
                        if (!"".equals(l_error))
                            return l_error;
                        // Returns on the first name match, so the remaining class properties are
                        // not examined.
                        return setOnePropertyOfTheFile(l_file, l_propertyData, l_propertyDefinition, l_context);
                    }
                } catch (BridelinException l_ex) {
                    // Errors while reading a definition abort the task with an exception instead
                    // of a message key, unlike the earlier lookups.
                    throw new WorkflowException(l_ex);
                }
            }
            //the property wasn't found
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_NOTFOUND";
        }

        //setting the class
        DocumentClass l_documentClass;
        //getting the document class with the same name by the virtual server;
        try {
            // In classify mode the target class is resolved by name on the virtual server, not
            // taken from the file.
            l_documentClass = ClassificationUtil.getDocumentClass(l_classificationData.getDocumentClassName(), l_virtualServer, l_context);
        } catch (BridelinException l_xe) {
            XSSLog.logException(53, "ClassificationAction:151", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
        }
        if (l_documentClass == null)
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_CLASS_NOTFOUND";

        //checking if it's in the allowed list
        List<String> l_allowabledDocumentClassNames;
        try {
            l_allowabledDocumentClassNames = ClassificationUtil.getListOfAllowabledDocumentClassNames(l_file, l_context);
        } catch (WorkflowClassificationPermissionException l_wce) {
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ABILITY_TO_VIEWCLASS";
        } catch (BridelinException l_xe) {
            XSSLog.logException(53, "ClassificationAction:165", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
        }
        // A class that exists but is not in the list allowed for this file is refused before
        // anything is changed.
        if (!l_allowabledDocumentClassNames.contains(l_documentClass.getName()))
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_CLASS_NOTALLOW";

        //Mapping the old PropertyData with the new one's
        Map<String, PropertyData> l_oldProperties = new HashMap<String, PropertyData>();
        Map<String, PropertyData> l_newProperties = new HashMap<String, PropertyData>();
        List<PropertyDefinition> l_propertyDefinitions = new ArrayList<PropertyDefinition>();
        for (PropertyData l_propertyData : l_classificationData.getProperties())
            l_oldProperties.put(l_propertyData.getPropertyName(), l_propertyData);
        for (DocumentClassProperty l_documentClassProperty : l_documentClass.getDocumentClassProperties()) {
            try {
                PropertyDefinition l_propertyDefinition = l_documentClassProperty.getDefinition(l_context);
                PropertyData l_oldPropertyData = l_oldProperties.get(l_propertyDefinition.getPropertyName());
                // The new entry takes its type and mandatory flag from the target class
                // definition, so carried-over values are validated against the new class, not the
                // old.
                PropertyData l_newPropertyData = new PropertyData(l_propertyDefinition.getPropertyName(), l_propertyDefinition.getDatatype(),
                        l_documentClassProperty.isMandatory());

                if (l_oldPropertyData != null) {
                    //Copy the values of the old to the new
                    l_newPropertyData.copyValues(l_oldPropertyData);
                    //Checking values compatibility with the new one
                    String l_error = getPropertyDataIncompatibility(l_newPropertyData, l_propertyDefinition, l_documentClassProperty
                            .isMandatory(), l_context);
                    if (!"".equals(l_error))
                        return l_error;
                } else {
                    //puts in l_newPropertyData the defult value (in not exist, sets value to null)
                    try {
                        // With no carried-over value, the validator is loaded first so that the
                        // default value can be applied from it on the next step.
                        l_newPropertyData.fillPropertyData(l_propertyDefinition.getPropertyDefinitionValidator2());
                    } catch (BridelinException l_xe) {
                        rollbackExecContext();
                        XSSLog.logException(53, "ClassificationAction:201", l_xe);
                        return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
                    }
                    boolean l_setTheDefaultValue = l_newPropertyData.setValueFromDefaultValue();
                    // A mandatory property with neither a carried-over value nor a default stops
                    // the task before the class is changed.
                    if (!l_setTheDefaultValue && l_newPropertyData.isMandatory()) //mandatory and not set value for
                        return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_IS_MANDATORY", new String[] { l_newPropertyData
                                .getPropertyName() }, l_context);
                }
                l_newProperties.put(l_propertyDefinition.getPropertyName(), l_newPropertyData);

                // Definitions are kept in class order so properties are written in that order
                // after the class change.
                l_propertyDefinitions.add(l_propertyDefinition);

            } catch (BridelinException l_ex) {
                throw new WorkflowException(l_ex);
            }
        }

        //changing the class to the file, including the properties
        try {
            // Lock and write permission are checked before any change so that these common cases
            // return a message key without starting the class change.
            if (!l_context.isEntryUnlocked(l_file))
                return "XM_MESSAGE_WF_CLASSIFICIATON_ERROR_LOCKED";
            if (!l_context.isEntryWriteable(l_file))
                return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_WRITE";
            // The class is changed before any property is written; all validation above has
            // already passed, so a property error found later cannot prevent the class change from
            // being attempted.
            l_file.setDocumentClass(l_documentClass);
        } catch (EntryClassificationException l_ece) {
            // Each failure of the class change rolls back the execution context; locked and write
            // errors are mapped to the same keys as the earlier checks.
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:222", l_ece);
            return "XM_MESSAGE_WF_CLASSIFICIATON_ERROR_CHANGECLASS";
        } catch (EntryLockedException l_ele) {
            rollbackExecContext();
            return "XM_MESSAGE_WF_CLASSIFICIATON_ERROR_LOCKED";
        } catch (EntryWriteException l_ewe) {
            rollbackExecContext();
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_WRITE";
        } catch (BridelinException l_xe) {
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:227", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_SETDATA";
        }

        //Setting property values by PropertyDefinition
        for (PropertyDefinition l_propertyDefinition : l_propertyDefinitions) {
            PropertyData l_propertyData = l_newProperties.get(l_propertyDefinition.getPropertyName());
            // Properties are written one by one; the first error stops the loop and later
            // properties are not written.
            String l_error = setOnePropertyOfTheFile(l_file, l_propertyData, l_propertyDefinition, l_context);
            if (l_error != null && !"".equals(l_error))
                return l_error;
        }
        // Empty string signals that the class and all its properties were set.
        return "";
    }

    /*
     * End of public interface methods
     */

    /**
     * Return (based on the argument) if the task is a Set Property or a Change class
     * 
     * 
     * @return true the task a Set one property. false it's a change class
     */
    public boolean isSetProperty() {
        return m_isSetProperty;
    }

    /**
     * Sets the specified property on the specified file
     * 
     * @param p_file
     *            The file with the property to set/change
     * @param p_propertyData
     *            The property information to set/change
     * @param p_propertyDefinition
     *            The property definition
     * @param p_context
     *            The context of the user requiring the operation
     * @return  
     *             XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY
     *             if the property is used by other entry, or cannot be set due to the property definition
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_DUPLICATE
     *            Can't set the property, there is already an other property with the same name
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_INVALIDVALUE
     *             Can't set the property, the value is invalid
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_WRONGFORMAT
     *             Can't set the property, the type doesn't match
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_WRITE
     *             Can't set the property, is not writable
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_SETDATA
     *             unknown error
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_LOCKED            
     *             Can't set the property, it's locked
     * @throws WorkflowException
     *             any information cannot be retrieved due to an unexpected error
     * @see #getPropertyDataIncompatibility
     */
    private String setOnePropertyOfTheFile(FileSystemEntry p_file, PropertyData p_propertyData, PropertyDefinition p_propertyDefinition,
            Context p_context) throws WorkflowException {
        // The lookup is done without creating the property; a null result selects the add path
        // below instead of the update path.
        Property l_property;
        try {
            l_property = p_file.getProperty(p_propertyDefinition, false, p_context);
        } catch (BridelinException l_xe) {
            //TODO Check what exception shows this situation, and it's error message
            XSSLog.logException(53, "ClassificationAction:260", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
        }
        // The branch below dispatches on this integer type code; each branch casts the value or
        // reads the array accessor matching the property class it uses, so a code and its cast
        // must stay paired or a ClassCastException escapes as an unchecked error.
        int l_dataType = p_propertyData.getDataType().intValue();
        // Only this first value decides between writing and deleting: when it is null, the
        // property is removed from the file if present and nothing is written, even for array
        // types.
        Object l_theFirstvalue = p_propertyData.getTheOnlyValue();

        try {
            if (l_theFirstvalue != null) {
                // For single-valued types the first value is written; for array types the full
                // array accessor is used instead, and the first value only serves as the non-null
                // test.
                if (PropertyDefinition.BIGDECIMAL == l_dataType) {
                    BigDecimal l_value = (BigDecimal) l_theFirstvalue;
                    // A property already on the file is updated in place; otherwise a new one is
                    // added, because adding over an existing property can raise
                    // DuplicatePropertyException.
                    if (l_property != null)
                        ((BigDecimalProperty) l_property).setBigDecimalValue(l_value, false, p_context);
                    else
                        p_file.addBigDecimalProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.BIGDECIMAL_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((BigDecimalArrayProperty) l_property).setBigDecimalValues(p_propertyData.getBigDecimalValues(), false, p_context);
                    else
                        p_file.addBigDecimalArrayProperty(p_propertyDefinition, p_propertyData.getBigDecimalValues(), false, p_context);
                } else if (PropertyDefinition.BOOLEAN == l_dataType) {
                    Boolean l_value = (Boolean) l_theFirstvalue;
                    if (l_property != null)
                        ((BooleanProperty) l_property).setBooleanValue(l_value, false, p_context);
                    else
                        p_file.addBooleanProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.BOOLEAN_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((BooleanArrayProperty) l_property).setBooleanValues(p_propertyData.getBooleanValues(), false, p_context);
                    else
                        p_file.addBooleanArrayProperty(p_propertyDefinition, p_propertyData.getBooleanValues(), false, p_context);
                } else if (PropertyDefinition.LONG == l_dataType) {
                    Long l_value = (Long) l_theFirstvalue;
                    if (l_property != null)
                        ((LongProperty) l_property).setLongValue(l_value, false, p_context);
                    else
                        p_file.addLongProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.LONG_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((LongArrayProperty) l_property).setLongValues(p_propertyData.getLongValues(), false, p_context);
                    else
                        p_file.addLongArrayProperty(p_propertyDefinition, p_propertyData.getLongValues(), false, p_context);
                } else if (PropertyDefinition.SHORT_STRING == l_dataType) {
                    String l_value = (String) l_theFirstvalue;
                    if (l_property != null)
                        ((ShortStringProperty) l_property).setPropertyValue(l_value, false, p_context);
                    else
                        p_file.addProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.SHORT_STRING_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((ShortStringArrayProperty) l_property).setStringValues(p_propertyData.getStringValues(), false, p_context);
                    else
                        p_file.addShortStringArrayProperty(p_propertyDefinition, p_propertyData.getStringValues(), false, p_context);
                } else if (PropertyDefinition.STRING == l_dataType) {
                    String l_value = (String) l_theFirstvalue;
                    if (l_property != null)
                        ((StringProperty) l_property).setPropertyValue(l_value, false, p_context);
                    else
                        p_file.addStringProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.STRING_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((StringArrayProperty) l_property).setStringValues(p_propertyData.getStringValues(), false, p_context);
                    else
                        p_file.addStringArrayProperty(p_propertyDefinition, p_propertyData.getStringValues(), false, p_context);
                } else if (PropertyDefinition.TIMESTAMP == l_dataType) {
                    Timestamp l_value = (Timestamp) l_theFirstvalue;
                    if (l_property != null)
                        ((TimestampProperty) l_property).setTimestampValue(l_value, false, p_context);
                    else
                        p_file.addTimestampProperty(p_propertyDefinition, l_value, false, p_context);
                } else if (PropertyDefinition.TIMESTAMP_ARRAY == l_dataType) {
                    if (l_property != null)
                        ((TimestampArrayProperty) l_property).setTimestampValues(p_propertyData.getTimestampValues(), false, p_context);
                    else
                        p_file.addTimestampArrayProperty(p_propertyDefinition, p_propertyData.getTimestampValues(), false, p_context);
                }
            } else {
                // A null value with no existing property is a no-op rather than an error.
                if (l_property != null)
                    p_file.deleteProperty(l_property, false, p_context);
            }
        } catch (PropertyException l_pe) {
            rollbackExecContext();
            //errors := can't set the property, it's used by other file
            XSSLog.logException(53, "ClassificationAction:359", l_pe);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY",
                    new String[] { p_propertyData.getPropertyName() }, p_context);
            //TODO check error message
        } catch (PropertyWriteException l_pwe) {
            rollbackExecContext();
            //errors := If the property is read-only
            XSSLog.logException(53, "ClassificationAction:365", l_pwe);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_WRITE", new String[] { p_propertyData.getPropertyName() },
                    p_context);
        } catch (DuplicatePropertyException l_dpe) {
            rollbackExecContext();
            //duplicated property;
            XSSLog.logException(53, "ClassificationAction:371", l_dpe);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_DUPLICATE", new String[] { p_propertyData
                    .getPropertyName() }, p_context);
        } catch (InvalidPropertyValueException l_ipve) {
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:377", l_ipve);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_INVALIDVALUE", new String[] { p_propertyData
                    .getPropertyName() }, p_context);
        } catch (UnsupportedPropertyException l_upe) {
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:383", l_upe);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY", new String[] { p_propertyData.getPropertyName() },
                    p_context);
        } catch (PropertyValueFormatException l_pvfe) {
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:389", l_pvfe);
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_WRONGFORMAT", new String[] { p_propertyData
                    .getPropertyName() }, p_context);
        } catch (EntryWriteException l_pvfe) {
            rollbackExecContext();
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_WRITE";
        } catch (EntryLockedException l_pvfe) {
            rollbackExecContext();
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_ENTRY_LOCKED";
        } catch (BridelinException l_xe) {
            rollbackExecContext();
            XSSLog.logException(53, "ClassificationAction:401", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_SETDATA";

        }
        // Empty string means success; execute stops at the first non-empty result.
        return "";
    }

    /**
     * Check that the values of the <code>PropetyData</code> object are in consitence with the actual <code>PropertyDefinition</code> 
     * @param p_data
     *            The data to check
     * @param p_definition
     *            The definition to compare with the data
     * @param p_context
     *            The context of the user requiring the operation
     * @param p_isMandatory
     *            Returns if the conexpased <code>PropertyDefinition</code> object is mandatory            
     * @return  
     *             XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_TYPES_DIFF
     *            TThe type of the <code>PropertyDefinition</code> and <code>PropertyData</code> mustn't be different
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPVALUES_NOTCOMPATIBLE
     *             The values are diferent to the <code>PropertyDefinition</code>
     *          XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_IS_MANDATORY
     *             The <code>PropertyDefinition</code> is mandatory and there is no value
     * @throws WorkflowException
     *             any information cannot be retrieved due to an unexpected error
     */
    private String getPropertyDataIncompatibility(PropertyData p_data, PropertyDefinition p_definition, boolean p_isMandatory,
            Context p_context) throws WorkflowException {
        // A null data type is treated as a type mismatch, so the later intValue call on it cannot
        // throw.
        if (p_data.getDataType() == null || p_data.getDataType().intValue() != p_definition.getDatatype())
            return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_TYPES_DIFF", new String[] { p_data.getPropertyName() },
                    p_context);

        try {
            // Validator consistency is checked first; the mandatory check only runs for data the
            // validator accepts, so an incompatible value reports the compatibility error, not the
            // mandatory one.
            if (p_data.isPropertyDataInConsistenceWithValidator(p_definition.getPropertyDefinitionValidator2())) {
                // A mandatory property with zero values is rejected, as the check is on the array
                // length rather than on the values themselves.
                if (p_isMandatory && p_data.getValues().length <= 0)
                    return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPERTY_IS_MANDATORY",
                            new String[] { p_data.getPropertyName() }, p_context);
            } else
                return DocflowDispatcher.trans("XM_MESSAGE_WF_CLASSIFICATION_ERROR_PROPVALUES_NOTCOMPATIBLE", new String[] { p_data
                        .getPropertyName() }, p_context);
        } catch (BridelinException l_xe) {
            rollbackExecContext();
            //TODO: Checks if this is the code
            XSSLog.logException(53, "ClassificationAction:436", l_xe);
            return "XM_MESSAGE_WF_CLASSIFICATION_ERROR_GETDATA";
        }
        // Empty string means the data may be written; callers compare against "" and return
        // anything else directly.
        return "";
    }

    /**
     * Set on every execute call from the argument, so its value reflects only the most recent
     * call.
     */
    private boolean m_isSetProperty = false;

    /**
     * The argument value to set the task of changing the class of the file
     */
    public static final String ARGUMENT_TYPE_CLASSIFY = "Classify";

    /**
     * The argument value to set the task of setting the property data to the file
     */
    public static final String ARGUMENT_TYPE_SET_PROPERTY = "SetProperty";

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationAction.java#1 $");
    }

}
