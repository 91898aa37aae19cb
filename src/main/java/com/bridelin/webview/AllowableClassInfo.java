/*
 * Holds one document class as a row in a list of a directory's allowed classes: its raw name, a
 * translated name and description, and two flags. The full constructor fills these from a
 * DocumentClass and marks the row as default when it matches the directory's default class. The
 * selected flag starts false and is set from outside; AllowableClassModel reads it to decide which
 * classes to remove.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.api.classification.DocumentClass;

public class AllowableClassInfo
{
    public AllowableClassInfo()
    {
        super();
    }

    public AllowableClassInfo(DocumentClass p_documentClass, DocumentClass p_defaultClass, MessageBundle p_messageBundle)
    {
        super();
        m_name = p_documentClass.getName();
        m_nameTranslated = WebviewUtil.translateObjectName(m_name, p_messageBundle);
        m_description = WebviewUtil.translateObjectName(p_documentClass.getDescription(), p_messageBundle);

        // Classes match by name only, and a null directory default makes every row non-default;
        // for example, a default named "Invoice" marks only the row whose name is "Invoice".
        if (p_defaultClass != null && p_documentClass.getName().equals(p_defaultClass.getName()))
        {
            setDefault(true);
        }
        else
        {
            setDefault(false);
        }
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String p_name)
    {
        m_name = p_name;
    }

    public String getNameTranslated()
    {
        return m_nameTranslated;
    }

    public void setNameTranslated(String p_nameTranslated)
    {
        m_nameTranslated = p_nameTranslated;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String p_description)
    {
        m_description = p_description;
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean p_selected)
    {
        m_selected = p_selected;
    }

    public boolean isDefault()
    {
        return m_default;
    }

    public void setDefault(boolean p_default)
    {
        m_default = p_default;
    }

    private boolean m_selected = false;

    private boolean m_default = false;

    private String m_name;

    private String m_nameTranslated;

    private String m_description;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/AllowableClassInfo.java#1 $");
    }
}
