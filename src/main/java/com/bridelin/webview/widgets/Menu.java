package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonableBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.iterators.IteratorChain;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A named menu made of groups of menu items, serializable to JSON.
 */
public class Menu extends JsonableBase
{
   /**
    * The menu's group of menu items
    * 
    * @return An Iterator that iterates over each menu item in the menu, from all groups
    */
   public Iterator<MenuItem> getItems()
   {
      // The iterators are taken from each group's current list, so items added to a group after
      // this call may break iteration.
      IteratorChain l_iter = new IteratorChain();
      for(MenuGroup l_group : m_itemsVect)
      {
         l_iter.addIterator(l_group.getItems().iterator());
      }
      return l_iter;
   }

   /**
    * The menu's groups.
    * 
    * @return An unmodifiable List object containing all of the menu groups
    */
   public List<MenuGroup> getGroups()
   {
      return Collections.unmodifiableList(m_itemsVect);
   }

   /**
    * Adds a group of items to the menu.
    * 
    * @param p_item the group to add
    */
   public void addGroup(MenuGroup p_item)
   {
      // Label any menuItem that isn't labeled to ensure they are each uniquely identified.
      List<MenuItem> l_items = p_item.getItems();
      int l_count = 0;
      for(MenuItem l_item : l_items)
      {
         if(l_item.getId() == null || l_item.getId().equals(""))
         {
            // IDs are built from the menu name, the group's index and a counter for unlabeled
            // items. For example, menu "m" adding its third group gets m_2_0, m_2_1. Callers
            // should set the name before adding groups.
            l_item.setId(getName() + "_" + m_itemsVect.size() + "_" + l_count);
            l_count++;
         }
      }

      m_itemsVect.add(p_item);
   }

   /**
    * Gets the id of the currently selected item in the menu.
    * 
    * @return id of the currently selected item. An empty string if no item is selected.
    */
   public String getSelectedItem()
   {
      for(MenuGroup l_group : m_itemsVect)
      {
         List<MenuItem> l_items = l_group.getItems();
         for(MenuItem l_item : l_items)
         {
            if(l_item.getSelected())
            {
               return l_item.getId();
            }
         }
      }

      return "";
   }

   /**
    * Sets which menu item is currently active.
    * 
    * @param p_menuItemID ID of the item to be selected. If the ID is invalid NO items in the menu will be selected.
    */
   public void setSelectedItem(String p_menuItemID)
   {
      for(MenuGroup l_group : m_itemsVect)
      {
         List<MenuItem> l_items = l_group.getItems();
         for(MenuItem l_item : l_items)
         {
            // Throws NullPointerException for an item with a null ID. Every item whose ID matches
            // becomes selected, so duplicate IDs select several items.
            if(l_item.getId().equals(p_menuItemID))
            {
               l_item.setSelected(true);
            }
            else
            {
               l_item.setSelected(false);
            }
         }
      }
   }
   
   public String getName()
   {
      return m_name;
   }

   public void setName(String p_name)
   {
      m_name = p_name;
   }

   /**
    * {@inheritDoc}
    */
   public JSONObject toJSON() throws Exception
   {
      JSONObject l_object = null;

      l_object = new JSONObject();
      l_object.put("id",getName());
      
      // With several groups, itemData is an array of group arrays and empty groups are skipped;
      // with one group it is that group's flat item array.
      if(m_itemsVect.size() > 1)
      {
         JSONArray l_jsonArray = new JSONArray();
         JSONArray l_obj;
         
         for(MenuGroup l_jsOb : m_itemsVect)
         {
            l_obj = (l_jsOb).toJSON();
            
            if(l_obj.length() > 0)
            {
               l_jsonArray.put(l_obj);
            }
         }
         l_object.put("itemData",l_jsonArray);
      }
      else
      {
         // A menu with no groups throws IndexOutOfBoundsException here.
         l_object.put("itemData",m_itemsVect.get(0).toJSON());
      }
      return l_object;
   }

   private List<MenuGroup> m_itemsVect = new ArrayList<MenuGroup>();
   private String m_name = null;

   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/Menu.java#1 $"); //$NON-NLS-1$
   }
}
