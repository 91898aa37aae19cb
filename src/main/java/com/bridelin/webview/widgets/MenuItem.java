package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.json.JsonableBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to represent a single menu item in a menu.
 *
 */
public class MenuItem extends JsonableBase {

   static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/MenuItem.java#1 $");}

   /**
    * The three TYPE_ values are the only type strings defined here; setType does not check its
    * argument, so any string is stored and emitted as "type".
    */
   public static final String  TYPE_ACTION = "action";
   public static final String  TYPE_WEBUI  = "webui";
   public static final String  TYPE_EMPTY  = "empty";


      public MenuItem(){
      super();
   }

   /**
    * returns the the text of this MenuItem
    *
    * @return String
    */
   public String getText(){
      return (m_displayName);
   }

   /**
    * sets the the text of this MenuItem to the given String value
    *
    * @param  name  the text of this MenuItem
    */
   public void setText(String name){
      m_displayName = name;
   }

   /**
    * returns the title of the page referenced by the hyperlink associated with this MenuItem
    *
    * @return String
    */
   public String getPageTitle(){
      return m_pageTitle;
   }

   /**
    * sets the title of the page referenced by the hyperlink associated with this MenuItem to
    * the given String value
    *
    * @param  p_pageTitle   the title of the hyperlinked page
    */
   public void setPageTitle(String p_pageTitle){
      m_pageTitle = p_pageTitle;
   }

   /**
    * returns the sub menu structure of this MenuItem
    *
    * @return Menu
    */
   public Menu getSubMenu(){
      return (m_subMenu);

   }

   /**
    * sets the sub menu structure of this MenuItem
    *
    * @param  menu  the submenu
    */
   public void setSubMenu(Menu menu){
      this.m_subMenu = menu;
   }

   /**
    * returns this MenuItem's type
    *
    * @return String
    */
   public String getType(){
      return (m_type);
   }

   /**
    * sets this MenuItem's type
    *
    * @param  type  the menu type
    */
   public void setType(String type){
      this.m_type = type;
   }

   /**
    * returns the hyperlink associated with this MenuItem
    *
    * @return String
    */
   public String getUrl(){
      return (m_url);
   }

   /**
    * sets the hyperlink associated with this MenuItem
    *
    * @param  url url for this menu item
    */
   public void setUrl(String url){
      this.m_url = url;
   }

   /**
    * returns the script associated with an event that occurs when user clicks on the menu item
    *
    * @return                the script associated with clicking on the menu item
    */
   public String getOnClick(){
      return(m_onClick);
   }

   /**
    * sets the script associated with an event that occurs then user clicks on the menu item
    *
    * @param  p_script       The script
    */
   public void setOnClick(String p_script){
      this.m_onClick = p_script;
   }

   /**
    * returns the the text of the target to use when attempting to open the URL associated with this MenuItem
    *
    * @return String
    */
   public String getTarget(){
      return (m_target);
   }

   /**
    * sets the the text of the target to use when attempting to open the URL associated with this MenuItem to the
    * given String value
    *
    * @param   p_target   the desired target
    */
   public void setTarget(String p_target){
      this.m_target = p_target;
   }

   /**
    * sets whether this menu item is selected
    *
    * @param  p_selected   whether this menu item is currently selected
    */
   public void setSelected(boolean p_selected){
      m_selected = p_selected;
   }


   /**
    * returns whether this menu item is selected.
    *
    * @return true if this menu item has been selected
    */
   public boolean getSelected()
   {
      return m_selected;
   }

   /**
    * indicates if this MenuItem is hidden
    *
    * @return  true if this MenuItem is hidden, false otherwise
    */
   public boolean isHidden(){
      return m_hidden;
   }

   /**
    * sets whether this MenuItem should be hidden on the menu
    *
    * @param   p_hidden   whether or not the menu item is to be hidden
    */
   public void setHidden(boolean p_hidden){
      m_hidden = p_hidden;
   }

   /**
    * indicates if this MenuItem is disabled
    *
    * @return  true if this MenuItem is disabled, false otherwise
    */
   public boolean isDisabled(){
      return m_disabled;
   }

   /**
    * sets whether this MenuItem should be disabled on the menu
    *
    * @param   p_disabled   whether this menu item is to be disabled
    */
   public void setDisabled(boolean p_disabled){
      m_disabled = p_disabled;
   }

   /**
    * This always returns true here, so every MenuItem counts as applicable unless a subclass
    * overrides it.
    */
   public boolean isApplicable() throws BridelinException
   {
         return true;
   }

   /**
    * returns the menu item ID.
    *
    * @return String
    */
   public String getId(){
      // A missing id comes back as an empty string, so callers and the JSON output never see null
      // for the id.
      return m_id != null ? m_id : "";
   }

   /**
    * sets the menu item ID.
    *
    * @param  p_id  the menu item id
    */
   public void setId(String p_id){
      m_id = p_id;
   }




   /**
    * Return a JSONObject which represents this object.
    *
    *
    */
   public JSONObject toJSON() throws Exception {
        // If a JSONException is thrown, the object is still returned with the keys put before the
        // failure, because the exception is logged and not rethrown.
        JSONObject l_jsonObj = null;
        try {
          l_jsonObj = new JSONObject();
          l_jsonObj.put("text",         this.getText());
          l_jsonObj.put("disabled",     this.isDisabled());
          l_jsonObj.put("url",          this.getUrl());
          l_jsonObj.put("onclick",      this.getOnClick());
          l_jsonObj.put("selected",     this.getSelected());
          l_jsonObj.put("target",       this.getTarget());
          // The "subMenu" key is present only when a submenu is set, so clients must treat a
          // missing key as "no submenu".
          if ( this.getSubMenu() !=null )
              l_jsonObj.put("subMenu",   this.getSubMenu().toJSON());
          l_jsonObj.put("id",           this.getId());
          l_jsonObj.put("type",         this.getType());
          l_jsonObj.put("pageTitle",     this.getPageTitle());
          // The "hidden" key is written only when the item is hidden, so a visible item has no
          // "hidden" key at all.
          if ( this.isHidden() )
              l_jsonObj.put("hidden",   (this.isHidden()  ? true : false) );
        } catch(JSONException l_ex) {
          // The log tag names another class and method; it is a fixed label, not derived from this
          // method.
          WebviewUtil.log("ModuleConfig.getJSONObject:123", "errors getting JSON string", l_ex);
        }

        return l_jsonObj;


   }


   private String  m_url                  = null;  // URL text to associate with menu item, ex: /webview/VirtualWorkspace/default.htm
   private String  m_displayName          = null;  // Text to display in menu item
   private boolean m_selected             = false;  // flag indicating whether this menu item is selected
   private boolean m_disabled             = false;  // flag indicating whether this menu item is disabled
   private String  m_target;                        // target to use when attempting to open URL
   private String  m_onClick              = null; //script to run when menu is clicked
   private Menu    m_subMenu              = null;
   private String  m_pageTitle            = null;
   /**
    * New items default to "action", so toJSON always emits a type unless setType(null) was called.
    */
   private String  m_type                 = TYPE_ACTION; // type of MenuItem, "webui" MenuItem are intended to display Json content to UI
                                                    //"action" type are for regular UI (no special code on client), "empty" types should have
                                                    //action and webui removed
   private boolean m_hidden               = false;


   private String  m_id                   = null;


}
