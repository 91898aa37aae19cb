/*
 * Holds an id, a title, a source URL and a separator flag for one section of a details view, and
 * serializes them into a flat JSON object. The constructor sets all four values, and each setter
 * can replace one afterwards. toJSON reads the values through the getters at call time, so later
 * changes show in the output.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonableBase;

import org.json.JSONObject;

public class GenericDetailsSection extends JsonableBase
{
   
   public GenericDetailsSection(String p_id, String p_title, String p_sourceURL, boolean p_isSeparator)
   {
      m_id = p_id;
      m_title = p_title;
      m_sourceURL = p_sourceURL;
      m_separator = p_isSeparator;
   }

   /**
    * {@inheritDoc}
    */
   public JSONObject toJSON() throws Exception
   {
      // The id is written under the key name and the URL under source. For a null value,
      // org.json's put drops the key instead of storing null.
      JSONObject l_object = new JSONObject();
      l_object.put("name", getID());
      l_object.put("source", getSourceURL());
      l_object.put("title", getTitle());
      l_object.put("isSeparator", isSeparator());
      return l_object;
   }
   
   public boolean isSeparator()
   {
      return m_separator;
   }
   
   public void setIsSeparator(boolean p_isSeparator)
   {
      m_separator = p_isSeparator;
   }
   
   public String getID()
   {
      return m_id;
   }

   public void setID(String p_id)
   {
      m_id = p_id;
   }
   
   public String getTitle()
   {
      return m_title;
   }

   public void setTitle(String p_title)
   {
      m_title = p_title;
   }

   public String getSourceURL()
   {
      return m_sourceURL;
   }
   
   public void setSourceURL(String p_sourceURL)
   {
      m_sourceURL = p_sourceURL;
   }
   
   private String m_id;
   private String m_title;
   private String m_sourceURL;
   private boolean m_separator;
   static
   {
      // Runs once when the class loads and passes the revision keyword string to
      // ClassVersionCache.
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/GenericDetailsSection.java#1 $"); //$NON-NLS-1$
   }
}
