/*
 * Supplies localized UI text by delegating each lookup to the MessageBundle given at construction;
 * the three getText overloads differ only in how their arguments reach the bundle's formatter. Two
 * helpers hand this object to BridelinAction to build the ARIA string JSON and the global config
 * JSON.
 */
package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.BridelinAction;

import java.util.List;

/**
 * Base implementation of a UiBridge, providing texts from a message bundle.
 *
 */
public class BaseUiBridge implements MessageBundleTextProvider
{
    /**
     * Kept for the object's lifetime and not null-checked, so a null bundle makes every text
     * method throw when called.
     */
    private MessageBundle m_msgBun;
    
    public BaseUiBridge(MessageBundle p_msgBun)
    {
        m_msgBun = p_msgBun;
    }
    
    /**
     * Provide the user's message bundle.
     */
    public MessageBundle getMessageBundle()
    {
        return m_msgBun;
    }
    
    /** Provide the ARIA string substitutions JSON object. */
    public String getAriaMessageBungleStrings()
    {
        // The JSON is built by BridelinAction with this object as its text source.
        return BridelinAction.getAriaMessageBundleStrings(this);
    }
    
    /**
     * Provide the global JavaScript config object.
     */
    public String getGlobalConfigJson()
    {
        return BridelinAction.getGlobalConfig(this);
    }
    
    @Override
    public String getLanguageCode() throws BridelinException
    {
        // Only the language part of the bundle's locale is returned, so any country part is
        // dropped.
        return getMessageBundle().getBundleLocale().getLanguage();
    }
    
    @Override
    public String getText(String p_textName, List<Object> p_args)
    {
        // A null list becomes a null array rather than an empty one, so the formatter gets the
        // same input as the String[] overload given null.
        Object[] l_args = (p_args != null) ? p_args.toArray() : null;
        return getMessageBundle().getFormattedString(p_textName, l_args);
    }
    
    @Override
    public String getText(String p_key, String[] p_args)
    {
        return getMessageBundle().getFormattedString(p_key, p_args);
    }

    @Override
    public String getText(String p_textName)
    {
        return getMessageBundle().getString(p_textName);
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/BaseUiBridge.java#1 $");
    }
}
