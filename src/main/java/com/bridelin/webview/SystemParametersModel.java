package com.bridelin.webview;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The model for getting various system parameters from wfsParameters.
 */
public class SystemParametersModel extends ModelBase {

  static
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/SystemParametersModel.java#1 $");
    }
  /** True if file event logging is enabled. */
  public boolean isFileEventLoggingEnabled() {
    return Parameters.isFileEventLoggingEnabled();
  }

  public int getMaxPrincipalSearchResults() {
    return Parameters.getMaxPrincipalSearchResults();
  }

  public String getMultipleUserLocationSearch() {
    return Parameters.getMultipleUserLocationSearch();
  }

  public int getPrincipalAutocompleteFields() {
    return Parameters.getPrincipalAutocompleteFields();
  }

  public int getPrincipalAutocompleteLen() {
    return Parameters.getPrincipalAutocompleteLen();
  }

  /**
   * Returns null when the lookup fails, so callers must handle null as well as an empty array.
   */
  public String[] getSearchableGroupLocations()
  {
    try {
      return PrincipalManager.getSearchableGroupLocations(getContext());
    }
    catch(WFSSecurityException l_ex) {
      WebuiLog.logError("SystemParametersModel:60", "Failed to load user locations", l_ex);
    }
    return null;
  }

  public String[] getSearchableUserLocations()
  {
    try {
      return PrincipalManager.getSearchableUserLocations(getContext());
    }
    catch(WFSSecurityException l_ex) {
      WebuiLog.logError("SystemParametersModel:67", "Failed to load user locations", l_ex);
    }
    return null;
  }
  
  /**
   * Get all user and groups locations.
   * Strings will be the VOs.
   *
   * @return Collection of the VO names. May be <code>null</code> if there was an error loading the locations.
   */
  public Collection<String> getSearchableUserAndGroupLocations()
  {
    try
    {
        Set<String> l_ret = new HashSet<String>();
        // Going through a set merges locations shared by users and groups; the order is not kept.
        // If either lookup fails, null is returned and the partial set is dropped.
        l_ret.addAll(Arrays.asList(PrincipalManager.getSearchableUserLocations(getContext())));
        l_ret.addAll(Arrays.asList(PrincipalManager.getSearchableGroupLocations(getContext())));
      return l_ret;
    }
    catch (WFSSecurityException l_ex)
    {
      WebuiLog.logError("SystemParametersModel:60", "Failed to load user locations", l_ex);
    }
    return null;
  }
  
  /**
   * determines whether or not tickets are on  in wfsParameters
   */
  public boolean getTicketsEnabledFlag()
    {
      return Parameters.getTicketsEnabledFlag();
    }
}
