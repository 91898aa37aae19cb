/*
 * A Button that links to a URL and carries CSS classes for an image map, plus an optional image
 * file name. The Button constructor gets null as its third argument, and the href is set after
 * construction.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;

public class ImageButton extends Button
{
   public ImageButton(String p_id, String p_href, String p_cssImageMapClasses, String p_text)
   {
      super(p_id, p_text, null);
      m_cssClass = p_cssImageMapClasses;
      setHref(p_href);
   }
   
   public String getImageCssClass()
   {
      // A null class comes back as an empty string, so callers can put it into a class attribute
      // without a null check.
      if(m_cssClass == null)
      {
         return "";
      }
      return m_cssClass;
   }
   
   public void setImageCssClass(String p_class)
   {
      m_cssClass = p_class;
   }
   
   public String getImageFileName()
   {
      return m_imageFileName;
   }
   
   public void setImageFileName(String p_imageFileName)
   {
      m_imageFileName = p_imageFileName;
   }
   
   private String m_cssClass = null;
   private String m_imageFileName = null;
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/ImageButton.java#1 $"); //$NON-NLS-1$
   }
}
