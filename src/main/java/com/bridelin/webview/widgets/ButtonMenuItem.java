/*
 * Extends a menu item with rules saying when it applies: how many selected entries, which types,
 * which permissions and which action type. It also carries three boolean flags. toJSON starts from
 * the parent's JSON and adds these fields. The no-argument constructor leaves every rule null and
 * every flag false, while the two-argument one fills in defaults.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;

import org.json.JSONObject;

/**
* Java implementation of client-side menu item for button rendering
*/
public class ButtonMenuItem extends MenuItem implements UiAction
{

//constructors

	public ButtonMenuItem()
	{
	}
	
	/**
	 * The defaults are: multiple selection, the type string "BSFDX", any permission, and the
	 * default action type.
	 */
	public ButtonMenuItem(String p_id, String p_text)
	{
		setId(p_id);
		setText(p_text);
		
		//default settings
		m_state = ButtonMenuItem.STATE_ACTIVE;
		m_appliesToNumber = "APPLIES_TO_MULTIPLE";
		m_appliesToType = "BSFDX";
		m_appliesToPerm = APPLIES_TO_PERM_ANY;
		m_actionType = "ACTION_TYPE_DEFAULT";
		
	}	
	
	@Override
	public String getState()
	{
		return m_state;
	}
	
	public void setState(String p_state)
	{
		m_state = p_state;
	}
	
	//TBD - move to abstract class for Button and ButtonMenuItem
	@Override
	public String getAppliesToNumber()
	{
		return m_appliesToNumber;
	}
	
	public void setAppliesToNumber(String p_appliesToNumber)
	{
		m_appliesToNumber = p_appliesToNumber;
	}

	@Override
	public String getAppliesToType()
	{
		return m_appliesToType;
	}
	
	public void setAppliesToType(String p_appliesToType)
	{
		m_appliesToType = p_appliesToType;
	}
	
	@Override
	public String getAppliesToPerm()
	{
		return m_appliesToPerm;
	}
	
	public void setAppliesToPerm(String p_appliesToPerm)
	{
		m_appliesToPerm = p_appliesToPerm;
	}
	
	/**
	 * Builds an "any of" permission expression by wrapping each entry in parentheses and joining
	 * them with "|". For example, {"R","W"} gives "(R)|(W)" and {"R"} gives "(R)". A null or empty
	 * array sets the field to null.
	 */
	public void setAppliesToPerm(String[] p_appliesToPerm)
	{
			if(p_appliesToPerm == null || p_appliesToPerm.length  == 0)
			{
				m_appliesToPerm = null;
				return;
			}
			//construct perm expression, i.e. (A)|(B)|(C)	[require at least 1 of permissions specified]			
			m_appliesToPerm = "(" + p_appliesToPerm[0] + ")";
			for( int l_i = 1; l_i < p_appliesToPerm.length; l_i++ )
			{
				m_appliesToPerm += "|(" + p_appliesToPerm[l_i] + ")";
			}	
	}
	
	@Override
	public JSONObject toJSON() throws Exception
	{
		// org.json's put with a null value removes the key, so a null rule string is left out of
		// the output. alwaysAvailable and appliesToLockedEntries are written only when true, so
		// the client sees absence rather than false. appliesToSharedComments is always written.
		JSONObject l_ret = super.toJSON();

		if ( isAlwaysAvailable() )
			l_ret.put("alwaysAvailable", true);
		l_ret.put("state",getState());
		l_ret.put("appliesToNumber",getAppliesToNumber());
		l_ret.put("appliesToType",getAppliesToType());
		l_ret.put("appliesToPerm",getAppliesToPerm());
		l_ret.put("actionType",getActionType());
		l_ret.put("appliesToSharedComments", getAppliesToSharedComments());
		if ( getAppliesToLockedEntries() )
			l_ret.put("appliesToLockedEntries", true); //only written when true

		return l_ret;
	}
	
	//TBD - move to abstract class for Button and ButtonMenuItem	
	public static final String STATE_ACTIVE = 		"STATE_ACTIVE";	// button is active    
	public static final String STATE_INACTIVE = 	"STATE_INACTIVE";	// button is not active

	@Override
	public String getActionType()
	{
		return m_actionType;	
	}

	public void setActionType(String p_actionType)
	{
		m_actionType = p_actionType;
	}

	@Override
	public boolean isAlwaysAvailable() {
		return m_alwaysavailable;
	}
	
	public void setAlwaysAvailable(boolean l_alwaysavailable) {
		this.m_alwaysavailable = l_alwaysavailable;
	}

	@Override
	public boolean getAppliesToLockedEntries() {
		return m_appliesToLockedEntries;
	}

	public void setAppliesToLockedEntries(boolean p_appliesToLockedEntries) {
		this.m_appliesToLockedEntries = p_appliesToLockedEntries;
	}

	@Override
	public boolean getAppliesToSharedComments() {
		return m_appliesToSharedComments;
	}

	public void setAppliesToSharedComments(boolean p_appliesToSharedComments) {
		this.m_appliesToSharedComments = p_appliesToSharedComments;
	}

	//TBD - move to abstract class for Button and ButtonMenuItem
	private String 	m_state = null;
	private String 	m_appliesToNumber = null;
	private String 	m_appliesToType = null;
	private String 	m_appliesToPerm = null;
	private String 	m_actionType = null;

	/**
	 * All three flags start false. The no-argument constructor does not touch them, and the
	 * two-argument constructor does not either.
	 */
	private boolean 	m_alwaysavailable = false;  
	private boolean 	m_appliesToLockedEntries = false;  
	private boolean	m_appliesToSharedComments = false;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/ButtonMenuItem.java#1 $");
	}
}
