/* Stand-in for the document server platform: in-memory records management (DoD 5015 style:
   series, record categories, record folders and records in the records-management space). */
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Records management. The records-management space is the top-level directory "/records" of each
 * virtual server; it holds series, series hold record categories (which carry a disposition rule),
 * categories hold record folders, and folders (or categories) hold records. What an entry is comes
 * from its document class: XY_RECORD_SERIES, XY_RECORD_CATEGORY, XY_RECORD_FOLDER, XY_RECORD,
 * XY_EMAIL_RECORD or XY_PHYSICAL_RECORD.
 * <p>
 * When records management is on, the first use for a virtual server makes these classes (with
 * their properties), the disposition data, the directory "/records" and a small example tree
 * (series "Finance", category "Invoices" under the rule "Destroy after 7 years", record folder
 * "2024", with their identifiers), all in an administrator's context.
 */
public class RecordsManager5015
{
    /** Internal: the document classes of the records-management objects. */
    public static final String CLASS_SERIES = "XY_RECORD_SERIES";
    public static final String CLASS_RECORD_CATEGORY = "XY_RECORD_CATEGORY";
    public static final String CLASS_RECORD_FOLDER = "XY_RECORD_FOLDER";
    public static final String CLASS_RECORD = "XY_RECORD";
    public static final String CLASS_EMAIL_RECORD = "XY_EMAIL_RECORD";
    public static final String CLASS_PHYSICAL_RECORD = "XY_PHYSICAL_RECORD";

    /** Internal: the full name of the records-management space. */
    public static final String RM_ROOT_DIRECTORY = "/records";

    /** Internal: how many audit events are kept per virtual server. */
    public static final int MAX_AUDIT_EVENTS = 1000;

    private static final Object LOCK = new Object();
    /** virtual servers whose records-management data is made (or being made) */
    private static final Set<String> s_initialized = new HashSet<String>();
    /** audit trail (searches) per virtual server: "time|principal|event|scope" */
    private static final java.util.Map<String, LinkedList<String>> s_audit = new java.util.HashMap<String, LinkedList<String>>();

    /** @return true when records management is switched on (the server parameter) */
    public static boolean isRecordsManagementEnabled(VirtualServer p_virtualServer)
    {
        return Parameters.isRecordsManagementEnabled();
    }

    /**
     * @return the full name of the records-management space ("/records"); with records management
     *         on, the space exists once this returns
     */
    public static String getRMRootDirectory(VirtualServer p_virtualServer)
    {
        if (isRecordsManagementEnabled(p_virtualServer))
        {
            ensureInitialized(p_virtualServer);
        }
        return RM_ROOT_DIRECTORY;
    }

    /** @return true when the directory is a series */
    public static boolean isSeries(FileSystemDirectory p_directory) throws BridelinException
    {
        return hasClass(p_directory, CLASS_SERIES);
    }

    /** @return true when the directory is a record category */
    public static boolean isRecordCategory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return hasClass(p_directory, CLASS_RECORD_CATEGORY);
    }

    /** @return true when the directory is a record folder */
    public static boolean isRecordFolder(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return hasClass(p_directory, CLASS_RECORD_FOLDER);
    }

    /** @return true when the file is a record of any kind (electronic, e-mail or physical) */
    public static boolean isRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return hasClass(p_file, CLASS_RECORD) || hasClass(p_file, CLASS_EMAIL_RECORD) || hasClass(p_file, CLASS_PHYSICAL_RECORD);
    }

    /** @return true when the file is a physical record */
    public static boolean isPhysicalRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return hasClass(p_file, CLASS_PHYSICAL_RECORD);
    }

    /** @return true when the file is a captured e-mail message */
    public static boolean isEmailRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return hasClass(p_file, CLASS_EMAIL_RECORD);
    }

    /** Makes the directory a series. */
    public static void makeSeries(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        applyClass(p_directory, CLASS_SERIES, p_context);
    }

    /** Makes the directory a record category. */
    public static void makeRecordCategory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        applyClass(p_directory, CLASS_RECORD_CATEGORY, p_context);
    }

    /** Makes the directory a record folder. */
    public static void makeRecordFolder(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        applyClass(p_directory, CLASS_RECORD_FOLDER, p_context);
    }

    /** Makes the file an (electronic) record. */
    public static void makeRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        applyClass(p_file, CLASS_RECORD, p_context);
    }

    /** Makes the file an e-mail record. */
    public static void makeEmailRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        applyClass(p_file, CLASS_EMAIL_RECORD, p_context);
    }

    /** Makes the file a physical record. */
    public static void makePhysicalRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        applyClass(p_file, CLASS_PHYSICAL_RECORD, p_context);
    }

    /** Internal: true when the entry lies in the records-management space. */
    public static boolean isInRMSpace(FileSystemEntry p_entry)
    {
        if (p_entry == null || p_entry.getName() == null)
        {
            return false;
        }
        String l_name = p_entry.getName();
        return l_name.equals(RM_ROOT_DIRECTORY) || l_name.startsWith(RM_ROOT_DIRECTORY + "/");
    }

    /** Internal: the records-management document classes of the virtual server. */
    public static DocumentClass[] getRMDocumentClasses(VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        if (isRecordsManagementEnabled(p_virtualServer))
        {
            ensureInitialized(p_virtualServer);
        }
        List<DocumentClass> l_ret = new ArrayList<DocumentClass>();
        for (String l_name : new String[] { CLASS_SERIES, CLASS_RECORD_CATEGORY, CLASS_RECORD_FOLDER, CLASS_RECORD,
                                            CLASS_EMAIL_RECORD, CLASS_PHYSICAL_RECORD })
        {
            DocumentClass l_class = ClassificationManager.findDocumentClass(l_name, p_virtualServer, p_context);
            if (l_class != null)
            {
                l_ret.add(l_class);
            }
        }
        return l_ret.toArray(new DocumentClass[l_ret.size()]);
    }

    /** Internal: notes an event in the virtual server's audit trail (the oldest events drop out). */
    public static void recordAuditEvent(String p_event, String p_scope, VirtualServer p_virtualServer, Context p_context)
    {
        String l_principal = "";
        try
        {
            l_principal = (p_context == null || p_context.getContextUser() == null) ? ""
                : p_context.getContextUser().getPrincipalID();
        }
        catch (Exception l_ex)
        {
            l_principal = "?";
        }
        String l_line = new Timestamp(System.currentTimeMillis()) + "|" + l_principal + "|" + p_event + "|"
            + (p_scope == null ? "" : p_scope);
        String l_key = (p_virtualServer == null ? VirtualServer.getDefaultVirtualServer() : p_virtualServer).getName();
        synchronized (LOCK)
        {
            LinkedList<String> l_trail = s_audit.get(l_key);
            if (l_trail == null)
            {
                l_trail = new LinkedList<String>();
                s_audit.put(l_key, l_trail);
            }
            l_trail.addLast(l_line);
            while (l_trail.size() > MAX_AUDIT_EVENTS)
            {
                l_trail.removeFirst();
            }
        }
    }

    /** Internal: the virtual server's audit trail, oldest first ("time|principal|event|scope"). */
    public static String[] getAuditEvents(VirtualServer p_virtualServer)
    {
        String l_key = (p_virtualServer == null ? VirtualServer.getDefaultVirtualServer() : p_virtualServer).getName();
        synchronized (LOCK)
        {
            LinkedList<String> l_trail = s_audit.get(l_key);
            return (l_trail == null) ? new String[0] : l_trail.toArray(new String[l_trail.size()]);
        }
    }

    // ------------------------------------------------------------------------------------------

    private static boolean hasClass(FileSystemEntry p_entry, String p_className) throws BridelinException
    {
        if (p_entry == null)
        {
            return false;
        }
        DocumentClass l_class = p_entry.getDocumentClass();
        return l_class != null && p_className.equals(l_class.getName());
    }

    private static void applyClass(FileSystemEntry p_entry, String p_className, Context p_context) throws BridelinException
    {
        VirtualServer l_vs = p_entry.getVirtualServer();
        if (isRecordsManagementEnabled(l_vs))
        {
            ensureInitialized(l_vs);
        }
        DocumentClass l_class = ClassificationManager.findDocumentClass(p_className, l_vs, p_context);
        if (l_class == null)
        {
            throw new StorageServerException("Records management is not available: no class " + p_className, p_context);
        }
        p_entry.setDocumentClass(l_class);
    }

    /** Makes the records-management data of the virtual server once (re-entrant calls return at once). */
    private static void ensureInitialized(VirtualServer p_virtualServer)
    {
        VirtualServer l_vs = (p_virtualServer == null) ? VirtualServer.getDefaultVirtualServer() : p_virtualServer;
        synchronized (LOCK)
        {
            if (!s_initialized.add(l_vs.getName()))
            {
                return;
            }
        }
        Context l_admin = null;
        try
        {
            l_admin = AdminUtil.getContextForAdmin("RecordsManager5015:init");
            initialize(l_vs, l_admin);
            l_admin.commitContext();
            l_admin = null;
        }
        catch (Exception l_ex)
        {
            System.err.println("RecordsManager5015: could not make the records management data: " + l_ex);
        }
        finally
        {
            if (l_admin != null)
            {
                try
                {
                    l_admin.rollbackContext();
                }
                catch (Exception l_ex)
                {
                    System.err.println("RecordsManager5015: rollback failed: " + l_ex);
                }
            }
        }
    }

    private static void initialize(VirtualServer p_vs, Context p_admin) throws BridelinException
    {
        // the properties of the records-management classes (in the document-class namespace)
        PropertyDefinition l_categoryId = rmProperty("XY_RECORD_CATEGORY_ID", PropertyDefinition.STRING,
            new UniqueIDPropertyDefinitionValidator(), p_vs, p_admin);
        PropertyDefinition l_categoryDesc = rmProperty("XY_RECORD_CATEGORY_DESCRIPTION", PropertyDefinition.STRING,
            null, p_vs, p_admin);
        PropertyDefinition l_folderId = rmProperty("XY_RECORD_FOLDER_ID", PropertyDefinition.STRING,
            new UniqueIDPropertyDefinitionValidator(), p_vs, p_admin);
        PropertyDefinition l_reviewCycle = rmProperty("XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD",
            PropertyDefinition.LONG, new VitalRecordCyclePropertyDefinitionValidator(), p_vs, p_admin);
        PropertyDefinition l_reviewContact = rmProperty("XY_VITAL_RECORD_REVIEW_CONTACT",
            PropertyDefinition.STRING, null, p_vs, p_admin);
        PropertyDefinition l_recordId = rmProperty("XY_RECORD_ID", PropertyDefinition.STRING,
            new UniqueIDPropertyDefinitionValidator(), p_vs, p_admin);
        PropertyDefinition l_publication = rmProperty("XY_PUBLICATION_DATE", PropertyDefinition.TIMESTAMP,
            null, p_vs, p_admin);
        PropertyDefinition l_author = rmProperty("XY_AUTHOR", PropertyDefinition.SHORT_STRING, null, p_vs, p_admin);
        PropertyDefinition l_superseding = rmProperty("XY_SUPERSEDING_RECORD", PropertyDefinition.STRING,
            null, p_vs, p_admin);
        PropertyDefinition l_addressees = rmProperty("XY_ADDRESSEES", PropertyDefinition.SHORT_STRING_ARRAY, null,
            p_vs, p_admin);
        PropertyDefinition l_otherAddressees = rmProperty("XY_OTHER_ADDRESSEES", PropertyDefinition.SHORT_STRING_ARRAY,
            null, p_vs, p_admin);
        PropertyDefinition l_subject = rmProperty("XY_SUBJECT", PropertyDefinition.STRING, null, p_vs, p_admin);
        PropertyDefinition l_location = rmProperty("XY_PHYSICAL_LOCATION", PropertyDefinition.STRING, null,
            p_vs, p_admin);

        rmClass(CLASS_SERIES, "Series of record categories", new DocumentClassProperty[0], p_vs, p_admin);
        rmClass(CLASS_RECORD_CATEGORY, "Record category", new DocumentClassProperty[] {
            new DocumentClassProperty(l_categoryId, true), new DocumentClassProperty(l_categoryDesc, false) }, p_vs, p_admin);
        rmClass(CLASS_RECORD_FOLDER, "Record folder", new DocumentClassProperty[] {
            new DocumentClassProperty(l_folderId, true), new DocumentClassProperty(l_reviewCycle, false),
            new DocumentClassProperty(l_reviewContact, false) }, p_vs, p_admin);
        rmClass(CLASS_RECORD, "Electronic record", new DocumentClassProperty[] {
            new DocumentClassProperty(l_recordId, true), new DocumentClassProperty(l_publication, false),
            new DocumentClassProperty(l_author, false), new DocumentClassProperty(l_superseding, false),
            new DocumentClassProperty(l_reviewContact, false) }, p_vs, p_admin);
        rmClass(CLASS_EMAIL_RECORD, "Captured e-mail message", new DocumentClassProperty[] {
            new DocumentClassProperty(l_recordId, true), new DocumentClassProperty(l_author, false),
            new DocumentClassProperty(l_addressees, false), new DocumentClassProperty(l_otherAddressees, false),
            new DocumentClassProperty(l_subject, false), new DocumentClassProperty(l_publication, false) }, p_vs, p_admin);
        rmClass(CLASS_PHYSICAL_RECORD, "Physical record", new DocumentClassProperty[] {
            new DocumentClassProperty(l_recordId, true), new DocumentClassProperty(l_location, true),
            new DocumentClassProperty(l_author, false) }, p_vs, p_admin);

        // the disposition data and rules
        DispositionRule l_rule = DispositionManager.initialize(p_vs, p_admin);

        // the records-management space and its example tree
        FileSystemDirectory l_root = findOrCreateDirectory(p_vs, "/", RM_ROOT_DIRECTORY.substring(1), null, p_admin);
        FileSystemDirectory l_series = findOrCreateDirectory(p_vs, l_root.getName(), "Finance", CLASS_SERIES, p_admin);
        FileSystemDirectory l_category = findOrCreateDirectory(p_vs, l_series.getName(), "Invoices", CLASS_RECORD_CATEGORY,
            p_admin);
        if (l_rule != null && DispositionManager.getDispositionRule(l_category, p_admin) == null)
        {
            DispositionManager.assignDispositionRule(l_category, l_rule, p_admin);
            setInitialValue(l_category, l_categoryId, "FIN-INV", p_admin);
            setInitialValue(l_category, l_categoryDesc, "Invoices sent and received", p_admin);
            setInitialValue(l_category, PropertyDefinitionManager.findPropertyDefinition(DispositionManager.NAMESPACE,
                DispositionManager.PROP_CATEGORY_NAME, p_admin), "Invoices", p_admin);
            setInitialValue(l_category, PropertyDefinitionManager.findPropertyDefinition(DispositionManager.NAMESPACE,
                DispositionManager.PROP_CATEGORY_DESC, p_admin), "Invoices sent and received", p_admin);
        }
        FileSystemDirectory l_folder = findOrCreateDirectory(p_vs, l_category.getName(), "2024", CLASS_RECORD_FOLDER, p_admin);
        setInitialValue(l_folder, l_folderId, "FIN-INV-2024", p_admin);
    }

    /** Gives the entry a string value for the definition unless it has one. */
    private static void setInitialValue(FileSystemEntry p_entry, PropertyDefinition p_definition, String p_value,
                                        Context p_admin)
        throws BridelinException
    {
        if (p_definition != null && p_entry.getProperty(p_definition, false, p_admin) == null)
        {
            p_entry.addStringProperty(p_definition, p_value, false, p_admin);
        }
    }

    private static PropertyDefinition rmProperty(String p_name, int p_datatype,
                                                 PropertyDefinitionValidator2 p_validator,
                                                 VirtualServer p_vs, Context p_admin)
        throws BridelinException
    {
        return ClassificationManager.findOrCreateClassPropertyDefinition(p_name, p_datatype, "Records management: " + p_name,
            p_validator, p_vs, p_admin);
    }

    private static void rmClass(String p_name, String p_description, DocumentClassProperty[] p_properties,
                                VirtualServer p_vs, Context p_admin)
        throws BridelinException
    {
        if (ClassificationManager.findDocumentClass(p_name, p_vs, p_admin) == null)
        {
            ClassificationManager.createDocumentClass(p_name, p_description, p_properties, true, p_vs, p_admin);
        }
    }

    private static FileSystemDirectory findOrCreateDirectory(VirtualServer p_vs, String p_parent, String p_name,
                                                             String p_className, Context p_admin)
        throws BridelinException
    {
        String l_fullName = ("/".equals(p_parent) ? "" : p_parent) + "/" + p_name;
        FileSystemEntry l_entry = FileSystem.findEntry(p_vs, l_fullName, false, p_admin);
        if (l_entry == null)
        {
            l_entry = FileSystem.createDirectory(new CreateDirectoryData(p_vs, p_parent, p_name,
                p_admin.getContextUser().getPrincipalID()), p_admin);
            if (p_className != null)
            {
                applyClass(l_entry, p_className, p_admin);
            }
        }
        return (FileSystemDirectory) l_entry;
    }
}
