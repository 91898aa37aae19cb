package com.bridelin.webview.widgets;

/**
 * Interface to describe something which is a user action in the UI.
 * I.e. When considered as a whole, this a {@link ToolbarButton},
 * a {@link MenuItem} or a {@link ContextMenuItem}.
 */
public interface UiAction {

	//GROUPING METHODS
	// -what does this UI Action apply to, grouped alphabetically
	// -e.g. what does the user need to have selected so that this is active

	/**
	 * Possible return value of {@link #getAppliesToNumber}
	 * Means that this operation only applies to one of something;
	 * If more than one item, then this action is disabled.
	 */
	public static final String APPLIES_TO_ONE_ONLY = "APPLIES_TO_ONE_ONLY";

	/**
	 * Possible return value of {@link #getAppliesToNumber}
	 * Menans that this operation applies to one or more things
	 * (e.g. no matter how many check boxes the user selects,
	 * the operation can still be invoked)
	 */
	public static final String APPLIES_TO_MULTIPLE = "APPLIES_TO_MULTIPLE";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation only applies to selected bookmarks
	 */
	public static final String APPLIES_TO_BOOKMARK = "B";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation only applies to selected searches
	 */
	public static final String APPLIES_TO_SEARCH = "S";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation only applies to selected files
	 */
	public static final String APPLIES_TO_FILE = "F";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation only applies to selected directories
	 */
	public static final String APPLIES_TO_DIRECTORY = "D";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation only applies to selected extended types
	 */
	public static final String APPLIES_TO_XAPP = "X";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation is applicable to selected
	 * directories or selected extended types
	 */
	public static final String APPLIES_TO_XAPP_OR_DIRECTORY = "DX";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means that this operation will work on
	 * all types except extended types.
	 */
	public static final String APPLIES_TO_ALL_EXCEPT_XAPP = "BSFD";

	/**
	 * Possible return value of {@link #getAppliesToType}
	 * Means this applies to ANY type of object.
	 */
	public static final String APPLIES_TO_ALL_TYPES = "BSFDX";

	 /**
     * Possible return value of {@link #getAppliesToType}
     * Used to signify that one of these options applies only when the
     * selected extended types are homogeneous.  For example,
     * "Create Report" would be enabled when all attorneys are selected,
     * but not for all attorneys and paralegals.
     */
    public static final String APPLIES_TO_HOMOGENEOUS_XAPP_SELECTION = "BSFDX0";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must have <code>Write</code> permission
	 * on an item in order to perform this action on it.
	 */
	public static final String APPLIES_TO_PERM_WRITE = "Y";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must have <code>Delete</code> permission
	 * on an item in order to perform this action on it.
	 */
	public static final String APPLIES_TO_PERM_DELETE = "xY";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must have <code>Admin</code> permission
	 * on an item in order to perform this action on it.
	 */
	public static final String APPLIES_TO_PERM_ADMIN = "xxY";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must have <code>SpecialViewer</code> permission
	 * on an item in order to perform this action on it.
	 */
	public static final String APPLIES_TO_PERM_SPECIAL_VIEWER = "xxxY";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must own the file
	 * Used with APPLIES_TO_OWNER only
	 */
	public static final String APPLIES_TO_OWNER = "xxxxY";

	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the user must be recyclebin admin (will assume it applies to trash folder)
	 * Used with APPLIES_TO_RESTORE_TRASH only
	 */
	public static final String APPLIES_TO_RESTORE_TRASH = "xxxxxY";


	/**
	 * Possible return value of {@link #getAppliesToPerm()}
	 * Indicates that the permission level required to perform
	 * this action to the highest level permission which
	 * the user has on the item.
	 */
	public static final String APPLIES_TO_PERM_ANY = null;

	/**
	 * For wfs tasks that require the doTask permission
	 */
	public static final String APPLIES_TO_TASKS_PERM_DOTASK = "Y";

	/**
	 * For wf services that require the perm manage
	 */
	public static final String APPLIES_TO_WF_PERM_MANAGE = "Y";
	
	
	/**
	 * For wf services to delete
	 */
	public static final String APPLIES_TO_TEMPL_PERM_DELETE = "Y";
	
	/**
	 * For wf services to Share
	 */
	public static final String APPLIES_TO_TEMPL_PERM_SHARE = "xY";
	
	/**
	 * For wf services that require the perm stop
	 */
	public static final String APPLIES_TO_WF_PERM_STOP = "xY";

	/**
	 * Return values for getActionType
	 */
	public static final String ACTION_TYPE_DEFAULT = "ACTION_TYPE_DEFAULT";
	public static final String ACTION_TYPE_LOCK = "ACTION_TYPE_LOCK";
	public static final String ACTION_TYPE_UNLOCK = "ACTION_TYPE_UNLOCK";
	public static final String ACTION_TYPE_CHECKIN = "ACTION_TYPE_CHECKIN";
	public static final String ACTION_TYPE_CHECKOUT = "ACTION_TYPE_CHECKOUT";
	public static final String ACTION_TYPE_UNCHECKOUT = "ACTION_TYPE_UNCHECKOUT";

	/**
	 * Returns whether or not this action is always available, which means the interaction doesn't depend
	 * on what item has been selected.  e.g. Create New File, Download.
	 * <p>
	 * For example, if this class represents a button, the expectation is that the server will send
	 * this back in {@link BrowserActionManager} as being enabled.  The 'active state' will
	 * still be 'indeterminate'
	 * <p>
	 * Note that it is NOT possible for an 'always enabled' action to depend on another property
	 * like {@link #getAppliesToType()}
	 * <p>
	 * This is the opposite of {@link #getState()}; if <code>isAlwaysAvailable()</code> is true, then
	 * <code>getState()</code> should return an empty string (since the state is indeterminate)
	 * <p>
	 *
	 */
	public boolean isAlwaysAvailable();

	/**
	 * Gets the runtime / active state of this action if it is not 'always enabled'. e.g. 'disabled', 'hidden'
	 * <p>
	 * If the return value of {@link #isAlwaysAvailable()} is <code>false</code>, then this method
	 * must return an empty string; the active state is indeterminate in this case.
	 * @return the active state of this {@link ToolbarButton} (required if {@link #isAlwaysAvailable} is false)
	 * @see {@link #isAlwaysAvailable}
	 */
	public String getState();

	/**
	 * get how many is applicable to the action
	 * @return one of APPLIES_TO_ONE_ONLY, APPLIES_TO_MULTIPLE
	 */
	public String getAppliesToNumber();

	/**
	 * get the type(s) that applicable to the action
	 * @see UiAction#getAppliesToType
	 * @return one of the APPLIES_TO* values
	 */
	public String getAppliesToType();

	/**
	 * get the permission(s) applicable to the action
	 * @see com.bridelin.webview.widgets.UiAction#getAppliesToPerm()
	 * @return one of the PERM LEVEL values
	 */
	public String getAppliesToPerm();

	/*
	 * get the actionType of the button
	 */
	public String getActionType();

	/**
	 * get whether the operation applies to lock or unlock objects, false if lock objects would
	 * cause the button not to be shown, true if unlocked objects would
	 * @return whether or not this ToolbarButton applies to locked entries
	 */
	public boolean getAppliesToLockedEntries();

	/**
	 * This reports whether the action applies to shared comments; ToolbarButton always returns
	 * false.
	 */
	public boolean getAppliesToSharedComments();
}
