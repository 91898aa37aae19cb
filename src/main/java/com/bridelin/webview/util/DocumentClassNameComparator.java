/*
 * Orders document class names for sorting: null names first, then names whose translated form
 * equals the configured none name, then the rest by translated text. Both names are translated
 * through the message bundle before any check, so the none-name test and the final order use
 * display text, not raw names.
 */
package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.webview.WebviewUtil;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * A General Comparator class for Document Class Names. 
 * 1. Names equal to the none name sort before all other names
 * 2. The comparison will translate the UserDefined Document Classes into human readable format 
 */
public class DocumentClassNameComparator implements Comparator<String>
{
    protected String m_noneName;
    protected MessageBundle m_bundle;
    /**
     * When null, compare falls back to plain String ordering, which is case-sensitive and ignores
     * locale.
     */
    protected Collator m_collator;
    
    public DocumentClassNameComparator(String p_noneName, MessageBundle p_bundle, Locale p_locale)
    {
        // Builds a collator for the locale so the order follows that language's rules.
        this(p_noneName, p_bundle, Collator.getInstance(p_locale));
    }
    
    public DocumentClassNameComparator(String p_noneName, MessageBundle p_bundle, Collator p_collator)
    {
        m_noneName = p_noneName;
        m_bundle = p_bundle;
        m_collator = p_collator;
    }
    
    public int compare(String p_c1, String p_c2)
    {
        String l_tc1 = WebviewUtil.translateObjectName(p_c1, m_bundle);
        String l_tc2 = WebviewUtil.translateObjectName(p_c2, m_bundle);
        
        if (p_c1 == null) {
            if (p_c2 == null) return 0;
            else              return -1;
        }
        if (p_c2 == null) {
            return 1;
        }
        
        // Example: with none name "None", a name translating to "None" compared with one
        // translating to "Invoice" gives -1, and the reverse gives 1, so it sorts ahead of every
        // non-null name.
        if (l_tc1.equals(m_noneName)) {
            if (l_tc2.equals(m_noneName)) return 0;
            else                          return -1;
        }
        if (l_tc2.equals(m_noneName)) {
            return 1;
        }
        
        if (m_collator == null) return l_tc1.compareTo(l_tc2);
        else                    return m_collator.compare(l_tc1, l_tc2);
    }
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/DocumentClassNameComparator.java#1 $");
    }
}
