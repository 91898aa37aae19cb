/*
 * Publishes a wiki folder by sending its name, path, publish script and page content as a form
 * POST to the web application's own "publishwiki" action, then storing the returned HTML as
 * index.wiki. The caller supplies a Template that provides the content and the servlet request.
 * getPublishHtml tries up to three endpoints in order: the configured publish URL, the address the
 * current request arrived on, and then a network address of the virtual server. The first attempt
 * that succeeds supplies the stream. After the file is stored, publishWiki records publish time,
 * version and location properties on it, then adds an index.html redirect and wiki.css if they are
 * not already in the folder.
 */
package com.bridelin.webview.wiki;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.util.SelfCertTrustManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * One instance targets one wiki folder, owner and virtual server; the stk value is only forwarded
 * to BridelinAction.getActionPath when the action path is built.
 */
public class WikiPublisher
{ 
  public static final int WIKI_VERSION_1 = 1;
  public static final int WIKI_VERSION_2 = 31;

  public static final String WIKI_FILE_NAME = "index.wiki";
  public static final String INDEX_HTML = "index.html";
  public static final String WIKI_CSS = "wiki.css";
  private String m_stk;
  private String m_wikiOwnerPrincipalID;
  private String m_wikiPath;
  private VirtualServer m_virtualServer;
  /**
   * Filled lazily by the third fallback in getPublishHtml and kept, so later publishes through the
   * same instance skip the address lookup.
   */
  private NetworkAddress m_networkAddress;

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/WikiPublisher.java#1 $");
  }

  public WikiPublisher(String wikiOwnerPrincipalID, String wikiPath, VirtualServer virtualServer, String stk)
  {
    m_wikiOwnerPrincipalID = wikiOwnerPrincipalID;
    m_wikiPath = wikiPath;
    m_virtualServer = virtualServer;
    m_stk = stk;
  }

  /**
   * The folder is the parent of the existing wiki file and the owner is copied from it, so
   * republishing writes index.wiki beside the old one under the same owner.
   */
  public WikiPublisher(FileSystemFile oldWiki, String stk) throws BridelinException
  {
    m_wikiOwnerPrincipalID = oldWiki.getEntryOwnerPrincipalID();
    m_wikiPath = FileSystemUtil.getParentFullName(oldWiki.getName());
    m_virtualServer = oldWiki.getVirtualServer();
    m_stk = stk;
  }

  public void publishWiki(Template template, Context context) throws BridelinException, IOException
  {

    // The HTML is fetched before anything is stored, so if every endpoint fails getPublishHtml
    // throws and no file or property is written.
    CreateFileData l_fileData = new CreateFileData(m_virtualServer,m_wikiPath, WIKI_FILE_NAME, "text/html", m_wikiOwnerPrincipalID,getPublishHtml(template,context));
    // Revisionable plus overwrite lets a republish replace an existing index.wiki as a new
    // revision instead of failing on the existing name.
    l_fileData.setRevisionableFlag(true);
    l_fileData.setOverwriteFlag(true);
    FileSystemFile l_newFile = FileSystem.createFile(l_fileData, context);
    // The template's callback sees the new file before any of the three properties below are added
    // or updated.
    template.publishCallback(l_newFile);
   

    PropertyDefinition l_publishPropDef = WikiUtil.getWikiPublishTimestampPropDef(context);
    // Each of the three properties follows the same add-if-absent, otherwise-update pattern, so
    // repeated publishes keep one value per definition.
    TimestampProperty l_publishProp = (TimestampProperty)l_newFile.getProperty(l_publishPropDef,false,context);

    // Update publish property
    if (l_publishProp==null)
    {
      // The publish time is taken from the stored file's last update timestamp, so it matches the
      // content just written.
      l_newFile.addTimestampProperty(l_publishPropDef,l_newFile.getLastUpdateTimestamp(),false,context);
    }
    else
    {
      l_publishProp.setTimestampValue(l_newFile.getLastUpdateTimestamp(),false,context);
    }



    PropertyDefinition l_versionPropDef = WikiUtil.getWikiVersionPropDef(context);
    LongProperty l_versionProp = (LongProperty)l_newFile.getProperty(l_versionPropDef,false,context);
    // The stored version comes from WikiUtil, not from the version constants declared in this
    // class.
    Long l_version = WikiUtil.getWikiVersionAsLong();

    // Update version property
    if(l_versionProp == null)
    {
      l_newFile.addLongProperty(l_versionPropDef,l_version,false,context);
    }
    else
    {
      l_versionProp.setLongValue(l_version,false,context);
    }

    PropertyDefinition l_publicationPathPropDef = WikiUtil.getWikiLastPublicationPath(context);
    Property l_publicationPathProp = l_newFile.getProperty(l_publicationPathPropDef,false,context);
    
    // Update publish location
    if( l_publicationPathProp == null ) 
    {
      // Stores the full name of the new index.wiki, recording where the wiki was last published.
      l_newFile.addStringProperty(l_publicationPathPropDef,l_newFile.getName(), false, context);
    } 
      else 
    {
      l_publicationPathProp.setPropertyValue(l_newFile.getName(), false, context);
    }


    // Runs last, after the main file and its properties exist.
    createExternalAssets(context);
  }

  private InputStream getPublishHtml(Template template, Context context) throws BridelinException, IOException
  {
    // entryName
    String data = URLEncoder.encode("entryName", "UTF-8") + "=" + URLEncoder.encode(getEntryName(), "UTF-8");

    // wikiName
    data += "&" + URLEncoder.encode("wikiName", "UTF-8") + "=" + URLEncoder.encode(getWikiName(), "UTF-8");

    // publishScript
    data += "&" + URLEncoder.encode("publishScript", "UTF-8") + "=" + URLEncoder.encode(template.getPublishScript(), "UTF-8");

    // wikiContent
    data += "&" + URLEncoder.encode("wikiContent", "UTF-8") + "=" + URLEncoder.encode(template.getPublishHtml(), "UTF-8");

    // The same action path and body are used for all three attempts; only protocol, host and port
    // change between them.
    String l_file = BridelinAction.getActionPath(null, "publishwiki", m_stk);
    String l_protocol = null;
    String l_host = null;
    // 80 stays in effect for an http parameter that names no port.
    int l_port = 80;
    String l_languageCode = context.getContextUser().getLanguageCode();
    InputStream l_stream = null;
    // ***** Try parameter *****
    boolean l_done = false;
    String l_parameter = Parameters.getWikiPublishUrl();
    // An unset or empty parameter skips straight to the request-based attempt.
    if( l_parameter != null && l_parameter.equals("") == false )
    {
      if( l_parameter.startsWith("http") )
      {
        // Determine protocol
        if( l_parameter.startsWith("https") )
          l_protocol = "https";
        else
          l_protocol = "http";

        // Retrieve host and port if available
        int l_hostIndex = l_protocol.length() + "://".length();
        // For an https value the host starts at index 8 (5 + 3); a colon after that point splits
        // host from port and the rest is parsed as the port, otherwise https gets 443 and http
        // keeps 80.
        int l_portIndex = l_parameter.indexOf(":", l_hostIndex);
        if( l_portIndex > -1 )
        {
          l_host = l_parameter.substring(l_hostIndex, l_portIndex);
          String l_portString = l_parameter.substring(l_portIndex+1);
          l_port = Integer.parseInt(l_portString);
        }
        else
        {
          l_host = l_parameter.substring(l_hostIndex);
          if( l_protocol.equals("https") )
            l_port = 443;
        }
      }
      WebuiLog.logTrace("WikiPublisher:177", "param publishwiki path: " + l_protocol + "://" + l_host + ":" + l_port + l_file);
      l_done = true;
      try
      {
        l_stream = getInputStreamFromUrlConnection(l_protocol, l_host, l_port, l_file, data, l_languageCode);
      }
      catch(MalformedURLException l_mue)
      {
        l_done = false;
      }
      catch(IOException l_ioe)
      {
        l_done = false;
      }
    }

    // Uses the scheme, local name and local port of the request being served, i.e. the server-side
    // address it arrived on.
    if( l_done == false )
    {
      // ***** Try to use the current request to get host name *****
      l_protocol = template.getServletRequest().getScheme();
      l_host = template.getServletRequest().getLocalName();
      l_port = template.getServletRequest().getLocalPort();
      WebuiLog.logTrace("WikiPublisher:197", "request publishwiki path: " + l_protocol + "://" + l_host + ":" + l_port + l_file);
      l_done = true;
      try
      {
        l_stream = getInputStreamFromUrlConnection(l_protocol, l_host, l_port, l_file, data, l_languageCode);
      }
      catch(MalformedURLException l_mue)
      {
        l_done = false;
      }
      catch(IOException l_ioe)
      {
        l_done = false;
      }

    }

    if( l_done == false )
    {
      l_done = true;
      try
      {
        // ***** Get the primary network address of the virtual server to get the host/name *****
        if( m_networkAddress == null )
        {
          NetworkAddress[] l_networkAddresses = m_virtualServer.findAllNetworkAddresses();
          if( l_networkAddresses != null && l_networkAddresses.length > 0 )
          {
            // ***** Get the first network address that is primary, if none found, use the first address *****
            for( int i = 0; i < l_networkAddresses.length && m_networkAddress == null; i++ )
            {
              if( l_networkAddresses[i].isPrimary(context) )
                m_networkAddress = l_networkAddresses[i];
            }
            if( m_networkAddress == null )
              m_networkAddress = l_networkAddresses[0];
          }
        }

        if( m_networkAddress != null )
        {
          l_protocol = "http";
          // Protocol code 1 selects https; any other value keeps http.
          if( m_networkAddress.getProtocol() == 1 )
            l_protocol = "https";
          l_host = m_networkAddress.getHost();
          l_port = m_networkAddress.getPort();
          WebuiLog.logTrace("WikiPublisher:235", "network address publishwiki path: " + l_protocol + "://" + l_host + ":" + l_port + l_file);
          l_stream = getInputStreamFromUrlConnection(l_protocol, l_host, l_port, l_file, data, l_languageCode);
        }
        else
        {
          // With no address found, this attempt counts as failed and the error below is thrown.
          l_done = false;
        }
      }
      catch(MalformedURLException l_mue)
      {
        l_done = false;
      }
      catch(IOException l_ioe)
      {
        l_done = false;
      }

    }

    if( l_done == false )
    {
      // The message shows the protocol, host and port from the last attempt made.
      String l_msg = "Error creating URL connection " + l_protocol + "://" + l_host + ":" + l_port + l_file;
      WebuiLog.logError("WikiPublisher:179", l_msg );
      throw new StorageServerException("WikiPublisher:180 "+l_msg, context);
    }

    return l_stream;
  }

  /**
   * Sends p_data as the request body and returns the response stream, which the caller hands to
   * FileSystem.createFile as the content of index.wiki.
   */
  private InputStream getInputStreamFromUrlConnection( String p_protocol, String p_host, int p_port, String p_file, String p_data, String p_languageCode )
  throws IOException
  {
    WebuiLog.logTrace("WikiPublisher:187", "Calling getInputStreamFromUrl using " + p_protocol + "://" + p_host + ":" + p_port + p_file );
    InputStream l_stream = null;
    try
    {
      URL l_url = new URL(p_protocol, p_host, p_port, p_file);
      URLConnection l_urlConnection = l_url.openConnection();

      // Set accepts language to be the current user's lang
      l_urlConnection.setRequestProperty("Accept-Language", p_languageCode);

      //---------------------------------------------------------------------
      if (l_urlConnection instanceof HttpsURLConnection)
      {
        ((HttpsURLConnection)l_urlConnection).setHostnameVerifier(new HostnameVerifier()
        {
          @Override
          public boolean verify(String hostname, SSLSession sslSession)
          {
            return true;
          }
        });

        SSLSocketFactory sslfactory = getSSLFactory();
        ((HttpsURLConnection)l_urlConnection).setSSLSocketFactory(sslfactory);
      }
      //---------------------------------------------------------------------

      l_urlConnection.setDoOutput(true);
      // The writer is closed in finally so the request stream is released even if the write fails;
      // the body is pure ASCII after URL encoding.
      OutputStreamWriter l_writer = null;
      try
      {
        l_writer = new OutputStreamWriter(l_urlConnection.getOutputStream());
        l_writer.write(p_data);
        l_writer.flush();
      }
      finally
      {
        if( l_writer != null )
          l_writer.close();
      }
      // Opening the input stream completes the request; an HTTP error status surfaces as an
      // IOException, which the caller treats as a failed attempt.
      l_stream = l_urlConnection.getInputStream();
      WebuiLog.logTrace("WikiPublisher:206", "Success getting InputStream '" + getWikiName() + "' with URL: " + l_stream.toString() );
      return l_stream;
    }
    catch(IOException l_ioe)
    {
      WebuiLog.logError("WikiPublisher:208", "Error getting InputStream using " + p_protocol + "://" + p_host + ":" + p_port + p_file, l_ioe );
      // Rethrown unchanged so getPublishHtml can move on to its next fallback.
      throw l_ioe;
    }
    catch(GeneralSecurityException ex)
    {
        //wrap general security exception
        WebuiLog.logError("WikiPublisher:318","Error getting InputStream using " + p_protocol + "://" + p_host + ":" + p_port + p_file, ex );
        // Security setup failures are turned into an IOException so the caller's fallback handling
        // covers them too.
        throw new IOException("WikiPublisher:299 - Failed to generate wiki");
    }
  }


  private String getEntryName()
  {
    // For example, a wiki path of "/a/b" gives "/a/b/index.wiki".
    return m_wikiPath+"/"+WIKI_FILE_NAME;
  }

  private String getWikiName()
  {
    // The last segment of the wiki folder path, sent as the wikiName form field.
    return FileSystemUtil.getBaseName(m_wikiPath);
  }




  /*****************************************
   * Helper Methods for creating assets:
   * 1. index.html - file handler for single file wiki
   * 2. wiki.css
   *****************************************/

  private void createExternalAssets(Context context) throws BridelinException
  {
    // see if assets already exist

    FileSystemFile l_indexHtml = (FileSystemFile)FileSystem.findEntry(m_virtualServer, m_wikiPath + "/" + INDEX_HTML, false, context);
    // Only a missing file is created; an existing index.html or wiki.css is left as it is, so
    // edits to them survive republishing.
    if(l_indexHtml == null)
    {
      createAsset(getIndexHtml(), INDEX_HTML, "text/html", context);
    }
    FileSystemFile l_css = (FileSystemFile)FileSystem.findEntry(m_virtualServer, m_wikiPath + "/" + WIKI_CSS, false,context);
    if(l_css == null)
    {
      createAsset(getWikiCSS(), WIKI_CSS, "text/css", context);
    }
  }



  private void createAsset(String p_fileContent, String p_filename, String p_mimetype, Context context) throws BridelinException
  {
    // getBytes uses the platform default charset; the generated index page is plain ASCII.
    ByteArrayInputStream l_in = new ByteArrayInputStream(p_fileContent.getBytes());
    // Unlike index.wiki, assets are created without the revisionable or overwrite flags.
    CreateFileData l_fileData = new CreateFileData(m_virtualServer, m_wikiPath, p_filename, p_mimetype, m_wikiOwnerPrincipalID, l_in);
    FileSystem.createFile(l_fileData, context);
  }

  private String getIndexHtml()
  {
    StringBuffer l_html = new StringBuffer("<html>\n");
    l_html.append("  <head>\n");
    l_html.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n");
    l_html.append("  </head>\n");
    l_html.append("  <body>\n");
    /* JavaScript method to redirect without adding another entry in the browser history */
    l_html.append("    <script type=\"text/javascript\"> \n");
    l_html.append("      location.replace(\"");
    // The target is relative, so the redirect resolves to index.wiki in the same folder as
    // index.html.
    l_html.append(WikiPublisher.WIKI_FILE_NAME);
    l_html.append("\");\n");
    l_html.append("    </script>\n");

    l_html.append("  </body>\n");
    l_html.append("</html>\n");

    return l_html.toString();
  }

  private String getWikiCSS()
  {
    return "";
  }

  /*******************************
   * generate an SSL socket
   ******************************/
  private SSLSocketFactory getSSLFactory()
  throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException
  {
      // Null key managers and a null random source leave the platform defaults in place; trust
      // decisions come from SelfCertTrustManager alone.
      SSLContext l_context = SSLContext.getInstance("SSL");
      l_context.init(null, new TrustManager[] {new SelfCertTrustManager()}, null);
      return l_context.getSocketFactory();
  }

}
