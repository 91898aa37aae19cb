package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.importer.GenericXMLImporter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles parsing the HTMLValidatorLists.xml file to determine which
 * html tags are allowed when saving a wiki card.  If a tag is neither
 * whitelisted or blacklisted, then it gets escaped.
 * 
 * If you decide to add tags here, please make sure you don't compromise on
 * security!
 * 
 */
public class HTMLValidatorSettings extends GenericXMLImporter
    {
    /**
     * Reads HTMLValidatorLists.xml from beside this class on the classpath, once per JVM. The text
     * content of each whitelist, blacklist or attribute element becomes one entry.
     */
    static
        {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/HTMLValidatorSettings.java#1 $");
        }
    
    // file constants
    public static final String WHITELIST_TAG = "whitelist";
    public static final String BLACKLIST_TAG = "blacklist";
    public static final String ATTRIBUTES_TAG = "attribute";

    /**
     * Returns the list of whitelisted tags.  Whitelisted tags are allowed
     * as they are.
     * 
     * @param p_context - the Context object
     * @return the whitelisted tags
     * @throws BridelinException if this fails
     */
    public static Set<String> getWhitelist(Context p_context) throws BridelinException
        {
        // The first call to any of the three getters loads all the lists. Later calls return the
        // same sets.
        init(p_context);
        return m_whitelist;
        }

    /**
     * Returns the list of blacklisted tags.  Blacklisted tags are NOT allowed
     * under any circumstances.
     * 
     * @param p_context - the Context object
     * @return the blacklisted tags
     * @throws BridelinException if this fails
     */
    public static Set<String> getBlacklist(Context p_context) throws BridelinException
        {
        init(p_context);
        return m_blacklist;
        }
	
    /**
     * Returns the list of whitelisted tag attributes
     * 
     * @param p_context - the Context object
     * @return the whitelisted tag attributes
     * @throws BridelinException if this fails
     */
    public static Set<String> getTagAttributeWhitelist(Context p_context) throws BridelinException
        {
        init(p_context);
        return m_tagAttributeWhitelist;
        }

    /**
     * Visits the whole subtree, so list elements are found at any depth. Text nodes recurse
     * without effect because they have no children. The result is always true.
     */
    protected boolean interpretElement(Node p_element) throws BridelinException
        {
        if (WHITELIST_TAG.equals(p_element.getNodeName()))
           handleTag(p_element, m_whitelist);

        else if (BLACKLIST_TAG.equals(p_element.getNodeName()))
           handleTag(p_element, m_blacklist);

        else if (ATTRIBUTES_TAG.equals(p_element.getNodeName()))
           handleTag(p_element, m_tagAttributeWhitelist);

        // Make recursive call
        NodeList l_children = p_element.getChildNodes();
        
        for (int ii = 0; ii < l_children.getLength(); ii++)
            interpretElement(l_children.item(ii));
		
        return true;
        }
    
    /**
     * Parses the HTMLValidatorLists.xml file holding the tag lists
     * 
     * @param p_in - the InputStream to the HTMLValidatorLists.xml file.
     * @param p_vs - The VirtualServer this info is relative to.
     * @param p_context - the Context object.
     */
    private HTMLValidatorSettings(InputStream p_in, VirtualServer p_vs, Context p_context)
        {
        super(p_in, p_vs, p_context);
        }    
      
    /**
     * This method takes a tag and adds it to the set
     */
    private void handleTag(Node p_node, Set<String> p_set)
        {
        // Entries are stored exactly as written, without trimming, so surrounding whitespace keeps
        // an entry from matching a tag name. Blank entries are skipped.
        String l_value = p_node.getTextContent();
        if(l_value != null && l_value.trim().length() > 0)
            p_set.add(p_node.getTextContent());
        }
    
    /** 
     * This method initializes this settings file.
     * 
     * @param p_context - the context
     */
    private static synchronized void init(Context p_context) throws BridelinException
       {
       if (m_loaded)
          {
          // Already loaded
          return;
          }
             
       // Each attempt starts from fresh sets, so after a failed parse (m_loaded false) the retry
       // does not add to partly filled ones. Callers still holding the earlier sets keep those.
       m_whitelist = new HashSet<String>();
       m_blacklist = new HashSet<String>();
       m_tagAttributeWhitelist = new HashSet<String>();

       // Get the resource from the classpath and parse it.
       VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
       
       // The settings file name is resolved relative to this class's package
       URL l_settingsFile = HTMLValidatorSettings.class.getResource(HTML_VALIDATOR_SETTINGS_FILENAME);
       InputStream l_in = null;
       
       try
          {
          l_in = l_settingsFile.openStream();
          }
       catch(IOException l_ioe)
          {
          throw new HTMLValidatorException("IOException while opening HTMLValidator settings xml", p_context);
          }
       
       try
          {
          HTMLValidatorSettings l_settings = new HTMLValidatorSettings(l_in, l_vs, p_context);
          
          // read necessary fields
          l_settings.parse();
          while (l_settings.hasNext())
             {
             l_settings.doNext();
             }

          // mark this as loaded
          m_loaded = true;
          }
       catch(BridelinException l_xe)
          {
          m_loaded = false;
          throw l_xe;
          }
       finally
          {
          if (l_in != null)
              {
              try
                 {
                 l_in.close();
                 }
              catch(IOException l_ioe)
                 {
                 // Failing to close the stream also counts as a failed load, even after a complete
                 // parse, so the next call reads the file again.
                 m_loaded = false;
                 throw new HTMLValidatorException("IOException while closing HTMLValidator settings xml", p_context);
                 }
              }
          }
       }
      
    private static Set<String> m_whitelist = null;
    private static Set<String> m_blacklist = null;
    private static Set<String> m_tagAttributeWhitelist = null;
    private static boolean m_loaded = false;
	 
    private static final String HTML_VALIDATOR_SETTINGS_FILENAME = "HTMLValidatorLists.xml";
    }
