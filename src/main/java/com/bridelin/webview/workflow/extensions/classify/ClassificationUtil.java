/*
 * Static helpers for document classification: listing and translating document class names,
 * finding the classes allowed for a file or folder, and checking the context user's classification
 * abilities. The allowed-class lookup falls back to the full sorted server list when the folder
 * sets no allowed classes. Ability checks look up an ability by name through RolesManager and
 * answer false when the server does not define it.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.DocumentClassComparator;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.ClassificationPermissionsException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.docflow.DocflowDispatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassificationUtil 
{
    /**
     * Fetches every document class on the server, sorts them with the comparator in its
     * "DESCENDING" mode, and returns their names in that sorted order.
     */
    public static List<String> getListOfDocumentClassNames(Context p_context, VirtualServer p_virtualServer)
        throws BridelinException
    {
        try {
            DocumentClass[] l_documentClasses = ClassificationManager.getAllDocumentClasses(p_virtualServer, p_context);
            Arrays.sort(l_documentClasses, new DocumentClassComparator("DESCENDING"));
            List<String> l_documentClassNames = new ArrayList<String>(l_documentClasses.length + 1);
            for (DocumentClass l_documentClass : l_documentClasses) {
                l_documentClassNames.add(l_documentClass.getName());
            }
            return l_documentClassNames;
        } catch(ClassificationPermissionsException l_cpe){
            // A classification permission failure is rethrown as the workflow permission exception
            // with a description of the attempted operation.
            throw new WorkflowClassificationPermissionException("get all Document Classes");
        }
    }

    /**
     * Returns one translated name per input name, in the same order as the input list.
     */
    public static List<String> getTranslatedListOfDocumentClassNames(Context p_context, List<String> p_documentClassNames)
        throws BridelinException
    {
        List<String> l_translatedDocumentClassNames = new ArrayList<String>(p_documentClassNames.size() + 1);
        for (String l_documentClass : p_documentClassNames) {
            l_translatedDocumentClassNames.add(DocflowDispatcher.trans(l_documentClass, p_context));
        }
        return l_translatedDocumentClassNames;
    }

    public static DocumentClass getDocumentClass(String p_name, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        return ClassificationManager.findDocumentClass(p_name, p_virtualServer, p_context);
    }

    /**
     * Retrieves allowed Document Class names.
     * @param p_fse either folder or file. If the file is given its parent folder metadata will be used.
     *  
     * @throws BridelinException
     */
    public static List<String> getListOfAllowabledDocumentClassNames(FileSystemEntry p_fse, Context p_context)
        throws BridelinException
    {
        List<String> l_listOfDocumentClasses = new ArrayList<String>();
        DocumentClass[] l_documentClasses = null;
        // A file uses its parent folder's allowed classes; if the parent name is null the array
        // stays null and the full list is used below.
        if(p_fse instanceof FileSystemFile) {
            String l_parentDir = FileSystemUtil.getParentFullName(p_fse.getName());
            if(null != l_parentDir) {
                // The cast assumes the parent entry found by name is a directory.
                l_documentClasses = ((FileSystemDirectory)FileSystem.findEntry(
                        p_fse.getVirtualServer(), l_parentDir, false, p_context)).getAllowedDocumentClasses();
            }
        } else {
            // Any entry that is not a file is treated as a directory, and the cast fails for other
            // entry types.
            l_documentClasses = ((FileSystemDirectory)p_fse).getAllowedDocumentClasses();
        }
        // For example, a folder that allows no classes yields every class name on the server,
        // sorted as in getListOfDocumentClassNames, which can also throw the permission exception.
        if((null == l_documentClasses) || (l_documentClasses.length == 0)){
            l_listOfDocumentClasses = getListOfDocumentClassNames(p_context, p_fse.getVirtualServer());
        } else {
            for (DocumentClass l_documentClass : l_documentClasses) {
                l_listOfDocumentClasses.add(l_documentClass.getName());
            }
        }
        return l_listOfDocumentClasses;
    }

    public static boolean checkClassificationOn(VirtualServer p_virtualServer) {
        return ClassificationManager.isClassificationEnabled(p_virtualServer);
    }

    public static boolean hasAbilityToViewDocumentClass(VirtualServer p_virtualServer, Context p_context) 
        throws BridelinException
    {
        return hasAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME, p_virtualServer, p_context);
    }

    public static boolean hasAbilityToClassify(FileSystemEntry l_fse, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        // Folders and files need different abilities, checked on the given virtual server; any
        // other entry type gets false without a lookup.
        if (l_fse instanceof FileSystemDirectory) {
            return hasAbility(ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME, p_virtualServer, p_context);
        } else if (l_fse instanceof FileSystemFile){
             return hasAbility(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME, p_virtualServer, p_context);
        } else {
            return false;
        }
    }

    /**
     * An ability that cannot be found yields false, so an undefined ability never grants access.
     */
    private static boolean hasAbility(String p_ability, VirtualServer p_virtualServer, Context p_context)
        throws BridelinException
    {
        Ability l_ability = RolesManager.findAbility(
            p_ability, 
            p_virtualServer, 
            p_context);
        if (null != l_ability) {
            return p_context.hasAbility(l_ability, p_context);
        } else {
            return false;
        }
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationUtil.java#1 $");}


}
