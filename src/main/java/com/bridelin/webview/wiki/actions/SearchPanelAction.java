package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;
import com.bridelin.webdav.dasl.api.QuerySchemaException;
import com.bridelin.webdav.dasl.api.ScopeException;
import com.bridelin.webdav.dasl.api.UnprocessableEntityException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.wiki.WikiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Search panel javscript/JSON/Struts callback for xapp search
 */
public class SearchPanelAction extends FileListingAction 
  {

  static 
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/SearchPanelAction.java#1 $");
    } 
    
  /**
   * @param p_query save-file-format DASL query
   */
  public void setSearchQuery(String p_query) 
    {
    m_query = p_query;
    } // setSearchQuery
    
  /**
   * @return saved search to execute
   */
  public String getSearchQuery() 
    {
    return m_query;  
    } // getSearchQuery


  /**
   * @see com.bridelin.webview.wiki.actions.FileListingAction#getNoFilesMessage()
   */
  @Override
  public String getNoFilesMessage()
    {
    return getText("WIKI_NO_RESULTS");
    }

  /**
   * @see com.bridelin.webview.wiki.actions.FileListingAction#getUsePathAsLink()
   */
  @Override
  public boolean getUsePathAsLink()
    {
    return true;
    }

  /**
   * @return false for no file caption for search results
   */
  @Override
  public boolean isShowFileCaption()
    {
    return false;
    }

  /**
   * @see com.bridelin.webview.wiki.actions.FileListingAction#listFiles()
   */
  @Override
  protected void listFiles() 
    {
    try 
      {
      // Stays empty when the query is unset or rejected, which leads to an empty listing below.
      List<FileSystemEntry> l_daslVector = new ArrayList<FileSystemEntry>();

      try
        {
        String l_query = getSearchQuery();
        if (l_query == null || l_query.equals(""))
          {
          setFileListingErrorMessage(getText("SEARCH_NOT_SET"));
          }
        else
          {
          // A null result means the saved search's local path is missing or gone; the error
          // message has already been set.
          l_query = getUpdatedDaslQuery(l_query);
          if (l_query != null) 
            {
            executeDasl(l_query, l_daslVector);
            } // no complaints in update
          } // search was set
        }
      catch (QuerySchemaException l_qse)
        {
        WebuiLog.logError("SearchPanelAction:58", "Search error: DASL statement does not request that query be performed", l_qse);
     	}
      catch (ScopeException l_se)
        {
        WebuiLog.logError("SearchPanelAction:60", "Search error: query attempted on nonexistent file system entries", l_se);
      }
      catch (UnprocessableEntityException l_uee)
        {
        WebuiLog.logError("SearchPanelAction:62", "Search error: invalid DASL statement", l_uee);
      }
      catch (StorageServerException l_sse)
        {
        WebuiLog.logError("SearchPanelAction:64", "Search error", l_sse);
      }
      catch (BridelinException l_xe)
        {
        WebuiLog.logError("SearchPanelAction:66", "Search error", l_xe);          
      }

      List<FileData> l_vector = new ArrayList<FileData>();
      Iterator<FileSystemEntry> l_iter = l_daslVector.iterator();
      while (l_iter.hasNext())
        {
        FileSystemEntry l_entry = l_iter.next();
        // Only files are listed; folders and other entries from the search are dropped.
        if (l_entry instanceof FileSystemFile)
          {
          l_vector.add(new FileData((FileSystemFile) l_entry));
          }
        // The array is rebuilt on every pass, so with no results m_fileList is never assigned
        // here.
        m_fileList = new FileData[l_vector.size()];
		m_fileList = l_vector.toArray(m_fileList);
        }
      }
    catch (Exception l_e)
      {
      WebuiLog.logError("SearchPanelAction:97", "Could not start search", l_e);
    }
  } // listFiles

  
  /**
   * Execute a dasl query.  Assembles a result set and executes a dasl
   * statement using that result set.
   *
   * @return true if the query was stopped before it completed
   */
  private boolean executeDasl(String p_dasl, List<FileSystemEntry> p_results) throws Exception
    {
    DaslStatement l_daslStatement = 
        new DaslStatement(p_dasl, getContext());
    // Entries are appended to the caller's list in result order; the stopped flag is returned but
    // listFiles ignores it.
    DaslResultSet l_daslResult = l_daslStatement.executeDaslQuery(true);
    boolean l_queryStopped = false;

    if (l_daslResult != null)
      {
      while (l_daslResult.nextEntry())
        {
        FileSystemEntry l_nextEntry = l_daslResult.getCurrentEntry();
        p_results.add(l_nextEntry);
        } // while
      l_queryStopped = l_daslResult.wasQueryStopped();
      } // if result

    return l_queryStopped;
    } // executeDasl
  
  /**
   * Get updated DASL query for a saved search. The query is parsed, the local path
   * node is checked to still name an existing entry, and the href element is
   * replaced if it no longer matches that entry's URL.
   *
   * @return a DASL query string with an updated href element, or null if
   * the local path was missing or invalid
   */
  private String getUpdatedDaslQuery(String p_dasl) throws Exception
    {
    // convert the dasl string to a document
    Document l_document = WebuiUtil.getDocument(p_dasl);

    // get the document element
    Element l_docElem = l_document.getDocumentElement();

    String l_fromPath = getEntryNameFromLocalPathNode(l_docElem);
    if (l_fromPath == null)
      {          
      setFileListingErrorMessage(getText("XM_SAVED_SEARCH_FROM_EMPTY"));
      return null;
      }

    // A local path that no longer resolves makes the saved search unusable, so it is reported
    // instead of run.
    if (FileSystem.findEntry(getVServer(), l_fromPath, false,getContext()) == null)
      {
      setFileListingErrorMessage(getText("XM_SAVED_SEARCH_FROM_INVALID", new String[] { l_fromPath }));
      return null;
      }

    // get the old href
    String l_oldHref = getHrefFromHrefNode(l_docElem);

    // get the correct href
    String l_newHref = WebdavLogic.getEntryURL(l_fromPath,
                                               getHttpServletRequest(),
                                               WikiUtil.getWebdavServletOutPrefix());
                                               

    // replace the existing href with the correct href
    if (!l_newHref.equals(l_oldHref))
      {
      // Substitutes only the first textual occurrence of the old href; if it is not found
      // verbatim, for example because of the trailing slash stripped when it was read, the query
      // is returned unchanged.
      int l_hrefBegin = p_dasl.indexOf(l_oldHref);
      if (l_hrefBegin >= 0)
        {
        // assemble a new dasl statement
        String l_beginSegment = p_dasl.substring(0, l_hrefBegin);
        String l_endSegment = p_dasl.substring(l_hrefBegin + l_oldHref.length());
        return l_beginSegment + l_newHref + l_endSegment;
        }
      else
        {
        return p_dasl;
        }
      }
    else
      {
      return p_dasl;
      }
    } // getUpdatedDaslQuery

  /**
   * @return the path from the given document element's localpath node, or null if it was not found
   */
  private String getEntryNameFromLocalPathNode(Element p_docElem)
    {
    // get the localpath node
    NodeList l_fromPathNL = p_docElem.getElementsByTagNameNS("http://www.bridelin.com/namespaces/StorageServer",
                                                             "localpath");
    String l_fromPath = null;
     // Only the first localpath element and its first text child are used; the text is decoded
     // from URI-safe form and any trailing slash is removed.
     if (l_fromPathNL.getLength() > 0)
       {
       NodeList l_fromPathChildNL = l_fromPathNL.item(0).getChildNodes();
       // get the localpath text
       for (int i = 0; i < l_fromPathChildNL.getLength(); i++)
         {
         Node l_fromPathNode = l_fromPathChildNL.item(i);
         if (l_fromPathNode instanceof Text)
           {
           l_fromPath = ServletUtil.httpURISafe2String(l_fromPathNode.getNodeValue());
           l_fromPath = FileSystemUtil.stripTrailingSlash(l_fromPath);
           break;
           }
       } // for localpath
    } //if a node exists
    return l_fromPath;
    } // getEntryNameFromLocalPathNode
  
  
  /**
   * @return the href from the given document element, or null if it was not found
   */
  private String getHrefFromHrefNode(Element p_docElem)
    {
    // get the href node
    NodeList l_hrefNL = p_docElem.getElementsByTagNameNS("DAV:", "href");
    String l_href = null;

    // Only the first DAV href element is read; a missing element leaves the result null.
    if (l_hrefNL.getLength() > 0)
      {
      NodeList l_hrefChildNL = l_hrefNL.item(0).getChildNodes();

      // get the href text
      for (int i = 0; i < l_hrefChildNL.getLength(); i++)
        {
        Node l_hrefNode = l_hrefChildNL.item(i);
        if (l_hrefNode instanceof Text)
          {
          l_href = l_hrefNode.getNodeValue();
          l_href = FileSystemUtil.stripTrailingSlash(l_href);
          break;
          }
        } // for href
      } // if exists

    return l_href;
    } // getHrefFromHrefNode
  
  private String m_query;
  }
