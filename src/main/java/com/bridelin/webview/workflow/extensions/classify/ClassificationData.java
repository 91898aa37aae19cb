package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PropertyDefinitionComparator;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the classification data and contains methods to save, parse and initialize the data.
 */
public class ClassificationData implements Cloneable   {
    /**
     * the classification data has no classification
     */
    public static final String VALUE_CLASS_SELECT_ALL = "";

    /**
     * save to the workflow the classification data as xml
     * @return xml's string
     */
    public String saveToXml()  {
        // Writes one element with the class name as an attribute and one child per property, in
        // list order; parseFromXml reads this same shape back, so tag or attribute changes must be
        // made in both places.
        StringBuffer l_sb = new StringBuffer();
        l_sb.append(" <").append(TAG_CLASSIFICATION_DATA).append(" ").append(ATTR_CLASSIFICATION_DATA_NAME).
            append("='").append(WorkflowUtils.escapeXml(getDocumentClassName())).append("'").
            append(">");

        // Each child is produced by PropertyData, so the property order in the list is the order
        // in the xml and the order restored on parse.
        for (PropertyData l_propData : m_properties)    {
            l_sb.append(l_propData.saveToXml());
        }

        l_sb.append(" </").append(TAG_CLASSIFICATION_DATA).append(">");

        return l_sb.toString();
    }

    /**
     * load the classification data from xml
     * @param p_tree a xml parser
     */
    public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException    {
        // The tree must already be positioned on this element; any other element name is rejected
        // before the current state is touched.
        if (!TAG_CLASSIFICATION_DATA.equals(p_tree.getElementName())) throw new WorkflowException("<" + TAG_CLASSIFICATION_DATA + "> expected");
        // The class name is unescaped here because saveToXml escaped it; an empty name means any
        // document class.
        setDocumentClassName(WorkflowUtils.unescapeXml(p_tree.getAttribute(ATTR_CLASSIFICATION_DATA_NAME)));
        // Existing properties are discarded, so parsing replaces the list rather than merging into
        // it.
        resetProperties();
        // Children are read only if at least one exists; an element with no children leaves an
        // empty property list.
        if (p_tree.moveToFirstChild())  {
            do  {
                PropertyData l_propData = new PropertyData();
                l_propData.parseFromXml(p_tree);
                addProperty(l_propData);
            }
            while (p_tree.moveToNextSibling());
            // Moves back to this element so the caller's position in the tree is the same as
            // before the call; this happens only when children were visited.
            p_tree.moveToParent();
        }
    }

    /**
     * create a clone of the object
     * @return a clone of the object
     */
    public ClassificationData clone()   {
        ClassificationData l_classificationData;
        try {
            // super.clone copies the field references, so the copy would share the property list
            // without the reset that follows.
            l_classificationData = (ClassificationData)super.clone();
        }
        catch (CloneNotSupportedException ex)   {
            // Cannot occur while this class implements Cloneable; callers still get null in that
            // case.
            return null;
        }
        l_classificationData.m_documentClassName = m_documentClassName;
        // A fresh list with cloned entries makes edits to the copy's properties independent of
        // this object, which the edit subflow relies on so that a cancel leaves the step
        // unchanged.
        l_classificationData.resetProperties();
        for (PropertyData l_propertyData : getProperties())  {
            l_classificationData.addProperty(l_propertyData.clone());
        }

        return l_classificationData;
    }

    /**
     * fill up the classification data without values choices
     * @param p_propertyName a search criteria for property name
     * @param p_virtualServer current virtual server
     * @param p_context current context
     * @return false only in one case: when the stored in object document class name is no longer exist
     *         in the classification system
     * @exception if an error occurs
     */
    public boolean fillClassificationDataWithoutValueChoices(String p_propertyName, VirtualServer p_virtualServer,
            Context p_context) throws BridelinException  {
        // Only property names, types and mandatory flags are loaded; value choices are skipped.
        return fillClassificationData(p_propertyName, false, p_virtualServer, p_context);
    }

    /**
     * fill up the classification data with values choices
     * @param p_propertyName a search criteria for property name
     * @param p_virtualServer current virtual server
     * @param p_context current context
     * @return false only in one case: when the stored in object document class name is no longer exist
     *         in the classification system
     * @exception if an error occurs
     */
    public boolean fillClassificationDataWithValueChoices(String p_propertyName, VirtualServer p_virtualServer,
            Context p_context) throws BridelinException   {
        // Also loads each property's value choices from its definition validator.
        return fillClassificationData(p_propertyName, true, p_virtualServer, p_context);
    }

    /**
     * Fill up the classification data according object and input object values
     * @param p_fse input object where choices of property values and property values are
     * @param p_context current context
     * @param p_setPropertiesDisabled true is property can't be added or changed
     * @param p_documentClass see getDocumentClass method of ClassificationUtil
     * @exception an error occurs
     */
    public void fillPropertyDataWithValuesOfTheEntryProperty(FileSystemEntry p_fse, Context p_context,
        boolean p_setPropertiesDisabled, DocumentClass p_documentClass) throws BridelinException  {
        // Indexes the properties by name so each class property can be matched directly; with
        // duplicate names the last one wins.
        Map<String, PropertyData> l_propertyDataMap = new HashMap<String, PropertyData>();

        for (PropertyData l_propertyData : m_properties)    {
            // The read-only flag is set on every property, including properties the entry has no
            // value for.
            if (p_setPropertiesDisabled)    {
                l_propertyData.setIsReadOnly();
            }
            l_propertyDataMap.put(l_propertyData.getPropertyName(), l_propertyData);
        }

        DocumentClass l_documentClass = p_documentClass;

        // Only properties that belong to the given class and are also present in this object get
        // values; properties not in the class keep their current values.
        for (DocumentClassProperty l_dcProperty : l_documentClass.getDocumentClassProperties())    {
            PropertyDefinition l_propertyDefinition = l_dcProperty.getDefinition(p_context);
            PropertyData l_propertyData = l_propertyDataMap.get(l_propertyDefinition.getPropertyName());
            if (l_propertyData != null)   {
                Property l_property = p_fse.getProperty(l_propertyDefinition, false, p_context);
                // A property absent on the entry leaves the existing value untouched instead of
                // clearing it.
                if (l_property != null) l_propertyData.fillPropertyDataWithValuesOfEntryProperty(l_property);
            }
        }
    }

    /**
     * check if all mandatory properties have values
     * @return set of property data which have mandatory properties without values,
     *         empty if all properties have values
     */
    public Set<PropertyData> checkMandatoryProperties() {
        // A property counts as missing when it is not saveable; the returned set is empty when
        // every property passes.
        Set<PropertyData> l_missingMandatoryPropertyData = new HashSet<PropertyData>();
        for (PropertyData l_propertyData : m_properties)    {
            if (!l_propertyData.isSaveable())    {
                l_missingMandatoryPropertyData.add(l_propertyData);
            }
        }
        return l_missingMandatoryPropertyData;
    }

    /**
     * Copy to the current object the property data values from object which are allowable for the values.
     * Allowable value means that property has the same definition(attributes) and possible value
     * is the only one string or is the text value choice(text, open text, financial)
     * @return false if current object has properties which do not exist in input object
     *         or whose values are not allowable
     * @exception is internal error occurs
     */
    public boolean copyPropertyDataValues(ClassificationData p_classificationData) throws WorkflowException  {
        // Set once any property of this object has no allowable counterpart; copying still
        // continues for the remaining properties, so a false result can come with some values
        // already copied.
        boolean l_different = false;

        Map<String, PropertyData> l_oldProperties = new HashMap<String, PropertyData>();

        // Properties only in the argument are ignored; only properties of this object are checked.
        for (PropertyData l_oldProperty : p_classificationData.m_properties)    {
            l_oldProperties.put(l_oldProperty.getPropertyName(), l_oldProperty);
        }

        for (PropertyData l_newProperty : m_properties)  {
            PropertyData l_oldProperty = l_oldProperties.get(l_newProperty.getPropertyName());
            if (l_oldProperty == null)  {
                l_different = true;
            }
            else    {// old and new properties have the same name
                // Values are copied only when PropertyData allows the old values for the new
                // definition.
                if (l_newProperty.isPropertyValuesAllowable(l_oldProperty)) {
                    l_newProperty.copyValues(l_oldProperty);
                }
                else {
                    l_different = true;
                }
            }
        }

        return !l_different;
    }


    /**
     * constructor creates the classification data with any document class
     */
    public ClassificationData() {
        // Starts with an empty list and the any-class name, so a new object never has a null
        // property list.
        resetProperties();
    }

    /**
     * constructor creates the classification data and sets the document class
     * @param p_documentClassName document class name
     * @exception if the document class name is null
     */
    public ClassificationData(String p_documentClassName) throws WorkflowException  {
        this();
        // Null is rejected because the empty string is the marker for any class, and
        // isAnyDocumentClass could not tell a null apart from a real class.
        if (p_documentClassName == null) throw new WorkflowException("The document class name can not be null.");
        m_documentClassName = p_documentClassName;
    }

    /**
     * constructor creates the classification data and sets the only property name.
     * Used for set one property step
     * @param p_documentClassName document class or any document class
     * @param p_propertyName property name
     */
    public ClassificationData(String p_documentClassName, String p_propertyName) throws WorkflowException    {
        this(p_documentClassName);
        // Exactly one property is created, with only its name set; type and values are filled in
        // later.
        addProperty(new PropertyData(p_propertyName));
    }

    /**
     * return document class name
     */
    public String getDocumentClassName()    {
        return m_documentClassName;
    }

    /**
     * get if this object can select any document class
     * @return true if the object can select any document class
     */
    public boolean isAnyDocumentClass() {
        // True only for the empty name, which is the initial value and the value used when no
        // class is chosen.
        return VALUE_CLASS_SELECT_ALL.equals(m_documentClassName);
    }

    /**
     * reset all properties of the document class
     */
    public void resetProperties()  {
        // Replaces the list instead of clearing it, so a list returned earlier by getProperties
        // keeps its old entries.
        m_properties = new ArrayList<PropertyData>();
    }

    /**
     * return properties of the document class
     */
    public List<PropertyData> getProperties()   {
        // Returns the live list, so changes made by the caller change this object.
        return m_properties;
    }

    /**
     * return PropertyData for the property name
     * @param p_propertyName name of the property data
     * @return the PropertyData of null if it is not found
     */
    public PropertyData findPropertyData(String p_propertyName)  {
        for (PropertyData l_propertyData : m_properties)   {
            // Assumes no property has a null name; the first match by exact name is returned.
            if (l_propertyData.getPropertyName().equals(p_propertyName))   {
                return l_propertyData;
            }
        }
        return null;
    }

    /**
     * @return true if the given property currently exists, else false
     * @exception WorkflowException on probrems with object
     */
    public boolean containsProperty(String p_propertyName) throws WorkflowException    {
        // A null name throws instead of returning false, unlike findPropertyData.
        if (p_propertyName != null)    {
            for (PropertyData l_prop : getProperties())   {
                if (l_prop.getPropertyName().equals(p_propertyName)) {
                    return true;
                }
            }
        } else  {
            throw new WorkflowException("The property with null name can not exist.");
        }
        return false;
    }

    /**
     * fill up the classification data according flag p_valueChoices
     * @param p_propertyName a search criteria for property name
     * @param p_valueChoices true - fill up all the classification data for the document class of the object,
     *                       false - fill up only the document class
     * @param p_virtualServer current virtual server
     * @param p_context current context
     * @return false only in one case: when the stored in object document class name is no longer exist
     *         in the classification system
     * @exception if an error occurs
     */
    private boolean fillClassificationData(String p_propertyName, boolean p_valueChoices, VirtualServer p_virtualServer,
            Context p_context) throws BridelinException {
        // Existing properties are dropped first, so if this method returns false the object is
        // left with no properties.
        resetProperties();
        PropertyDefinition[] l_propertyDefinitions = null;
        Boolean[] l_isMandatory = null;

        if (isAnyDocumentClass())   {
            // With any class, definitions come from a search across all classes; a null name
            // searches with "*" so every definition is matched.
            l_propertyDefinitions = ClassificationManager.searchDocumentClassPropertyDefinitions(
                (p_propertyName == null) ? "*" : p_propertyName, p_virtualServer, p_context);
            // Sorted by name only, in descending order; with a specific class the order of its own
            // properties is kept instead.
            Arrays.sort(l_propertyDefinitions, new PropertyDefinitionComparator(
                 "PROPERTY_NAME_ONLY",
                 "DESCENDING"));
            l_isMandatory = new Boolean[l_propertyDefinitions.length];
            // No property found by the search is marked mandatory, since there is no class to
            // require it.
            Arrays.fill(l_isMandatory,false);
        }
        else {
            DocumentClass l_documentClass = ClassificationUtil.getDocumentClass(getDocumentClassName(), p_virtualServer, p_context);
            // The stored class no longer exists; this is the only path that returns false.
            if (l_documentClass == null) return false;
            DocumentClassProperty[] l_properties = l_documentClass.getDocumentClassProperties();
            List<PropertyDefinition> l_listOfDefinitions = new ArrayList<PropertyDefinition>();
            List<Boolean> l_listOfMandatory = new ArrayList<Boolean>();

            for (DocumentClassProperty l_property : l_properties)  {
                PropertyDefinition l_definition = l_property.getDefinition(p_context);
                // With a name given, only the matching property of the class is kept, so the
                // result has at most one entry per matching definition.
                if ((p_propertyName != null)
                    && !p_propertyName.equals(l_definition.getPropertyName()))    {
                    continue;
                }

                l_listOfDefinitions.add(l_definition);
                // Mandatory flags are added in step with the definitions, so index i in both
                // arrays refers to the same property.
                l_listOfMandatory.add(l_property.isMandatory());
            }
            l_propertyDefinitions = l_listOfDefinitions.toArray(new PropertyDefinition[l_listOfDefinitions.size()]);
            l_isMandatory = l_listOfMandatory.toArray(new Boolean[l_listOfMandatory.size()]);
        }

        Set<String> l_checkUniqueProperties = new HashSet<String>();
        int l_count = l_propertyDefinitions.length;
        for (int i = 0; i < l_count ; i++)   {
            PropertyDefinition l_property = l_propertyDefinitions[i];
            String l_propertyName = l_property.getPropertyName();
            // A name seen twice throws after earlier properties have already been added, leaving a
            // partial list.
            if (!l_checkUniqueProperties.add(l_propertyName)) {
                throw new WorkflowException("Found 2 Property Definitions with same name");
            }
            // l_isMandatory[i] is unboxed here, so each entry must be non-null; both branches
            // above fill every slot.
            PropertyData l_propertyData = new PropertyData(l_propertyName, l_property.getDatatype(), l_isMandatory[i]);
            if (p_valueChoices) {
                l_propertyData.fillPropertyData(l_property.getPropertyDefinitionValidator2());
            }
            addProperty(l_propertyData);
        }

        return true;
    }

    /**
     * add to the document class the property data
     * @param p_propData property data to be added
     */
    private void addProperty(PropertyData p_propData)  {
        m_properties.add(p_propData);
    }

    /**
     * set document class name
     * @param p_name new document class name
     */
    private void setDocumentClassName(String p_name)  {
        m_documentClassName = p_name;
    }

    private List<PropertyData> m_properties;
    private String m_documentClassName = VALUE_CLASS_SELECT_ALL;

    private static final String TAG_CLASSIFICATION_DATA = "classificationData";
    private static final String ATTR_CLASSIFICATION_DATA_NAME = "name";
    static{ ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationData.java#1 $"); }
}
