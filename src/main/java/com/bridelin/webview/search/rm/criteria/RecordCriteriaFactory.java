/*
 * Builds the list of search criteria definitions offered for records-management searches, then
 * turns user input into RecordCriteria objects through that list. The constructor stores the
 * action and fills the list in a fixed order: first a set of definitions for standard properties,
 * comments, tags, custom properties and record-category and disposition fields; then one
 * definition per distinct property of each records-management document class; then a sort. Each
 * createInstance overload finds a definition, either by type, by namespace and local name, or by
 * offering an XML element to each definition in turn, and has that definition create the criteria
 * instance. PropertyDefinitions for the storage-server search fields are looked up once and kept
 * in static fields shared by all instances.
 */
package com.bridelin.webview.search.rm.criteria;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.UniqueIDPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.VitalRecordCyclePropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.webdav.properties.ContentLengthProperty;
import com.bridelin.webdav.properties.CreatedByProperty;
import com.bridelin.webdav.properties.CreationDateProperty;
import com.bridelin.webdav.properties.DisplayNameProperty;
import com.bridelin.webdav.properties.LastModifiedByProperty;
import com.bridelin.webdav.properties.LastModifiedProperty;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.search.CriteriaBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class RecordCriteriaFactory{
    
    
    /*
        const
    */
    static {
        // Runs once when the class is loaded and registers this class's identifier string with
        // ClassVersionCache; nothing else in the class reads it.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/rm/criteria/RecordCriteriaFactory.java#1 $");
        }
        
    ///Types of records that can be searched for
    public static final int SEARCH_TYPE_RECORDS = 0;
    public static final int SEARCH_TYPE_RECORD_FOLDERS = 1;
    public static final int SEARCH_TYPE_RECORD_CATEGORIES = 2;
    public static final int SEARCH_TYPE_ALL_RECORD_ENTRIES = 3;
    
    /**
     * Used as the type key of the display-name definition built in init; getCriteria(String)
     * matches on this type.
     */
    public static final String DISPLAY_NAME_TYPE = "FILE";
    /**
     * createInstance(CriteriaBean, VirtualServer) looks up the CONTAINS operation by this type, so
     * it has to equal the type the contents definition reports; otherwise that call finds nothing
     * and returns null.
     */
    public static final String CONTAINS_TYPE = "CONTENTS";

    /**
     * The full list of definitions is built in the constructor. This needs
     * BridelinAction.getContext() and the action's virtual server, and any BridelinException raised
     * during the build propagates out of here.
     */
    public RecordCriteriaFactory( BridelinAction p_action )
            throws BridelinException{
        // Assigned before init() runs, because init reads the virtual server and hands the action
        // to the sort comparator through getAction().
        m_action = p_action;
        init();
    }
    
    /**
     * The action given to the constructor; handed to every definition when it creates a criteria
     * instance or a selector display.
     */
    private BridelinAction m_action;
    
    /*
        Creates a SearchCriteria object given the CriteriaBean's information
    */
    public RecordCriteria createInstance(CriteriaBean l_inst, VirtualServer p_vServer) 
    throws BridelinException {

        // Turns a CriteriaBean into a parsed RecordCriteria in three steps: map its operation
        // string to an integer code, find a definition, then parse the bean's value with that
        // code. For CONTAINS the definition is the contents one; otherwise it is found by
        // namespace and property name. Returns null when no definition matches. For example, op
        // "GT" becomes code 4, while op "CONTAINS" becomes code 2 with the CONTENTS definition,
        // whatever namespace and name the bean carries.
        String l_instOp = l_inst.getOp();

        // map the bean's operation onto the criteria operation code
        int l_op = 0;
        // LIKE and LIKEWD share code 2, GT is 4 and LT is 3; any other operation string, including
        // null, keeps code 0.
        if( "LIKE".equals(l_instOp) || "LIKEWD".equals(l_instOp)) {
            l_op = 2;
        }
        else if("GT".equals(l_instOp) ) {
            l_op = 4;
        }
        else if("LT".equals(l_instOp) ){
            l_op = 3;
        }
        
        RecordCriteria l_recordCriteria = null;
        
        if( "CONTAINS".equals(l_instOp)) {
            // CONTAINS ignores the bean's namespace and name and always uses the criteria with
            // type CONTENTS. Its code is forced to 2 because the mapping above left it at 0.
            l_recordCriteria = createInstance("1", CONTAINS_TYPE);
            l_op = 2;
        }
        else{
            // Single-letter prefixes are expanded to full namespace URIs; any other namespace
            // value, including a full URI or null, is passed through unchanged.
            String l_namespace = l_inst.getNamespace();
            //need to deal with namespaces here for custom searches
            if ("D".equals(l_namespace)) { 
                l_namespace = "DAV:";
            }
            else if ("S".equals(l_namespace)) {
                l_namespace = "http://www.bridelin.com/namespaces/custom/";
            }
            else if ("X".equals(l_namespace)) {
                l_namespace = "http://www.bridelin.com/namespaces/StorageServer";
            }
            else if ("C".equals(l_namespace)) {
                // The document-class property namespace depends on the virtual server, so it is
                // fetched on each call rather than fixed.
                l_namespace = ClassificationManager.getDocumentClassPropertyNamespace(p_vServer);
            }
            // Every instance built from a bean gets the id "1".
            l_recordCriteria = createInstance("1", l_namespace, l_inst.getName());
        }

        if (l_recordCriteria == null){
            return null;
        }

        // The same integer code and raw value string go to parse whichever definition produced the
        // criteria; interpreting the value is up to the criteria object.
        l_recordCriteria.parse(l_op, l_inst.getValue());
        return l_recordCriteria;
    }
    
    
    /*
        creates a search criteria given one of the type flags
    */
    public RecordCriteria createInstance(String p_id, String p_strCriteria) {
        // Matches on the definition's type key, such as DISPLAY_NAME_TYPE or a class property's
        // name. Returns null when none matches, so callers must check the result.
        CriteriaDefinition l_criteriaInst = getCriteria(p_strCriteria);
        if (l_criteriaInst == null){
            return null;
        }
        
        return l_criteriaInst.createSearchCriteriaInstance(p_id, getAction());
    }

    /*
        creates a search criteria given a property name
    */
    public RecordCriteria createInstance(String p_id, String p_namespace, String p_localName){
        
        // Both the namespace and the local name must match exactly (case-sensitive String.equals);
        // the first match in list order wins.
        CriteriaDefinition l_criteriaInst = getCriteria(p_namespace,p_localName);
        
        if (l_criteriaInst == null){
            return null;
        }

        return l_criteriaInst.createSearchCriteriaInstance(p_id, getAction());
    }

    /*
        creates a search criteria instance given a xml node that is one of the
        known types of criteria
    */
    public RecordCriteria createInstance(String p_id, Element p_nodeInst)
            throws BridelinException{
        
        // Offers the element to each definition in list order and returns the first non-null
        // result, so when several definitions accept the same element the one sorted earliest
        // wins. Returns null if none accepts it; an exception from any definition ends the search
        // and propagates.
        Iterator l_iterCriteria = m_listProperties.iterator();
        while (l_iterCriteria.hasNext()){
            CriteriaDefinition l_defCur = (CriteriaDefinition)l_iterCriteria.next();
            RecordCriteria l_criteriaParse = l_defCur.createSearchCriteriaInstance(p_id, p_nodeInst, getAction());
            if (l_criteriaParse != null){
                return l_criteriaParse;
            }
        }
        return null;
    }

    /*
        returns the definitions of all the searchable criteria that users can choose from

        ArrayList<CriteriaDefinition>
    */
    public List<CriteriaDefinition> getDefinitions(){
        // Returns the factory's own list, not a copy, so changes made by a caller alter what every
        // later lookup and index in this factory sees. The list is in sorted order once init has
        // reached the sort.
        return m_listProperties;
    }
    
    
    /*
        Returns the selector display for the requested criteria value
    */
    public String getCriteriaSelectorDisplay(int l_iIndex){
        // The index refers to the list as returned by getDefinitions; an index outside 0..size-1
        // throws IndexOutOfBoundsException.
        return m_listProperties.get(l_iIndex).getSelectorDisplay(getAction());
    }
    
    public CriteriaDefinition getCriteriaDefinition(int l_iIndex){
        // Same indexing rule as getCriteriaSelectorDisplay.
        return m_listProperties.get(l_iIndex);
    }
    
    /*************************Internal Functions, Etc. *********************/
    
    
    public BridelinAction getAction(){
        return m_action;
    }

    protected CriteriaDefinition getCriteria(String p_strName){
        // Linear scan in list order that returns the first definition whose type equals the name.
        // Definitions built by addCriteria use the property name as their type, so addCriteria
        // finds here a property already added for an earlier class. A class property whose name
        // equals a fixed type such as "CREATION_DATE" also matches the fixed definition.
        for (int l_iCurDef = 0; l_iCurDef < m_listProperties.size(); l_iCurDef++){
            CriteriaDefinition l_definitionCur = m_listProperties.get( l_iCurDef );
            if (l_definitionCur.getType().equals(p_strName)) {
                return l_definitionCur;
            }
        }
        return null;
    }

     protected CriteriaDefinition getCriteria(String p_strNamespace, String p_strLocalName){
        // Linear scan; returns the first definition whose property name and namespace both equal
        // the arguments, or null.
        for (int l_iCurDef = 0; l_iCurDef < m_listProperties.size(); l_iCurDef++){
            CriteriaDefinition l_defCriteria = m_listProperties.get( l_iCurDef );
            if (l_defCriteria.getPropertyName().equals( p_strLocalName) && l_defCriteria.getPropertyNamespace().equals(p_strNamespace)) {
                return l_defCriteria;
            }
        }
        return null;
    }
    
    
    /**************************************Init Functions**********************/
    
    private void init()
            throws BridelinException{
        
        getAction();
        // The context comes from a static accessor on BridelinAction and is used for every
        // property-definition lookup during the build.
        Context l_context = BridelinAction.getContext();
        CriteriaDefinition l_aCriteraDef = null;
        
        // basic search criteria, shared by folders, records and categories
        
        // DISPLAY_NAME
        l_aCriteraDef = new StringCriteriaDefinition(DISPLAY_NAME_TYPE,
                        DisplayNameProperty.DISPLAY_NAME.getPropertyName(),
                        DisplayNameProperty.DISPLAY_NAME.getPropertyNamespaceName(),
                        DisplayNameProperty.DISPLAY_NAME);
        // The three flags are, in order, records, folders and categories, as the getters passed in
        // setAppliesToSearch(CriteriaDefinition, DocumentClass) show. Display name applies to all
        // three.
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        // these criteria do not apply to folders or categories
        
        // CONTAINS
        l_aCriteraDef = new ContentsCriteriaDefinition();
        l_aCriteraDef.setAppliesToSearch(true, false, false);
        m_listProperties.add(l_aCriteraDef);

        // DATA_SIZE
        l_aCriteraDef = new DataSizeCriteriaDefinition(
                            "FILE_SIZE",
                            ContentLengthProperty.CONTENT_LENGTH.getPropertyName(),
                            ContentLengthProperty.CONTENT_LENGTH.getPropertyNamespaceName(),
                            ContentLengthProperty.CONTENT_LENGTH );
        l_aCriteraDef.setAppliesToSearch(true, false, false);
        m_listProperties.add(l_aCriteraDef);
        
        // CREATION_DATE
        l_aCriteraDef = new TimestampCriteriaDefinition(
            "CREATION_DATE",
            CreationDateProperty.CREATION_DATE.getPropertyName(),
            CreationDateProperty.CREATION_DATE.getPropertyNamespaceName(),
            CreationDateProperty.CREATION_DATE  );
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        // LAST_MODIFIED
        l_aCriteraDef = new TimestampCriteriaDefinition(
            "LAST_MODIFIED",
            LastModifiedProperty.LAST_MODIFIED.getPropertyName(),
            LastModifiedProperty.LAST_MODIFIED.getPropertyNamespaceName(),
            LastModifiedProperty.LAST_MODIFIED   );
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        // CREATED_BY
        l_aCriteraDef = new PrincipalCriteriaDefinition(
            "CREATED_BY",
            CreatedByProperty.CREATED_BY.getPropertyName(),
            CreatedByProperty.CREATED_BY.getPropertyNamespaceName(),
            CreatedByProperty.CREATED_BY);
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        // LAST_MODIFIED_BY
        l_aCriteraDef = new PrincipalCriteriaDefinition(
            "LAST_MODIFIED_BY",
            LastModifiedByProperty.LAST_MODIFIED_BY.getPropertyName(),
            LastModifiedByProperty.LAST_MODIFIED_BY.getPropertyNamespaceName(),
            LastModifiedByProperty.LAST_MODIFIED_BY);
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);

        // COMMENTS
        l_aCriteraDef = new CommentCriteriaDefinition();
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        
        //record category properties
        //name and description
        l_aCriteraDef = new StringCriteriaDefinition("RECORD_CATEGORY_NAME", "XY_SEARCH_REC_CATEGORY_NAME", "http://www.bridelin.com/namespaces/StorageServer", getSearchRecCatNameDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        l_aCriteraDef = new StringCriteriaDefinition("RECORD_CATEGORY_DESC", "XY_SEARCH_REC_CATEGORY_DESC", "http://www.bridelin.com/namespaces/StorageServer", getSearchRecCatDescDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        //disposition properties
        l_aCriteraDef = new StringCriteriaDefinition("DISPOSITION_RULE_NAME", "XY_SEARCH_DISP_RULE_NAME", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispRuleNameDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
        
        l_aCriteraDef = new StringCriteriaDefinition("DISPOSITION_RULE_DESC", "XY_SEARCH_DISP_RULE_DESC", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispRuleDescDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
    
        // these do not apply to categories
        l_aCriteraDef = new StringCriteriaDefinition("DISP_SCHEDULE_PHASE_NAMES", "XY_SEARCH_DISP_RULE_PHASE_NAMES", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispPhaseNamesDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, false);  
        m_listProperties.add(l_aCriteraDef);
        
        l_aCriteraDef = new StringCriteriaDefinition("DISP_SCHEDULE_PHASE_DESCRIPTIONS", "XY_SEARCH_DISP_RULE_PHASE_DESCRIPTIONS", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispPhaseDescriptionsDef(l_context));  
        l_aCriteraDef.setAppliesToSearch(true, true, false);
        m_listProperties.add(l_aCriteraDef);
        
        // Freeze and unfreeze comments use StringArrayCriteriaDefinition rather than the
        // single-string definition used for the rule and phase fields above.
        l_aCriteraDef = new StringArrayCriteriaDefinition("DISP_SCHEDULE_FREEZE_COMMENTS", "FREEZE_COMMENTS", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispFreezeCommentsDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, false);
        m_listProperties.add(l_aCriteraDef);
        
        l_aCriteraDef = new StringArrayCriteriaDefinition("DISP_SCHEDULE_UNFREEZE_COMMENTS", "UNFREEZE_COMMENTS", "http://www.bridelin.com/namespaces/StorageServer", getSearchDispUnfreezeCommentsDef(l_context));
        l_aCriteraDef.setAppliesToSearch(true, true, false);
        m_listProperties.add(l_aCriteraDef);
        
        // TAGS
        l_aCriteraDef = new TagsCriteriaDefinition();
        l_aCriteraDef.setAppliesToSearch(true, false, false);
        m_listProperties.add(l_aCriteraDef);
        
        // CUSTOM
        l_aCriteraDef = new CustomCriteriaDefinition();
        // Custom is the last fixed definition; the class-driven definitions follow, and sorting
        // happens only after both.
        l_aCriteraDef.setAppliesToSearch(true, true, true);
        m_listProperties.add(l_aCriteraDef);
                
        //get all of the classes and properties
        DocumentClass[] l_allRMDocClasses = RecordUtil.getRMDocumentClasses(getAction().getVServer(), l_context);
        if (l_allRMDocClasses == null){
            // Returning here skips sortSearchCriteria, so with no classes the list keeps the
            // insertion order above, and index-based and first-match lookups follow that order.
            return;
        }
        
        //loop through all of the classes
        for (int i = 0; i < l_allRMDocClasses.length; i++){
            if (l_allRMDocClasses[i] == null){
                // Null entries in the class array are skipped.
                continue;
            }
            
            DocumentClassProperty[] l_propsClass = l_allRMDocClasses[i].getDocumentClassProperties();
            
            for (int j = 0; j < l_propsClass.length; j++){
                // A property shared by several classes yields one definition, whose flags collect
                // every class it appears in.
                addCriteria(l_propsClass[j], l_allRMDocClasses[i]);
            }
        }
        
        // Sorting runs last so the fixed and class-driven definitions are ordered together.
        // Indices used by getCriteriaDefinition and getCriteriaSelectorDisplay only hold against
        // this sorted list.
        sortSearchCriteria();
    }
    
    /**
     * Merges one class property into the list. If a definition with the property's name as type
     * already exists, only its applies-to flags are widened for this class. Otherwise a new
     * definition is chosen by datatype, using the property name as both type key and property
     * name, and appended unsorted. For example, a LONG property with a
     * VitalRecordCyclePropertyDefinitionValidator becomes a TimespanCriteriaDefinition, while a
     * plain LONG becomes a LongCriteriaDefinition.
     */
    private void addCriteria(DocumentClassProperty p_docClassProperty, DocumentClass p_docClass)
            throws BridelinException{
        
        getAction();
        // The definition is resolved with the current context on every call, not cached like the
        // static search definitions.
        PropertyDefinition l_defProp = p_docClassProperty.getDefinition(BridelinAction.getContext());
        
        String l_strPropertyName = l_defProp.getPropertyName();
        
        //does it already exist?
        CriteriaDefinition l_existingCriteriaDef = getCriteria(l_strPropertyName);
        if (l_existingCriteriaDef != null){
            //set that is applies to the appropriate document class
            setAppliesToSearch(l_existingCriteriaDef, p_docClass);
        }
        else{
            //the property dosen't exist -- we need to add it
            
            //setup some of the possible property settings that we need to add properties for
            PropertyDefinitionValidator2 l_validator = l_defProp.getPropertyDefinitionValidator2();
            
            //check to see if dates exist - we will setup a timestampdefinition
            if ((l_defProp.getDatatype() == PropertyDefinition.TIMESTAMP)
                || (l_defProp.getDatatype() == PropertyDefinition.TIMESTAMP_ARRAY)){
                // Single and array timestamp properties map to the same timestamp definition.
                // Long, BigDecimal and boolean arrays are likewise folded into their scalar
                // definitions, while string arrays get their own branch.
                CriteriaDefinition l_newCritieraDefinition = new TimestampCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                m_listProperties.add(l_newCritieraDefinition);
            }
            //check to see if any of the number formats exist -- a long will always work
            else if ((l_defProp.getDatatype() == PropertyDefinition.LONG)
                || (l_defProp.getDatatype() == PropertyDefinition.LONG_ARRAY)){
                CriteriaDefinition l_newCritieraDefinition = null;
                // The validator picks the subtype only for longs and for the final string branch;
                // every other datatype ignores it.
                if (l_validator instanceof VitalRecordCyclePropertyDefinitionValidator){
                    //we need a special property for time spans
                    l_newCritieraDefinition = new TimespanCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                }
                else{
                    //a regular long will do
                    l_newCritieraDefinition = new LongCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                }
                setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                m_listProperties.add(l_newCritieraDefinition);
            }
            else if ((l_defProp.getDatatype() == PropertyDefinition.BIGDECIMAL)
                || (l_defProp.getDatatype() == PropertyDefinition.BIGDECIMAL_ARRAY)){
                 CriteriaDefinition l_newCritieraDefinition = new BigDecimalCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                 setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                 m_listProperties.add(l_newCritieraDefinition);
            }
            else if ((l_defProp.getDatatype() == PropertyDefinition.BOOLEAN)
                || (l_defProp.getDatatype() == PropertyDefinition.BOOLEAN_ARRAY)){
                //add a boolean definition
                CriteriaDefinition l_newCritieraDefinition = new BoolCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                m_listProperties.add(l_newCritieraDefinition);              
            }
            //multi-valued strings
            else if ((l_defProp.getDatatype() == PropertyDefinition.STRING_ARRAY)
                || (l_defProp.getDatatype() == PropertyDefinition.SHORT_STRING_ARRAY)){
                CriteriaDefinition l_newCritieraDefinition = new StringArrayCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                m_listProperties.add(l_newCritieraDefinition);
            }
            else{
                //a plain string
                CriteriaDefinition l_newCritieraDefinition = null;
                // Every datatype not matched above lands here and is treated as a single string,
                // unless its validator is a UniqueIDPropertyDefinitionValidator.
                if (l_validator instanceof UniqueIDPropertyDefinitionValidator){
                    l_newCritieraDefinition = new UniqueIDCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                }
                else{
                    l_newCritieraDefinition = new StringCriteriaDefinition(l_strPropertyName, l_strPropertyName, l_defProp.getPropertyNamespaceName(), l_defProp);
                }
                setAppliesToSearch(l_newCritieraDefinition, p_docClass);
                m_listProperties.add(l_newCritieraDefinition);
            }
        }
    }
    
    /**
     * Turns on exactly one flag according to the class name and copies the other two from the
     * definition, so this method never clears a flag. XY_RECORD, XY_EMAIL_RECORD and
     * XY_PHYSICAL_RECORD all set the records flag. A class with any other name, or a null
     * argument, leaves the definition unchanged, so a new definition then keeps whatever flags its
     * constructor gave it.
     */
    private void setAppliesToSearch(CriteriaDefinition p_criteriaDef, DocumentClass p_docClass){
        if ((p_criteriaDef == null) || (p_docClass == null)){
            return;
        }
        
        if (p_docClass.getName().equals("XY_RECORD")){
            p_criteriaDef.setAppliesToSearch(true, p_criteriaDef.getAppliesToFolders(), p_criteriaDef.getAppliesToCategories());
        }
        else if (p_docClass.getName().equals("XY_EMAIL_RECORD")){
            p_criteriaDef.setAppliesToSearch(true, p_criteriaDef.getAppliesToFolders(), p_criteriaDef.getAppliesToCategories());
        }
        else if (p_docClass.getName().equals("XY_PHYSICAL_RECORD")){
            p_criteriaDef.setAppliesToSearch(true, p_criteriaDef.getAppliesToFolders(), p_criteriaDef.getAppliesToCategories());
        }
        else if (p_docClass.getName().equals("XY_RECORD_FOLDER")){
            p_criteriaDef.setAppliesToSearch(p_criteriaDef.getAppliesToRecords(), true, p_criteriaDef.getAppliesToCategories());
        }
        else if (p_docClass.getName().equals("XY_RECORD_CATEGORY")){
            p_criteriaDef.setAppliesToSearch(p_criteriaDef.getAppliesToRecords(), p_criteriaDef.getAppliesToFolders(), true);
        }
    }
    
    private void sortSearchCriteria(){
        // Orders ascending with CriteriaDefinitionComparator, which is given the action.
        // Collections.sort is stable, so definitions the comparator ranks equal keep their
        // insertion order.
        Collections.sort(m_listProperties, new CriteriaDefinitionComparator(CriteriaDefinitionComparator.ORDER_ASCENDING, getAction()));
    }
    
  
    /**
     * Lazily filled caches shared by all instances. Each is set by its getter on the first
     * non-null lookup and is never reset, so a definition found once is reused from then on.
     */
    private static PropertyDefinition m_searchRecCatNameDef = null;
    private static PropertyDefinition m_searchRecCatDescDef = null;
    private static PropertyDefinition m_searchDispRuleNameDef = null;
    private static PropertyDefinition m_searchDispRuleDescDef = null;
    private static PropertyDefinition m_searchDispPhaseNamesDef = null;
    private static PropertyDefinition m_searchDispPhaseDescriptionsDef = null;
    private static PropertyDefinition m_searchDispFreezeCommentsDef = null;
    private static PropertyDefinition m_searchDispUnfreezeCommentsDef = null;

    private static PropertyDefinition getSearchRecCatNameDef( Context p_context )
        throws BridelinException {
        
        // A null from findPropertyDefinition leaves the field null, so the lookup repeats on the
        // next call; a non-null result is kept. The seven getters below follow the same pattern.
        if (m_searchRecCatNameDef == null){
            m_searchRecCatNameDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_REC_CATEGORY_NAME", p_context);
        }
        
        return m_searchRecCatNameDef;
    }
    
    private static PropertyDefinition getSearchRecCatDescDef( Context p_context )
        throws BridelinException {
        
        if (m_searchRecCatDescDef == null){
            m_searchRecCatDescDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_REC_CATEGORY_DESC", p_context);
        }
        
        return m_searchRecCatDescDef;
    }
    
    private static PropertyDefinition getSearchDispRuleNameDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispRuleNameDef == null){
            m_searchDispRuleNameDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_DISP_RULE_NAME", p_context);
        }
        
        return m_searchDispRuleNameDef;
    }
    
    private static PropertyDefinition getSearchDispRuleDescDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispRuleDescDef == null){
            m_searchDispRuleDescDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_DISP_RULE_DESC", p_context);
        }
        
        return m_searchDispRuleDescDef;
    }
    
    private static PropertyDefinition getSearchDispPhaseNamesDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispPhaseNamesDef == null){
            m_searchDispPhaseNamesDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_DISP_RULE_PHASE_NAMES", p_context);
        }
        
        return m_searchDispPhaseNamesDef;
    }
    
    private static PropertyDefinition getSearchDispPhaseDescriptionsDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispPhaseDescriptionsDef == null){
            m_searchDispPhaseDescriptionsDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "XY_SEARCH_DISP_RULE_PHASE_DESCRIPTIONS", p_context);
        }
        
        return m_searchDispPhaseDescriptionsDef;
    }
    
    private static PropertyDefinition getSearchDispFreezeCommentsDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispFreezeCommentsDef == null){
            // Unlike the other search definitions, the freeze and unfreeze lookups use property
            // names without the XY_SEARCH prefix, matching the names given to their criteria in
            // init.
            m_searchDispFreezeCommentsDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "FREEZE_COMMENTS", p_context);
        }
        
        return m_searchDispFreezeCommentsDef;
    }
    
    private static PropertyDefinition getSearchDispUnfreezeCommentsDef( Context p_context )
        throws BridelinException {
        
        if (m_searchDispUnfreezeCommentsDef == null){
            m_searchDispUnfreezeCommentsDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer", "UNFREEZE_COMMENTS", p_context);
        }
        
        return m_searchDispUnfreezeCommentsDef;
    }

    
    /**
     * Created by its field initializer, which Java runs before the constructor body, so init() can
     * add to it even though it is declared last. Holds both fixed and class-driven definitions,
     * sorted once init completes the sort.
     */
    private ArrayList<CriteriaDefinition> m_listProperties = new ArrayList<CriteriaDefinition>();
}
