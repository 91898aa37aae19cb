package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Class to represent a button in a toolbar.
 */
public class ToolbarButton extends ImageButton implements UiAction{

   static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/ToolbarButton.java#1 $");}

   /**
    * Constructor to create a new ToolbarButton.
    *
    * @param  p_id                    the id for the ToolbarButton
    * @param  p_href                  the href for the ToolbarButton
    * @param  p_cssImageMapClasses    the CSS class name for the ToolbarButton image;
    * 				 Provide multiple class names if necessary
    * @param  p_text                  the text for the ToolbarButton alt text (for when images not displayed)
    *
    */
   public ToolbarButton(String p_id, String p_href, String p_cssImageMapClasses, String p_text){
      // These defaults make a new button apply to any number of items, any type and any permission
      // level, with a default action type.
      super(p_id,p_href,p_cssImageMapClasses,p_text);
      m_appliesToNumber = UiAction.APPLIES_TO_MULTIPLE;
      m_appliesToType =   UiAction.APPLIES_TO_ALL_TYPES;
      m_actionType = UiAction.ACTION_TYPE_DEFAULT;
      m_appliesToPerm = UiAction.APPLIES_TO_PERM_ANY;
   }


   /**
    * @see com.bridelin.webview.widgets.UiAction#getAppliesToNumber()
    */
   public String getAppliesToNumber(){
      return (m_appliesToNumber);
   }

   /**
    * Set this ToolbarButton's appliesToNumber.
    *
    * @param  p_appliesToNumber   this ToolbarButton's applies to number
    * @see    com.bridelin.webview.widgets.UiAction#getAppliesToNumber Valid values are
    * 			APPLIES_TO_ONE_ONLY, APPLIES_TO_MULTIPLE
    */
   public void setAppliesToNumber(String p_appliesToNumber)
   {
      m_appliesToNumber = p_appliesToNumber;
   }

   /**
    * @see com.bridelin.webview.widgets.UiAction#getAppliesToType()
    */
   public String getAppliesToType(){
      return (m_appliesToType);
   }

   /**
    * Set this ToolbarButton's appliesToType.
    *
    * @param  p_appliesToType   this ToolbarButton's applies to type
    * @see    com.bridelin.webview.widgets.UiAction#getAppliesToType Valid values are
    * 			APPLIES_TO_BOOKMARK,APPLIES_TO_SEARCH,APPLIES_TO_FILE,APPLIES_TO_DIRECTORY, APPLIES_TO_XAPP,
    * 			APPLIES_TO_XAPP_OR_DIRECTORY,APPLIES_TO_ALL_EXCEPT_XAPP, APPLIES_TO_ALL_TYPES, APPLIES_TO_HOMOGENEOUS_XAPP_SELECTION
    */
   public void setAppliesToType(String p_appliesToType){
      m_appliesToType = p_appliesToType;
   }


   /**
    * @see com.bridelin.webview.widgets.UiAction#getAppliesToPerm()
    */
   public String getAppliesToPerm()
   {
      return (m_appliesToPerm);
   }

   /**
    * Set this ToolbarButton's appliesToPerm.
    *
    * @param  p_appliesToPerm   this ToolbarButton's applies to perm
    * @see    com.bridelin.webview.widgets.UiAction#getAppliesToPerm Valid values are
    * 			 APPLIES_TO_PERM_WRITE, APPLIES_TO_PERM_DELETE, APPLIES_TO_PERM_ADMIN, APPLIES_TO_PERM_SPECIAL_VIEWER,
    * 			 APPLIES_TO_PERM_ANY
    */
   public void setAppliesToPerm(String p_appliesToPerm)
   {
      m_appliesToPerm = p_appliesToPerm;
    }

   /**
    * @see com.bridelin.webview.widgets.UiAction#getActionType()
    */
   public String getActionType(){
      return (m_actionType);
   }

   /**
    * Set the action type of this toolbar button
    *
    * @param  p_actionType		one of ACTION_TYPE_* constants defined in #see UiAction
    */
   public void setActionType(String p_actionType){
      m_actionType = p_actionType;
   }

   /**
    * @see com.bridelin.webview.widgets.UiAction#getAppliesToLockedEntries()
    */
   public boolean getAppliesToLockedEntries(){
      return (m_appliesToLockedEntries);
   }

	/**
	 * Toolbar buttons always report false here; there is no setter to change this.
	 */
	public boolean getAppliesToSharedComments() {
		//by default, toolbar actions don't apply to comments
		return false;
	}
   /**
    * Set this ToolbarButton's appliesToLockedEntries value.
    *
    * @param  p_appliesToLockedEntries   true if this ToolbarButton
    *                                    applies to locked entries
    *                                    false otherwise
    * @see	com.bridelin.common.api.Lock
    */
   public void setAppliesToLockedEntries(boolean p_appliesToLockedEntries){
      m_appliesToLockedEntries = p_appliesToLockedEntries;
   }

   /**
    * @see com.bridelin.webview.widgets.UiAction#isAlwaysAvailable()
    */
   public boolean isAlwaysAvailable(){
      return (m_alwaysAvailable);
   }

   /**
    * Set this ToolbarButton's alwaysAvailable value
    *
    * @param  l_alwaysavailable   true if this ToolbarButton always available
    *                             false otherwise
    */
   public void setAlwaysAvailable(boolean l_alwaysavailable)
   {
      m_alwaysAvailable = l_alwaysavailable;
   }

   /**
    * returns the menu associated with this ToolbarButton
    * A MenuButton is usually associated with a toolbar button.  Clicking on the button displays
    * a drop down menu of options. A particular item in the menu will perform
    * a specific action.
    *
    *
    * @return Menu
    */
   public Menu getMenu(){
      return m_menu;
   }
   /**
    * sets the menu associated with this ToolbarButton
    *
    * @param  p_menu  the menu
    */
   public void setMenu(Menu p_menu)
   {
      m_menu = p_menu;
   }


   private String  m_appliesToNumber      = null;
   private String  m_appliesToType        = null;
   private String  m_appliesToPerm        = null;
   private boolean m_alwaysAvailable      = false;
   /**
    * Unlike the other flags, this one defaults to true, so new buttons also apply to locked
    * entries.
    */
   private boolean m_appliesToLockedEntries = true;
   private Menu    m_menu                 = null;
   private String  m_actionType           = null;


}
