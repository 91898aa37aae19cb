/*
 * Holds one permission rule: an action, what it applies to, an optional principal, four permission
 * flags and four matching inherit flags. Every value is set once in the constructor and there are
 * no setters, so UpdatePermissionData changes a row by replacing it. getPrincipalId supplies the
 * id that UpdatePermissionData.saveToXml writes for the row.
 */
package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.docflow.SafePrincipal;

/**
 * Bean class representing a single permission row
 */


public class PermissionRow {
  
  private UpdatePermissionData.ActionType m_action;
  private UpdatePermissionData.ApplyTo m_appyTo;
  private SafePrincipal m_principal;

  public UpdatePermissionData.ActionType getAction () { return m_action; }
  public UpdatePermissionData.ApplyTo getApplyTo () { return m_appyTo; }
  public SafePrincipal getPrincipal () { return m_principal; }
  
  /**
   * AUTHENTICATED and PUBLIC map to fixed ids and ignore any principal. Other apply-to values use
   * the raw id of the principal, or "" when the principal or its id is null. For example,
   * APPLY_ALL_FROM_CURRENT with no principal yields "".
   */
  public String getPrincipalId() {
    String l_principalId = "";
    if (getApplyTo() == UpdatePermissionData.ApplyTo.AUTHENTICATED) {
      l_principalId = "AUTHENTICATED@PUBLIC";
    } else if (getApplyTo() == UpdatePermissionData.ApplyTo.PUBLIC) {
      l_principalId = "ALL_PRINCIPALS@PUBLIC";
    } else if (getPrincipal() != null) {
      l_principalId = getPrincipal().getRawPrincipalId();
      if (l_principalId == null) {
        l_principalId = "";
      }
    }
    
       
    return l_principalId;
    
      
  }

  public boolean getRead(){ return m_read; }
  public boolean getWrite(){ return m_write; }
  public boolean getDelete(){ return m_delete; }
  public boolean getAdmin(){ return m_admin; }
  
  public boolean getReadInherit(){ return m_readInherit; }
  public boolean getWriteInherit(){ return m_writeInherit; }
  public boolean getDeleteInherit(){ return m_deleteInherit; }
  public boolean getAdminInherit(){ return m_adminInherit; }
  

  /**
   * p_principalType is stored as the row's apply-to value.
   */
  public PermissionRow (UpdatePermissionData.ActionType p_action,
                         UpdatePermissionData.ApplyTo p_principalType,
                         SafePrincipal p_principal,
                         boolean p_read, boolean p_write,
                         boolean p_delete, boolean p_admin,
                         boolean p_readInherit, boolean p_writeInherit, 
                         boolean p_deleteInherit, boolean p_adminInherit) {
    m_action = p_action;
    m_appyTo = p_principalType;
    m_principal = p_principal;
    m_read = p_read;
    m_write = p_write;
    m_delete = p_delete;
    m_admin = p_admin;
    m_readInherit = p_readInherit;
    m_writeInherit = p_writeInherit;
    m_deleteInherit = p_deleteInherit;
    m_adminInherit = p_adminInherit;
  }
                        
  /**
   * These initial false values are always overwritten by the constructor.
   */
  private boolean m_read = false;
  private boolean m_write = false;
  private boolean m_delete = false;
  private boolean m_admin = false;
  private boolean m_readInherit = false;
  private boolean m_writeInherit = false;
  private boolean m_deleteInherit = false;
  private boolean m_adminInherit = false;


  static
  {     
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/PermissionRow.java#1 $");
  }


}
