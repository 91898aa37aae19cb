/* Stand-in for the document server platform: applies property changes to a folder tree. */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a folder and, depending on the depth, its sub-folders, and applies the queued property
 * actions to each folder: depth 0 the folder only, 1 the folder and its direct sub-folders, 2 (or
 * more) the whole tree. An action sets a property to a string value; when the value is the
 * property's default the property is removed instead, so the folder falls back to the default.
 * The value is stored in the data type of the property definition (boolean, long or string);
 * an undefined property is defined as a short string. The starting folder must be writeable by
 * the context; sub-folders the context cannot write are left out.
 */
public class DirectorySearch
{
    private final FileSystemDirectory m_root;
    private final int m_depth;
    private final Context m_context;
    private final List<String[]> m_actions = new ArrayList<String[]>();

    public DirectorySearch(FileSystemDirectory p_root, int p_depth, Context p_context)
    {
        m_root = p_root;
        m_depth = p_depth;
        m_context = p_context;
    }

    /**
     * Queues an action: set the property (namespace, name) to the value, or remove it when
     * p_isDefault says the value is the property's default.
     */
    public void addAction(String p_namespace, String p_name, String p_value, boolean p_isDefault)
    {
        m_actions.add(new String[] { p_namespace, p_name, p_value, Boolean.toString(p_isDefault) });
    }

    /** Applies the queued actions to the folders within the depth. */
    public void traverse() throws BridelinException
    {
        if (m_root == null || m_actions.isEmpty())
        {
            return;
        }
        apply(m_root);
        if (m_depth > 0)
        {
            visitChildren(m_root, 1);
        }
    }

    private void visitChildren(FileSystemDirectory p_dir, int p_level) throws BridelinException
    {
        FileSystemEntry[] l_children = p_dir.getDirectoryContents(false, false);
        if (l_children == null)
        {
            return;
        }
        for (FileSystemEntry l_child : l_children)
        {
            if (!(l_child instanceof FileSystemDirectory))
            {
                continue;
            }
            FileSystemDirectory l_dir = (FileSystemDirectory) l_child;
            if (m_context.isEntryWriteable(l_dir))
            {
                apply(l_dir);
            }
            if (m_depth >= 2 && m_context.isEntryReadable(l_dir))
            {
                visitChildren(l_dir, p_level + 1);
            }
        }
    }

    private void apply(FileSystemEntry p_entry) throws BridelinException
    {
        for (String[] l_action : m_actions)
        {
            String l_namespace = l_action[0];
            String l_name = l_action[1];
            String l_value = l_action[2];
            boolean l_isDefault = Boolean.parseBoolean(l_action[3]);
            PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_namespace, l_name, m_context);
            if (l_def == null)
            {
                if (l_isDefault)
                {
                    // nothing stored anywhere: the default already applies
                    continue;
                }
                l_def = PropertyDefinitionManager.createPropertyDefinition(l_namespace, l_name, PropertyDefinition.SHORT_STRING,
                    false, true, true, false, false, false, l_name, m_context);
            }
            Property l_existing = p_entry.getProperty(l_def, false, m_context);
            if (l_existing != null)
            {
                p_entry.deleteProperty(l_existing, false, m_context);
            }
            if (l_isDefault || l_value == null)
            {
                continue;
            }
            int l_type = l_def.getDatatype();
            if (l_type == PropertyDefinition.BOOLEAN)
            {
                p_entry.addBooleanProperty(l_def, Boolean.valueOf(l_value.trim()), false, m_context);
            }
            else if (l_type == PropertyDefinition.LONG)
            {
                p_entry.addLongProperty(l_def, Long.valueOf(l_value.trim()), false, m_context);
            }
            else if (l_type == PropertyDefinition.STRING)
            {
                p_entry.addStringProperty(l_def, l_value, false, m_context);
            }
            else
            {
                p_entry.addShortStringProperty(l_def, l_value, false, m_context);
            }
        }
    }
}
