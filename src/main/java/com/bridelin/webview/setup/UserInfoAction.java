/*
 * Backs a user settings form. execute copies the current user's display name, email and language
 * code into form fields, and the setters collect the submitted values. apply then writes each
 * non-null value back to the user, but only if the preferred principal manager allows that kind of
 * change. The getters give the page its dropdown contents, the current selections and the file
 * manager page size. If the user or context lookup throws BridelinException, each getter logs it
 * and returns an empty string or empty map. The private m_ fields are the only state shared
 * between the setters and apply.
 */
package com.bridelin.webview.setup;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.Language;
import com.bridelin.common.api.Timezone;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.InvalidEmailAddressException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.details.DetailsModuleBase;
import com.bridelin.webview.util.IntStringComparator;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

//-****************************************************************************
//- Action to handle editing user settings
//-****************************************************************************
public class UserInfoAction extends DetailsModuleBase
{
  public static final String ACTION_PATH = "userInfoPrefs";
  /**
   * Returned by getJspPath only on the initial, non-postback request.
   */
  private static final String JSP_PATH = "/WEB-INF/webview/xmodule/userinfo.jsp";

  //- Default constructor
  public UserInfoAction() {}

  //- Loads the current user's settings into the form
  public String execute()
  {
    // The help file is set only on the first load, not when the form is posted back.
    if (!isPostback()) setHelpFile("settings.htm");
    UserBase l_user = getUserBase();
    try
    {
      setDisplayName(l_user.getDisplayName());
      setEmail(l_user.getEmailAddress());

      // Timezone and date format are not copied into fields here; the page reads them straight
      // from the user through getSelectedTimezoneCode and getSelectedDateFormatCode.
      setBaseLanguage(l_user.getLanguageCode());

      return "success";
    }
    catch(Exception l_e)
    {
      // Any exception while loading the user's values, not just BridelinException, ends in
      // "error".
      WebuiLog.logError("UserInfoAction:61", "Exception executing UserInfoAction", l_e);
      return "error";
    }
  }


  //-****************************************************************************
  //- Apply changes given on form
  //-****************************************************************************
  public String apply()
  {
    // Changes are applied one after another in this order: name, language, timezone, date format,
    // email, page size. A failure partway returns "error" after the earlier setters on l_user have
    // already been called.
    UserBase l_user = getUserBase();
    try
    {
      // Set the display name
      if (m_displayName != null && canChangeDisplayName())
        l_user.setDisplayName(m_displayName);

      // Set the language
      if (m_baseLanguage != null && canChangeLanguageCode() && !m_baseLanguage.equals(""))
      {
        // The empty-string check above keeps a blank dropdown choice from clearing the language;
        // resetLocale runs only when a new code is actually set.
        l_user.setUserLanguageCode(m_baseLanguage, getContext());
        resetLocale();
      }

      // The timezone is passed through as submitted, with no blank check, unlike the language.
      if (m_timezone != null && canChangeTimezoneCode())
      {
        l_user.setUserTimezoneCode(m_timezone, getContext());
      }

      if (m_dateFormatCode != null && canChangeDateTimeFormat())
      {
        // A non-numeric code throws NumberFormatException here, which the outer handler reports as
        // XM_ERROR_GENERAL_EXCEPTION.
        l_user.setUserDateTimeFormat(Integer.parseInt(m_dateFormatCode));
      }

      // The email is converted first and then stored; either failure gives the same
      // INVALID_EMAIL_ADDRESS message and stops apply before the page size is handled.
      if (m_email != null && canChangeEmail())
      {
        try
        {
          // Convert the address to its ASCII form before storing it
          m_email = WebuiUtil.asciifyEmailAddress(m_email);
        }
        catch (Exception l_xe)
        {
          WebuiLog.logInfo("PreferencesAction:80",
              "Error asciifying email addr",
              l_xe);
          setErrorMessageInternal( getText("INVALID_EMAIL_ADDRESS") );
          return "error";
        }

        try
        {
          // m_email now holds the converted form, so getEmail returns the stored ASCII address
          // afterwards.
          l_user.setEmailAddress(m_email);
        }
        catch (InvalidEmailAddressException l_ieae)
        {
          WebuiLog.logInfo("PreferencesAction:101",
              "Error asciifying email addr",
              l_ieae);
          setErrorMessageInternal( getText("INVALID_EMAIL_ADDRESS") );
          return "error";
        }
      }

      // The page size is not a user attribute; it is validated here and stored through WebviewUtil
      // against the current context.
      if(m_fileManagerPageSize != null)
      {
        Integer l_fileManagerPageSize = null;
        // Surrounding spaces are trimmed, so " 25 " parses as 25, while "abc" or "" fail and
        // return "error".
        try {l_fileManagerPageSize = Integer.parseInt(m_fileManagerPageSize.trim());} catch(NumberFormatException l_ex){
          setErrorMessageInternal( getText("XM_ERROR_FILE_MANAGER_SIZE_VALUE_NOT_NUMBER", new String[]{Integer.toString(5)}));
          return "error";
        }
        // Three bounds are checked in turn. A value above the maximum or below the minimum is
        // rejected, each with its own message carrying the limit.
        if(l_fileManagerPageSize > WebviewUtil.MAX_FILE_MANAGER_PAGE_SIZE){
          setErrorMessageInternal( getText("XM_ERROR_VALUE_OVER_FILE_MANAGER_PAGE_SIZE_MAX", new String[]{Integer.toString(WebviewUtil.MAX_FILE_MANAGER_PAGE_SIZE)}) );
          return "error";
        }
        if(l_fileManagerPageSize < WebviewUtil.MIN_FILE_MANAGER_PAGE_SIZE){
          setErrorMessageInternal( getText("XM_ERROR_VALUE_UNDER_FILE_MANAGER_PAGE_SIZE_MIN", new String[]{Integer.toString(WebviewUtil.MIN_FILE_MANAGER_PAGE_SIZE)}) );
          return "error";
        }
        // The value must also not exceed the grid lazy-loading maximum. When that limit is lower
        // than MAX_FILE_MANAGER_PAGE_SIZE, it becomes the effective ceiling and is the number
        // shown in the message.
        if((l_fileManagerPageSize * 1) > Parameters.getGridLazyLoadingMaxLoad()){
          setErrorMessageInternal( getText("XM_ERROR_VALUE_OVER_FILE_MANAGER_PAGE_SIZE_MAX", new String[]{Integer.toString(Parameters.getGridLazyLoadingMaxLoad())}) );
          return "error";
        }
        // A false result from the store is reported as a conflicting-settings error rather than a
        // general failure.
        if(!WebviewUtil.setFileManagerPageSize(l_fileManagerPageSize, getContext())){
          setErrorMessageInternal( getText("XM_ERROR_CONFLICTING_SETTINGS_REQUEST_CALL") );
          return "error";
        }
      }
      
      // The success message is set only after every submitted field has passed.
      setMessage(getText("XM_USER_INFO_UPDATED"));
      return "success";
    }
    catch(Exception l_e)
    {
      // Any exception not handled above, including a BridelinException from a canChange check, is
      // logged and shown as a general error.
      WebuiLog.logError("PreferencesAction:126", "Error updating user", l_e);
      setErrorMessageInternal( getText("XM_ERROR_GENERAL_EXCEPTION") );
      return "error";
    }
  }

  //- Returns the form page, or null on postback
  @Override
  public String getJspPath()
  {
    if (!isPostback())
      return JSP_PATH;
    else
      return null;
  }

  //-****************************************************************************
  //- Returns the page title for the current user
  //-****************************************************************************
  @Override
  public String getTitle()
  {
    try
    {
      // The display name is passed through makeHtmlSafe before being inserted into the title text.
      return getText("XM_LABEL_SETTINGS_FOR", new String[] {ServletUtil.makeHtmlSafe(getUserBase().getDisplayName())});
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:54", "Exception getting title", l_xe);
      return "";
    }
  }

  public String getUsername()
  {
    try
    {
      // The user's ID serves as the username; on failure an empty string is returned.
      return getUserBase().getID();
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:63", "Exception getting username", l_xe);
      return "";
    }
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  public void setDisplayName(String p_name)
  {
    m_displayName = p_name;
  }

  public String getEmail()
  {
    return m_email;
  }

  public void setEmail(String p_email)
  {
    m_email = p_email;
  }

  //-****************************************************************************
  //- Gets the display for the base language.
  //- Used on the form to display the language (since dropdown values are 
  //- the possible language codes)
  //-****************************************************************************
  public String getLanguageCodeVal()
  {
    try
    {
      // Builds the label key from the user's current language code, for example "LANGUAGE_" plus
      // the code.
      return getText("LANGUAGE_" + getUserBase().getLanguageCode());
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:179", "Exception getting language code", l_xe);
      return "";
    }
  }

  public Map<String, String> getLanguageCodes()
  {
    try
    {
      // An empty language list returns an empty map straight away.
      Language[] l_langs = Language.getAllLanguages(getContext());
      if (l_langs.length == 0)
        return new HashMap<String, String>(0);

      // A HashMap, so the dropdown order is not defined by this method.
      Map<String, String> l_langCodes = new HashMap<String, String>(l_langs.length);

      for (int l_iCurLang = 0; l_iCurLang < l_langs.length; l_iCurLang++)
      {
        String l_code = l_langs[l_iCurLang].getName();
        String l_lookupCode = "LANGUAGE_" + l_code;
        String l_translatedName = getText(l_lookupCode);
        String l_displayName = null;
        // getText hands back the lookup key itself when no translation exists. In that case the
        // code is shown through the LANGUAGE_CODE_FORMAT pattern instead.
        if (l_translatedName.equals(l_lookupCode))
        {
          l_displayName = getText("LANGUAGE_CODE_FORMAT", new String[] {l_code});
        }
        else
        {
          // Otherwise the label joins the name in the current UI language with the language's own
          // name from its own bundle. For example, "German" with the de bundle's entry gives
          // "German (Deutsch)".
          l_displayName =
            l_translatedName +
            " (" +
            MessageUtil.getMessageBundle(l_code).getString("LANGUAGE_" + l_code) +
            ")";
        }
        l_langCodes.put(
            l_langs[l_iCurLang].getName(),
            l_displayName);
      }
      return l_langCodes;
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:113", "Exception getting language codes", l_xe);
      return new HashMap<String, String>(0);
    }
  }

  public void setBaseLanguage(String p_lang)
  {
    m_baseLanguage = p_lang;
  }

  //-****************************************************************************
  //- Returns the selected language code
  //- Used on the form to determine which option is "selected" in the dropdown
  //-****************************************************************************
  public String getSelectedLanguageCode()
  {
    // Holds the user's code after execute, or the submitted value after setBaseLanguage on a
    // postback.
    return m_baseLanguage;
  }

  //-****************************************************************************
  //- Returns the display value for the timezone code that applies to the current
  //- user.  Used to display the timezone "i18n-ed" text on the form.
  //-****************************************************************************
  public String getTimezoneCode()
  {
    try
    {
      // The timezone label comes from a "TIMEZONE_" key built from the user's stored code.
      return getText("TIMEZONE_" + getUserBase().getTimezoneCode());
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:126", "Exception getting timezone code", l_xe);
      return "";
    }
  }

  //-****************************************************************************
  //- Returns the timezone code for the current user.  Used to set the "selected
  //- timezone" on the dropdown box.
  //-****************************************************************************
  public String getSelectedTimezoneCode()
  {
    try
    {
      return getUserBase().getTimezoneCode();
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:135", "Exception getting timezone code", l_xe);
      return "";
    }
  }

  //-****************************************************************************
  //- Returns the timezones in some sort order.  The key is the timezone code
  //- and the value is the "display value".  This is used to populate the dropdown
  //- box for the timezones
  //-****************************************************************************
  public Map<String, String> getSortedTimezones()
  {
    try
    {
      Timezone[] l_tzs = Timezone.getAllTimezones(getContext());
      // Keyed by timezone code, so the TreeMap orders entries by the code string, not by the
      // translated display text.
      TreeMap<String, String> l_sortedMap = new TreeMap<String, String>();

      for (int l_iCurTimezone = 0; l_iCurTimezone < l_tzs.length; l_iCurTimezone++)
      {
        l_sortedMap.put(l_tzs[l_iCurTimezone].getName(), getText("TIMEZONE_" + l_tzs[l_iCurTimezone].getName()));
      }
      return l_sortedMap;
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:151", "Exception getting timezones", l_xe);
      // On error an unsorted empty HashMap is returned; callers see no entries in either case.
      return new HashMap<String, String>(0);
    }
  }

  public void setBaseTimezone(String p_zone)
  {
    m_timezone = p_zone;
  }

  //-****************************************************************************
  //- Gets the display value for the date format code
  //- Returns an empty string in the case of an exception
  //-****************************************************************************
  public String getDateFormatCode()
  {
    try
    {
      int[] l_dateFormats = DateFormatCode.getDateFormats();
      // getDateFormats and the examples array are used as parallel arrays, so the example at index
      // i describes the format code at index i.
      String[] l_dateFormatExamples = DateFormatCode.getAllDateFormatExamples(getUserBase().getLanguageCode(), getUserBase().getTimezoneCode(), getContext());

      for (int i = 0; i < l_dateFormats.length; i++)
      {
        // Returns the example for the first format equal to the user's code, or "" below if none
        // matches.
        if (l_dateFormats[i] == getUserBase().getDateFormatCode())
          return l_dateFormatExamples[i];
      }

      return "";
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:175", "Exception getting date format code", l_xe);
      return "";
    }
  }

  //-****************************************************************************
  //- Gets the selected date format code
  //- Returns an empty string in the case of an exception
  //-****************************************************************************
  public String getSelectedDateFormatCode()
  {
    try
    {
      int l_code = getUserBase().getDateFormatCode();
      // Converted to a string so it matches the keys of getDateFormatCodes, which are built the
      // same way.
      return l_code + "";
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:185", "Exception getting date format code", l_xe);
      return "";
    }
  }
  
  //-****************************************************************************
  //- Gets the File Manager page size
  //- Returns an empty string in the case of an exception
  //-****************************************************************************
  public String getFileManagerPageSize()
  {
    try
    {
      // Read from the context through WebviewUtil, the same store apply writes to.
      int l_code = WebviewUtil.getFileManagerPageSize(getContext());
      return l_code + "";
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:286", "Exception getting file manager page size", l_xe);
      return "";
    }
  }

  //-****************************************************************************
  //- Gets the values of all possible date format codes for display
  //-****************************************************************************
  public Map<String, String> getDateFormatCodes()
  {
    try
    {
      int[] l_dateFormats = DateFormatCode.getDateFormats();
      String[] l_dateFormatExamples = DateFormatCode.getAllDateFormatExamples(getUserBase().getLanguageCode(), getUserBase().getTimezoneCode(), getContext());

      // Keys are format codes as strings, ordered by IntStringComparator rather than plain string
      // order.
      TreeMap<String, String> l_formats = new TreeMap<String, String>(new IntStringComparator());

      // Blank out examples identical to the preceding one so they are skipped
      for (int i = 1; i < l_dateFormatExamples.length; i++)
      {
        // Starts at index 1, so the first example is always kept. Given examples ["a","a","b"],
        // this yields ["a","","b"].
        if (l_dateFormatExamples[i].equals(l_dateFormatExamples[i - 1]))
          l_dateFormatExamples[i] = "";
      }

      for (int i = 0; i < l_dateFormats.length; i++)
      {
        // Blank examples are left out, so in the example above only the codes at index 0 and 2
        // appear.
        if (! "".equals(l_dateFormatExamples[i]))
          l_formats.put(l_dateFormats[i] + "", l_dateFormatExamples[i]);
      }

      return l_formats;
    }
    catch(BridelinException l_xe)
    {
      WebuiLog.logError("UserInfoAction:217", "Exception getting date format codes", l_xe);
      return new HashMap<String, String>(0);
    }
  }

  /**
   * Takes the raw string; it is parsed as an int only in apply.
   */
  public void setDateFormatCode(String p_code)
  {
    m_dateFormatCode = p_code;
  }
  
  /**
   * Stored untrimmed; apply trims and range-checks it.
   */
  public void setFileManagerPageSize(String p_fileManagerPageSize)
  {
    m_fileManagerPageSize = p_fileManagerPageSize;
  }

  //-****************************************************************************
  //- Convenience methods
  //-****************************************************************************
  public boolean canChangeDisplayName() throws BridelinException
  {
    // Each permission check looks up the preferred principal manager for this context's
    // configuration. A BridelinException thrown here is caught by apply's general handler and blocks
    // all remaining changes.
    ContextConfigData l_config = getContext().getContextConfigData();
    PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
    return l_instance.isSetDisplayNameEnabled();
  }

  /**
   * Uses the same manager lookup as canChangeDisplayName, reading its email flag instead.
   */
  public boolean canChangeEmail() throws BridelinException
  {
    ContextConfigData l_config = getContext().getContextConfigData();
    PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
    return l_instance.isSetEmailEnabled();
  }

  /**
   * apply consults this only when a non-null language was submitted.
   */
  public boolean canChangeLanguageCode() throws BridelinException
  {
    ContextConfigData l_config = getContext().getContextConfigData();
    PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
    return l_instance.isSetUserLanguageCodeEnabled();
  }

  /**
   * Gates setUserTimezoneCode in apply.
   */
  public boolean canChangeTimezoneCode() throws BridelinException
  {
    ContextConfigData l_config = getContext().getContextConfigData();
    PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
    return l_instance.isSetUserTimezoneCodeEnabled();
  }

  /**
   * Gates setUserDateTimeFormat in apply, which runs before the email change.
   */
  public boolean canChangeDateTimeFormat() throws BridelinException
  {
    ContextConfigData l_config = getContext().getContextConfigData();
    PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
    return l_instance.isSetUserDateTimeFormatEnabled();
  }

  /**
   * Form values: null means the field was not supplied, and apply skips any field that is still
   * null.
   */
  private String m_displayName = null;
  private String m_email = null;
  private String m_baseLanguage = null;
  private String m_dateFormatCode = null;
  private String m_timezone = null;
  private String m_fileManagerPageSize = null;

  static
  {
    // Registers this class's revision identifier with ClassVersionCache once, when the class is
    // loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/setup/UserInfoAction.java#1 $");
  }
}
