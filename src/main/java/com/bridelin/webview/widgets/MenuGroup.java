/*
 * Ordered group of MenuItem objects that serializes to a JSON array holding only the items that
 * report themselves applicable.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MenuGroup
{
   /**
    * Returns the live list, not a copy. Menu.addGroup uses this to assign ids to items in place,
    * and addItem appends to the same list.
    */
   public List<MenuItem> getItems()
   {
      return m_children;
   }
   
   public void addItem(MenuItem p_item)
   {
      m_children.add(p_item);
   }
   
   /**
    * Returns the JSON of all applicable items in this group.
    */
   public JSONArray toJSON() throws Exception
   {
      JSONArray l_ret = new JSONArray();
      for(MenuItem l_child : getItems())
      {
         // Skipped items leave no placeholder, so the array is empty when no item applies.
         if(l_child.isApplicable())
         {
            l_ret.put(l_child.toJSON());
         }
      }
      return l_ret;
   }
   
   protected List<MenuItem> m_children = new ArrayList<MenuItem>();

   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/MenuGroup.java#1 $"); //$NON-NLS-1$
   }
}
