/*
 * Helper methods for wiki features. They mark directories as wikis and test for that mark, store
 * per-entry wiki configuration as XML inside a property, build action URLs, HTML and script
 * snippets, and resolve versioning paths to entries. Property writes go through two private
 * setProperty overloads: the first finds or creates a definition, the second adds or updates the
 * value according to the definition's declared datatype. Wiki-specific definitions in the
 * StorageServer namespace are resolved by findPropertyDefinition, which caches them in a shared
 * map. They are created on demand by createPropertyDefinition under an admin context that is
 * either committed or rolled back. The static synchronized methods all lock on the class, so
 * lookup and creation of definitions cannot interleave within one JVM.
 */
package com.bridelin.webview.wiki;

import com.bridelin.HotfixVersion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.DirectoryEntry;
import com.bridelin.fileSystem.File;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidRequestException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.RevisionNotFoundException;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.XmlParserFactory;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.wiki.actions.WikiAction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WikiUtil
{
  /**
   * Ability name that hasWikiAbility looks up on the virtual server; if no ability by this name
   * exists, nobody is treated as able to create wikis.
   */
  public static final String ABILITY_TO_CREATE_WIKI_NAME = "XY_ABILITY_TO_CREATE_WIKI";
  public static final String DIRECTORY_CONTENT_TYPE = "xythosxapp/wiki";
  /**
   * Prefix of the div id built by getPanelEditHeaderDiv, so panel number 3 gets the id
   * PanelEditHeader_3.
   */
  public static final String PANEL_EDIT_HEADER_PREFIX = "PanelEditHeader_";

  
  /**
   * Registers this class's identifier string with ClassVersionCache once, when the class is
   * loaded.
   */
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/WikiUtil.java#1 $");

  }
  
  /**
   * getPropertyName maps each constant to a property name in the StorageServer namespace;
   * createPropertyDefinition has a case for every constant except the subwiki order, which is only
   * ever looked up.
   */
  private static enum WikiPropertyDefinition
  {
    WIKI_PUBLISH_TIMESTAMP_PROPERTY_DEFINITION,
    WIKI_DIRECTORY_PROPERTY_DEFINITION,
    WIKI_PANEL_LAST_MODIFIED_TIMES,
    WIKI_PANEL_LAST_MODIFIED_PRINCIPAL_IDS,
    WIKI_VERSION_PROPERTY_DEFINITION,
    WIKI_SUBWIKI_ORDER_PROPERTY_DEFINITION,
    WIKI_LAST_PUBLICATION_PATH
  }
  /*
   * Map of found wiki property definitions.
   */
  private static Map<WikiPropertyDefinition, PropertyDefinition> m_wikiProperties = 
      Collections.synchronizedMap(new HashMap<WikiPropertyDefinition, PropertyDefinition>());

  /**
   * Root element name that getXMLFromProperties writes and getPropertiesFromXml searches for, so
   * the writer and the reader depend on the same value.
   */
  private static String WIKI_CONFIG_ELEMENT = "wiki";

  /**
   * Name of the virtual-server parameter that getWikiTemplateDir reads to get the template
   * directory path.
   */
  private static String DEFAULT_WIKI_TEMPLATE_DIRECTORY_VS_PARAMETER = "XY_DEFAULT_WIKI_TEMPLATE_DIR";

  /*
   * The name of the property.
   */
  private static String WIKI_PROPERTY = "XY_WIKI"; 

  /*
   * The namespace of the property.
   */
  private static String WIKI_PROPERTY_NAMESPACE= "http://www.bridelin.com/wiki/"; 

  public WikiUtil()
  {
  }
///////////////////////// PROPERTY METHODS START /////////////////////////

  public static void markAsWiki(FileSystemDirectory p_wikiDir, Context p_context)
      throws BridelinException
  {
    // Writes the string "true" through the wiki-directory definition, creating the definition on
    // first use; isWikiDirectory and getParentWiki read the same StorageServer property and accept
    // only that exact value.
    setProperty(p_wikiDir, "true", getPropertyDefinition(WikiPropertyDefinition.WIKI_DIRECTORY_PROPERTY_DEFINITION, p_context), p_context);
  }
  
  /**
   * Reads the named config property from the wiki namespace and parses its XML back into key/value
   * pairs; if the definition or the value is missing, the result is an empty Properties rather
   * than null.
   */
  public static Properties getWikiConfig(FileSystemEntry p_entry, String p_configName, Context p_context)
    throws BridelinException
  {
    Property l_wikiProp = getWikiProperty(p_entry, p_configName, p_context);
    if (l_wikiProp != null)
      return getPropertiesFromXml(l_wikiProp.getValue());
    else
      return new Properties();
  }

  
  /**
   * Serializes the whole Properties object into one XML string stored under p_configName,
   * replacing any earlier config, so callers must pass every key they want to keep.
   */
  public static void setWikiConfig(FileSystemEntry p_entry, String p_configName, Properties p_wikiConfig, 
      Context p_context) throws BridelinException
  {
    setWikiProperty(p_entry, 1, p_configName, getXMLFromProperties(p_wikiConfig), p_context);
  }

  /**
   * Each config name is its own property in the wiki namespace; returns null when either the
   * definition or the entry's value is absent.
   */
  public static Property getWikiProperty(FileSystemEntry p_entry, String p_propertyName,
      Context p_context) throws BridelinException
  {
    return getProperty(p_entry, WIKI_PROPERTY_NAMESPACE, p_propertyName, p_context);
  }
  
  /**
   * Creates the definition on first use as versioned, with the given datatype and the property
   * name as its description; later calls reuse the existing definition, so p_dataType only matters
   * the first time a name is stored.
   */
  public static void setWikiProperty(FileSystemEntry p_entry, int p_dataType,
      String p_propertyName, Object p_value,Context p_context) throws BridelinException
  {
    setProperty(p_entry, p_value, WIKI_PROPERTY_NAMESPACE, p_propertyName, p_dataType, true, false, false, false, false, p_propertyName, p_context);
  }
  
///////////////////////// Property MEthods END /////////////////////////
///////////////////////// UTIL METHODS START /////////////////////////
  public static Properties getPropertiesFromXml(String p_xml)
  {
    // Parses the text as UTF-8 XML and copies each element child of the first wiki element,
    // unescaping element names back into keys; <wiki><color>red</color><empty/></wiki> gives
    // color=red and empty="". A parse failure happens before anything is added, so malformed XML
    // yields an empty result.
    Properties l_properties = new Properties();
    try
    {
      // create the parser
      DocumentBuilder l_parser = XmlParserFactory.getDOMParser();

      // get the data as an input stream and parse
      ByteArrayInputStream l_is = new ByteArrayInputStream(p_xml.getBytes("UTF8"));
      Document l_doc = l_parser.parse(l_is);

      // get the wiki element
      NodeList l_list = l_doc.getElementsByTagName(WIKI_CONFIG_ELEMENT);

      if (l_list.getLength() > 0)
      {
        // use the first wiki entry we find
        Node l_wikiNode = l_list.item(0);
        if (l_wikiNode != null)
        {
          /*
           * Loop all the element nodes.
           */
          NodeList l_propNodes = l_wikiNode.getChildNodes();
          Node l_propNode = null;
          for (int i = 0; i < l_propNodes.getLength(); i++)
          {
            l_propNode = l_propNodes.item(i);

            // only take element nodes
            if (l_propNode.getNodeType() == Node.ELEMENT_NODE)
            {
              // we now have the sub node. Pull out the name and value
              String l_value = "";
              // Only the first child's node value is read, so an element with several text or
              // CDATA nodes keeps just the first, and an element with no children maps to an empty
              // string.
              if (l_propNode.getFirstChild() != null)
                l_value = l_propNode.getFirstChild().getNodeValue();

              // add the pair to the properties list
              l_properties.setProperty(Xml.unescapeStringForXmlElementName(l_propNode.getNodeName()), l_value);
            }
          }
        }
      }
    }
    catch (ParserConfigurationException l_pce)
    {
      // ignored; whatever was read so far is returned
    }
    catch (IOException l_ioe)
    {
      // ignored; whatever was read so far is returned
    }
    catch (SAXException l_se)
    {
      // ignored; whatever was read so far is returned
    }

    return l_properties;
  }
  
  public static String getXMLFromProperties(Properties p_properties)
  {
    // Builds the inverse of getPropertiesFromXml: the XML header followed by a single wiki element
    // with one child per key, separated by newlines.
    StringBuffer l_xml = new StringBuffer(Xml.XML_HEADER);

    // add the members as sub nodes of wiki tag
    StringBuffer l_properties = new StringBuffer();

    // build up the property nodes
    for (Iterator<?> l_pit = p_properties.keySet().iterator(); l_pit.hasNext();)
    {
      String l_key = (String) l_pit.next();
      // Keys are escaped into valid element names and values wrapped in CDATA, so
      // getPropertiesFromXml can unescape the names and read the values back; every value must be
      // a String or the cast throws.
      l_properties
          .append(Xml.Element("", Xml.escapeStringForXmlElementName(l_key), "",
              Xml.wrapInCDATA((String) p_properties.get(l_key))));
      l_properties.append("\n");
    }

    l_xml.append(Xml.Element("", WIKI_CONFIG_ELEMENT, "", l_properties.toString()));
    return l_xml.toString();
  }
  
  public static String getCreateWikiPath(String p_entryName, String p_securityToken)
  {
    // Builds the newwiki action URL for the entry and appends its name as pageLocation, encoded
    // with string2HttpSafe so it survives as a query parameter.
    return BridelinAction.getActionPath(p_entryName, "newwiki", p_securityToken) + "&pageLocation=" + ServletUtil.string2HttpSafe(p_entryName);
  }
  
  public static String getCreateWikiPath(String p_entryName, String p_cancelTarget, String p_securityToken)
  {
    // Same URL as the two-argument overload, with the cancel target appended as an encoded
    // cancelTarget parameter.
    return BridelinAction.getActionPath(p_entryName, "newwiki", p_securityToken) + "&pageLocation=" + ServletUtil.string2HttpSafe(p_entryName)
    + "&cancelTarget=" + ServletUtil.string2HttpSafe(p_cancelTarget);
  }
  
  public static String getEditWikiPath(String p_entryName, String p_securityToken)
  {
    // Uses the entry itself as cancelTarget, so cancelling the edit returns to the entry being
    // edited.
    return BridelinAction.getActionPath(p_entryName, "editwiki", p_securityToken) + "&cancelTarget=" + ServletUtil.string2HttpSafe(p_entryName);
  }
  
  /*
   *  Gets the parent wiki of p_wikiDir. A "wiki" here is defined by checking to see if there is a property on the 
   *  parent folder.
   */
  public static FileSystemDirectory getParentWiki(FileSystemDirectory p_wikiDir, Context p_context) throws BridelinException
  {
    // Derives the parent path from the entry's full name and casts the lookup result, which
    // assumes the parent of a directory is a directory.
    String l_parentPath = FileSystemUtil.getParentFullName(p_wikiDir.getName());
    FileSystemDirectory l_parent = (FileSystemDirectory)FileSystem.findEntry(p_wikiDir.getVirtualServer(), l_parentPath, 
        false, p_context);
    // A missing or unreadable parent is treated as not a wiki, so null means either there is no
    // parent wiki or the caller cannot read it.
    if(l_parent != null && p_context.isEntryReadable(l_parent))
    {
      // Reads the StorageServer XY_WIKI property that markAsWiki writes through the directory
      // definition, which getPropertyName also names XY_WIKI; the two names must stay equal.
      Property l_wikiProp = getProperty(l_parent,"http://www.bridelin.com/namespaces/StorageServer",WIKI_PROPERTY,p_context);
      if(l_wikiProp != null && l_wikiProp.getValue().equals("true"))
      {
        return l_parent;
      }
    }
    return null;
  }
  
  /*
   * Does p_context have the ability that allows creating wikis.
   */
  public static boolean hasWikiAbility(UserBase p_user, VirtualServer p_virtualServer, Context p_context)
  throws BridelinException
  {
      // If no such ability exists, the result is false without consulting the context.
      Ability l_wikiAbility = RolesManager.findAbility(ABILITY_TO_CREATE_WIKI_NAME,p_virtualServer,p_context);
      return l_wikiAbility != null && p_context.hasAbility(l_wikiAbility,p_context);
  }

  public static int getPanelTypeForPanel(Panel p_panel)
  {
    // Maps the panel's runtime class to its WikiAction type constant; any other panel class yields
    // -1, which callers have to handle.
    if(p_panel instanceof RTFPanel)
        return WikiAction.PANEL_TYPE_RTF;
    else if (p_panel instanceof SearchPanel)
      return WikiAction.PANEL_TYPE_SEARCH;
    else if (p_panel instanceof FilesPanel)
      return WikiAction.PANEL_TYPE_FILES;
    else
      return -1;
  }
  
  public static PropertyDefinition getSubwikiOrderPropDef(Context p_context) throws BridelinException
  {
    // Uses only findPropertyDefinition and never creates the definition, so this returns null
    // until it exists in the StorageServer namespace.
    return findPropertyDefinition(WikiPropertyDefinition.WIKI_SUBWIKI_ORDER_PROPERTY_DEFINITION, p_context);
  }
  
  public synchronized static PropertyDefinition getWikiVersionPropDef(Context p_context) throws BridelinException
  {
    // Finds the definition, creating it under an admin context if neither the cache nor the server
    // has it yet.
    return getPropertyDefinition(WikiPropertyDefinition.WIKI_VERSION_PROPERTY_DEFINITION, p_context);
  }
  
  /*
   *  Returns the property definition for the timestamp of the last publish.
   */
  public synchronized static PropertyDefinition getWikiPublishTimestampPropDef(Context p_context) 
    throws BridelinException
  {
    // Same find-or-create path as getWikiVersionPropDef, for the publish-timestamp definition.
    return getPropertyDefinition(WikiPropertyDefinition.WIKI_PUBLISH_TIMESTAMP_PROPERTY_DEFINITION, p_context);
  }
  
  public synchronized static PropertyDefinition getWikiPanelLastModifiedPropDef(Context p_context) 
  throws BridelinException 
  {
    // Find-or-create for the per-panel last-modified times definition.
    return getPropertyDefinition(WikiPropertyDefinition.WIKI_PANEL_LAST_MODIFIED_TIMES, p_context);
  }
  public synchronized static PropertyDefinition getWikiLastPublicationPath(Context p_context) 
  throws BridelinException
  {
    // Find-or-create for the last publication path definition.
    return getPropertyDefinition(WikiPropertyDefinition.WIKI_LAST_PUBLICATION_PATH, p_context);
  }
  public synchronized static PropertyDefinition getWikiPanelLastModifiedByPropDef(Context p_context) 
  throws BridelinException
  {
    // Find-or-create for the per-panel last-modified-by definition.
    return getPropertyDefinition(WikiPropertyDefinition.WIKI_PANEL_LAST_MODIFIED_PRINCIPAL_IDS, p_context);
  }
  /*
   *  Returns a String. This div element is used by the client side javascript to update the panel information.
   */
  public static String getPanelEditHeaderDiv(Panel p_panel)
  {
    // For panel number 3 this gives <div id="PanelEditHeader_3"></div>.
    return "<div id=\"" + PANEL_EDIT_HEADER_PREFIX + p_panel.getPanelNumber() + "\"></div>";
  }
  
  public static String getPanelLastEditedBy(Panel p_panel)
  {
    return "";
  }

  /**
   * Non-directories return false before any lookup; a directory counts only when its StorageServer
   * XY_WIKI property equals "true", and a missing definition or value gives false.
   */
  public static boolean isWikiDirectory(FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    // is this a wiki directory?
    if (!(p_entry instanceof FileSystemDirectory)) return false;
           
    Property l_prop = getProperty(p_entry,"http://www.bridelin.com/namespaces/StorageServer",WIKI_PROPERTY,p_context);
    if (l_prop != null)
    {
      return "true".equals(l_prop.getValue());
    }
    else
      return false;
  }

  /**
   * Returns the full name of the entry addressed by a versioning path.
   */
  public static String getEntryNameFromVersioningPath(String p_name, Context p_context)
      throws BridelinException
  {
    // getEntryFromVersioningPath throws rather than returning null, so the name can be read
    // without a null check.
    FileSystemEntry l_entry = getEntryFromVersioningPath(p_name, p_context);
    return l_entry.getName();
  }
  
  public static FileSystemEntry getEntryFromVersioningPath(String p_name, Context p_context)
    throws BridelinException
  {
    // Expects a dash-separated page id, a type, an entry id and an optional fourth token; for
    // example p7-3-42_store-9 names entry 42 in docstore "store", type 3, version id 9.
    StringTokenizer l_strTok = new StringTokenizer(p_name, "-");
    FileSystemEntry l_entry = null;
    if (l_strTok.countTokens() != 3 && l_strTok.countTokens() != 4)
    {
      // this is wrong. This string didn't match the expected format for a panel path.
      // Throw an invalid request
      throw new InvalidRequestException("WikiUtil.getEntryFromVersioningPath:397 - path has wrong number of tokens (" + p_name +")", p_context);
    }
    l_strTok.nextToken(); // skip the initial page id.
    
    // The type is parsed outside the try block, so a non-numeric type propagates as a
    // NumberFormatException rather than an InvalidRequestException.
    int l_type = Integer.parseInt(l_strTok.nextToken());
    String l_entryID = l_strTok.nextToken();
    
    DirectoryEntry entry;
    try
    {
      // Splits the entry token at its first underscore: the part before it is the numeric file id
      // and the rest is the docstore name, so in 42_store the id is 42 and the docstore is
      // "store".
      String l_fileID = l_entryID.substring(0,l_entryID.indexOf("_"));
      String l_docstore = l_entryID.substring(l_entryID.indexOf("_") +1);
      entry = DirectoryEntry.find(l_docstore,Integer.parseInt(l_fileID),(ContextImpl)p_context); 
      // A well-formed id that matches no entry becomes a RevisionNotFoundException.
      if(entry == null)
      {
        throw new RevisionNotFoundException("WikiUtil.getEntryFromVersioningPath:389", p_context);
      }
    }
    catch(NumberFormatException l_nfe)
    {
      throw new InvalidRequestException("WikiUtil.getEntryFromVersioningPath:394 - bad tokens in url " + p_name, p_context);
    }
    /*
     * For an image version path, target the version given by the last token.
     */
    try
    {
      // Only type 3 reads the fourth token, converting the version id into a version number and
      // setting it as the file's version target; this cast assumes the entry is a File. For other
      // types a fourth token is ignored.
      if(l_type == 3)
      {
        int l_verID = Integer.parseInt(l_strTok.nextToken());
        int l_versionNum = ((File)entry).getVersionFromVersionID(l_verID);
        ((File)entry).setFileVersionTarget(l_versionNum);
      }
    }
    catch(NumberFormatException l_nfe)
    {
      // a malformed version id is ignored
    }
    return (FileSystemEntry)entry;
  }
  
  public static String escapeUnicode(String p_string)
  {
    // Characters above 255 become decimal numeric character references and all others pass through
    // unchanged, so "é€" becomes "é&#8364;" because é is 233 and € is 8364.
    StringBuffer l_escaped = new StringBuffer();
    for(int i = 0; i < p_string.length(); i++)
    {
      char l_char = p_string.charAt(i);
      int l_ncr = (int)l_char;
      if(l_ncr > 255)
      {
        l_escaped.append("&#");
        l_escaped.append(l_ncr);
        l_escaped.append(";");
      }
      else
      {
        l_escaped.append(l_char);
      }
    }
    return l_escaped.toString();
  }
  
   public static long getWikiVersionAsLong()
  {
     // Packs six parts into one long using the multipliers 50, 500, 50000, 50 and 500, so a larger
     // version gives a larger number only while each later part stays below its multiplier. With
     // parts 1, 2, 3, 4, 5, 6 the running value goes 1, 52, 26003, 1300150004, 65007500205,
     // 32503750102506.
     long l_ret = HotfixVersion.getV1();
    l_ret = 50 * l_ret + HotfixVersion.getV2();
    l_ret = 500 * l_ret + HotfixVersion.getV3();
    l_ret = 50000 * l_ret + HotfixVersion.getV4();
    // fixed wiki-specific parts appended to the hotfix version
    l_ret = 50 * l_ret + WikiPublisher.WIKI_VERSION_1;
    l_ret = 500 * l_ret + WikiPublisher.WIKI_VERSION_2;
    return l_ret;
  }
   
   /*
    *  Using the length of p_toWrap and p_wrapWidth, this will break up names into chunks
    *  Returned String is HTML safe.
    */
   public static String wrapNamesForDisplay(String p_toWrap, int p_wrapWidth)
   {
     // The width is measured on the HTML-escaped text, so an entity like &amp; counts as several
     // characters and can be split by a break.
     String l_wrap = ServletUtil.makeHtmlSafe(p_toWrap);

     // Widths are compared against the escaped string, so a text already short enough after
     // escaping is returned whole.
     int l_end = p_wrapWidth;
     // if the name is not longer than the wrap width, just return it (no need to wrap)
     if(l_wrap.length() <= p_wrapWidth) 
            return l_wrap;
     
     StringBuffer l_display = new StringBuffer();
     /*
      *  Cycle through each character of the String. 
      *   1) find the nearest space to display
      *   2) if the next space is > the wrap amount, break
      */
     int l_begin = 0;
     // Each pass appends one chunk and moves l_begin to its end. If a space lies within
     // p_wrapWidth characters, the chunk runs through that space with no break, so it can be one
     // character longer than the width. Otherwise exactly p_wrapWidth characters are cut, followed
     // by <BR> unless the text ends there. For "ab cdefg" with width 3 this gives "ab cde<BR>fg".
     // p_wrapWidth must be at least 1, or a chunk without a leading space never advances.
     while(l_begin < l_wrap.length())
     {
       /*
        *  l_end will contain the next space
        */
       l_end = l_wrap.indexOf(" ",l_begin);
       /*
        * If the next space is within a sensible amount, add that string to the buffer.
        * Increment ending position so the space actually is included in the buffer.
        */
        if(l_end <= (l_begin + p_wrapWidth) && l_end != -1)
        {
          l_end++; // need to get the space in the string
          l_display.append(l_wrap.substring(l_begin,l_end));
        }
        else
        {
          l_end = l_begin + p_wrapWidth;
          if(l_end > l_wrap.length())
              l_end = l_wrap.length();
          l_display.append(l_wrap.substring(l_begin,l_end));
          if(l_end < l_wrap.length())
            l_display.append("<BR>");
        }
        l_begin = l_end;
     }
     return l_display.toString();
   }
   
   public static FileSystemFile[] getAllFiles(FileSystemDirectory p_parent) throws BridelinException
   {
     List<FileSystemFile> l_vector = new ArrayList<FileSystemFile>();
     // Keeps only file children of the readable contents, dropping directories and any other entry
     // kind; the order follows getReadableDirectoryContents.
     FileSystemEntry[] l_allChildren = p_parent.getReadableDirectoryContents(true,false);
     for(int i = 0; i < l_allChildren.length;i++)
     {
       FileSystemEntry l_entry = l_allChildren[i];
       if(l_entry instanceof FileSystemFile)
           l_vector.add(((FileSystemFile)l_entry));
     }
     return l_vector.toArray(new FileSystemFile[l_vector.size()]);
   }
   
   public static String getRelativeName(FileSystemDirectory p_parent, FileSystemEntry p_file)
   {
     // Removes the parent's full name as a character prefix, then one leading slash: parent /a/b
     // and file /a/b/c/d.txt give c/d.txt. Only lengths are used, so the file is assumed to lie
     // below the parent.
     String l_return = p_file.getName().substring(p_parent.getName().length());
     if(l_return.startsWith("/"))
       l_return = l_return.substring(1);
     return l_return;
   }
   
   /*
    *  Builds the javascript calls that set each of the panel's parameters.
    */
   public static String getEmbeddedPanelParamHandlerString(EmbeddablePanel p_panel)
   {
     // Each parameter value is cast to String, so every value must be a String; the calls appear
     // in the map's key iteration order.
     Map<String,Object> l_panelParams = p_panel.getPanelParameters();
     Iterator<String> l_paramNames = l_panelParams.keySet().iterator();
     StringBuffer l_handler = new StringBuffer();
     while(l_paramNames.hasNext())
     {
       String l_param = l_paramNames.next();
       String l_paramValue = (String)l_panelParams.get(l_param);
       l_handler.append(getEmbeddedPanelParamHandler(l_param,l_paramValue));
     }
     return l_handler.toString();
   }
   
   public static String getEmbeddedPanelParamHandler(String p_paramName, String p_paramValue)
   {

     // JSONObject.quote produces a double-quoted literal with quotes, backslashes and control
     // characters escaped, while the name is placed between single quotes as is; name q and value
     // a"b give xy.Wiki.EmbeddedPanel.setEmbeddParamValue('q',"a\"b");
     String l_value = JSONObject.quote(p_paramValue);
     return "xy.Wiki.EmbeddedPanel.setEmbeddParamValue('" + p_paramName + "'," + l_value + ");";
   }
   
   public static FileSystemDirectory getWikiTemplateDir(VirtualServer p_virtualServer, Context p_context)
    throws BridelinException
   {
     // A missing or empty parameter means no template directory is configured, and a path that
     // does not resolve to a directory also yields null.
     String l_wikiTemplateDirName = p_virtualServer.getVirtualServerParameter(DEFAULT_WIKI_TEMPLATE_DIRECTORY_VS_PARAMETER);
     if(l_wikiTemplateDirName == null || l_wikiTemplateDirName.equals(""))
     {
       return null;
     }
     else
     {
       FileSystemEntry l_entry = FileSystem.findEntry(p_virtualServer,l_wikiTemplateDirName,false,p_context);
       if(l_entry instanceof FileSystemDirectory)
       {
         return (FileSystemDirectory)l_entry;
       }
     }
     return null;
   }
   
  public static String getWebdavServletInPrefix()
   {
     // Pass-throughs to Parameters, so callers get the WebDAV servlet prefixes through this class
     // without depending on Parameters directly.
     return Parameters.getWebdavServletInPrefix();
   }
  
  public static String getWebdavServletOutPrefix()
  {
    return Parameters.getWebdavServletOutPrefix();
  }
  
   
////////////////// PRIVATE METHODS /////////////////  
  /**
   * Convenience method that attempts to find or otherwise create a property.
   */
  private static void setProperty(FileSystemEntry p_entry,
                                  Object p_value,
                                  String p_namespace,
                                  String p_propertyName,
                                  int p_dataType,
                                  boolean p_isVersioned,
                                  boolean p_isReadable,
                                  boolean p_isWriteable,
                                  boolean p_isCaseSensitive,
                                  boolean p_isProtected,
                                  String p_description,
                                  Context p_context)
      throws BridelinException
  {
      // Finds the definition by namespace and name and creates it only if absent; once it exists,
      // the datatype and flag arguments are ignored and the stored definition governs the write.
      PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
          p_namespace, p_propertyName, p_context);
      if (l_propDef == null)
      {
        l_propDef = PropertyDefinitionManager.createPropertyDefinition(
          p_namespace, p_propertyName, p_dataType, p_isVersioned, p_isReadable,
          p_isWriteable, p_isCaseSensitive, p_isProtected, false, p_description, 
          p_context);
      }
      
      setProperty(p_entry, p_value, l_propDef, p_context);
  }

@SuppressWarnings("deprecation")
private static void setProperty(FileSystemEntry p_entry,
                                  Object p_value,
                                  PropertyDefinition p_propDef,
                                  Context p_context)
      throws BridelinException
  {
    // The definition's declared datatype, not the class of p_value, selects the branch, so p_value
    // must be that datatype's Java type or the cast throws ClassCastException.
    Property l_prop = p_entry.getProperty(p_propDef, false, p_context);
    int l_dataType = p_propDef.getDatatype();
    // With no existing value the matching add method is called; a datatype that matches no branch
    // writes nothing and raises no error.
    if (l_prop == null)
    {
      // need to add
      if (l_dataType == PropertyDefinition.BIGDECIMAL)
        p_entry.addBigDecimalProperty(p_propDef, (BigDecimal)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
        p_entry.addBigDecimalArrayProperty(p_propDef, (BigDecimal[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BOOLEAN)
        p_entry.addBooleanProperty(p_propDef, (Boolean)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BOOLEAN_ARRAY)
        p_entry.addBooleanArrayProperty(p_propDef, (Boolean[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.LONG)
        p_entry.addLongProperty(p_propDef, (Long)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.LONG_ARRAY)
        p_entry.addLongArrayProperty(p_propDef, (Long[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.SHORT_STRING)
        p_entry.addShortStringProperty(p_propDef, (String)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.SHORT_STRING_ARRAY)
        p_entry.addShortStringArrayProperty(p_propDef, (String[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.STRING)
        p_entry.addStringProperty(p_propDef, (String)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.STRING_ARRAY)
        p_entry.addStringArrayProperty(p_propDef, (String[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.TIMESTAMP)
        p_entry.addTimestampProperty(p_propDef, (Timestamp)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
        p_entry.addTimestampArrayProperty(p_propDef, (Timestamp[])p_value, false, p_context);

    }
    else
    {
      // An existing value is updated in place through the typed property subclass matching the
      // datatype.
      if (l_dataType == PropertyDefinition.BIGDECIMAL)
        ((BigDecimalProperty)l_prop).setBigDecimalValue((BigDecimal)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BIGDECIMAL_ARRAY)
        ((BigDecimalArrayProperty)l_prop).setBigDecimalValues((BigDecimal[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BOOLEAN)
        ((BooleanProperty)l_prop).setBooleanValue((Boolean)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.BOOLEAN_ARRAY)
        ((BooleanArrayProperty)l_prop).setBooleanValues((Boolean[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.LONG)
        ((LongProperty)l_prop).setLongValue((Long)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.LONG_ARRAY)
        ((LongArrayProperty)l_prop).setLongValues((Long[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.SHORT_STRING)
        ((ShortStringProperty)l_prop).setPropertyValue((String)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.SHORT_STRING_ARRAY)
        ((ShortStringArrayProperty)l_prop).setStringValues((String[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.STRING)
        ((StringProperty)l_prop).setPropertyValue((String)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.STRING_ARRAY)
        ((StringArrayProperty)l_prop).setStringValues((String[])p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.TIMESTAMP)
        ((TimestampProperty)l_prop).setTimestampValue((Timestamp)p_value, false, p_context);
      else if (l_dataType == PropertyDefinition.TIMESTAMP_ARRAY)
        ((TimestampArrayProperty)l_prop).setTimestampValues((Timestamp[])p_value, false, p_context);

    }
  }

  /**
   * Returns the entry's property with the given namespace and name, or null if it isn't defined.
   */
  private static Property getProperty(FileSystemEntry p_entry, String p_namespaceName,
      String p_propertyName, Context p_context) throws BridelinException
  {
    // A value cannot exist without its definition, so a missing definition short-circuits to null
    // without reading the entry.
    PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(
          p_namespaceName, p_propertyName, p_context);
    if (l_propDef != null)
      return p_entry.getProperty(l_propDef, false, p_context);
    else
      return null;
  }
  
  /*
   *  Finds the property definition, creating it first if it doesn't exist yet.
   */
  private synchronized static PropertyDefinition getPropertyDefinition(WikiPropertyDefinition p_definition,
      Context p_context) 
    throws BridelinException
  {
    // The first lookup checks the cache and then the server; creation runs only on a miss, and the
    // second lookup both fetches the new definition and caches it. For the subwiki order constant,
    // creation throws.
    PropertyDefinition l_definition = findPropertyDefinition(p_definition, p_context);
    if (l_definition == null)
    {
      createPropertyDefinition(p_definition);
    }
    l_definition = findPropertyDefinition(p_definition, p_context);
    return l_definition;
  }
  
  /*
   * Looks the definition up in the cache first, then in the storage server namespace,
   * caching whatever is found there.
   */
  private synchronized static PropertyDefinition findPropertyDefinition(WikiPropertyDefinition p_wikiDefinition,
      Context p_context) 
  throws BridelinException
  {
    // Only non-null results are cached, so a miss goes back to the server on every call, and
    // cached definitions are never removed.
    PropertyDefinition l_definition = m_wikiProperties.get(p_wikiDefinition);
    if (l_definition == null)
    {
      // try to get from property manager
      l_definition = PropertyDefinitionManager.findPropertyDefinition(
          "http://www.bridelin.com/namespaces/StorageServer",
          getPropertyName(p_wikiDefinition),
          p_context);
      if (l_definition != null)
      {
        m_wikiProperties.put(p_wikiDefinition, l_definition);
      }
    }
    return l_definition;
  }
  /*
   * Creates the property definitions. This should only be called if we have already made a pass through
   * the DB to try and find the property definition. This runs as admin.
   */
  private synchronized static void createPropertyDefinition(WikiPropertyDefinition p_wikiDefinition)
  throws BridelinException
  {
    // Creation runs in its own admin context, separate from the caller's p_context, and is
    // committed independently of it.
    Context l_createContext = AdminUtil.getContextForAdmin("WikiUtil:223");
    try
    {   
      
      // Matching argument positions to the named parameters in setProperty: the directory mark is
      // readable but not versioned, the publish path is versioned and case-sensitive, and both
      // panel-modified properties are versioned and readable.
      switch(p_wikiDefinition)
      {
        case WIKI_PUBLISH_TIMESTAMP_PROPERTY_DEFINITION:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition), 
              5, 
              false, 
              false, 
              false, 
              false, 
              false, 
              false, 
              "", // TODO i18n 
              l_createContext);
          break;
        case WIKI_DIRECTORY_PROPERTY_DEFINITION:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition),
              9, 
              false, 
              true, 
              false, 
              false, 
              false, 
              false, 
              "", // TODO i18n 
              l_createContext);
          break;
        case WIKI_LAST_PUBLICATION_PATH:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition), 
              1, 
              true, 
              false, 
              false, 
              true, 
              false, 
              false, 
              "", // TODO i18n 
              l_createContext);
          break;
        case WIKI_PANEL_LAST_MODIFIED_PRINCIPAL_IDS:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition), 
              10, 
              true, 
              true, 
              false, 
              false, 
              false, 
              false, 
              "", // TODO i18n 
              l_createContext);
          break;
        case WIKI_PANEL_LAST_MODIFIED_TIMES:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition), 
              6, 
              true, 
              true, 
              false, 
              false, 
              false, 
              false, 
              "", // TODO i18n 
              l_createContext);
          break;
        case WIKI_VERSION_PROPERTY_DEFINITION:
          PropertyDefinitionManager.createPropertyDefinition(
              "http://www.bridelin.com/namespaces/StorageServer", 
              getPropertyName(p_wikiDefinition), 
              3, 
              false, 
              false, 
              false, 
              false, 
              false, 
              false, 
              "", 
              l_createContext);
          break;
        // The subwiki order constant has no case here and lands in this default, so it cannot be
        // created through this method.
        default:
         throw new BridelinException("WikiUtil:646 Unknown wiki property definition specified") {};
      }
      // Committing and then nulling the context means the finally block rolls back only when
      // creation or the commit threw.
      l_createContext.commitContext();
      l_createContext = null;
    }
    finally
    {
      if(l_createContext != null)
          l_createContext.rollbackContext();
    }
  }
  
  /*
   *  Gets the actual property name that is to be used in the DB.
   */
  private static String getPropertyName(WikiPropertyDefinition p_definition) throws BridelinException
  {
    // These names are the persistent keys in the StorageServer namespace, so changing one makes
    // lookups miss definitions already stored under the old name; the directory name must also
    // match the XY_WIKI used by isWikiDirectory and getParentWiki.
    switch(p_definition)
    {
      case WIKI_PUBLISH_TIMESTAMP_PROPERTY_DEFINITION:
        return "XY_WIKI_TIMESTAMP";
      case WIKI_DIRECTORY_PROPERTY_DEFINITION:
        return "XY_WIKI";
      case WIKI_LAST_PUBLICATION_PATH:
        return "XY_WIKI_PUBLISH_PATH";
      case WIKI_PANEL_LAST_MODIFIED_PRINCIPAL_IDS:
        return "XY_WIKI_PANEL_LAST_MODIFIED_BY";
      case WIKI_PANEL_LAST_MODIFIED_TIMES:
        return "XY_WIKI_PANEL_LAST_MODIFIED";
      case WIKI_VERSION_PROPERTY_DEFINITION:
        return "XY_WIKI_VERSION";
      case WIKI_SUBWIKI_ORDER_PROPERTY_DEFINITION:
        return "XY_SUBWIKI_ORDER";
      default:
        throw new BridelinException("WikiUtil:668 Unknown wiki property definition specified") {};
    }
  }
}
