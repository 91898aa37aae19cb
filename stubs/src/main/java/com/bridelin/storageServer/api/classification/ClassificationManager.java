/* Stand-in for the document server platform: in-memory classification (document classes,
   retention schedules and the rules of allowed classes per directory). */
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Document classes and retention schedules, per virtual server, and the classification rules the
 * store applies: a directory's allowed document classes restrict the classes its entries may
 * take, and its default class must be one of them.
 * <p>
 * Each virtual server starts with the classes "Contract" (ContractNumber, mandatory string;
 * Amount, decimal; Department, one of Finance, Legal, Sales, default Legal), "Invoice"
 * (InvoiceDate, mandatory timestamp; Paid, boolean, default false) and "Memo" (no properties), and the retention schedules "Keep 7 years" and "Keep 90 days". They are made on
 * first use through {@link #createDocumentClass} and {@link #createRetentionSchedule}, with
 * property definitions made through PropertyDefinitionManager, in an administrator's context.
 */
public class ClassificationManager
{
    public static final String ABILITY_TO_CLASSIFY_DIRECTORIES_NAME = "XY_ABILITY_TO_CLASSIFY_DIRECTORIES";
    public static final String ABILITY_TO_CLASSIFY_FILES_NAME = "XY_ABILITY_TO_CLASSIFY_FILES";
    public static final String ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_CREATE_DOCUMENT_CLASSES";
    public static final String ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_CREATE_RETENTION_SCHEDULES";
    public static final String ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_MODIFY_DOCUMENT_CLASSES";
    public static final String ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_MODIFY_RETENTION_SCHEDULES";
    public static final String ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT_NAME = "XY_ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT";
    public static final String ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_SET_ALLOWED_DOCUMENT_CLASSES";
    public static final String ABILITY_TO_SET_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_SET_RETENTION_SCHEDULES";
    public static final String ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_VIEW_DOCUMENT_CLASSES";
    public static final String ABILITY_TO_VIEW_EXPIRED_ENTRIES_REPORTS_NAME = "XY_ABILITY_TO_VIEW_EXPIRED_ENTRIES_REPORTS";
    public static final String ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_VIEW_RETENTION_SCHEDULES";

    /** Internal: start of every virtual server's document-class property namespace. */
    public static final String DOCUMENT_CLASS_NAMESPACE_PREFIX = "http://www.bridelin.com/namespaces/classification/";

    private static final Object LOCK = new Object();
    /** held while a virtual server's starting data is made (never while LOCK is held) */
    private static final Object SEED_LOCK = new Object();

    /** the classes and schedules of one virtual server */
    private static class Registry
    {
        final Map<String, DocumentClass> m_classes = new LinkedHashMap<String, DocumentClass>();
        final Map<String, RetentionSchedule> m_schedules = new LinkedHashMap<String, RetentionSchedule>();
    }

    private static final Map<String, Registry> s_registries = new HashMap<String, Registry>();
    private static final Map<String, Boolean> s_seeded = new HashMap<String, Boolean>();

    /** @return true when classification is switched on (the server parameter) */
    public static boolean isClassificationEnabled(VirtualServer p_virtualServer)
    {
        return Parameters.isClassificationEnabled();
    }

    /** @return the namespace of the document-class properties of the virtual server */
    public static String getDocumentClassPropertyNamespace(VirtualServer p_virtualServer)
    {
        return DOCUMENT_CLASS_NAMESPACE_PREFIX + key(p_virtualServer) + "/";
    }

    /**
     * @return the document class with this name (records-management classes included), or null
     *         when the virtual server has none
     */
    public static DocumentClass findDocumentClass(String p_name, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        if (p_name == null)
        {
            return null;
        }
        ensureSeeded(p_virtualServer);
        synchronized (LOCK)
        {
            return registry(p_virtualServer).m_classes.get(p_name);
        }
    }

    /**
     * @return the virtual server's document classes, in the order they were made (the
     *         records-management classes are left out)
     * @throws ClassificationPermissionsException when the context's user may not view document
     *         classes
     */
    public static DocumentClass[] getAllDocumentClasses(VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        requireAbility(ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME, p_virtualServer, p_context);
        ensureSeeded(p_virtualServer);
        List<DocumentClass> l_ret = new ArrayList<DocumentClass>();
        synchronized (LOCK)
        {
            for (DocumentClass l_class : registry(p_virtualServer).m_classes.values())
            {
                if (!l_class.isRecordsManagementClass())
                {
                    l_ret.add(l_class);
                }
            }
        }
        return l_ret.toArray(new DocumentClass[l_ret.size()]);
    }

    /**
     * Finds the property definitions used by the virtual server's document classes (the
     * records-management classes left out, as in {@link #getAllDocumentClasses}) whose names
     * match the pattern: "*" and "%" match any run of characters, anything else matches itself
     * (case-sensitively). Each definition appears once, the result is sorted by name, and is empty
     * (never null) when nothing matches.
     */
    public static PropertyDefinition[] searchDocumentClassPropertyDefinitions(String p_propertyName,
                                                                              VirtualServer p_virtualServer,
                                                                              Context p_context)
        throws BridelinException
    {
        ensureSeeded(p_virtualServer);
        List<DocumentClassProperty> l_props = new ArrayList<DocumentClassProperty>();
        synchronized (LOCK)
        {
            for (DocumentClass l_class : registry(p_virtualServer).m_classes.values())
            {
                if (!l_class.isRecordsManagementClass())
                {
                    l_props.addAll(Arrays.asList(l_class.getDocumentClassProperties()));
                }
            }
        }
        Pattern l_pattern = toPattern(p_propertyName == null ? "*" : p_propertyName);
        Map<String, PropertyDefinition> l_found = new TreeMap<String, PropertyDefinition>();
        for (DocumentClassProperty l_prop : l_props)
        {
            if (!l_found.containsKey(l_prop.getPropertyName()) && l_pattern.matcher(l_prop.getPropertyName()).matches())
            {
                l_found.put(l_prop.getPropertyName(), l_prop.getDefinition(p_context));
            }
        }
        return l_found.values().toArray(new PropertyDefinition[l_found.size()]);
    }

    /** @return the retention schedule with this name, or null */
    public static RetentionSchedule findRetentionSchedule(String p_name, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        if (p_name == null)
        {
            return null;
        }
        ensureSeeded(p_virtualServer);
        synchronized (LOCK)
        {
            return registry(p_virtualServer).m_schedules.get(p_name);
        }
    }

    /** @return the virtual server's retention schedules, in the order they were made */
    public static RetentionSchedule[] getAllRetentionSchedules(VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        ensureSeeded(p_virtualServer);
        synchronized (LOCK)
        {
            java.util.Collection<RetentionSchedule> l_all = registry(p_virtualServer).m_schedules.values();
            return l_all.toArray(new RetentionSchedule[l_all.size()]);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Internal: making classes and schedules (used for the starting data and by records management)

    /**
     * Internal: makes a document class. The properties' definitions must already exist (made with
     * PropertyDefinitionManager in {@link #getDocumentClassPropertyNamespace}). The class is
     * removed again if the context is rolled back.
     *
     * @param p_recordsManagement true for a records-management class (left out of
     *        {@link #getAllDocumentClasses})
     */
    public static DocumentClass createDocumentClass(String p_name, String p_description, DocumentClassProperty[] p_properties,
                                                    boolean p_recordsManagement, VirtualServer p_virtualServer,
                                                    Context p_context)
        throws BridelinException
    {
        if (p_name == null || p_name.trim().length() == 0)
        {
            throw new IllegalArgumentException("A document class needs a name");
        }
        final String l_vs = key(p_virtualServer);
        final DocumentClass l_class = new DocumentClass(l_vs, p_name, p_description, p_properties, p_recordsManagement);
        synchronized (LOCK)
        {
            Registry l_reg = registry(p_virtualServer);
            if (l_reg.m_classes.containsKey(p_name))
            {
                throw new IllegalStateException("Document class exists: " + p_name);
            }
            l_reg.m_classes.put(p_name, l_class);
        }
        p_context.addRollbackAction(new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    Registry l_reg = s_registries.get(l_vs);
                    if (l_reg != null && l_reg.m_classes.get(l_class.getName()) == l_class)
                    {
                        l_reg.m_classes.remove(l_class.getName());
                    }
                }
            }
        });
        return l_class;
    }

    /** Internal: makes a retention schedule keeping files p_years years and p_days days. */
    public static RetentionSchedule createRetentionSchedule(String p_name, String p_description, int p_years, int p_days,
                                                            VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        if (p_name == null || p_name.trim().length() == 0)
        {
            throw new IllegalArgumentException("A retention schedule needs a name");
        }
        final String l_vs = key(p_virtualServer);
        final RetentionSchedule l_schedule = new RetentionSchedule(l_vs, p_name, p_description, p_years, p_days);
        synchronized (LOCK)
        {
            Registry l_reg = registry(p_virtualServer);
            if (l_reg.m_schedules.containsKey(p_name))
            {
                throw new IllegalStateException("Retention schedule exists: " + p_name);
            }
            l_reg.m_schedules.put(p_name, l_schedule);
        }
        p_context.addRollbackAction(new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    Registry l_reg = s_registries.get(l_vs);
                    if (l_reg != null && l_reg.m_schedules.get(l_schedule.getName()) == l_schedule)
                    {
                        l_reg.m_schedules.remove(l_schedule.getName());
                    }
                }
            }
        });
        return l_schedule;
    }

    /**
     * Internal: the property definition in the virtual server's document-class namespace with this
     * name, made (with the given data type and description) when it does not exist yet. Class
     * properties always have a validator: p_validator when given, else one allowing any value.
     */
    public static PropertyDefinition findOrCreateClassPropertyDefinition(String p_name, int p_datatype, String p_description,
                                                                         PropertyDefinitionValidator2 p_validator,
                                                                         VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        String l_ns = getDocumentClassPropertyNamespace(p_virtualServer);
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_ns, p_name, p_context);
        if (l_def == null)
        {
            l_def = PropertyDefinitionManager.createPropertyDefinition(l_ns, p_name, p_datatype, false, true, true, false,
                                                                       false, false, p_description, p_context);
        }
        if (p_validator != null)
        {
            l_def.setPropertyDefinitionValidator2(p_validator);
        }
        else if (l_def.getPropertyDefinitionValidator2() == null)
        {
            // text values may be searched with "like"
            boolean l_text = p_datatype == PropertyDefinition.STRING || p_datatype == PropertyDefinition.STRING_ARRAY
                             || p_datatype == PropertyDefinition.SHORT_STRING
                             || p_datatype == PropertyDefinition.SHORT_STRING_ARRAY;
            l_def.setPropertyDefinitionValidator2(new PropertyDefinitionValidator2(null, null, l_text));
        }
        return l_def;
    }

    // ------------------------------------------------------------------------------------------
    // Internal: the classification rules, called by the store before it changes an entry

    /**
     * Internal: an entry of p_parent may take p_class only when the class belongs to the
     * directory's virtual server and the directory allows it (a directory without allowed classes
     * allows every class). No class (null) is always allowed.
     *
     * @throws EntryClassificationException when the class is refused
     */
    public static void checkDocumentClassAllowed(FileSystemDirectory p_parent, String p_entryName, DocumentClass p_class,
                                                 Context p_context)
        throws BridelinException
    {
        if (p_class == null || p_parent == null)
        {
            return;
        }
        if (!isAllowed(p_parent, p_class))
        {
            throw new EntryClassificationException("Document class " + p_class.getName() + " is not allowed in "
                + p_parent.getName(), p_parent.getVirtualServer(), p_entryName, p_class, p_context);
        }
    }

    /**
     * Internal: an entry copied, moved or restored into p_destination must keep a class that the
     * destination allows.
     *
     * @throws InvalidClassificationActionException when the destination refuses the entry's class
     */
    public static void checkClassificationOnMove(FileSystemEntry p_entry, FileSystemDirectory p_destination, Context p_context)
        throws BridelinException
    {
        DocumentClass l_class = p_entry.getDocumentClass();
        if (l_class != null && p_destination != null && !isAllowed(p_destination, l_class))
        {
            throw new InvalidClassificationActionException("Document class " + l_class.getName() + " of "
                + p_entry.getName() + " is not allowed in " + p_destination.getName(), p_entry.getName(),
                p_destination.getName());
        }
    }

    /**
     * Internal: for an entry inside a tree being copied or moved, the veto to raise when its new
     * parent directory refuses its class, or null when the class is allowed.
     */
    public static ClassificationPolicyVetoEventException getClassificationVeto(FileSystemEntry p_entry,
                                                                               FileSystemDirectory p_newParent,
                                                                               Context p_context)
        throws BridelinException
    {
        DocumentClass l_class = p_entry.getDocumentClass();
        if (l_class == null || p_newParent == null || isAllowed(p_newParent, l_class))
        {
            return null;
        }
        return new ClassificationPolicyVetoEventException("Document class " + l_class.getName() + " of "
            + p_entry.getName() + " is not allowed in " + p_newParent.getName(), p_entry.getName(), p_context);
    }

    /**
     * Internal: a directory's allowed classes may become p_newAllowed only when every child keeps
     * an allowed class (null or empty p_newAllowed lifts the restriction).
     *
     * @param p_children the directory's immediate children
     * @throws InvalidDocumentClassDeleteActionException naming the first child whose class would
     *         no longer be allowed
     */
    public static void checkAllowedDocumentClasses(FileSystemDirectory p_directory, FileSystemEntry[] p_children,
                                                   DocumentClass[] p_newAllowed)
        throws BridelinException
    {
        if (p_newAllowed == null || p_newAllowed.length == 0 || p_children == null)
        {
            return;
        }
        List<DocumentClass> l_allowed = Arrays.asList(p_newAllowed);
        for (FileSystemEntry l_child : p_children)
        {
            DocumentClass l_class = (l_child == null) ? null : l_child.getDocumentClass();
            if (l_class != null && !l_allowed.contains(l_class))
            {
                throw new InvalidDocumentClassDeleteActionException("Document class " + l_class.getName()
                    + " is still used by " + l_child.getName(), l_class, l_child);
            }
        }
    }

    /**
     * Internal: a directory's default class must be one of its allowed classes (any class when it
     * has none); no default (null) is always valid.
     *
     * @throws InvalidDefaultDocumentClassException when the default is not allowed
     */
    public static void checkDefaultAllowedDocumentClass(FileSystemDirectory p_directory, DocumentClass[] p_allowed,
                                                        DocumentClass p_default)
        throws BridelinException
    {
        if (p_default == null || p_allowed == null || p_allowed.length == 0)
        {
            return;
        }
        if (!Arrays.asList(p_allowed).contains(p_default))
        {
            throw new InvalidDefaultDocumentClassException("Default document class " + p_default.getName()
                + " is not an allowed class of " + (p_directory == null ? "the directory" : p_directory.getName()),
                p_default);
        }
    }

    /**
     * Internal: the names of the mandatory properties of the entry's class that the entry has no
     * value for (empty when it has no class).
     */
    public static String[] getMissingMandatoryProperties(FileSystemEntry p_entry, Context p_context)
        throws BridelinException
    {
        List<String> l_missing = new ArrayList<String>();
        DocumentClass l_class = p_entry.getDocumentClass();
        if (l_class != null)
        {
            for (DocumentClassProperty l_prop : l_class.getDocumentClassProperties())
            {
                if (l_prop.isMandatory() && p_entry.getProperty(l_prop.getDefinition(p_context), false, p_context) == null)
                {
                    l_missing.add(l_prop.getPropertyName());
                }
            }
        }
        return l_missing.toArray(new String[l_missing.size()]);
    }

    // ------------------------------------------------------------------------------------------

    private static boolean isAllowed(FileSystemDirectory p_directory, DocumentClass p_class) throws BridelinException
    {
        VirtualServer l_vs = p_directory.getVirtualServer();
        if (l_vs != null && !key(l_vs).equals(p_class.getVirtualServerName()))
        {
            return false;
        }
        DocumentClass[] l_allowed = p_directory.getAllowedDocumentClasses();
        return l_allowed == null || l_allowed.length == 0 || Arrays.asList(l_allowed).contains(p_class);
    }

    private static void requireAbility(String p_abilityName, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        Ability l_ability = RolesManager.findAbility(p_abilityName, p_virtualServer, p_context);
        // an ability the server does not know restricts nobody
        if (l_ability != null && p_context != null && !p_context.hasAbility(l_ability, p_context))
        {
            throw new ClassificationPermissionsException("The user lacks the ability " + p_abilityName, p_abilityName);
        }
    }

    private static Pattern toPattern(String p_pattern)
    {
        StringBuilder l_regex = new StringBuilder();
        for (char l_char : p_pattern.toCharArray())
        {
            if (l_char == '*' || l_char == '%')
            {
                l_regex.append(".*");
            }
            else
            {
                l_regex.append(Pattern.quote(String.valueOf(l_char)));
            }
        }
        return Pattern.compile(l_regex.toString(), Pattern.DOTALL);
    }

    private static String key(VirtualServer p_virtualServer)
    {
        VirtualServer l_vs = (p_virtualServer != null) ? p_virtualServer : VirtualServer.getDefaultVirtualServer();
        return l_vs.getName();
    }

    /** must be called with LOCK held */
    private static Registry registry(VirtualServer p_virtualServer)
    {
        String l_key = key(p_virtualServer);
        Registry l_reg = s_registries.get(l_key);
        if (l_reg == null)
        {
            l_reg = new Registry();
            s_registries.put(l_key, l_reg);
        }
        return l_reg;
    }

    /** Makes the starting classes and schedules of the virtual server once. */
    private static void ensureSeeded(VirtualServer p_virtualServer)
    {
        String l_key = key(p_virtualServer);
        synchronized (SEED_LOCK)
        {
            if (s_seeded.containsKey(l_key))
            {
                return;
            }
            s_seeded.put(l_key, Boolean.TRUE);
            VirtualServer l_vs = (p_virtualServer != null) ? p_virtualServer : VirtualServer.getDefaultVirtualServer();
            Context l_admin = null;
            try
            {
                l_admin = AdminUtil.getContextForAdmin("ClassificationManager:seed");
                seed(l_vs, l_admin);
                l_admin.commitContext();
                l_admin = null;
            }
            catch (Exception l_ex)
            {
                System.err.println("ClassificationManager: could not make the starting document classes: " + l_ex);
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
                        System.err.println("ClassificationManager: rollback failed: " + l_ex);
                    }
                }
            }
        }
    }

    private static void seed(VirtualServer p_vs, Context p_admin) throws BridelinException
    {
        PropertyDefinition l_contractNumber = findOrCreateClassPropertyDefinition("ContractNumber", PropertyDefinition.STRING,
            "Number of the contract", null, p_vs, p_admin);
        PropertyDefinition l_amount = findOrCreateClassPropertyDefinition("Amount", PropertyDefinition.BIGDECIMAL,
            "Amount of money", null, p_vs, p_admin);
        PropertyDefinition l_department = findOrCreateClassPropertyDefinition("Department", PropertyDefinition.SHORT_STRING,
            "Department in charge", new PropertyDefinitionValidator2("Legal", new String[] { "Finance", "Legal", "Sales" },
            false), p_vs, p_admin);
        PropertyDefinition l_invoiceDate = findOrCreateClassPropertyDefinition("InvoiceDate", PropertyDefinition.TIMESTAMP,
            "Date of the invoice", null, p_vs, p_admin);
        PropertyDefinition l_paid = findOrCreateClassPropertyDefinition("Paid", PropertyDefinition.BOOLEAN,
            "Whether the invoice is paid", new PropertyDefinitionValidator2(Boolean.FALSE, null, false), p_vs, p_admin);

        createDocumentClass("Contract", "Signed agreements", new DocumentClassProperty[] {
            new DocumentClassProperty(l_contractNumber, true), new DocumentClassProperty(l_amount, false),
            new DocumentClassProperty(l_department, false) }, false, p_vs, p_admin);
        createDocumentClass("Invoice", "Bills sent or received", new DocumentClassProperty[] {
            new DocumentClassProperty(l_invoiceDate, true), new DocumentClassProperty(l_paid, false) },
            false, p_vs, p_admin);
        createDocumentClass("Memo", "Internal notes", new DocumentClassProperty[0], false, p_vs, p_admin);

        createRetentionSchedule("Keep 7 years", "Kept for seven years after creation", 7, 0, p_vs, p_admin);
        createRetentionSchedule("Keep 90 days", "Kept for ninety days after creation", 0, 90, p_vs, p_admin);
    }
}
