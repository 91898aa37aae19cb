package com.bridelin.webview.util;

import com.bridelin.common.api.BridelinException;

import java.util.List;

/**
 * Strategy interface for asking an object that may contain a message bundle to 
 * find a message and possibly format it.
 *
 */
public interface MessageBundleTextProvider
{
    /**
     * Get a message from the provider
     * @param p_textName the name of the message to get
     * @return the named message
     */
    public String getText(String p_textName);
    
    /**
     * Get a message from the provider and apply message format to it.
     * @param p_textName the name of the message to get
     * @return the named message
     */
    public String getText(String p_textName, String[] p_params);
    
    /**
     * Get a message from the provider and apply message format to it.
     * @param p_textName the name of the message to get
     * @return the named message
     */
    public String getText(String p_textName, List<Object> p_params);
    
    /**
     * Get the current user's specified language code
     * @return the language code, like "en" or "es"
     */
    public String getLanguageCode() throws BridelinException;
}
