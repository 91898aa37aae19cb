/* Stand-in for the document server platform: helpers of the workflow user interface. */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Principal lookups, links, message bundles and rights the workflow steps and pages share.
 */
public class WorkflowWebuiCommon
{
    /** Request parameter with the text a principal search (searchForAllPrincipals) looks for. */
    public static final String PARAM_PRINCIPAL_SEARCH = "searchString";

    private WorkflowWebuiCommon()
    {
    }

    /** Looks the principal ID up without failing. */
    public static SafePrincipal findPrincipalSafe(String p_principalID)
    {
        SafePrincipal l_principal = new SafePrincipal();
        l_principal.findPrincipalSafe(p_principalID);
        return l_principal;
    }

    /** The user with that principal ID, null when the ID names no user. */
    public static UserBase findUserCached(String p_principalID) throws BridelinException
    {
        if (p_principalID == null)
            return null;
        Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
        return l_principal instanceof UserBase ? (UserBase)l_principal : null;
    }

    /** A USER or GROUP actor for the principal, null when it is neither. */
    public static ActorValue createActorValue(String p_principalID)
    {
        return findPrincipalSafe(p_principalID).getActorValue();
    }

    /** The principal of the actor (for an ability actor: UNKNOWN_USER with the ability key). */
    public static SafePrincipal createSafePrincipalFromActorValue(ActorValue p_actor, Context p_context)
    {
        if (p_actor == null)
            return new SafePrincipal();
        return findPrincipalSafe(p_actor.getPrincipalID());
    }

    /** The display name of the user whose rights the task's step runs with. */
    public static String getExecutionUserDisplayName(WorkflowTaskInstance p_task, Context p_context) throws WorkflowException
    {
        return findPrincipalSafe(p_task.getExecutionUser()).getDisplayName(p_context);
    }

    /**
     * The bundle notifications to p_recipient are written with: his language, else that of the
     * user who caused them, else the server's default language.
     */
    public static MessageBundle getMessageBundleForProgressNotifications(UserBase p_recipient, UserBase p_executingUser)
        throws WorkflowException
    {
        try
        {
            if (p_recipient != null && p_recipient.getLanguageCode() != null && p_recipient.getLanguageCode().length() > 0)
                return MessageUtil.getUserMessageBundle(p_recipient);
            if (p_executingUser != null)
                return MessageUtil.getUserMessageBundle(p_executingUser);
            return MessageUtil.getDefaultMessageBundle();
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /** The virtual server links to the entry are built for: the entry's, else the user's, else the default one. */
    public static VirtualServer getVirtualServerForViewingFile(UserBase p_user, FileSystemEntry p_entry) throws WorkflowException
    {
        try
        {
            VirtualServer l_vs = p_entry == null ? null : p_entry.getVirtualServer();
            if (l_vs == null && p_user != null)
                l_vs = p_user.getHomeDirectoryVirtualServer();
            if (l_vs == null)
                l_vs = VirtualServer.getDefaultVirtualServer();
            return l_vs;
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /** The absolute URL of the entry ("" for no entry). */
    public static String getEntryURL(FileSystemEntry p_entry, Context p_context) throws WorkflowException
    {
        if (p_entry == null)
            return "";
        UserBase l_user = p_context == null ? null : p_context.getContextUser();
        try
        {
            return WebuiUtil.getAbsoluteURL(MessageUtil.getUserMessageBundle(l_user), WebuiUtil.getFullFilePath(p_entry.getName()),
                getVirtualServerForViewingFile(l_user, p_entry));
        }
        catch (WorkflowException l_ex)
        {
            throw l_ex;
        }
        catch (BridelinException l_ex)
        {
            throw new WorkflowException(l_ex);
        }
    }

    /**
     * Whether a workflow running with the context may give its participants read access to the
     * entry: its user must be able to read the entry himself.
     */
    public static boolean canAddReadAccess(Context p_context, FileSystemEntry p_entry) throws BridelinException
    {
        return p_context != null && p_entry != null && p_context.isEntryReadable(p_entry);
    }

    /**
     * Whether the context's user may not change the entry's permissions himself, so the rights
     * have to be given with the administrative security manager.
     */
    public static boolean needSwapSecurityManager(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        return p_entry != null && p_context != null && !p_context.isEntryPermissionable(p_entry);
    }

    /**
     * Gives the principal read access to the entry (p_read) and, for a directory, makes its new
     * children readable for him (p_childInheritRead).
     */
    public static void addReadAccessForUser(FileSystemEntry p_entry, String p_principalID, Context p_context, boolean p_read,
        boolean p_childInheritRead) throws BridelinException
    {
        if (p_entry == null || p_principalID == null)
            throw new WorkflowException("An entry and a principal are needed to give read access");
        AccessControlEntry l_ace = p_entry.getAccessControlEntry(p_principalID);
        if (l_ace == null)
            throw new WorkflowException("Cannot give " + p_principalID + " access to " + p_entry.getName());
        if (p_read)
            l_ace.setReadable(true);
        if (p_childInheritRead && l_ace instanceof DirectoryAccessControlEntry)
            ((DirectoryAccessControlEntry)l_ace).setChildInheritReadable(true);
    }

    /**
     * Searches users and groups whose ID or display name contains the text of the request
     * parameter "searchString" (all of them for an empty text).
     */
    public static PrincipalArray searchForAllPrincipals(RequestData p_data) throws BridelinException
    {
        String l_text = ServletUtil.getStringParameter(p_data.getReq(), PARAM_PRINCIPAL_SEARCH, "").trim();
        String l_pattern = "%" + l_text.replace("%", "").replace("_", "") + "%";
        Context l_context = p_data.getContext();
        PrincipalArray l_byID = PrincipalManager.searchForPrincipals(l_pattern, "%", null, -1, l_context);
        PrincipalArray l_byName = PrincipalManager.searchForPrincipals("%", l_pattern, null, -1, l_context);
        Map<String, Principal> l_all = new LinkedHashMap<String, Principal>();
        for (Principal l_p : l_byID.getPrincipals())
            l_all.put(l_p.getPrincipalID(), l_p);
        for (Principal l_p : l_byName.getPrincipals())
            l_all.put(l_p.getPrincipalID(), l_p);
        return new PrincipalArray(l_all.values().toArray(new Principal[l_all.size()]),
            l_byID.wasQueryStopped() || l_byName.wasQueryStopped());
    }

    /**
     * The principals sorted by the first of the properties ("displayname", "userid", "email";
     * display name when none is given), in the collation of the language.
     */
    public static Principal[] sortPrincipals(PrincipalArray p_principals, PropertyName[] p_properties, String p_languageCode)
    {
        Principal[] l_result = p_principals == null ? new Principal[0] : p_principals.getPrincipals().clone();
        final String l_field = (p_properties == null || p_properties.length == 0 || p_properties[0].getName() == null)
            ? "displayname" : p_properties[0].getName().toLowerCase(Locale.ENGLISH);
        Locale l_locale = p_languageCode == null || p_languageCode.length() == 0 ? Locale.getDefault()
            : new Locale(p_languageCode.split("[_-]")[0]);
        final Collator l_collator = Collator.getInstance(l_locale);
        Arrays.sort(l_result, new Comparator<Principal>()
        {
            public int compare(Principal p_a, Principal p_b)
            {
                int l_cmp = l_collator.compare(key(p_a, l_field), key(p_b, l_field));
                return l_cmp != 0 ? l_cmp : l_collator.compare(key(p_a, "userid"), key(p_b, "userid"));
            }
        });
        return l_result;
    }

    /** All values of the request parameter, null when it has none. */
    public static String[] getStringParameterValues(HttpServletRequest p_req, String p_name)
    {
        if (p_req == null || p_name == null)
            return null;
        String[] l_values = p_req.getParameterValues(p_name);
        if (l_values == null || l_values.length == 0)
            return null;
        List<String> l_result = new ArrayList<String>();
        for (String l_value : l_values)
            l_result.add(l_value == null ? "" : l_value);
        return l_result.toArray(new String[l_result.size()]);
    }

    private static String key(Principal p_principal, String p_field)
    {
        String l_value;
        try
        {
            if ("userid".equals(p_field))
                l_value = p_principal.getID();
            else if ("email".equals(p_field))
                l_value = p_principal instanceof UserBase ? ((UserBase)p_principal).getEmailAddress() : null;
            else
                l_value = p_principal.getDisplayName();
        }
        catch (BridelinException l_ex)
        {
            l_value = p_principal.getPrincipalID();
        }
        return l_value == null ? "" : l_value;
    }
}
