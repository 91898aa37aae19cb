package com.bridelin.webview;

import com.opensymphony.xwork2.TextProvider;
import com.opensymphony.xwork2.util.ValueStack;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;

import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base functionality for the view model beans, includes methods
 * for working with Bridelin
 */
public class ModelBase implements TextProvider
{

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/ModelBase.java#1 $");
	}

	/**
	 * Gets the servlet request
	 * @return BridelinAction.getHttpServletRequest()
	 */
	public HttpServletRequest getHttpServletRequest() 
	{
		// Called only to fill m_action; the request itself comes from the static accessor on
		// BridelinAction.
		getAction();
		return BridelinAction.getHttpServletRequest();
	}

	/**
	 * Gets the servlet response
	 * @return BridelinAction.getHttpServletResponse()
	 */
	public HttpServletResponse getHttpServletResponse() 
	{
		// Same as above: fills m_action, while the response comes from the static accessor.
		getAction();
		return BridelinAction.getHttpServletResponse();
	}

	/**
	 * Gets the VirtualServer object associated with the current request.
	 * @return VirtualServer object associated with the current Http request with calls BridelinAction
	 */
	public VirtualServer getVServer() 
	{
		// Every delegating method goes through getAction(), so all of them act on the same cached
		// action.
		return getAction().getVServer();
	}

	/**
	 * Gets the Context for this request
	 * @return Context associated with this Http request
	 */
	public Context getContext() 
	{
		// Fills m_action; the Context comes from the static accessor, not from the cached
		// instance.
		getAction();
		return BridelinAction.getContext();
	}

	/**
	 * Gets the active UserBase for this request
	 * @return UserBase associated with this Http request
	 */
	public UserBase getUserBase() 
	{
		return getAction().getUserBase();
	}

	/**
	 * Is this request being made by a ticket user?
	 * @return true if the request is being made by a user with a relevant Ticket object, otherwise false
	 */
	public boolean isTicketUser() 
	{
		return getAction().isTicketUser();
	}

	/**
	 * Get the error message returned by the view.  This error message
	 * is set by subclasses through setErrorMessageInternal().
	 * @return The error message string
	 */
	public String getErrorMessage() 
	{
		// Null until a subclass calls setErrorMessageInternal().
		return m_error;
	}

	/**
	 * Find a specific User or Group
	 * @param p_principalID ID of the Principal (User or Group) to be returned
	 * @return The Principal object associated with the specified ID string
	 */
	public Principal findPrincipal(String p_principalID) throws BridelinException
	{
		return getAction().findPrincipal(p_principalID);
	}


	/**
	 * Get the Safe URL for the object at a given Bridelin address
	 * @param p_entryName Bridelin address of the object whose Safe URL is requested
	 * @return String representation of the Safe URL associated with the supplied address
	 * @throws BridelinException
	 */
	public String getSafeURLLink(String p_entryName) throws BridelinException
	{
		return getAction().getSafeURLLink(p_entryName);
	}


	/**
	 * Has the given message key been set?
	 *
	 * @param p_key the message key
	 * @return true if this action has a message for the given key.
	 */
	public boolean hasKey(String p_key) 
	{
		return getAction().hasKey(p_key);
	}


	/**
	 * Gets the localized version of the given message key.
	 *
	 * @param p_key the message key
	 *
	 * @return Returns the localized message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key) 
	{
		// All getText and getTexts overloads pass straight to the action, so message lookup and
		// placeholder rules are the action's own.
		return getAction().getText(p_key);
	}


	/**
	 * Get the localized version of the given message key.
	 *
	 * @param p_key message key
	 * @param p_defaultValue the default value in case no message is found for the message key
	 *
	 * @return Returns the localized message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, String p_defaultValue) 
	{
		return getAction().getText(p_key, p_defaultValue);
	}

	/**
	 * Get the localized version of the given message key.
	 *
	 * @param p_key message key
	 * @param p_args a List that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 *
	 * @return Returns the localized, formatted message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, List<Object> p_args) 
	{
		return getAction().getText(p_key, p_args);
	}


	/**
	 * Get the localized version of the given message key.	 
	 *
	 * @param p_key message key
	 * @param p_args an Array that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 *
	 * @return Returns the localized, formatted message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, String[] p_args) 
	{
		return getAction().getText(p_key, p_args);
	}		


	/**
	 * Get the localized, formatted version of the given message key.	 
	 *
	 * @param p_key message key
	 * @param p_defaultValue the default message to use if the message for the given key wasn't found.
	 * @param p_obj replaces the place holde in the message.
	 * @return Returns the localized message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 * @see #getText(String, String, List)
	 * @see java.text.MessageFormat
	 */
	public String getText(String p_key, String p_defaultValue, String p_obj) 
	{
		return getAction().getText(p_key, p_defaultValue, p_obj);
	}


	/**
	 * Get the localized, formatted version of the given message key.
	 *
	 * @param p_key the message key
	 * @param p_defaultValue the default message to use if the message for the given key wasn't found.
	 * @param p_args a List that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 *
	 * @return Returns the localized, formatted message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, String p_defaultValue, List<Object> p_args) 
	{
		return getAction().getText(p_key, p_defaultValue, p_args);
	}


	/**
	 * Get the localized, formatted version of the given message key.
	 *
	 * @param p_key the message key
	 * @param p_defaultValue the default message to use if the message for the given key wasn't found.
	 * @param p_args an Array that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 *
	 * @return Returns the localized, formatted message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, String p_defaultValue, String[] p_args) 
	{
		return getAction().getText(p_key, p_defaultValue, p_args);
	}


	/**
	 * Get the localized, formatted version of the given message key.
	 *
	 * @param p_key the message key
	 * @param p_defaultValue the default message to use if the message for the given key wasn't found.
	 * @param p_args a List that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 * @param p_stack the ValueStack to use for property resolution
	 *
	 * @return Returns the localized, formatted message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 */
	public String getText(String p_key, String p_defaultValue, List<Object> p_args, ValueStack p_stack) 
	{
		return getAction().getText(p_key, p_defaultValue, p_args, p_stack);
	}


	/**
	 * Get the localized, formatted version of the given message key.
	 *
	 * @param p_key the message key
	 * @param p_defaultValue the default message to use if the message for the given key wasn't found.
	 * @param p_args an Array that replaces variable place holders with the given arguments. Place holders are denoted as such - ${0}, ${1}, ${2}, ..., ${n}.
	 * @param p_stack the ValueStack to use for property resolution
	 *
	 * @return Returns the localized message as found in the text resource bundle or
	 *         all resource bundles if one wasn't specified inside the action's property.
	 * @see java.text.MessageFormat
	 */
	public String getText(String p_key, String p_defaultValue, String[] p_args, ValueStack p_stack) 
	{
		return getAction().getText(p_key, p_defaultValue, p_args, p_stack);
	}


	/**
	 * Get the text resource bundle of the current action.
	 *
	 * @return Returns the text resource bundle.
	 */
	public ResourceBundle getTexts() 
	{
		return getAction().getTexts();
	}


	/**
	 * Get the a specified resource bundle.
	 *
	 * @param p_bundleName bundle name
	 * @return Returns a included resource bundle location.
	 */
	public ResourceBundle getTexts(String p_bundleName) 
	{
		return getAction().getTexts(p_bundleName);
	}



	/**
	 * Gets the BridelinAction associated with the current http request.
	 * @return The current BridelinAction from BridelinAction.getCurrentAction(), cached on first use
	 */
	protected BridelinAction getAction() 
	{
		// The first non-null action is kept for the life of this bean; later calls return it even
		// if the current action changes. While none is found, every call asks again.
		if (m_action == null) 
		{
			m_action = BridelinAction.getCurrentAction();
		}
		return m_action;
	}


	/**
	 * Used by subclasses to set the error message in the View bean
	 * @param p_string the error message string.
	 */
	protected void setErrorMessageInternal(String p_string) 
	{
		// Replaces any earlier message; only the last one set is returned.
		m_error = p_string;
	}
	

	/**
	 * Lazily set by getAction(); never cleared.
	 */
	private BridelinAction m_action;
	private String m_error;
}
