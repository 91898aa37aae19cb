/* Stand-in for the document server platform: in-memory records management (disposition). */
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.NotFrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PreCutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Disposition of records: rules (per virtual server), the rule of each record category, the
 * schedule of each record or record folder (the rule of the category above it) and the states
 * computed from an entry's data.
 * <p>
 * The data lives in properties of the namespace {@link #NAMESPACE}: on a category the rule's name,
 * description and phases (XY_SEARCH_DISP_RULE_NAME, ..._DESC, ..._PHASE_NAMES,
 * ..._PHASE_DESCRIPTIONS); on a record or folder the times of its cutoff (XY_CUTOFF_DATE), of its
 * final action (XY_TRANSFERRED_DATE, XY_ACCEDED_DATE, XY_DESTROYED_DATE) and of its freezes and
 * unfreezes (XY_FREEZE_DATES, XY_UNFREEZE_DATES with FREEZE_COMMENTS, UNFREEZE_COMMENTS).
 */
public class DispositionManager
{
    /** Internal: the namespace of the disposition properties. */
    public static final String NAMESPACE = PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE;

    /** Internal: property names. */
    public static final String PROP_RULE_NAME = "XY_SEARCH_DISP_RULE_NAME";
    public static final String PROP_RULE_DESC = "XY_SEARCH_DISP_RULE_DESC";
    public static final String PROP_PHASE_NAMES = "XY_SEARCH_DISP_RULE_PHASE_NAMES";
    public static final String PROP_PHASE_DESCRIPTIONS = "XY_SEARCH_DISP_RULE_PHASE_DESCRIPTIONS";
    public static final String PROP_CATEGORY_NAME = "XY_SEARCH_REC_CATEGORY_NAME";
    public static final String PROP_CATEGORY_DESC = "XY_SEARCH_REC_CATEGORY_DESC";
    public static final String PROP_FREEZE_COMMENTS = "FREEZE_COMMENTS";
    public static final String PROP_UNFREEZE_COMMENTS = "UNFREEZE_COMMENTS";
    public static final String PROP_FREEZE_DATES = "XY_FREEZE_DATES";
    public static final String PROP_UNFREEZE_DATES = "XY_UNFREEZE_DATES";
    public static final String PROP_CUTOFF_DATE = "XY_CUTOFF_DATE";
    public static final String PROP_TRANSFERRED_DATE = "XY_TRANSFERRED_DATE";
    public static final String PROP_ACCEDED_DATE = "XY_ACCEDED_DATE";
    public static final String PROP_DESTROYED_DATE = "XY_DESTROYED_DATE";

    private static final String CLASS_RECORD_CATEGORY = "XY_RECORD_CATEGORY";

    private static final Object LOCK = new Object();
    private static final Map<String, Map<String, DispositionRule>> s_rules = new HashMap<String, Map<String, DispositionRule>>();

    /**
     * @return the disposition states of the entry: freeze state, then cutoff and final action
     *         (empty when it has no schedule and was never frozen)
     */
    public static State[] getStates(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        List<State> l_states = new ArrayList<State>();
        Timestamp l_now = new Timestamp(System.currentTimeMillis());

        Timestamp[] l_freezes = timestamps(p_entry, PROP_FREEZE_DATES, p_context);
        Timestamp[] l_unfreezes = timestamps(p_entry, PROP_UNFREEZE_DATES, p_context);
        if (l_freezes.length > l_unfreezes.length)
        {
            l_states.add(new FrozenState(l_freezes, strings(p_entry, PROP_FREEZE_COMMENTS, p_context)));
        }
        else if (l_unfreezes.length > 0)
        {
            l_states.add(new NotFrozenState(l_unfreezes, strings(p_entry, PROP_UNFREEZE_COMMENTS, p_context)));
        }

        Timestamp l_destroyed = timestamp(p_entry, PROP_DESTROYED_DATE, p_context);
        if (l_destroyed != null)
        {
            l_states.add(new DestroyedState(l_destroyed));
            return l_states.toArray(new State[l_states.size()]);
        }

        DispositionSchedule l_schedule = getDispositionSchedule(p_entry, p_context);
        DispositionRule l_rule = (l_schedule == null) ? null : l_schedule.getDispositionRule(p_context);
        Timestamp l_cutoff = timestamp(p_entry, PROP_CUTOFF_DATE, p_context);
        if (l_cutoff != null)
        {
            l_states.add(new CutoffState(l_cutoff));
        }
        else if (l_rule != null)
        {
            l_states.add(new PreCutoffState(l_rule.getExpectedCutoff(p_entry.getCreationTimestamp())));
        }

        Timestamp l_transferred = timestamp(p_entry, PROP_TRANSFERRED_DATE, p_context);
        Timestamp l_acceded = timestamp(p_entry, PROP_ACCEDED_DATE, p_context);
        String l_location = (l_rule == null) ? "" : l_rule.getLocation();
        if (l_transferred != null)
        {
            l_states.add(new TransferredState(l_transferred, l_location));
        }
        else if (l_acceded != null)
        {
            l_states.add(new AccededState(l_acceded, l_location));
        }
        else if (l_rule != null)
        {
            // pending once cut off and due, future otherwise
            Timestamp l_base = (l_cutoff != null) ? l_cutoff : l_rule.getExpectedCutoff(p_entry.getCreationTimestamp());
            Timestamp l_expected = l_rule.getExpectedFinalAction(l_base);
            boolean l_pending = l_cutoff != null && !l_expected.after(l_now);
            String l_action = l_rule.getFinalAction();
            if (DispositionRule.ACTION_TRANSFER.equals(l_action))
            {
                l_states.add(l_pending ? (State) new PendingTransferState(l_expected, l_location)
                                       : new FutureTransferState(l_expected, l_location));
            }
            else if (DispositionRule.ACTION_ACCEDE.equals(l_action))
            {
                l_states.add(l_pending ? (State) new PendingAccedeState(l_expected, l_location)
                                       : new FutureAccedeState(l_expected, l_location));
            }
            else
            {
                l_states.add(l_pending ? (State) new PendingDestroyState(l_expected) : new FutureDestroyState(l_expected));
            }
        }
        return l_states.toArray(new State[l_states.size()]);
    }

    /**
     * @return the schedule of a record or record folder: the rule of the nearest record category
     *         above it, or null when there is none (or that category has no rule)
     */
    public static DispositionSchedule getDispositionSchedule(FileSystemEntry p_entry, Context p_context)
        throws BridelinException
    {
        String l_name = parentName(p_entry.getName());
        while (l_name != null)
        {
            FileSystemEntry l_parent = FileSystem.findEntry(p_entry.getVirtualServer(), l_name, false, p_context);
            if (l_parent instanceof FileSystemDirectory && isCategory(l_parent))
            {
                DispositionRule l_rule = getDispositionRule((FileSystemDirectory) l_parent, p_context);
                return (l_rule == null) ? null : new DispositionSchedule(p_entry.getName(), l_name, l_rule);
            }
            l_name = parentName(l_name);
        }
        return null;
    }

    /** @return the rule given to the record category, or null */
    public static DispositionRule getDispositionRule(FileSystemDirectory p_category, Context p_context)
        throws BridelinException
    {
        PropertyDefinition l_def = definition(PROP_RULE_NAME, p_context);
        Property l_prop = (l_def == null) ? null : p_category.getProperty(l_def, false, p_context);
        if (l_prop == null || l_prop.getValue() == null)
        {
            return null;
        }
        return findDispositionRule(l_prop.getValue(), p_category.getVirtualServer());
    }

    // ------------------------------------------------------------------------------------------
    // Internal

    /**
     * Internal: makes the disposition property definitions and the starting rules ("Destroy after
     * 7 years", "Transfer to archive after 3 years") of the virtual server, once.
     *
     * @return the rule "Destroy after 7 years"
     */
    public static DispositionRule initialize(VirtualServer p_virtualServer, Context p_context) throws BridelinException
    {
        String[] l_strings = { PROP_RULE_NAME, PROP_RULE_DESC, PROP_PHASE_NAMES, PROP_PHASE_DESCRIPTIONS,
                               PROP_CATEGORY_NAME, PROP_CATEGORY_DESC };
        for (String l_name : l_strings)
        {
            findOrCreate(l_name, PropertyDefinition.STRING, p_context);
        }
        findOrCreate(PROP_FREEZE_COMMENTS, PropertyDefinition.STRING_ARRAY, p_context);
        findOrCreate(PROP_UNFREEZE_COMMENTS, PropertyDefinition.STRING_ARRAY, p_context);
        findOrCreate(PROP_FREEZE_DATES, PropertyDefinition.TIMESTAMP_ARRAY, p_context);
        findOrCreate(PROP_UNFREEZE_DATES, PropertyDefinition.TIMESTAMP_ARRAY, p_context);
        for (String l_name : new String[] { PROP_CUTOFF_DATE, PROP_TRANSFERRED_DATE, PROP_ACCEDED_DATE, PROP_DESTROYED_DATE })
        {
            findOrCreate(l_name, PropertyDefinition.TIMESTAMP, p_context);
        }
        DispositionRule l_destroy = findDispositionRule("Destroy after 7 years", p_virtualServer);
        if (l_destroy == null)
        {
            l_destroy = createDispositionRule("Destroy after 7 years", "Cut off yearly, destroyed seven years later", 365,
                DispositionRule.ACTION_DESTROY, 7 * 365, null, p_virtualServer, p_context);
        }
        if (findDispositionRule("Transfer to archive after 3 years", p_virtualServer) == null)
        {
            createDispositionRule("Transfer to archive after 3 years", "Cut off after 90 days, transferred three years later",
                90, DispositionRule.ACTION_TRANSFER, 3 * 365, "Archive", p_virtualServer, p_context);
        }
        return l_destroy;
    }

    /** Internal: makes a rule (removed again if the context is rolled back). */
    public static DispositionRule createDispositionRule(String p_name, String p_description, int p_cutoffDays,
                                                        String p_finalAction, int p_retentionDays, String p_location,
                                                        VirtualServer p_virtualServer, Context p_context)
    {
        final String l_vs = key(p_virtualServer);
        final DispositionRule l_rule = new DispositionRule(l_vs, p_name, p_description, p_cutoffDays, p_finalAction,
            p_retentionDays, p_location);
        synchronized (LOCK)
        {
            Map<String, DispositionRule> l_rules = rules(l_vs);
            if (l_rules.containsKey(p_name))
            {
                throw new IllegalStateException("Disposition rule exists: " + p_name);
            }
            l_rules.put(p_name, l_rule);
        }
        p_context.addRollbackAction(new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    Map<String, DispositionRule> l_rules = rules(l_vs);
                    if (l_rules.get(l_rule.getRuleName()) == l_rule)
                    {
                        l_rules.remove(l_rule.getRuleName());
                    }
                }
            }
        });
        return l_rule;
    }

    /** Internal: the rule with this name, or null. */
    public static DispositionRule findDispositionRule(String p_name, VirtualServer p_virtualServer)
    {
        synchronized (LOCK)
        {
            return rules(key(p_virtualServer)).get(p_name);
        }
    }

    /** Internal: every rule of the virtual server, in the order they were made. */
    public static DispositionRule[] getAllDispositionRules(VirtualServer p_virtualServer)
    {
        synchronized (LOCK)
        {
            Map<String, DispositionRule> l_rules = rules(key(p_virtualServer));
            return l_rules.values().toArray(new DispositionRule[l_rules.size()]);
        }
    }

    /** Internal: gives the rule to the record category (writing the rule's data on it). */
    public static void assignDispositionRule(FileSystemDirectory p_category, DispositionRule p_rule, Context p_context)
        throws BridelinException
    {
        setString(p_category, PROP_RULE_NAME, p_rule.getRuleName(), p_context);
        setString(p_category, PROP_RULE_DESC, p_rule.getDescription(), p_context);
        setString(p_category, PROP_PHASE_NAMES, p_rule.getPhaseNames(), p_context);
        setString(p_category, PROP_PHASE_DESCRIPTIONS, p_rule.getPhaseDescriptions(), p_context);
    }

    // ------------------------------------------------------------------------------------------

    private static boolean isCategory(FileSystemEntry p_entry) throws BridelinException
    {
        DocumentClass l_class = p_entry.getDocumentClass();
        return l_class != null && CLASS_RECORD_CATEGORY.equals(l_class.getName());
    }

    private static String parentName(String p_name)
    {
        if (p_name == null || "/".equals(p_name))
        {
            return null;
        }
        int l_slash = p_name.lastIndexOf('/');
        return (l_slash <= 0) ? "/" : p_name.substring(0, l_slash);
    }

    private static PropertyDefinition definition(String p_name, Context p_context) throws BridelinException
    {
        return PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, p_name, p_context);
    }

    private static void findOrCreate(String p_name, int p_datatype, Context p_context) throws BridelinException
    {
        if (definition(p_name, p_context) == null)
        {
            PropertyDefinitionManager.createPropertyDefinition(NAMESPACE, p_name, p_datatype, false, true, true, false,
                false, false, "Records management disposition: " + p_name, p_context);
        }
    }

    private static Property property(FileSystemEntry p_entry, String p_name, Context p_context) throws BridelinException
    {
        PropertyDefinition l_def = definition(p_name, p_context);
        return (l_def == null) ? null : p_entry.getProperty(l_def, false, p_context);
    }

    private static Timestamp timestamp(FileSystemEntry p_entry, String p_name, Context p_context) throws BridelinException
    {
        Property l_prop = property(p_entry, p_name, p_context);
        return (l_prop instanceof TimestampProperty) ? ((TimestampProperty) l_prop).getTimestampValue() : null;
    }

    private static Timestamp[] timestamps(FileSystemEntry p_entry, String p_name, Context p_context) throws BridelinException
    {
        Property l_prop = property(p_entry, p_name, p_context);
        Timestamp[] l_ret = (l_prop instanceof TimestampArrayProperty) ? ((TimestampArrayProperty) l_prop).getTimestampValues()
                                                                        : null;
        return (l_ret == null) ? new Timestamp[0] : l_ret;
    }

    private static String[] strings(FileSystemEntry p_entry, String p_name, Context p_context) throws BridelinException
    {
        Property l_prop = property(p_entry, p_name, p_context);
        String[] l_ret = (l_prop instanceof StringArrayProperty) ? ((StringArrayProperty) l_prop).getStringValues() : null;
        return (l_ret == null) ? new String[0] : l_ret;
    }

    private static void setString(FileSystemEntry p_entry, String p_name, String p_value, Context p_context)
        throws BridelinException
    {
        PropertyDefinition l_def = definition(p_name, p_context);
        if (l_def == null)
        {
            throw new IllegalStateException("No property definition " + p_name);
        }
        Property l_prop = p_entry.getProperty(l_def, false, p_context);
        if (l_prop == null)
        {
            p_entry.addStringProperty(l_def, p_value, false, p_context);
        }
        else
        {
            l_prop.setPropertyValue(p_value, false, p_context);
        }
    }

    private static String key(VirtualServer p_virtualServer)
    {
        return (p_virtualServer == null ? VirtualServer.getDefaultVirtualServer() : p_virtualServer).getName();
    }

    /** must be called with LOCK held */
    private static Map<String, DispositionRule> rules(String p_key)
    {
        Map<String, DispositionRule> l_rules = s_rules.get(p_key);
        if (l_rules == null)
        {
            l_rules = new LinkedHashMap<String, DispositionRule>();
            s_rules.put(p_key, l_rules);
        }
        return l_rules;
    }
}
