package com.bridelin.webview.util;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides the code translate user inputs into principals.
 */
public class UsersUtil {
    
    /**
     * This enumeration is a description of the types
     * of searches which can be performed.
     */
  public enum SearchScope {
    
    /**
     * Only search for users.
     */
    USERS,
    
    /**
     * Only search for groups.
     */
    GROUPS,
    
    /**
     * Search for both users and groups.
     */
    USERS_AND_GROUPS
  }
  
  /**
   * This description describes the fields which can be searched during a search.
   */
  public enum SearchField {
  
  /**
   * Search by display name.
   */
      DISPLAY_NAME {
          public boolean searchByDisplayName() {
              return true;
          }
          
          @Override
          public String format(Principal p_principal) throws BridelinException {
              // the enclosing delimiters are only inserted if the field
              // contains a special character, so we can handle "Doe, John" and "John Doe"
              StringBuilder l_name = new StringBuilder();
              l_name.append(p_principal.getDisplayName());
              // Quotes are added only around names containing a separator or a quote, so that the
              // parser keeps such a name whole.
              if (l_name.indexOf(",") != -1 || l_name.indexOf(";") != -1 || l_name.indexOf("\"") != -1) {
                  l_name.insert(0, '"');
                  l_name.append('"');
              }
              return l_name.toString();
          }
      },
  
  /**
   * Search by user id.
   */
      USER_ID {
          public boolean searchByUserId() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
              return p_principal.getID();
          }
      },
  
  /**
   * Search by email address.
   */
      EMAIL {
          public boolean searchByEmailAddress() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
              // Only users have an email address, so other principals return null.
              if (!(p_principal instanceof UserBase)) {
                  return null;
              }
              return ((UserBase)p_principal).getEmailAddress();
          }
      },
      
      /**
       * Search by display name and user id.
       */
      DISPLAY_NAME_AND_USER_ID {
          public boolean searchByDisplayName() {
              return true;
          }
          
          public boolean searchByUserId() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
              // This yields a string such as Doe (jdoe), in the form USERID_PATTERN splits back
              // into its two parts.
              return DISPLAY_NAME.format(p_principal) + " " + "(" + USER_ID.format(p_principal) + ")";
          }
      },
      
      /**
       * Search by display name and email.
       */
      DISPLAY_NAME_AND_EMAIL {
          public boolean searchByDisplayName() {
              return true;
          }
          
          public boolean searchByEmailAddress() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
            String l_format = DISPLAY_NAME.format(p_principal);
            
            if (p_principal instanceof UserBase) {
                l_format = l_format + " (" + EMAIL.format(p_principal) + ")";
            }
            
            return l_format;
        }
      },
      
      /**
       * Search by user id and email.
       */
      USER_ID_AND_EMAIL {
          public boolean searchByUserId() {
              return true;
          }
          
          public boolean searchByEmailAddress() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
              String l_format = USER_ID.format(p_principal);
              
              if (p_principal instanceof UserBase) {
                  l_format = l_format + " (" + EMAIL.format(p_principal) + ")";
              }
              
              return l_format;
          }
      },
      
      /**
       * Search by all field options.
       */
      ANYTHING {
          public boolean searchByDisplayName() {
              return true;
          }
          
          public boolean searchByUserId() {
              return true;
          }
          
          public boolean searchByEmailAddress() {
              return true;
          }
          
          public String format(Principal p_principal) throws BridelinException {
          // ANYTHING searches all three fields but displays only the display name and email.
          return DISPLAY_NAME_AND_EMAIL.format(p_principal);
      }
      };
  
      /**
       * Formats the principal into a string based on what field has
       * been previously specified.
       * 
       * @param p_principal the principal in question.
       * @return the string output.
       * @throws BridelinException - an exceptional situation occured
       */
      public abstract String format(Principal p_principal) throws BridelinException;
  
  /**
   * Indicates if this field will search by display name.
   * @return true if it does, false otherwise.
   */
      public boolean searchByDisplayName() {
          return false;
      }
  
      /**
       * Indicates if this field will search by user id.
       * @return true if it does, false otherwise.
       */
      public boolean searchByUserId() {
          return false;
      }
  
      /**
       * Indicates if this field will search by email address.
       * @return true if it does, false otherwise.
       */
      public boolean searchByEmailAddress() {
          return false;
      }
      
      /**
       * Converts from server parameter to the appropriate search field
       * description.
       * @see Parameters
       * @param p_searchField the field in question.
       * @return the SearchField enumeration which is equivelent to it, or null if there is none.
       */
      public static SearchField convertFromServerParameter(int p_searchField) {
          // The codes follow the autocomplete-field server parameter. ANYTHING has no code, and
          // unknown values give null, which callers do not check.
          switch (p_searchField) {
              case 1:
                  return DISPLAY_NAME;
              case 2:
                  return EMAIL;
              case 3:
                  return DISPLAY_NAME_AND_EMAIL;
              case 4:
                  return USER_ID;
              case 5:
                  return DISPLAY_NAME_AND_USER_ID;
              case 6:
                  return USER_ID_AND_EMAIL;
              default:
                  return null;   
          }
      }
  }
  
  /**
   * Sets the property on the specified context to indicate
   * that an admin wants to do a search for principals.
   * 
   * <p><b>NOTE:</b> This method does overwrite an existing value
   * of that property in the specified context.
   * @param p_context the context to modify; nothing happens if it is null.
   */
  public static void setContextForSearchAsWebuiSearchUser(Context p_context) {
      if (p_context != null) {
          Properties l_props = p_context.getProperties();
          // The call overwrites any earlier value. Only the key's presence is meaningful here.
          l_props.setProperty("SEARCH_AS_WEBUI_SEARCH_USER", "SEARCH_AS_WEBUI_SEARCH_USER");
      }
  }
  
  /**
   * Performs a search for principals based on the terms given.
   * 
   * <p>The search is sensitive to duplicates; a principal which
   * fulfills both a user id query and display name query will only
   * be seen once in the final results.
   * 
   * @param p_query the string containing the query terms.
   * @param p_scope the scope to search within, either users, groups, or both.
   * @param p_searchField a description of how to interpret the terms.
   * @param p_location the location to search within.
   * @param p_maximumResults the maximum number allowed to search for, -1 for no limit.
   * @param p_context the context to search within.
   * @return a non-null array of principals which match the query.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static Principal[] searchForPrincipals(String p_query, 
    SearchScope p_scope,
    SearchField p_searchField,
    String p_location,
    int p_maximumResults,
    Context p_context) throws BridelinException {
    
    // The budget is reduced after each stage, so later stages ask only for the remaining count.
    // Duplicates across stages still count against it, so fewer distinct results than the maximum
    // may come back.
    int l_maxPrincipals = p_maximumResults;
    boolean l_unlimited = l_maxPrincipals == -1; 
    // Contacts are searched first and are not limited by p_maximumResults, so the count can go
    // negative and skip every server stage.
    PrincipalArray l_principals = new PrincipalArray(
      searchForContacts(p_query, p_scope, p_searchField, false, p_context), false);
    
    if (!l_unlimited) {
      l_maxPrincipals -= l_principals.getPrincipals().length;
    }
    
    // This must be set before the PrincipalManager calls below, which read it from the context.
    setContextForSearchAsWebuiSearchUser(p_context);
    // search by user id
    if ((p_searchField.searchByUserId()) &&
      (l_unlimited || (l_maxPrincipals > 0))) {
      PrincipalArray l_userIDPrincipals = new PrincipalArray();
      if (p_scope.equals(SearchScope.USERS)) {
        l_userIDPrincipals.merge(
          PrincipalManager.searchForUsers("%" + p_query + "%", 
            p_location,
            "%",
            "%",
            l_maxPrincipals,
            p_context));
      } else if (p_scope.equals(SearchScope.GROUPS)) {
        l_userIDPrincipals.merge(
          PrincipalManager.searchForGroups("%" + p_query + "%",
            "%",
            p_location, 
            l_maxPrincipals,
            p_context));
      } else if (p_scope.equals(SearchScope.USERS_AND_GROUPS)) {
        l_userIDPrincipals.merge(
          PrincipalManager.searchForPrincipals("%" + p_query + "%",
            "%", 
            p_location,
            l_maxPrincipals,
            p_context));
      }
      l_principals.merge(l_userIDPrincipals);  
      if (!l_unlimited) {
        l_maxPrincipals -= l_userIDPrincipals.getPrincipals().length;
      }
    }
    
    // search by display name
    if ((p_searchField.searchByDisplayName()) &&
      (l_unlimited || (l_maxPrincipals > 0))) {
      PrincipalArray l_displayNamePrincipals = new PrincipalArray();
      if (p_scope.equals(SearchScope.USERS)) {
        l_displayNamePrincipals.merge(
          PrincipalManager.searchForUsers("%", 
            p_location,
            "%" + p_query + "%",
            "%",
            l_maxPrincipals, 
            p_context));
      } else if (p_scope.equals(SearchScope.GROUPS)) {
        l_displayNamePrincipals.merge(
          PrincipalManager.searchForGroups("%",
            "%" + p_query + "%",
            p_location, 
            l_maxPrincipals,
            p_context));
      } else if (p_scope.equals(SearchScope.USERS_AND_GROUPS)) {
        l_displayNamePrincipals.merge(
          PrincipalManager.searchForPrincipals("%",
            "%" + p_query + "%", 
            p_location,
            l_maxPrincipals,
            p_context));
      }
      l_principals.merge(l_displayNamePrincipals);
      if (!l_unlimited) {
        l_maxPrincipals -= l_displayNamePrincipals.getPrincipals().length;
      }
    }
    
    // search users by email address when the query looks like a partial email
    if ((p_searchField.searchByEmailAddress()) &&
      (l_unlimited || (l_maxPrincipals > 0)) &&
      (p_query != null) &&
      (PARTIAL_EMAIL_PATTERN.matcher(p_query).matches()) &&
      (p_scope.equals(SearchScope.USERS) || p_scope.equals(SearchScope.USERS_AND_GROUPS))) {
      PrincipalArray l_emailPrincipals = new PrincipalArray();        
      l_emailPrincipals.merge(
        PrincipalManager.searchForUsers("%",
          p_location,
          "%",
          "%" + p_query + "%",
          l_maxPrincipals,
          p_context));       
      l_principals.merge(l_emailPrincipals);  
      if (!l_unlimited) {
        l_maxPrincipals -= l_emailPrincipals.getPrincipals().length;
      }
    }
    
    // The stages can return the same principal more than once, so duplicates are removed here.
    return WebuiUtil.removeDuplicates(l_principals.getPrincipals());  
  }
  
  /**
   * Regex for a very loose definition of a partial email.
   */
  public static final Pattern PARTIAL_EMAIL_PATTERN = Pattern.compile(UsersUtil.REGEX_PARTIAL_EMAIL);
  
  /**
   * Searches the contact list of the context user.
   * 
   * @param p_query the query to search with.
   * @param p_scope the scope to search within - if null, it's not used.
   * @param p_searchFields the search fields to search with.
   * @param p_exact indicates if this is an exact or an inexact search.
   * @param p_context the context to search with. Currently used to get the current contextUser.
   * @return the contacts array that matched the query provided.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static Principal[] searchForContacts(
    String p_query,
    SearchScope p_scope,
    SearchField p_searchFields,
    boolean p_exact,
    Context p_context) throws BridelinException {
    
    UserBase l_ubUser = p_context.getContextUser();
    Pattern l_pattern = null;
    
    // A ticket session has no contact list of its own, so it never matches any contacts.
    if (Ticket.isUsingTicket(l_ubUser)) {
        return new Principal[]{};
    }
    
    Principal[] l_contacts = l_ubUser.getContactList();
    List<Principal> l_searchContacts = new ArrayList<Principal>(l_contacts.length);
    
    for (int i = 0; i < l_contacts.length; i++) {
      if (matchesScope(l_contacts[i], p_scope)) {
        // The pattern is compiled lazily, once, and only if some contact is in scope. A null query
        // therefore fails only when there is a contact to check.
        if (l_pattern == null) {
          // Exact searches compare the case-sensitive escaped query against the whole field.
          // Inexact searches wrap the lowercased query in .* and match against lowercased values
          // in isMatch.
          String l_query = p_exact ? WebviewUtil.escapeRegExp(p_query) : "." + "*" + WebviewUtil.escapeRegExp(p_query.toLowerCase()) + "." + "*";
          l_pattern = Pattern.compile(l_query);
        }
        
        if (matchesQuery(l_contacts[i], l_pattern, p_searchFields, p_exact)) {
          l_searchContacts.add(l_contacts[i]);
        }
      }
    }
    
    Principal[] l_searchPrins = new Principal[l_searchContacts.size()];
    l_searchPrins = l_searchContacts.toArray(l_searchPrins);
    
    return l_searchPrins;
  }
  
  /**
   * Returns the display name associated with the user id given.
   * This routine performs a server call.
   * 
   * <p><b>NOTE:</b> This is a convienence method for calling
   *                 {@link #getPrincipalDisplayName(String, com.bridelin.webview.util.UsersUtil.SearchField)}.
   * 
   * @param p_principalID the principal in question.
   * @param p_displayMode how to display the name.
   * @return the formatted display name.
   * @exception BridelinException if an exceptional situation occurred.
   */
  public static String getPrincipalDisplayName(String p_principalID, int p_displayMode) throws BridelinException {
      return getPrincipalDisplayName(p_principalID, SearchField.convertFromServerParameter(p_displayMode));
  }
  
  /**
   * Returns the display name associated with the user id given.
   * This routine performs a server call.
   * 
   * @param p_principalID the principal in question.
   * @param p_displayMode how to display the name.
   * @return the formatted display name.
   * @exception BridelinException if an exceptional situation occurred.
   */
  public static String getPrincipalDisplayName(String p_principalID, SearchField p_displayMode) throws BridelinException {
    BridelinAction l_action = BridelinAction.getCurrentAction();
    
    // These three pseudo-principal IDs are shown through localized text and never looked up. The
    // same mapping is reversed in getPrincipalIds and getPrincipals.
    if (p_principalID.equals("ALL_PRINCIPALS@PUBLIC")) {
          return l_action.getText("PUBLIC_DISPLAY_NAME");
    }
    else if (p_principalID.equals("AUTHENTICATED@PUBLIC")) {
          return l_action.getText("AUTHENTICATED_DISPLAY_NAME");
    }
    else if (p_principalID.equals("NO_USER@PUBLIC")) {
          return l_action.getText("XM_SYSTEM_DISPLAY_NAME");
    }
    Principal l_principal = PrincipalManager.findPrincipal(p_principalID);
    // A principal that has been deleted still gets a readable label that includes its raw ID.
    if (l_principal == null) {
        return l_action.getText("USER_NO_LONGER_EXISTS") + " [" + p_principalID + "]";
    }
    // p_displayMode is null when the int overload receives a code with no mapping, and this call
    // then fails.
    return p_displayMode.format(l_principal);
  }
  
  /**
   * Gets the string which represents a given principal.
   * 
   * @param p_principal the principal in question.
   * @return the formatted display name.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static String getPrincipalDisplayName(Principal p_principal) throws BridelinException {
      // The format comes from the server autocomplete setting, so this output matches what
      // searchForUser parses back.
      return SearchField.convertFromServerParameter(Parameters.getPrincipalAutocompleteFields()).format(p_principal);
  }
  
  /**
   * Converts a list of unformatted user ids into principal ids.  The order
   * is retained through this method.
   * 
   * <p> If an entry is specified which has been typed directly into the field
   *     but does not exist, it's assumed to be a ticket id.
   * 
   * <p> You can be guaranteed that the values correspond to one another.
   * 
   * @param p_unformattedUserDisplayNames a list of unformatted user display names.
   * @return a list of the principal ids required.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static List<String> getPrincipalIds(String p_unformattedUserDisplayNames) throws BridelinException {
    return getPrincipalIds(parseUserDisplayNames(p_unformattedUserDisplayNames));
  }
  
  /**
   * Converts a list of unformatted user ids into principal ids.
   * 
   * <p> If an entry is specified which has been typed directly into the field
   *     but does not exist, it's assumed to be a ticket id.
   *     
   * @param p_userNames the user display names mentioned above.
   * @return a non-null list of the user ids.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static List<String> getPrincipalIds(List<String> p_userNames) throws BridelinException {
      BridelinAction l_action = BridelinAction.getCurrentAction();
      String l_userName;
      Principal[] l_prins;
      List<String> l_IDs = new ArrayList<String>(p_userNames.size());
      // The output has exactly one entry per input, in the same order. Unresolved or blank names
      // give null, so positions stay aligned with the input.
      for (String l_temp : p_userNames) {
          
          l_userName = l_temp.trim();
          if (l_userName.length() == 0) {
              l_IDs.add(null);
          } else if (l_userName.equalsIgnoreCase(l_action.getText("PUBLIC_DISPLAY_NAME"))) {
              l_IDs.add("ALL_PRINCIPALS@PUBLIC");
              
          } else if ((l_userName.equalsIgnoreCase(l_action.getText("AUTHENTICATED_DISPLAY_NAME")))) {
              l_IDs.add("AUTHENTICATED@PUBLIC");
              
          } else if ((l_userName.equalsIgnoreCase(l_action.getText("XM_SYSTEM_DISPLAY_NAME")))) {
              l_IDs.add("NO_USER@PUBLIC");
          } else {
              // Only the first match is used when a name is ambiguous.
              l_prins = searchForUser(l_userName, null, BridelinAction.getContext());
              if (l_prins.length > 0) {
                  l_IDs.add(l_prins[0].getPrincipalID());
              } else {
                  // An unmatched name is kept as its typed text when it equals, ignoring case, the
                  // ID of one of the current user's tickets. Unlike getPrincipals, this does not
                  // check whether tickets are enabled.
                  Ticket[] l_usersTickets = l_action.getUserBase().getTickets();
                  boolean l_ticketFound = false;
                  for (Ticket l_ticket : l_usersTickets) {
                      if (l_ticket.getID().equalsIgnoreCase(l_userName)) {
                          l_IDs.add(l_userName);
                          l_ticketFound = true;
                          break;
                      }
                  }
                  if (!l_ticketFound) {
                      l_IDs.add(null);
                  }
              }
          }
      }
      return l_IDs;
  }
  
  /**
   * Gets a map of principal objects for the user id strings provided.  Unlike the other search methods,
   * this binds big user id strings to the principal as well.
   * 
   * @param p_unformattedUserDisplayNames the full list of users to retrieve. This is to directly take what is
   *        input by the user.
   * @param p_context the context passed on to the list variant.
   * @return the detected principals.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static Map<String, Principal> getPrincipals(String p_unformattedUserDisplayNames, Context p_context) throws BridelinException {
      return getPrincipals(parseUserDisplayNames(p_unformattedUserDisplayNames), p_context);
  }
  
  /**
   * Gets a map of principal objects for the user id strings provided.  Unlike the other search methods,
   * this binds big user id strings to the principal as well.
   * @param p_userNames a list of user display names in question.
   * @param p_context not used; the context of the current action is searched.
   * @return a non-null map from unformatted user strings to their respective internal principal objects.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static Map<String, Principal> getPrincipals(List<String> p_userNames, Context p_context) throws BridelinException {
      
      BridelinAction l_action = BridelinAction.getCurrentAction();
      String l_userName;
      
      // Keys are principal IDs, or the typed text for tickets and unresolved names. Duplicate
      // inputs collapse into one entry. Pseudo-principals and unresolved names map to null.
      HashMap<String, Principal> l_ret = new HashMap<String, Principal>(p_userNames.size());
      for (int i = 0; i < p_userNames.size(); i++) {
          l_userName = p_userNames.get(i).trim();
          if (l_userName.length() != 0) {
              if (l_userName.equalsIgnoreCase(l_action.getText("PUBLIC_DISPLAY_NAME"))) {
                  l_ret.put("ALL_PRINCIPALS@PUBLIC", null);
              } else if ((l_userName.equalsIgnoreCase(l_action.getText("AUTHENTICATED_DISPLAY_NAME")))) {
                  l_ret.put("AUTHENTICATED@PUBLIC", null);
              } else if ((l_userName.equalsIgnoreCase(l_action.getText("XM_SYSTEM_DISPLAY_NAME")))) {
                  l_ret.put("NO_USER@PUBLIC", null);
              } else {
                  Principal[] l_prins = searchForUser(l_userName, null, BridelinAction.getContext());
                  boolean l_ticketFound = false;
                  if (l_prins.length > 0) {
                      l_ret.put(l_prins[0].getPrincipalID(), l_prins[0]);
                  } else if (WebviewUtil.ticketsEnabled()) {
                      Ticket[] l_usersTickets = l_action.getUserBase().getTickets();
                      for(Ticket l_ticket : l_usersTickets) {
                          if (l_ticket.getID().equalsIgnoreCase(l_userName)) {
                              // A ticket is stored as the Principal value under its typed ID.
                              l_ret.put(l_userName, l_ticket);
                              l_ticketFound = true;
                              break;
                          }
                      }
                  }
                  
                  // Unresolved names are still recorded, with a null value, so callers can report
                  // them.
                  if (l_prins.length <= 0 && !l_ticketFound) {
                      l_ret.put(l_userName, null);
                  }
              }
          }
      }
      
      return l_ret;
  }
  
  /**
   * Converts a user string as typed into the matching principals.
   * <p>
   * The input may have the form <i>first (second)</i>, where the meaning of the two
   * components depends on the principal autocomplete fields parameter.  The contact list
   * is searched exactly first, then the principal store, and finally, if the input is a
   * valid email address, the principal store is searched by that address.
   * 
   * <p><b>NOTE!</b> The relevantPrincipals map is modified without synchronization.<p>
   * @param p_user the user name in question.
   * @param p_relevantPrincipals this param acts as a cache, it is normaly set to null.  If
   *                             set and a successful attempt occurred, then that principal
   *                             will be added to the cache.
   * @param p_context to view when searching for this user.
   * @return the resultant principal list.
   * @exception BridelinException if an exceptional situation was hit.
   */
  public static Principal[] searchForUser(String p_user, Map<String, String> p_relevantPrincipals, Context p_context) throws BridelinException {
    
    // All three fields derive from the one server parameter. If it has no mapping, l_searchFields
    // is null, and matchesQuery will fail when a contact is checked against it.
    SearchField l_searchFields = SearchField.convertFromServerParameter(Parameters.getPrincipalAutocompleteFields());
    SearchField l_firstField = getFirstIDComponent(l_searchFields);
    SearchField l_secondField = getSecondIDComponent(l_searchFields);
    
    // Cache entries map the typed string to a principal ID. An entry whose principal no longer
    // exists is removed, and the lookup then continues as a normal search.
    if (p_relevantPrincipals != null) {
      String l_relSearch = p_relevantPrincipals.get(p_user);
      if (l_relSearch != null) { 
        Principal l_relPrincipal = PrincipalManager.findPrincipal(l_relSearch);
        if (l_relPrincipal != null) {
          return new Principal[]{l_relPrincipal};
        } else {
          p_relevantPrincipals.remove(p_user);
        }
      }
    }
    
    // The second group captures only a trailing parenthesised part that contains no parentheses.
    // For Doe, John (jdoe) the groups are "Doe, John" and "jdoe". Input with no such suffix leaves
    // group 2 null. The lazy first group and the possessive suffix should let every string match,
    // so the exception below is a last guard.
    Matcher l_matchPrincipal = USERID_PATTERN.matcher(p_user);
    if (!l_matchPrincipal.matches()) {
      throw new WFSSecurityException("SharingModel:1509 - Invalid user string");
    }
    String l_firstComponent = l_matchPrincipal.group(1);
    String l_secondComponent = l_matchPrincipal.group(2);

    // strip enclosing quotes from the first component
    if (l_secondComponent != null && l_firstComponent != null) {
        Matcher l_quotas = USERID_PATTERN_QUOTAS.matcher(l_firstComponent);
        if (l_quotas.matches()) {
            l_firstComponent = l_firstComponent.substring(1, l_firstComponent.length() - 1);
        }
    }
    
    // When the configured format has no second part, the parentheses belong to the name itself, so
    // the whole input is searched as one component.
    if (l_secondField == null && l_secondComponent != null && !"".equals(l_secondComponent)) {
        l_firstComponent = p_user;
        l_secondComponent = null;
    }
    
    Principal l_prins[] = null;
    
    // search the contact list exactly
    l_prins = searchForContacts(l_firstComponent, null, l_searchFields, true, p_context);
    if (l_prins.length > 0) {
      if (p_relevantPrincipals != null) {
        p_relevantPrincipals.put(p_user, l_prins[0].getPrincipalID());
      }
      return l_prins;
    }
    
    l_prins = searchForContacts(p_user, null, l_searchFields, true, p_context);
    if (l_prins.length > 0) {
      if (p_relevantPrincipals != null) {
        p_relevantPrincipals.put(p_user, l_prins[0].getPrincipalID());
      }
      return l_prins;
    }
    
    PrincipalArray l_prinArr = null;
    
    setContextForSearchAsWebuiSearchUser(p_context);
    if (l_secondComponent != null && !"".equals(l_secondComponent)) {
        // In a "name (email)" format the first part is searched as the ID or the display name,
        // depending on the configured first field, and the email is searched as well. Only users
        // have email addresses, so groups are tried next, searched by the whole typed string as
        // their display name.
        if (SearchField.EMAIL.equals(l_secondField)) {
            // default to id
            String l_userID = l_firstComponent, l_displayName = "%";
            if (SearchField.DISPLAY_NAME.equals(l_firstField)) {
                l_userID = "%";
                l_displayName = l_firstComponent;
            }
            // check users first, then groups
            l_prinArr = PrincipalManager.searchForUsers(l_userID, getPrincipalQueryLocation(null), l_displayName, l_secondComponent, -1, p_context);
            if (l_prinArr.getPrincipals() == null || l_prinArr.getPrincipals().length == 0) {
                l_prinArr = PrincipalManager.searchForGroups("%", p_user, getPrincipalQueryLocation(null), -1, p_context);
            }
        } else {
            // the second component is the user id, the first the display name
            l_prinArr = PrincipalManager.searchForPrincipals(l_secondComponent, l_firstComponent, getPrincipalQueryLocation(null), -1, p_context);
        }
    } else {
        // default to id
        String l_userID = l_firstComponent, l_displayName = "%";
        if (SearchField.DISPLAY_NAME.equals(l_firstField)) {
            l_userID = "%";
            l_displayName = l_firstComponent;
        }
        l_prinArr = PrincipalManager.searchForPrincipals(l_userID, l_displayName, getPrincipalQueryLocation(null), -1, p_context);
        
        // try the other permutation of user id and display name
        if (SearchField.USER_ID.equals(l_secondField) && (l_prinArr.getPrincipals() == null || l_prinArr.getPrincipals().length == 0)) {
            l_userID = l_displayName;
            l_displayName = "%";
            l_prinArr = PrincipalManager.searchForPrincipals(l_userID, l_displayName, getPrincipalQueryLocation(null), -1, p_context);
        }
    }
    
    l_prins = l_prinArr.getPrincipals();
    
    // if nothing was found, try the input as an email address
    if ((l_prins.length == 0) && UserBase.isValidEmailAddress(p_user)) {
        if (SearchField.EMAIL.equals(l_secondField)) {
            l_prinArr = PrincipalManager.searchForUsers("%", getPrincipalQueryLocation(null), "%", p_user, -1, p_context);
        } else {
            l_prinArr = PrincipalManager.searchForPrincipals(l_firstComponent, "%", getPrincipalQueryLocation(null), -1, p_context);
        }
        l_prins = l_prinArr.getPrincipals();
    }
    
    if (l_prins.length > 0) {
      if (p_relevantPrincipals != null) {
        p_relevantPrincipals.put(p_user, l_prins[0].getPrincipalID());
      }
      return l_prins;
    }
    
    // Both paths return the same array, which is empty when nothing matched.
    return l_prins;
  }
  
  /**
   * Checks if a user has the ability to read a given item.  It is
   * possible to query during an Entry Create call.
   * 
   * @param p_entry - the non-null entry to verify.
   * @param p_principal - the principal to check against, if this is equal
   *                      to the current user, then it will not check.
   * @param p_creating - indicates if this is for a create or an action went on 
   *                     this object.
   * @return the result of the call.
   * @throws BridelinException an exceptional situation occurred.
   */
  public static boolean canUserRead(
    FileSystemEntry p_entry,
    Principal p_principal,
    boolean p_creating) throws BridelinException {
      
      BridelinAction l_action = BridelinAction.getCurrentAction();
      if (p_creating) {
          String l_principalID = p_principal.getPrincipalID();
          // Owner settings 0 and 2 let the entry owner read. Other owner modes skip this check.
          if ((Parameters.getOwnerDeterminationMethod() == 0) || 
                  (Parameters.getOwnerDeterminationMethod() == 2)) {
              if (BridelinAction.getContext().isEntryOwner(p_entry, p_principal)) {
                  return true;
              }
          }
          
          // the current user can always read
          if (l_action.getUserBase().equals(p_principal)) {
              return true;
          }

          // This assumes p_entry is a directory, because the cast fails on any other entry type.
          // While an entry is being created, read access comes from what its parent grants
          // children.
          DirectoryAccessControlEntry l_ace = 
              (DirectoryAccessControlEntry)p_entry.getAccessControlEntry(l_principalID);
          
          // if child inheritance of read was granted, we need to add your ability to read!
          if (l_ace.isChildInheritReadable()) {
              return true;
          }
          // check for read permissions on public
          l_ace = (DirectoryAccessControlEntry)p_entry.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
          if (l_ace.isChildInheritReadable()) {
              return true;
          }
          // check for read permissions on authenticated
          l_ace = (DirectoryAccessControlEntry)p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC");
          if (l_ace.isChildInheritReadable()) {
              return true;
          }
          
          // Check for read permission on superuser only if p_principal denotes a user.
          if (p_principal instanceof UserBase) {
              // next check for read permissions on superuser group if applicable
              String l_strSuperPrincipalID = Parameters.getSuperUserGroupPrincipalID();
              
              UserBase l_user = (UserBase)p_principal;
              String[] l_groups = PrincipalManager.getGroupMembership(l_user);
              
              for(int i = 0; i < l_groups.length; i++) {
                  
                  String l_group = l_groups[i];
                  
                  // user is a superuser
                  if (l_group.equals(l_strSuperPrincipalID)) {
                      return true;
                  }
                  
                  l_ace = (DirectoryAccessControlEntry)p_entry.getAccessControlEntry(l_group);
                  if (l_ace.isChildInheritReadable()) {
                      return true;
                  }
              }
          }
          return false;
          
      } else {
          // otherwise the context decides
          return BridelinAction.getContext().isEntryReadable(p_entry, p_principal);
      }
  }
  
  
  /**
   * Gets the location to search principals in, based on the multiple user location search parameter.
   * @param p_vserver the location chosen by the user, may be null.
   * @return the location to search in.
   */
  public static String getPrincipalQueryLocation(String p_vserver) {
    
    String l_multiUserLoc = Parameters.getMultipleUserLocationSearch();
    // The location choice follows the server parameter. Unknown values fall back to the current
    // virtual server.
    if ("XY_USERS_LOCATION_ONLY".equals(l_multiUserLoc)) {
        return BridelinAction.getCurrentAction().getUserLocation();
      }
      
      if ("XY_ALL_LOCATIONS".equals(l_multiUserLoc)) {
        return "%";
      }
      
      if ("XY_USER_CHOOSES".equals(l_multiUserLoc)) {
        // When the user chooses the location, no choice means all locations.
        return (p_vserver != null) ? p_vserver : "%";
      }
    
    // otherwise search the current virtual server only
    return BridelinAction.getCurrentAction().getVServer().getName();
  }
  
  /**
   * Determines if the principal given matches the provided scope.
   * 
   * @param p_principal the principal in question.
   * @param p_scope the scope to verify against.
   * @return the result.
   */
  public static boolean matchesScope(Principal p_principal, SearchScope p_scope) {
    // A null scope means no scope filter.
    return (p_scope == null) || (p_scope == SearchScope.USERS_AND_GROUPS) ||
           (p_principal instanceof UserBase && p_scope == SearchScope.USERS) ||
           (p_principal instanceof Group && p_scope == SearchScope.GROUPS);
  }
  
  /**
   * Provides the formatted result of a user list once it has been input. 
   * <p><b>Important, this must be consistant across pages.</b>
   * @param p_unformatted the unformatted list.
   * @return the formatted version.
   */
  public static String formatUserList(String p_unformatted) {
      
      String l_unformatted = p_unformatted.replace('\n', ' ');
      l_unformatted = l_unformatted.replace('\r', ' ');
      return l_unformatted;
  }
  
  /**
   * Converts from field value, returns the correct value based on field.
   * @param p_principal the principal in question.
   * @param p_field the field to get.
   * @return the obtained value.
   */
  protected static String getFieldValue(Principal p_principal, int p_field) throws BridelinException {
      // The codes match those in convertFromServerParameter. Email returns null for non-users, and
      // combined codes return null.
      switch(p_field) {
          case 1:
              return p_principal.getDisplayName();
          case 4:
              return p_principal.getID();
          case 2:
              if (p_principal instanceof UserBase) {
                  return ((UserBase)p_principal).getEmailAddress();
              }
      }
      return null;
  }
  
  /**
   * Performs the regex match of the pattern given.  If this is an exact match,
   * the value is matched as is, otherwise it is matched in lower case.
   * @param p_pattern the pattern to match to.
   * @param p_value the value to examine.
   * @param p_exact indicates if this match should occur exactly or if it should occur inexactly.
   * @return the result of the matching.
   */
  protected static boolean isMatch(Pattern p_pattern, String p_value, boolean p_exact) {
      // Inexact patterns are built from a lowercased query, so the value is lowercased here to
      // match. A null value fails when it is lowercased.
      return p_pattern.matcher(p_exact ? p_value : p_value.toLowerCase()).matches();
  }
  
  /**
   * Enumeration of possible states when parsing names in
   * getPrincipalIds or getPrincipals.
   */
  private enum ParsingMode {INSIDE_QUOTES, OUTSIDE_QUOTES};
  
  /** delimiters around the email address in a formatted name */
  public static final String EMAIL_OPEN_PAREN = "(";
  public static final String EMAIL_CLOSE_PAREN = ")";
  
  /** a run of characters allowed unquoted in a loose email address */
  private static final String LOOSE_EMAIL_VALID_UNQUOTED_CHARACTER_TOKEN = "[\\p{Graph}&&[^\"\\(\\),\\.:;<>@\\[\\\\\\]]]+";
  
  /** 
   * A very loose definition of a partial email address.
   */
  public static final String REGEX_PARTIAL_EMAIL = 
      "(?:"+LOOSE_EMAIL_VALID_UNQUOTED_CHARACTER_TOKEN + "(?:\\." + LOOSE_EMAIL_VALID_UNQUOTED_CHARACTER_TOKEN + ")*)?" + // email name
      "@?" + // @ symbol 
      "(?:"+LOOSE_EMAIL_VALID_UNQUOTED_CHARACTER_TOKEN + "(?:\\." + LOOSE_EMAIL_VALID_UNQUOTED_CHARACTER_TOKEN + ")*)?"; // host name
      
  /** pattern to match user ids against */
  public static final Pattern USERID_PATTERN = Pattern.compile("^(.*?)\\s?(?:\\(([^()]*)\\))?+$"); 
  /** matches a string enclosed in double quotes */
  public static final Pattern USERID_PATTERN_QUOTAS = Pattern.compile("^\".*\"$");
  
  private static SearchField getFirstIDComponent(SearchField p_displayMode) {
      // The result depends only on the server parameter, and the argument is ignored. Codes 1, 2,
      // 3 and 5 start with the display name, and codes 4 and 6 start with the user ID.
      switch (Parameters.getPrincipalAutocompleteFields()) {
          case 1:
          case 3:
          case 5:
          case 2:
              return SearchField.DISPLAY_NAME;
          case 4:
          case 6:
              return SearchField.USER_ID;
      }
      return null;
  }
  
  private static SearchField getSecondIDComponent(SearchField p_displayMode) {
      // The second part is reported as absent when the given mode equals the first part alone.
      // Codes 1 and 4 have no second part.
      switch (Parameters.getPrincipalAutocompleteFields()) {
          case 2:
              return SearchField.EMAIL;
          case 3:
              if (p_displayMode.equals(SearchField.DISPLAY_NAME)) {
                  return null;
              }
              return SearchField.EMAIL;
          case 5:
              if (p_displayMode.equals(SearchField.DISPLAY_NAME)) {
                  return null;
              }
              return SearchField.USER_ID;
          case 6:
              if (p_displayMode.equals(SearchField.USER_ID)) {
                  return null;
              }
              return SearchField.EMAIL;
      }
      return null;
  }
  
  /** matches what may follow a closing quote: optional spaces, then the end or a separator */
  private static Pattern m_pattern = Pattern.compile("\\s*([,;(].*)?");
  
  /**
   * Parses user names into lists based on the standard specified.
   * This is for user input windows where a user puts multiple
   * users in; it's robust enough to get even quoted email addresses
   * containing spaces and commas.
   * 
   * @param p_unformattedUserDisplayNames the full list of users to retrieve. This is to directly take what is
   *        input by the user.
   * @return the parsed names.
   */
  private static List<String> parseUserDisplayNames(String p_unformattedUserDisplayNames) {
    // Line breaks become spaces before trimming, so a name that wraps across lines is parsed as
    // one name.
    String l_nameString = UsersUtil.formatUserList(p_unformattedUserDisplayNames).trim();
    List<String> l_names = new ArrayList<String>();
    ParsingMode l_mode = ParsingMode.OUTSIDE_QUOTES;
    StringBuilder l_nameSoFar = new StringBuilder();
    
    // The index advances only inside each branch, so every branch must consume at least one
    // character or the loop never ends.
    for (int l_i = 0; l_i < l_nameString.length(); ) {
      
      char l_c = l_nameString.charAt(l_i);
      switch(l_mode) {
        case OUTSIDE_QUOTES :
          // state: OUTSIDE_QUOTES
          if (l_c == '\"') {
            l_mode = ParsingMode.INSIDE_QUOTES;
            l_i++;
          } else if ((l_c == ',') || (l_c == ';')) {
            // only way delimination occurs (each seperator)
            String l_name = l_nameSoFar.toString();
            // The quote characters themselves are never appended. For "Doe, John" the name comes
            // out as Doe, John with the comma kept, because it was read in INSIDE_QUOTES mode.
            l_names.add(l_name);
            l_nameSoFar = new StringBuilder();
            l_i++;
            // wrap on space
            if ((l_i < l_nameString.length()) && (l_nameString.charAt(l_i) == ' ')) {
              l_i++;
            }
          } else {
            l_nameSoFar.append(l_c);
            l_i++;
          }
          break;
          
        case INSIDE_QUOTES :
          // state: INSIDE_QUOTES
          if (l_c == '\"') {
            // only a quote followed by a separator or the end closes the quotes
            if (m_pattern.matcher(l_nameString.substring(l_i + 1)).matches()) {
              l_mode = ParsingMode.OUTSIDE_QUOTES;
              l_i++;
            } else {
              l_nameSoFar.append(l_c);
              l_i++;
            }
          } else {
            l_nameSoFar.append(l_c);
            l_i++;
          }
          break;
      }
    }
    // add the final string to the list...
    if (l_nameSoFar.length() > 0) {
      // only added when it is not a single whitespace character
      if (!l_nameSoFar.toString().matches("\\s?")) {
        l_names.add(l_nameSoFar.toString());
      }
    }
    return l_names;
  }
  
  /**
   * Indicates if the principal given matches the provided query terms.
   * 
   * @param p_principal the principal in question.
   * @param p_pattern the pattern to search with.
   * @param p_searchFields the search fields to specify.
   * @param p_exact indicates if this is an exact match.
   * @return the result of the search.
   * @throws BridelinException an exceptional situation occured.
   */
  private static boolean matchesQuery(Principal p_principal, Pattern p_pattern,
    SearchField p_searchFields, boolean p_exact) throws BridelinException {
    
    if (p_searchFields.searchByUserId() && 
      isMatch(p_pattern, p_principal.getID(), p_exact)) {
      return true;
    }
    
    if (p_searchFields.searchByDisplayName() && 
      isMatch(p_pattern, p_principal.getDisplayName(), p_exact)) {
      return true;
    }
    
    // The email flag enables email matching against contacts. A group is matched here
    // only when its display name is itself a valid email address.
    if (p_searchFields.searchByEmailAddress()) {
      if (p_principal instanceof UserBase) {
        // If the email address is null and the search is inexact, isMatch calls toLowerCase on
        // null.
        if (isMatch(p_pattern, ((UserBase)p_principal).getEmailAddress(), p_exact)) {
          return true;
        }
      } else {
        if (UserBase.isValidEmailAddress(p_principal.getDisplayName()) &&
          isMatch(p_pattern, p_principal.getDisplayName(), p_exact)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Registers the version of this class.
   */
  static {
    // The class registers its version string when it is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/util/UsersUtil.java#1 $");
  }
}
