package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.DuplicateAbilityException;
import com.bridelin.storageServer.security.api.roles.DuplicateRoleException;
import com.bridelin.storageServer.security.api.roles.DuplicateRolePrincipalException;
import com.bridelin.storageServer.security.api.roles.Role;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.AbilityComparator;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * This is an abstract class that maintains data for all of the Manage Roles screens. It is
 * used for both the Add Role wizard (ie, create) as well as the edit screens (ie, modify role
 * properties). All of the data is set or retrieved through getters/setters.
 *
 * @see RoleNameModule
 */
public abstract class RoleModel extends ModuleResult {
    /**
     * Action paths and result names for the role name module
     */
    public static final String ACTION_PATH_NAME = "roleNameModule";
    public static final String RESULT_NAME = "roleName";
    /**
     * Action path and result name for the role abilities module
     */
    public static final String ACTION_PATH_ABILITIES = "roleAbilitiesModule";
    public static final String RESULT_ABILITIES = "roleAbilities";
    /**
     * Action path and result name for the role members module
     */
    public static final String ACTION_PATH_MEMBERS = "roleMembersModule";
    public static final String RESULT_MEMBERS = "roleMembers";
    /**
     * Help files
     */
    public static final String ROLES_HELP_FILE = "rm_roles.htm";
    public static final String ROLES_EDIT_HELP_FILE = "rm_roles_edit.htm";

    public String execute() {
        // execute always reloads from the role store, so values posted into this model before
        // execute are replaced by seedInitialData whenever the role exists.
        setPostback(false); // Need to reload the data fresh from the db
        if (isWizardMode())
            setHelpFile(ROLES_HELP_FILE);
        else
            setHelpFile(ROLES_EDIT_HELP_FILE);
        try {
            seedInitialData();
        } catch (BridelinException l_xe) {
            // Any failure while loading is reported with one generic message and the "error"
            // result; the details go only to the log.
            setErrorMessageInternal(getText("UNKNOWN_ROLES_ERROR"));
            WebuiLog.logError("RoleModel:65", "Unexpected exception initializing role", l_xe);
            return "error";
        }
        return "success";
    }

    @Override
    public void setErrorMessageInternal(String p_error) {
        super.setErrorMessageInternal(p_error);

        // Only the wizard gets an error callback; the edit screen relies on the base class message
        // alone. JSONObject.quote escapes the text so quotes or newlines in the message cannot end
        // the JavaScript string literal.
        if (isWizardMode()) {
            setCallback(
                "function() {" +
                   "this.displayErrorInModule(" + JSONObject.quote(p_error) + "); " +
                "}"
            );
        }
    }

    /**
     * This title is overriden by the subclasses here and in the JavaScript.
     *
     * @return The page title, which is currently nothing
     */
    @Override
    public String getTitle() {
        return "";
    }

    /**
     * @return The role's name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Sets the role's name
     *
     * @param p_name The role name
     */
    public void setName(String p_name) {
        m_name = p_name;
    }

    /**
     * Holds the name of the role before any changes are made. Sometimes hidden through
     * the UI, used in the action classes to find this role.
     *
     * @return The role name as it was loaded from the DB
     */
    public String getOriginalRoleName() {
        return m_originalRoleName;
    }

    /**
     * @param p_name The role name
     */
    public void setOriginalRoleName(String p_name) {
        m_originalRoleName = p_name;
    }

    /**
     * @return The role description
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * Sets the role description
     *
     * @param p_desc The description
     */
    public void setDescription(String p_desc) {
        m_description = p_desc;
    }

    /**
     * Sets the abilities that can be added to the role
     *
     * @param p_abilities The list of ability names that can be added to the role
     */
    public void setAvailableAbilities(String[] p_abilities) {
        m_availableAbilities = p_abilities;
    }

    /**
     * @return The list of abilities that can be added to the role
     */
    public String[] getAvailableAbilities() {
        return m_availableAbilities;
    }

    /**
     * @return The list of abilities that are already assigned to the role
     */
    public String[] getAssignedAbilities() {
        return m_assignedAbilities;
    }

    /**
     * Sets the abilities that are already assigned to the role
     *
     * @param p_abilities The list of ability names that are already assigned to the role
     */
    public void setAssignedAbilities(String[] p_abilities) {
        m_assignedAbilities = p_abilities;
    }

    /**
     * @return An array of the role's principal ids
     */
    public String[] getPrincipalIDs() {
        return m_principalIDs;
    }

    /**
     * @param p_ids A list of principal ids for this role
     */
    public void setPrincipalIDs(String[] p_ids) {
        m_principalIDs = p_ids;
    }

    /**
     * Gets the list of principals for the role. Since we only have an array of the principal ids,
     * this needs to be queried each time we need it. It is used to fill the displayed list.
     *
     * @return The list of principals assigned to the role
     */
    public PrincipalData[] getPrincipals() {
        // If there are no principals, just return
        if ((getPrincipalIDs() == null) || (getPrincipalIDs().length == 0))
            return new PrincipalData[0];

        try {
            ArrayList<PrincipalData> l_principalData = new ArrayList<PrincipalData>();

            for (String l_id : getPrincipalIDs()) {
                // The authenticated pseudo-principal is not looked up through PrincipalManager;
                // its localized display name is used as both its id and its display name.
                if ("AUTHENTICATED@PUBLIC".equals(l_id)) {
                    l_principalData.add(new PrincipalData("AUTHENTICATED@PUBLIC", getText("AUTHENTICATED_DISPLAY_NAME"),
                                                          getText("AUTHENTICATED_DISPLAY_NAME")));
                }
                else {
                    // One lookup per id on every call, so this cost is paid each time the list is
                    // rendered.
                    Principal l_principal = PrincipalManager.findPrincipal(l_id);

                    l_principalData.add(new PrincipalData(l_principal.getPrincipalID(), l_principal.getID(),
                                                          l_principal.getDisplayName()));
                }
            }

            return l_principalData.toArray(new PrincipalData[l_principalData.size()]);
        } catch (BridelinException l_xe) {
            WebuiLog.logError("RoleModel:131", "Exception getting principals from array of principal IDs", l_xe);
            return new PrincipalData[0];
        }
    }

    /**
     * @return The list of PrincipalIDs that the user wants to remove from this role
     */
    public String[] getPrincipalIDsToRemove() {
        return m_principalIDsToRemove;
    }

    /**
     * @param p_ids The list of PrincipalIDs that the user wants to remove from this role
     */
    public void setPrincipalIDsToRemove(String[] p_ids) {
        m_principalIDsToRemove = p_ids;
    }

    /**
     * @return A list of newly added principal IDs, comma separated
     */
    public String getPrincipalIDsToAdd() {
        return m_principalIDsToAdd;
    }

    /**
     * Saves a list of the newly added principal IDs (comma separated) to be added to this role
     *
     * @param p_ids The list of newly added principal IDs
     */
    public void setPrincipalIDsToAdd(String p_ids) {
        m_principalIDsToAdd = p_ids;
    }

    /**
     * @return Whether this role is being edited in the wizard mode rather than the edit mode
     */
    public boolean isWizardMode() {
        return m_isWizardMode;
    }

    /**
     * @param p_mode Is wizard mode or not
     */
    public void setIsWizardMode(boolean p_mode) {
        m_isWizardMode = p_mode;
    }

    /**
     * Used with the role name module. The button click in the UI does a submit of the module,
     * and then this method is called if the inputs validate.
     *
     * @return The appropriate result (usually success)
     */
    public abstract String doNext();

    /**
     * Should validate the role name
     *
     * @return The result of the validation
     */
    public abstract String validateInputs();

    /**
      * Saves the role and sets the callback
      *
      *
      * @return The appropriate result
      *
     */
     public String save() throws BridelinException {
         // Validation runs before anything is written; a non-success result is passed back
         // unchanged as the navigation result.
         String l_valid = validateInputs();

         if (!"success".equals(l_valid))
             return l_valid;

         try {
             if (isWizardMode()) {
                 // In the wizard the role is created first, then the original name is pointed at
                 // the new name so the lookup below finds the just-created role.
                 RolesManager.createRole(getName(), getDescription(), 0, getVServer(), getContext());
                 setOriginalRoleName(getName());
             }

             // The lookup uses the original name because in edit mode the user may have renamed
             // the role; the new name is applied just below.
             Role l_role = RolesManager.getRole(getOriginalRoleName(), getVServer(), getContext());

             if (l_role == null) {
                 setErrorMessageInternal(getText("XM_ERROR_ROLE_NOT_FOUND"));
                 return "error";
             }

             // Role name and description
             l_role.setName(getName(), 1, getContext());
             l_role.setDescription(getDescription(), 1, getContext());

             // Abilities
             if (m_abilitiesValidated || isWizardMode()) {
                 Ability[] l_newAbilities = getAbilitiesByNames(getAssignedAbilities());

                 l_role.setAbilities(l_newAbilities, 1, getContext());
             }

             // Principals
             if (m_membersValidated) {
                 // New members are the current ids minus removals, plus the comma-separated
                 // additions, trimmed and skipped if already present, in that order. Example: ids
                 // {a,b,c}, remove {b}, add " d, a" gives {a,c,d}.
                 List<String> l_deletedPrincipals = (getPrincipalIDsToRemove() == null)
                                                  ? new ArrayList<String>() : Arrays.asList(getPrincipalIDsToRemove());
                 ArrayList<String> l_principalList = new ArrayList<String>();
                 String[] l_newPrincipals;

                 // Remove the deleted principals from the list
                 if (getPrincipalIDs() != null) {
                     for (String l_principalID : getPrincipalIDs()) {
                         if (!l_deletedPrincipals.contains(l_principalID))
                             l_principalList.add(l_principalID);
                     }
                 }

                 // Add the new principals to the list
                 if ((getPrincipalIDsToAdd() != null) && (getPrincipalIDsToAdd().trim().length() > 0)) {
                     l_newPrincipals = getPrincipalIDsToAdd().split(",");

                     for (String l_principalID : l_newPrincipals)
                         if (!l_principalList.contains(l_principalID.trim()))
                             l_principalList.add(l_principalID.trim());
                 }

                 l_role.setPrincipalIDs(l_principalList.toArray(new String[l_principalList.size()]), 1,
                                        getContext());
             }
         } catch (DuplicateRoleException l_dre) {
             setErrorMessageInternal(getText("ROLE_NAME_EXISTS"));
             return "error";
         } catch (DuplicateRolePrincipalException l_drpe) {
             setErrorMessageInternal(getText("USER_EXISTS_ON_ROLE"));
             return "error";
         } catch (DuplicateAbilityException l_dae) {
             setErrorMessageInternal(getText("ABILITY_ON_ROLE_EXISTS"));
             return "error";
         } catch (BridelinException l_xe) {
             setErrorMessageInternal(getText("UNKNOWN_ROLES_ERROR"));
             WebuiLog.logError("RoleModel:215", "Unexpected exception saving role", l_xe);
             return "error";
         }

         // Callback (which will close the dialog and reload the list)
         setOriginalRoleName(getName());

         if (isWizardMode()) {
             setCallback("function() { this.hide(); if (xy.MenuApp) {xy.MenuApp.get().reloadCurrentSection();} }");
         } else {
             // The page's originalRoleName field is updated as well, so the next submit from the
             // edit screen looks up the role under its new name.
             setCallback(
                 "function() {   " +
                     "this.displaySuccess(" + JSONObject.quote(getText("ROLE_MODIFIED")) + ");" +
                     "  document.getElementById('originalRoleName').value = " + JSONObject.quote(getName()) + ";" +
                 "}"
             );

             // Reload the abilities and role name data here (abilities will have changed and the role name if they changed it!)
             seedInitialData();
         }

         return "success";
     }

    /**
     * This object is just used to get info about a user or group (which are both principals). It is used
     * to fill in the displays on the page. For every principal, three items are saved.
     *
     */
    public static class PrincipalData {
        /**
         * The principal constructor; this is an inexpensive DTO that holds basic data about a user or
         * group and is not retrieved from the RolesManager (it is constructed in getPrincipals above)
         */
        public PrincipalData(String p_principalID, String p_id, String p_displayName) {
            m_principalID = p_principalID;
            m_id = p_id;
            m_displayName = p_displayName;
        }

        /**
         * @return The principalID of the user or group
         */
        public String getPrincipalID() {
            return m_principalID;
        }

        /**
         * @return The id of the user or group
         */
        public String getID() {
            return m_id;
        }

        /**
         * @return The display name of the user or group
         */
        public String getDisplayName() {
            return m_displayName;
        }

        private String m_principalID = null;
        private String m_id = null;
        private String m_displayName = null;
    }

    /**
     * If there is any initial data that needs to be fetched for the creation or editing of a role,
     * this is where it gets done
     *
     * @throws BridelinException
     */
    protected void seedInitialData() throws BridelinException {
        Role l_role = getRole();

        if (l_role != null) {
            setName(l_role.getName());
            setDescription(l_role.getDescription());

            Ability[] l_abilities = l_role.getAbilities();
            // Assigned abilities use the same comparator as the full list so both lists display in
            // the same order.
            Arrays.sort(l_abilities, new AbilityComparator(0, getMessageBundle()));

            String[] l_assignedAbilityNames = new String[l_abilities.length];

            for (int i = 0; i < l_abilities.length; i++)
                l_assignedAbilityNames[i] = l_abilities[i].getName();

            setAssignedAbilities(l_assignedAbilityNames);

            List<Ability> l_listAssignedAbilities = Arrays.asList(l_abilities);
            ArrayList<String> l_availableAbilities = new ArrayList<String>();

            for (Ability l_ability : getAllAbilitiesSorted()) {
                // Available abilities are all abilities not already on the role, matched through
                // Ability equality in contains.
                if (!l_listAssignedAbilities.contains(l_ability))
                    l_availableAbilities.add(l_ability.getName());
            }

            setAvailableAbilities(l_availableAbilities.toArray(new String[l_availableAbilities.size()]));
            setPrincipalIDs(l_role.getPrincipalIDs());
        } else {
            // With no role yet every ability is available; the assigned abilities and principal
            // ids keep whatever they already hold.
            ArrayList<String> l_availableAbilities = new ArrayList<String>();

            for (Ability l_ability : getAllAbilitiesSorted())
                l_availableAbilities.add(l_ability.getName());

            setAvailableAbilities(l_availableAbilities.toArray(new String[l_availableAbilities.size()]));
        }
    }

    /**
     * Returns Ability objects by the provided names
     *
     * @param p_names The names of the abilities
     *
     * @return The Ability objects
     *
     * @throws BridelinException
     */
    protected Ability[] getAbilitiesByNames(String[] p_names) throws BridelinException {
        // Null or empty gives an empty array, so saving with nothing assigned clears the role's
        // abilities.
        if ((p_names == null) || (p_names.length == 0))
            return new Ability[0];

        Ability[] l_abilities = new Ability[p_names.length];

        // The result keeps the order and length of p_names.
        for (int i = 0; i < p_names.length; i++)
            l_abilities[i] = RolesManager.getAbility(p_names[i], getVServer(), getContext());

        return l_abilities;
    }

    /**
     * Returns the current role from the original name (if it exists)
     *
     * @return The role or null
     *
     * @throws BridelinException
     */
    protected Role getRole() throws BridelinException {
        // Looked up by the original name, not by the possibly edited current name.
        return RolesManager.getRole(getOriginalRoleName(), getVServer(), getContext());
    }

    /**
     * @return All abilities of the virtual server, sorted
     */
    private Ability[] getAllAbilitiesSorted() throws BridelinException {
        Ability[] l_allAbilities = RolesManager.getAbilities(getVServer(), getContext());
        Arrays.sort(l_allAbilities, new AbilityComparator(0, getMessageBundle()));

        return l_allAbilities;
    }

    // Whether the abilities and members inputs were validated and may be saved
    protected boolean m_abilitiesValidated = false;
    protected boolean m_membersValidated = false;

    // Whether we are in the wizard or editing mode. The way we are editing a role depends on this
    private boolean m_isWizardMode = false;

    // The original name of the role before any changes to it are made
    private String m_originalRoleName = null;

    // The name of the role
    private String m_name = null;

    // The description of the role
    private String m_description = null;

    // The abilities that can be assigned to the role
    private String[] m_availableAbilities = null;

    // The abilities that are assigned to the role
    private String[] m_assignedAbilities = null;

    // The ids of the principals on this role
    private String[] m_principalIDs = null;

    // Array of the principal ids to remove
    private String[] m_principalIDsToRemove = null;

    // All newly added principal ids (comma separated)
    private String m_principalIDsToAdd = null;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/RoleModel.java#1 $");
    }
}
