package com.bridelin.webview.widgets.xmodule;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.XModuleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * Module Result for the Tags modal.
 */
public class TagsDialog extends MultipleModule
{
    
    static{
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/xmodule/TagsDialog.java#1 $");
    }
    
    /** 
     * The action path of this module.
     */
    public static final String ACTION_PATH = "tagsDialog";
    
    /**
     * Sets the help file on first display and the callback that shows the tags description.
     */
    public String execute()
    {
        if(!isPostback()){
            setHelpFile("tags.htm");
        }
        setCallback("function(){xy.app.getModal().displaySuccessInModule("+JSONObject.quote(getText("XM_ADD_TAGS_DESCRIPTION"))+");}");
        return "success";
    }
    
    
    
    /**
     * Utility method that returns a printable representation of the tags on an entry. The entry
     * tag handling code is based on whitespace as a token delimiter, so we print the tags with
     * spaces as a simple emulation.  Tags should always be HTML escaped before being printed.
     * @param p_entry Tags are retrieved from this object
     * @return All the tags concatenated into a String and separated by space.
     * @throws BridelinException.
     */
    public static String getPrintableTags(FileSystemEntry p_entry) throws BridelinException
    {
        StringBuffer l_return = new StringBuffer("");
        String[] l_tags = p_entry.getTags();
        // A null or empty tag array yields an empty string, so callers never see null.
        if(l_tags != null && l_tags.length > 0) {
            for(int i=0;i<l_tags.length;i++) {
                if(i>0) l_return.append(" ");
                l_return.append(l_tags[i]);
            }
        }
        return l_return.toString();
    }
    
    
    /**
     * Utility method that returns an array of Strings representing 
     * the tags in the given String
     * @param p_tags is the tags as a String, separated by spaces
     * @return An array of Strings
     */
    public static String[] parseTags(String p_tags)
    {
        // Only single spaces delimit tags; runs of spaces produce no empty tokens, so "a  b" gives
        // two tags and a null argument is not handled here.
        StringTokenizer l_strtok = new StringTokenizer(p_tags, " ");
        
        String[] l_return = new String[0];
        List<String> l_list = new ArrayList<String>();
        while(l_strtok.hasMoreElements()){
            String l_tag = (String)l_strtok.nextElement();
            l_list.add(l_tag);
        }
        l_return = l_list.toArray(l_return);
        return l_return;
    }


    /** 
     * Return the title of this module
     * @return The module title is the message associated with key XM_TAG
     */
    @Override
    public String getTitle()
    {
        return getText("XM_TAG");
    }
    /** 
     * Return the JSP that will display the tagsDialog dialog box
     * 
     * @return the path of tags.jsp
     */ 
    @Override
    public String getJspPath()
    {
        return("/WEB-INF/webview/xmodule/tags.jsp");
    }
    /**
     * Executed on post
     * We retrieve the selected entries and add and remove the submitted tags.
     */
    public String formHandler()
    {
        // Retrieve the tags from the form and set them appropriately.
        String[] l_newTags = getArrayParam("NEWTAG");
        String[] l_delTags = getArrayParam("DELTAG");
        
        // Nothing was entered, just return.
        if (l_newTags.length == 0 && l_delTags.length == 0) {
            setCallback("function(){ this.displaySuccess('');  this.hide();}");
            return "success";
        }
        
        // An exception on one entry stops the loop, leaving earlier entries already updated and
        // later ones untouched.
        try{
            List<FileSystemEntry> l_entries = getFileEntries();
            
            
            for(int i=0; i<l_entries.size(); i++){
                FileSystemEntry l_entry = l_entries.get(i);
                // Keys are lower-cased so tags differing only in case collapse to one entry; the
                // map value keeps the spelling of the last writer.
                Map<String, String> l_currentTags = new HashMap<String, String>();
                for(String l_tag : l_entry.getTags()){
                    l_currentTags.put(l_tag.toLowerCase(), l_tag);
                }

                // New tags are merged before deletions are applied, so a tag both added and
                // deleted in one post ends up removed.
                for(String l_newTag : l_newTags){
                    l_currentTags.put(l_newTag.toLowerCase(), l_newTag);
                }
                
                // Deletion matches case-insensitively, so "Foo" removes an existing "foo".
                for(String l_delTag : l_delTags){
                    l_currentTags.remove(l_delTag.toLowerCase());
                }
                
                // HashMap values come back in no fixed order, so the stored tag order can differ
                // from the order entered.
                String[] l_setMe = l_currentTags.values().toArray(new String[l_currentTags.size()]);
                l_entry.setTags(l_setMe);
                String l_successMessage;
                // The callback is rewritten on every pass; only the message from the last entry
                // survives, which is why multiple entries use a generic text.
                if(l_entries.size() > 1){
                	l_successMessage = getText("XM_SUCCESSFUL_TAGS_CHANGE_MULTIPLE");
                }
                else {
                	l_successMessage = getText("XM_SUCCESSFUL_TAGS_CHANGE", new String[] {makeHtmlSafe(l_entry.getName())});
                }
                setCallback("function(){ this.displaySuccess("+JSONObject.quote(l_successMessage)+"); "+
                " this.hide();}");
        		
            }
        
            
        }catch(BridelinException l_xe){
            // Write and lock failures get their own messages; any other failure is logged and
            // shown as an unexpected error.
            if(l_xe instanceof EntryWriteException){
                setErrorAndHide(getText("XM_MESSAGE_TAGS_ERROR_ENTRY_WRITE"));
            }else if(l_xe instanceof EntryLockedException){
                setErrorAndHide(getText("XM_MESSAGE_TAGS_ERROR_LOCKED"));
            }else{
                WebuiLog.logError("TagsDialog:144", "Error setting tags.", l_xe);
                setErrorAndHide(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
            }
            
            return "moduleError";
        }
        
        return "success";
    }

    @Override
    public XModuleButton[] getButtons()
    {
        // Buttons are only built for the first display; a postback returns null.
        if(!isPostback()){
            return new XModuleButton[]{
                    new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "xy.TagsModal.applyTagsTypeClickHandler();"),
                    new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();")
            };
        }else{
            return null;
        }
    }

    
    public String[] getTagsArray() throws BridelinException
    {
        // LinkedHashSet drops exact duplicates across entries while keeping first-seen order; tags
        // differing only in case are both kept.
        Set<String> l_tags = new LinkedHashSet<String>();
        
        for(FileSystemEntry l_entry : getFileEntries()){
            l_tags.addAll(Arrays.asList(l_entry.getTags()));
        }
        String[] l_return = new String[l_tags.size()];
        l_return = l_tags.toArray(l_return);
        return l_return;
    }

    /**
     * Retrieve the current tags from the associated entry
     * @return The tags that are currently associated with the entry.
     * @throws BridelinException
     */
    public String getTags() throws BridelinException
    {
        return getPrintableTags(this.getEntry());
    }

    /**
     * Return the action to which this form should submit.
     * 
     * @return The form action for tags.
     */
    public String getFormAction()
    {
        return "tagsDialog!formHandler";
    }
    public JSONArray getTagsJson(){
        try{
            JSONArray l_json = new JSONArray();
            String[] l_tags = getTagsArray();
            
            for(String l_tag : l_tags){
                l_json.put(l_tag);
            }
            
            return l_json;
        }catch(BridelinException l_xe){
            // Any lookup failure yields an empty array so the page still renders with no tags.
            return new JSONArray();
        }
    }

    /**
     * Return the {@link FileSystemEntry} objects on which this dialog was called,
     * skipping consecutive duplicate names, or the module's entry if none were given.
     * @return The found {@link FileSystemEntry} objects
     * @throws BridelinException if an entry cannot be found.
     */
    private List<FileSystemEntry> getFileEntries() throws BridelinException
    {
        String[] l_names = getActionFiles();
        // Starting from an empty string means only adjacent repeats are skipped; a name repeated
        // non-consecutively is looked up twice.
        String l_last = "";
        List<FileSystemEntry> l_return = new ArrayList<FileSystemEntry>();
        for(String l_name : l_names){
            if(!l_name.equals(l_last)){
                l_return.add(FileSystem.findEntry(getVServer(), l_name, false, getContext()));
                l_last = l_name;
            }
        }
        // With no action files the single module entry is used, so the list is never empty.
        if(l_return.size() == 0) l_return.add(getEntry());
        
        return l_return;
    }
}
