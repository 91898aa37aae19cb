package com.bridelin.webview.workflow.extensions.finduser;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.List;

/**
 * A controller for the step for finding users. It will allow searching for users and selecting one or more user
 * from search results.
 * <p>
 * If you need to use this controller in your custom extension, you need to instantiate this controller in UI Handler,
 * i.e. in the subclass of {@link com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler},
 * initialize the controller with some parameters (instruction, how much users can be selected, in which search principals),
 * then pass this controller as request parameter when this custom step is being displayed.
 * <p>
 * After the controller finishes its work, you should call the methods for obtaining selected users and
 * continue processing workflow with these users.
 * 
 * An example of how the controller is being used:
 * <code>
 * public String updateDataAfterSubflowReturns(SubflowController p_controller) throws WorkflowException
   {
      FindUserController l_fctc = (FindUserController) p_controller;
      if (!l_fctc.cancelled()) {
         m_data.setSelectedPrincipalId(l_fctc.getFirstSelectedPrincipalId());
      }
      return "";
   }
 * </code>
 *@see SubflowController
 */
public class FindUserController extends SubflowController {

   /** Restricts which kinds of principals can be searched for */
   public static enum PrincipalRestriction {
      /**
       * GROUPS_ONLY is declared but rejected by the constructor.
       */
      ALL,
      USERS_ONLY,
      GROUPS_ONLY
   };
   
   
   /** Parameter which in request data contains the controller object */
   public static final String ATTR_FIND_USER_CONTROLLER = "fu_controller";
   
   /** This parameter in request data specifies what should happen on the page */
   public static final String PARAM_CUSTOM_ACTION = "fu_cust_action";

   /** Value of the ACTION parameter which means when during selection page, the user wants to cancel user selection, and return to select processing page. Usually a "Cancel" button is assigned with this value */
   public static final String ATTR_CUSTOM_ACTION_CANCEL = "fu_cancel_target";

   /** Name of the attribute holding the instruction text */
   public static final String ATTR_INSTRUCTION = "fu_instruction";

   /** Value of the ACTION parameter which means during the search filter page, that user wants to search users and get a list of them. Usually a "Find users" button is assigned with this value */
   public static final String CUSTOM_ACTION_SELECT_USERS = "fu_cust_select_users";

   /** Value of the ACTION parameter which means during the result page, that user has selected one or more users in search results. Usually a "OK" button is assigned with this value */
   public static final String CUSTOM_ACTION_USER_SELECTED = "fu_cust_users_selected";

   
   /** Parameter that identifies the number of users found*/
   public static final String PARAM_NOOFUSERS = "noofusers";
   
   /** Parameter name prefix to identify if a checkbox is checked. Needs an increasing number appended to it. */
   public static final String PARAM_INCLUDE_USER_PREFIX = "includeuser";
   
   /** Parameter name prefix to identify a user. Has a number appended to it */
   public static final String PARAM_USER_ID_PREFIX = "userid";
   
   /** Empty email address. This will be used if there is no e-mail address for the user */
   public static final String NO_EMAIL_ADDRESS = "";

   
   
   
   /**
    * Create the controller whose state will be later serialized 
    */
   public FindUserController()
   {
   }

   /**
    * Constructor. Sets the parameters of this controller.
    * 
    *
    * @param p_instruction The text to be shown to the user, instructing them to perform search by selected criteria. May contain some message specific to the step, i.e. information for what purpose should the user select users, i.e. "to whom send the notification", etc. 
    * @param p_selectOnlyOneUser If it is set to true, only one principal may be selected, otherwise users can select multiple principals
    * @param p_princRestriction Search in users only, or groups only or in both. If set to GROUPS_ONLY, the controller will throw an exception.
    */
   public FindUserController(String p_instruction, boolean p_selectOnlyOneUser, PrincipalRestriction p_princRestriction) throws WorkflowException {
      m_instruction = p_instruction;
      m_selectOnlyOne = p_selectOnlyOneUser;
      // Checked before the restriction is stored, so a controller with GROUPS_ONLY is never
      // created.
      if (p_princRestriction == PrincipalRestriction.GROUPS_ONLY)
         throw new WorkflowException("Could not search in groups only.");               
      m_princRestriction = p_princRestriction;
   }


   /**
    * Indicates if the selection dialog was cancelled in the middle
    *@return true if the user has pressed "Cancel" button during selection and canceled selection
    */
   public boolean cancelled()
   {
      return m_cancelled;
   }

   /**
    * Get the Ids of the principals selected
    * @return Arrays of principal IDs found using the search criteria and selected by the user. If no user has been selected, or no user has been found, or the process was canceled, an empty list will be returned.
    */
   public String[] getSelectedPrincipalIds()
   {
      return m_selectedUsers;
   }

   /**
    * Gets just one user that was selected
    * @return First selected user, or null otherwise
    */
   public String getFirstSelectedPrincipalId()
   {
      // Never null: m_selectedUsers starts as an empty array, so an empty selection gives null
      // here.
      if (m_selectedUsers.length == 0)
         return null;
      return m_selectedUsers[0];
   }
   
   
   /**
    * Prints the user search filter page
    */
   public String initialPrintPage(RequestData p_data) throws WorkflowException {
      try {
         return printFilterPage(p_data);
      } catch (BridelinException l_xe) {
         throw new WorkflowException(l_xe);
      }
   }


   /**
    * See parent class javadoc for details
    */
   public String processPage(String p_fromJSPName, RequestData p_data) throws WorkflowException {


      // A missing action is treated as an empty string, which falls to the cancel branch below.
      String l_action = p_data.getReq().getParameter(PARAM_CUSTOM_ACTION);

      if (l_action == null) {
         l_action = "";
      }
      
      //Search users and go to the list of found users
      if (l_action.equals(CUSTOM_ACTION_SELECT_USERS)) {
         // Searching is only accepted when posted from the search filter page.
         if (!p_fromJSPName.equals(JSP_FIND_USER)) {
            throw new WorkflowException("Returning from bad page " + p_fromJSPName);
         }

         // The JSP reads the controller from this request attribute.
         p_data.getReq().setAttribute(ATTR_FIND_USER_CONTROLLER, this);

         //search users
         PropertyName[] l_prop = null;
         Principal[] l_principals = null;
         try {
            l_prop = p_data.getSearchProperty();
            PrincipalArray l_principalArray = WorkflowWebuiCommon.searchForAllPrincipals(p_data);

            //filter principals out that shouldn't be visible, according to the implementation
            List<Principal> l_filteredPrincs = new ArrayList<Principal>();
            // Each principal passes through shouldPrincipalBeSelectable so subclasses can hide
            // some from the results.
            for (Principal l_princ : l_principalArray.getPrincipals())
            {
               if (shouldPrincipalBeSelectable(l_princ))
                  l_filteredPrincs.add(l_princ);
            }
            // The filtered array keeps the flag telling whether the query was stopped early.
            l_principalArray = new PrincipalArray(l_filteredPrincs.toArray(new Principal[]{}), l_principalArray.wasQueryStopped());

            l_principals = WorkflowWebuiCommon.sortPrincipals(l_principalArray, l_prop, p_data.getUser().getLanguageCode());
            // With no matches the filter page is shown again with an error key instead of an empty
            // list.
            if (l_principals.length == 0) {
               p_data.getReq().setAttribute("errormsg", "XM_ERROR_WF_NO_MATCHES_FOUND");
               return printFilterPage(p_data);
            }

            // An empty property list shows the display name first; a search on "userid" shows the
            // user id first; a null list leaves the previous setting.
            if (l_prop != null && l_prop.length == 0) {
               m_displayNameFirst = true;               
            } else if (l_prop != null) {
               //if user searches for user id, here we display user id before the display name
               m_displayNameFirst = (l_prop[0].getName() == null || !l_prop[0].getName().equals("userid"));
            }

            // Found principals and their e-mail addresses are stored as parallel arrays with the
            // same indexes.
            m_foundPrincipals = l_principals;
            //prepare emails
            m_emailAddresses = getEmailAddresses(m_foundPrincipals);
            m_userContactList = p_data.getUser().getContactList();
            
            return JSP_FOUND_USER_LIST;
         } catch (WorkflowException e) {
            throw e;
         } catch (BridelinException e) {
            throw new WorkflowException(e);
         }
      }
      //Users were selected, finish the process an return to main dialog
      else if (l_action.equals(CUSTOM_ACTION_USER_SELECTED)) {
         // Selection is rebuilt from the posted checkboxes, replacing any earlier selection.
         String[] l_users = getSelectedPrincipalIds(p_data);
         m_selectedUsers = l_users;
         m_cancelled = false;
         // "...finish" ends the subflow and returns to the calling step.
         return "...finish";
         }

      //The user changed his mind and cancels selection - finish the process and return to main dialog
      else if (ATTR_CUSTOM_ACTION_CANCEL.equals(l_action)) {
         m_cancelled = true;
         return "...finish";         
      }
      //if unknown action, cancel processing
      else {
         m_cancelled = true;
         return "...finish";
      }
   }
   
   /**
    * Determines if the given principal should be selectable in the find user dialog - if this method returns true, the principal will be included in search results and the user will be able to select it, otherwise it will be not included into the search result.
    *
    * Applications may override this method to implement that some principals (i.e. administrator or other system principals)
    * will not be visible in the dialog and cannot be selected.
    *
    * @param p_principal Principal about which to determine if it should be considered by search
    * @throws WorkflowException In case if it isn't possible to extract some information about the principal required for this operation
    */
   public boolean shouldPrincipalBeSelectable(Principal p_principal) throws WorkflowException
   {
      // Default shows every principal; subclasses override it to hide some.
      return true;
   }

   
   // semi-internal methods-----------------------------------------------------

   /**
    * See parent class javadoc for details
    */
   public String saveToXml()
   {
      // Attribute values go through escapeXml so quotes or angle brackets in the instruction or
      // ids cannot break the markup.
      String l_xml = "<finduser restriction='" + m_princRestriction + "' "
         + "cancelled='" + (m_cancelled ? "true" : "false") + "' "
         + "instruction='" + escapeXml(m_instruction) + "' "
         + "selectone='" + (m_selectOnlyOne ? "true" : "false") + "'>\n";
      for (String l_user : m_selectedUsers)
         l_xml += " <userid>" + escapeXml(l_user) + "</userid>\n";
      l_xml += "</finduser>\n";
      return l_xml;
   }

   /**
    * Escapes the characters that have a special meaning in XML text and attribute values
    */
   private static String escapeXml(String p_value)
   {
      if (p_value == null)
         return "";
      StringBuilder l_sb = new StringBuilder(p_value.length());
      for (int i = 0; i < p_value.length(); i++)
      {
         char l_c = p_value.charAt(i);
         switch (l_c)
         {
            // The ampersand is escaped like every other special character; each character is
            // handled once, so for example "a&<b" becomes "a&amp;&lt;b".
            case '&': l_sb.append("&amp;"); break;
            case '<': l_sb.append("&lt;"); break;
            case '>': l_sb.append("&gt;"); break;
            case '\'': l_sb.append("&apos;"); break;
            case '"': l_sb.append("&quot;"); break;
            default: l_sb.append(l_c);
         }
      }
      return l_sb.toString();
   }

   /**
    * See parent class javadoc for details
    */
   public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException
   {
      // The root must be the element written by saveToXml.
      if (!p_tree.getElementName().equals("finduser")) {
         throw new WorkflowException("Parsing error in FindUserController - element " + p_tree.getElementName());
      }
      // valueOf requires the exact enum name as saveToXml writes it; any other text throws.
      m_princRestriction = PrincipalRestriction.valueOf(p_tree.getAttribute("restriction"));
      // Only the exact text "true" counts as true.
      m_cancelled = p_tree.getAttribute("cancelled").equals("true");
      m_selectOnlyOne = p_tree.getAttribute("selectone").equals("true");
      m_instruction = p_tree.getAttribute("instruction");

      List<String> l_users = new ArrayList<String>();
      // Each child element holds one selected user id; the tree cursor is moved back to the parent
      // afterwards.
      if (p_tree.moveToFirstChild())
      {
         l_users.add(p_tree.getElementText());
         while (p_tree.moveToNextSibling())
         {
            l_users.add(p_tree.getElementText());
         }
         p_tree.moveToParent();
      }
      m_selectedUsers = l_users.toArray(new String[l_users.size()]);
   }



   //under this - methods that will be used only by jsp
   
   /**
    * Get the list of user's contacts. Call this only from JSP
    */
   public Principal[] getUserContactList()
   {
      return m_userContactList;   
   }

   /**
    * Get the list of found principals. Call this only from JSP
    */
   public Principal[] getFoundPrincipals()
   {
      return m_foundPrincipals;
   }
   
   /**
    * Get the email address of the found users. Call this only from JSP
    * An entry in the list which is an empty string means that a null email address was found for that user.
    */
   public String[] getFoundPrincipalsAddresses()
   {
      return m_emailAddresses;
   }   
   
   public String getInstruction()
   {
      return m_instruction;      
   }


   /**
    * Returns whether display name should be used as first item in dropdown selection with user,
    * which used only by JSP
    */
   public boolean displayNameFirst()
   {
      return m_displayNameFirst;
   }
   
   /**
    * @return true if the user is allowed to select only one principal, false otherwise
    */
   public boolean selectOnlyOneUser()
   {
      return m_selectOnlyOne;
   }

   /**
    * Return information whether the controller should return users, groups, or both of them as the result
    */
   public PrincipalRestriction getPrincipalRestriction()
   {
      return m_princRestriction;
   }

   // private methods --------------------------------------------------------

   /**
    * Get e-mail addresses associated with the principals.
    *
    * @param p_principals List of principals
    * @return List of e-mail adresses associated with the principals in the array.
    * @throws WorkflowException
    */
   private String[] getEmailAddresses(Principal[] p_principals) throws WorkflowException
   {
      String[] l_emailAddresses = new String[p_principals.length];

      for (int i = 0; i < p_principals.length; i++)
      {
         try {
            // Missing users or missing addresses give NO_EMAIL_ADDRESS, so every entry is non-null
            // and matches the principal at the same index.
            UserBase l_user = WorkflowWebuiCommon.findUserCached(p_principals[i].getPrincipalID());
            if (l_user != null)
            {
               String l_emailAddress = l_user.getEmailAddress();
               if (l_emailAddress != null)
                  l_emailAddresses[i] = l_emailAddress;
               else
                  l_emailAddresses[i] = NO_EMAIL_ADDRESS;
            }
            else
               l_emailAddresses[i] = NO_EMAIL_ADDRESS;

         } catch (BridelinException l_xe) {
            throw new WorkflowException(l_xe);
         }
      }
      return l_emailAddresses;
   }


/**
    * Get the selected users based on the passed in parameters
    * @param p_rd contains the parameters from the search results page
    * @return String[] of the user ids
    */
   private static String[] getSelectedPrincipalIds(RequestData p_rd) throws WorkflowException
   {
      // The count of listed users is posted by the result page; -1 means it was missing and
      // nothing is selected.
      int l_noofUsers = ServletUtil.getIntParameter(p_rd.getReq(), PARAM_NOOFUSERS, -1);
      List<String> l_foundPrincs = new ArrayList<String>();

      if(l_noofUsers != -1)
      {
         for(int i=0; i<l_noofUsers; i++)
         {
            // Checkbox i and user id i share the same index suffix, for example "includeuser3" and
            // "userid3"; only checked boxes, with the value "on", are taken.
            String l_includeUser = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_INCLUDE_USER_PREFIX+(i), null);
            if ((l_includeUser != null) && (l_includeUser.equals("on")))
            {
               String l_principalId = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_USER_ID_PREFIX+(i), "");
               if(l_principalId != null)
                  l_foundPrincs.add(l_principalId);
            }
         }
      }

      String[] l_checkedPrincs = new String[l_foundPrincs.size()];
      l_foundPrincs.toArray(l_checkedPrincs);
      return l_checkedPrincs;
   }


   /**
    * Prints username/group search page - the page on which user can enter criteria for searching users and groups
    * @param p_dataFromJsp RequestData containing request information
    */
   private String printFilterPage(RequestData p_dataFromJsp) throws BridelinException {
      p_dataFromJsp.getReq().setAttribute(FindUserController.ATTR_FIND_USER_CONTROLLER, this);
      // Clears the contact list shown on the filter page.
      m_userContactList = new Principal[0];
      return JSP_FIND_USER;
   }


   
   /**Flag indicating if the dialog was canceled*/
   private boolean m_cancelled = false;

   /** Instruction describing what does this controller aim to do */
   private String m_instruction = "";

   /** True if only one principal may be selected */
   private boolean m_selectOnlyOne = false;

   /** Principals identified by the user - results of the search */
   private String[] m_selectedUsers = new String[] {};

   /** User's contact list - this will be used by the UI*/
   private Principal[] m_userContactList;

   /** List of found users based on the search criteria*/
   private Principal[] m_foundPrincipals;

   /** E-mail addresses associated with found principals */
   private String[] m_emailAddresses;

   /** True if it is desired that display name of a principal is provided as the  first one */
   private boolean m_displayNameFirst;

   /** Type of search restrictions used when selecting principals */
   PrincipalRestriction m_princRestriction = null;
   
   /** Name of the JSP page for user search */
   private static final String JSP_FIND_USER = "com_bridelin_finduser_finduser.jsp";
   
   /** Name of the JSP page which lists users found */
   private static final String JSP_FOUND_USER_LIST = "com_bridelin_finduser_founduserlist.jsp";

   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/finduser/FindUserController.java#1 $");
   }

}
