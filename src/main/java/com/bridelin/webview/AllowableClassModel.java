/*
 * Backs a page that edits which document classes a directory allows and which of them is its
 * default. The directory is found again by name through FileSystem.findEntry on every operation,
 * so each change works on the live entry. seedFromEntry loads the current classes into
 * m_allowableClasses as AllowableClassInfo rows. setDefaultAllowableClass and
 * removeAllowableClasses then read those rows, so seedFromEntry or setAllowableClasses must have
 * given a non-null list first. Each change method can also apply its result to the immediate child
 * directories from getFindableEntries, but not to deeper levels.
 */
package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidDocumentClassDeleteActionException;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class AllowableClassModel extends ModelBase
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/AllowableClassModel.java#1 $");
    }

    public String getEntryName()
    {
        return m_entryName;
    }

    public void setEntryName(String p_entryName)
    {
        m_entryName = p_entryName;
    }

    /**
     * Performs a fresh lookup on each call rather than caching the entry, using the inherited
     * getVServer() and getContext().
     */
    public FileSystemEntry getEntry() throws BridelinException
    {
        return FileSystem.findEntry(getVServer(), getEntryName(), false, getContext());
    }

    public void setDefaultDocumentClassName( String p_selectedDefaultDocumentClassName )
    {
        m_defaultDocumentClassName = p_selectedDefaultDocumentClassName;
    }

    public String getDefaultDocumentClassName()
    {
        return m_defaultDocumentClassName;
    }

    /**
     * Replaces m_allowableClasses with one row per allowed class of the entry, flagging the row
     * named like the directory's default. Any exception is logged and swallowed, which leaves the
     * previous list in place; a non-directory entry also leaves it unchanged.
     */
    public void seedFromEntry() throws BridelinException
    {
        try
        {
            FileSystemEntry l_entry = getEntry();
            if (l_entry instanceof FileSystemDirectory)
            {
                FileSystemDirectory l_fsd = (FileSystemDirectory)l_entry;
                DocumentClass l_defaultClass = l_fsd.getDefaultAllowedDocumentClass();
                List<AllowableClassInfo> l_allowableClasses = null;
                DocumentClass[] l_docClasses = l_fsd.getAllowedDocumentClasses();
                // A null array from the directory stores a null list, while an empty array stores
                // an empty list; isDefined reports false for both.
                if (l_docClasses != null)
                {
                    l_allowableClasses = new ArrayList<AllowableClassInfo>(l_docClasses.length);
                    for (DocumentClass l_docClass : l_docClasses)
                    {
                        l_allowableClasses.add(new AllowableClassInfo(l_docClass, l_defaultClass, getAction().getMessageBundle()));
                    }
                }
                m_allowableClasses = l_allowableClasses;
            }
        }
        catch (Exception l_ex)
        {
            WebviewUtil.log("AllowableClassModel:69", "Failed to load allowable classes", l_ex);
        }
    }

    /**
     * Resolves each comma-separated name in p_classes, then merges the classes into the directory
     * and, if asked, into each immediate child directory. Returns true whenever the entry is a
     * directory, even if the merge added nothing new; for a non-directory entry it returns false
     * without parsing p_classes.
     */
    public boolean addAllowableClasses(String p_classes, boolean p_includeSubDirs)
        throws BridelinException
    {
        boolean l_changed = false;
        FileSystemEntry l_entry = getEntry();
        if (l_entry instanceof FileSystemDirectory)
        {
            List<DocumentClass> l_docClasses = new ArrayList<DocumentClass>();
            StringTokenizer l_strToken = new StringTokenizer(p_classes, ",");
            while (l_strToken.hasMoreTokens())
            {
                String l_docClass = l_strToken.nextToken();
                // A literal comma inside a class name arrives encoded as "||" because plain commas
                // separate names; for example "A||B,C" yields the two names "A,B" and "C".
                l_docClass = l_docClass.replace("||", ",");
                DocumentClass l_documentClass = ClassificationManager.findDocumentClass(l_docClass, getVServer(), getContext());
                if (l_documentClass == null)
                {
                    // All names are resolved before any directory is written, so a single unknown
                    // name aborts the call with no partial update.
                    throw new AllowableClassException("Unable To Add Document Class", getContext());
                }
                l_docClasses.add(l_documentClass);
            }
            FileSystemDirectory l_fsd = (FileSystemDirectory)l_entry;
            extendAllowedClasses(l_fsd, l_docClasses);
            l_changed = true;
            // Children receive the same resolved classes, and the merge keeps each child's own
            // existing classes.
            if (p_includeSubDirs)
            {
                // This path checks for a null array, like the sibling methods.
                FileSystemEntry[] l_entries = ((FileSystemDirectory)l_entry).getFindableEntries();
                for (int i = 0; l_entries != null && i < l_entries.length; i++)
                {
                    if (l_entries[i] instanceof FileSystemDirectory)
                    {
                        extendAllowedClasses((FileSystemDirectory)l_entries[i], l_docClasses);
                    }
                }
            }
        }
        return l_changed;
    }

    /**
     * Makes m_defaultDocumentClassName the directory's default if it names one of the rows in
     * m_allowableClasses, and otherwise clears any existing default. Returns true only when the
     * parent directory's default actually changes; the copy to child directories does not affect
     * the result.
     */
    public boolean setDefaultAllowableClass(boolean p_includeSubDirs) throws BridelinException {
        boolean l_changed = false;
        FileSystemEntry l_entry = getEntry();
        if (l_entry instanceof FileSystemDirectory ) {
            FileSystemDirectory l_fsd = (FileSystemDirectory) l_entry;
            List<AllowableClassInfo> l_docClasses = m_allowableClasses;
            ListIterator<AllowableClassInfo> l_iter = l_docClasses.listIterator();
            DocumentClass l_documentClass = null;
            boolean noDefault = true;
            // first, check if there is any selected default
            while (l_iter.hasNext()) {
                AllowableClassInfo l_cur = l_iter.next();
                l_documentClass = ClassificationManager.findDocumentClass(l_cur.getName(), getVServer(), getContext());
                if (l_cur.getName().equals(getDefaultDocumentClassName())) {
                    noDefault = false;
					//no changes if the selected default is already the default
                	if ((l_fsd.getDefaultAllowedDocumentClass() != null) && l_fsd.getDefaultAllowedDocumentClass().getName().equals(l_cur.getName())){
                		// Reselecting the current default skips the write and leaves l_changed
                		// false; this comparison, like the match above, is by name.
                		continue;
                	}
                    l_fsd.setDefaultAllowedDocumentClass(l_documentClass);
                    l_changed = true;
                }
            }
            //if no default is selected, and there is an existing default, we need to remove it
            if(noDefault && (l_fsd.getDefaultAllowedDocumentClass()!=null)){
            		// Reached when no row matched, including when the default name is null; for
            		// example, rows A and B with a chosen default of C remove an existing default
            		// A.
            		l_fsd.setDefaultAllowedDocumentClass(null);
                    l_changed = true;
                    l_documentClass = null;
            }
            //make sure the subfolders have the same default
            if (p_includeSubDirs) {
                FileSystemEntry[] l_entries = ((FileSystemDirectory) l_entry).getFindableEntries();
                if (l_entries != null) {
                for (int i = 0; i < l_entries.length; i++) {
                    if (l_entries[i] instanceof FileSystemDirectory) {
                        FileSystemDirectory l_fsd2 = (FileSystemDirectory)l_entries[i];
                        // Each immediate child directory receives the parent's default as it
                        // stands after the steps above, including null, whether or not the parent
                        // changed.
                        l_fsd2.setDefaultAllowedDocumentClass(l_fsd.getDefaultAllowedDocumentClass());
                    }
                }
                }
            }
        }
        return l_changed;
    }


    /**
     * Collects the DocumentClass of each row whose selected flag is set and removes those classes
     * from the directory and, if asked, from each immediate child directory. Returns true when at
     * least one row was selected, although the directory is rewritten even when none was.
     */
    public boolean removeAllowableClasses(boolean p_includeSubDirs) throws BridelinException, InvalidDocumentClassDeleteActionException
    {
        boolean l_changed = false;
        FileSystemEntry l_entry = getEntry();
        if (l_entry instanceof FileSystemDirectory)
        {
            List<AllowableClassInfo> l_docClasses = m_allowableClasses;
            ListIterator<AllowableClassInfo> l_iter = l_docClasses.listIterator();
            DocumentClass l_documentClass = null;
            List<DocumentClass> l_classesToRemove = new ArrayList<DocumentClass>();
            while(l_iter.hasNext())
            {
                AllowableClassInfo l_cur = l_iter.next();
                if(l_cur.isSelected())
                {
                    // Classes are resolved by row name at call time; the rows themselves come from
                    // the last seedFromEntry or setAllowableClasses.
                    l_documentClass = ClassificationManager.findDocumentClass(l_cur.getName(), getVServer(), getContext());
                    l_classesToRemove.add(l_documentClass);
                    l_changed = true;
                }
            }
            removeClassesFromDir( (FileSystemDirectory)l_entry, l_classesToRemove );
            if( p_includeSubDirs ) {
                FileSystemEntry[] l_entries = ((FileSystemDirectory)l_entry).getFindableEntries();
                if( l_entries != null ) {
                    for (int i = 0; i < l_entries.length; i++) {
                        if( l_entries[i] instanceof FileSystemDirectory) {
                            // A child that had none of the selected classes keeps the same
                            // contents.
                            removeClassesFromDir( (FileSystemDirectory)l_entries[i], l_classesToRemove );
                        }
                    }
                }
            }
        }
        return l_changed;
    }

    public List<AllowableClassInfo> getAllowableClasses()
    {
        return m_allowableClasses;
    }

    public void setAllowableClasses(List<AllowableClassInfo> p_allowableClasses)
    {
        m_allowableClasses = p_allowableClasses;
    }

    /**
     * True only for a non-null, non-empty list; a directory whose allowed classes came back null
     * or empty counts as undefined.
     */
    public boolean isDefined()
    {
        if (m_allowableClasses != null && m_allowableClasses.size() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Merges p_newClasses with the directory's current classes and writes the result back. New
     * classes come first in their given order, then each current class not already present, using
     * DocumentClass.equals; for example new [B, C] and current [A, B] give [B, C, A].
     */
    private static void extendAllowedClasses(FileSystemDirectory p_fsd, List<DocumentClass> p_newClasses)
        throws BridelinException
    {
        DocumentClass[] l_currentClasses = p_fsd.getAllowedDocumentClasses();

        List<DocumentClass> l_mergedList = new ArrayList<DocumentClass>(p_newClasses);

        if (l_currentClasses != null)
        {
            for (DocumentClass l_class : l_currentClasses)
            {
                if (l_mergedList.contains(l_class) == false)
                {
                    l_mergedList.add(l_class);
                }
            }
        }

        // An array is written even when both inputs are empty, in which case it has length zero.
        p_fsd.setAllowedDocumentClasses(l_mergedList.toArray(new DocumentClass[l_mergedList.size()]));
    }

    /**
     * Rewrites the directory's allowed classes as the current ones minus those in
     * p_classesToRemove, keeping their order; for example current [A, B, C] minus [B] gives [A,
     * C].
     */
    private static void removeClassesFromDir(FileSystemDirectory p_dir, List<DocumentClass> p_classesToRemove )
        throws BridelinException,
               InvalidDocumentClassDeleteActionException
    {
        DocumentClass[] l_existing = p_dir.getAllowedDocumentClasses();
        List<DocumentClass> l_newSet = new ArrayList<DocumentClass>();
        // Add the existing elements to the new set,
        // except for those that are specified in the
        // p_classesToRemove List.
        if( (l_existing != null) && (l_existing.length > 0) ) {
            for( int i=0; i < l_existing.length; i++ ) {
                if( !p_classesToRemove.contains(l_existing[i]) ) {
                    l_newSet.add(l_existing[i]);
                }
            }
        }

        DocumentClass[] l_toSet = null;
        // If there is anything within the new set, place it into the toSet array.
        // Otherwise we'll set to null, which wipes out the property.
        if( l_newSet.size() > 0 ) {
            l_toSet = new DocumentClass[l_newSet.size()];
            l_toSet = l_newSet.toArray(l_toSet);
        }
        // Unlike extendAllowedClasses, an empty result is written as null rather than as a
        // zero-length array.
        p_dir.setAllowedDocumentClasses(l_toSet);
    }

    private String m_entryName;
    /**
     * Rows shown on the page: null until seeded or set, and shared by reference with callers of
     * getAllowableClasses and setAllowableClasses.
     */
    private List<AllowableClassInfo> m_allowableClasses;
    /**
     * Default name chosen on the page, compared against row names in setDefaultAllowableClass.
     */
    private String m_defaultDocumentClassName;
}
