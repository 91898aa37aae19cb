/*
 * Modal for searching and picking users and, by default, groups. Callers build its URL with
 * getFindUsersModalURL, which appends only the non-null options as query parameters whose names
 * match the setters here. The JSP reads the getters, including getSourceURL for the display-names
 * lookup and getSubmitClickHandler for the OK button. OK either posts the form to formAction or,
 * when there is none, adds the chosen users to the destination element in the page. The JSP path
 * and the buttons are null on a postback.
 */
package com.bridelin.webview.modalDialog;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.main.actions.DisplayNames;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

/**
 * A modal for finding users. 
 */
public class FindUsersModal extends ModuleResult
{
    /**
     * Public entry point bound to the "findUsersModal" action. Subclasses can call the protected
     * overload with their own action name.
     */
    public static String getFindUsersModalURL(String p_title, String p_instructions, String p_formAction, DisplayNames.ReturnType p_returnType, String p_destination, String p_submitClickHandler, Boolean p_includeCurrentUser, Boolean p_includeGroups, Boolean p_includeEmailAddresses, Boolean p_includeSystemPrincipals, Boolean p_excludePublic, Boolean p_isSingle)
    {
        return getFindUsersModalURL("findUsersModal", p_title, p_instructions, p_formAction, p_returnType, p_destination, p_submitClickHandler, p_includeCurrentUser, p_includeGroups, p_includeEmailAddresses, p_includeSystemPrincipals, p_excludePublic, p_isSingle);
    }
    
    public String getFormAction()
    {
        return m_formAction;
    }
    
    public void setFormAction(String p_formAction)
    {
        m_formAction = p_formAction;
    }
    
    public String getTitle()
    {
        return m_title;
    }
    
    public void setTitle(String p_title)
    {
        m_title = p_title;
    }
    
    /**
     * Follows m_includeGroups, which defaults to true, so the group wording appears unless
     * includeGroups=false is passed.
     */
    public String getWidgetLabel()
    {
        return (m_includeGroups ? getText("XM_LABEL_FIND_USER_GROUP") : getText("XM_LABEL_FIND_USER"));
    }
    
    public String getInstructions()
    {
        return m_instructions;
    }
    
    public void setInstructions(String p_instructions)
    {
        m_instructions = p_instructions;
    }
    
    public DisplayNames.ReturnType getReturnType()
    {
        return m_returnType;
    }
    
    public void setReturnType(DisplayNames.ReturnType p_returnType)
    {
        m_returnType = p_returnType;
    }

    /**
     * The width is applied on every request, but the help file only on the first render.
     */
    public String execute()
    {
        if(!isPostback())
        {
            setHelpFile("find.htm");
        }
        setWidth("600px");
        return(SUCCESS);
    }

    public String getJspPath()
    {
        if(!isPostback())
        {
            return("/WEB-INF/webview/xmodule/findusersmodal.jsp");
        }
        else
        {
            return(null);
        }
    }

    public XModuleButton[] getButtons()
    {
        if(!isPostback())
        {
            // OK runs getSubmitClickHandler, so its behaviour depends on formAction, destination
            // and any handler the caller supplied.
            return( new XModuleButton[] {
                                    new XModuleButton(getText("OK"), false, XModuleButton.Section.RIGHT, getSubmitClickHandler()),
                                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
                                  });
        }
        else
        {
            return(null);
        }
    }

    /**
     * A caller-supplied handler replaces the generated one entirely, including the trailing
     * this.hide(). With formAction set, the result is "this.submit();this.hide();". Without it,
     * and with the default destination, the result is addUsers on the element whose id is
     * "toList", quoted by javascriptString, followed by this.hide().
     */
    public String getSubmitClickHandler()
    {
        if (m_submitClickHandler != null)
            return m_submitClickHandler;
        
        StringBuilder l_ret = new StringBuilder();
            
        if (getFormAction() != null)
            l_ret.append("this.submit();");
        else
            l_ret.append("xy.findUsers.addUsers(document.getElementById("+ javascriptString(getDestination()) +"));");
            
        
        l_ret.append("this.hide();");
        return l_ret.toString();
    }
    
    public void setSubmitClickHandler(String p_submitClickHandler)
    {
        m_submitClickHandler = p_submitClickHandler;
    }

    // id of the destination widget (either a select or input element)
    public String getDestination()
    {
        return m_destination;
    }
    
    public void setDestination(String p_destination)
    {
        m_destination = p_destination;
    }

    public boolean getIncludeCurrentUser()
    {
        return m_includeCurrentUser;
    }
    
    public void setIncludeCurrentUser(boolean p_includeCurrentUser)
    {
        m_includeCurrentUser = p_includeCurrentUser;
    }

    public boolean getIncludeGroups()
    {
        return m_includeGroups;
    }
    
    public void setIncludeGroups(boolean p_includeGroups)
    {
        m_includeGroups = p_includeGroups;
    }

    public boolean getIncludeEmailAddresses()
    {
        return m_includeEmailAddresses;
    }
    
    public void setIncludeEmailAddresses(boolean p_includeEmailAddresses)
    {
        m_includeEmailAddresses = p_includeEmailAddresses;
    }
    
    /**
     * A preset m_sourceURL takes precedence. Otherwise the lookup URL is built from the current
     * entry and these options, using the user type "emailUsers" when email addresses are included
     * and "users" otherwise.
     */
    public String getSourceURL()
    {

        if(m_sourceURL != null)
        {
            return m_sourceURL;
        }

        return getUrlFactory().getDisplayNamesURL(getEntryName(), false, false, false, getReturnType(), getIncludeCurrentUser(), (getIncludeEmailAddresses() ? "emailUsers" : "users"), getIncludeSystemPrincipals(), false, false, getExcludePublic());
    }
    
    public boolean isSingle()
    {
        return m_single;
    }
    
    public void setIsSingle(boolean p_includeEmailAddresses)
    {
        m_single = p_includeEmailAddresses;
    }

    
    public boolean getIncludeSystemPrincipals()
    {
        return m_includeSystemPrincipals;
    }

    public void setIncludeSystemPrincipals(boolean p_includeSystemPrincipals)
    {
        m_includeSystemPrincipals = p_includeSystemPrincipals;
    }


    public boolean getExcludePublic()
    {
        return m_excludePublic;
    }

    public void setExcludePublic(boolean p_excludePublic)
    {
        m_excludePublic = p_excludePublic;
    }

	/**
	 * Starts from the action path carrying the current action's security token, then appends each
	 * non-null option as &name=value with the value passed through string2HttpSafe. A null
	 * argument is simply omitted, so the modal keeps that field's default. For example, title
	 * "Share" and isSingle TRUE with everything else null appends exactly two parameters, title
	 * first and isSingle last, following the fixed order below.
	 */
	protected static String getFindUsersModalURL(String p_actionName, String p_title, String p_instructions, String p_formAction, DisplayNames.ReturnType p_returnType, String p_destination, String p_submitClickHandler, Boolean p_includeCurrentUser, Boolean p_includeGroups, Boolean p_includeEmailAddresses, Boolean p_includeSystemPrincipals, Boolean p_excludePublic, Boolean p_isSingle)
	{
		StringBuilder l_url = new StringBuilder(getActionPath(null, p_actionName, getCurrentAction().getSecurityToken()));
	
		if(p_title != null)
		{
		    l_url.append("&title=" + ServletUtil.string2HttpSafe(p_title));
		}
		
		if(p_instructions != null)
		{
		    l_url.append("&instructions=" + ServletUtil.string2HttpSafe(p_instructions));
		}
		
		if(p_formAction != null)
		{
		    l_url.append("&formAction=" + ServletUtil.string2HttpSafe(p_formAction));
		}
		
		if(p_returnType != null)
		{
		    l_url.append("&returnType=" + ServletUtil.string2HttpSafe(p_returnType.toString()));
		}
		
        if(p_destination != null)
        {
            l_url.append("&destination=" + ServletUtil.string2HttpSafe(p_destination));
        }
        
        if(p_submitClickHandler != null)
        {
            l_url.append("&submitClickHandler=" + ServletUtil.string2HttpSafe(p_submitClickHandler));
        }
        
        if(p_includeCurrentUser != null)
        {
            // Boolean arguments are sent through toString(), giving "true" or "false" before
            // encoding.
            l_url.append("&includeCurrentUser=" + ServletUtil.string2HttpSafe(p_includeCurrentUser.toString()));
        }
        
        if(p_includeGroups != null)
        {
            l_url.append("&includeGroups=" + ServletUtil.string2HttpSafe(p_includeGroups.toString()));
        }
        
        if(p_includeEmailAddresses != null)
        {
            l_url.append("&includeEmailAddresses=" + ServletUtil.string2HttpSafe(p_includeEmailAddresses.toString()));
        }

        if(p_includeSystemPrincipals != null)
        {
            l_url.append("&includeSystemPrincipals=" + ServletUtil.string2HttpSafe(p_includeSystemPrincipals.toString()));
        }
        
        if(p_excludePublic != null)
        {
            l_url.append("&excludePublic=" + ServletUtil.string2HttpSafe(p_excludePublic.toString()));
        }
        
        if(p_isSingle != null)
        {
            l_url.append("&isSingle=" + ServletUtil.string2HttpSafe(p_isSingle.toString()));
        }
        
		return l_url.toString();
	}
	
    /**
     * These defaults apply whenever the URL omits a parameter: groups included, current user,
     * email addresses and system principals excluded, single selection off, destination "toList",
     * and return type PRINCIPAL_AUTOCOMPLETE_FIELDS.
     */
    private String m_formAction = null;
    private String m_title = "";
    private String m_instructions = "";
    private DisplayNames.ReturnType m_returnType = DisplayNames.ReturnType.PRINCIPAL_AUTOCOMPLETE_FIELDS;
    private String m_submitClickHandler = null;
    private String m_destination = "toList"; // Default destination widget id
    private boolean m_includeCurrentUser = false;
    private boolean m_includeGroups = true;
    private boolean m_includeEmailAddresses = false;
    private boolean m_single = false;
    private boolean m_includeSystemPrincipals = false;
    private boolean m_excludePublic = false;
    private String  m_sourceURL = null;
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/modalDialog/FindUsersModal.java#1 $");
    }

    
}
