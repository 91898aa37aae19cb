/*
 * Holds the instructions text and an ordered list of PermissionRow objects. It reads and writes
 * them as one com_bridelin_manage_permissions element with a permission_row child for each row.
 * readFromXml appends rows in document order, and saveToXml writes them back in list order, so the
 * list order chosen through moveUp and moveDown is kept. The index-based methods edit the list,
 * and the display helpers turn a row's values into translated labels for the page.
 */
package com.bridelin.webview.workflow.extensions.updatepermission;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.SafePrincipal;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bean class for the updatepermission controller, it contains the list of permission rows.
 */

public class UpdatePermissionData
{
  /**
   * The constant names are the texts stored in XML attributes and request parameters and read back
   * with valueOf, so renaming a constant breaks saved data.
   */
  public enum ActionType {ADD, REMOVE, INHERIT};
  public enum ApplyTo {APPLY_ALL_FROM_CURRENT, APPLY_ALL_FROM_PARENT, USER_OR_GROUP, PUBLIC, AUTHENTICATED};

  /**
   * Appends to the current list without clearing it, so reading into a filled object adds the rows
   * after the existing ones. A wrong root or child element name throws WorkflowException.
   */
  public void readFromXml(XmlParsingTree p_tree)
      throws WorkflowException {
          
    if (!TAG_MANAGE_PERMISSIONS.equals(p_tree.getElementName())) {
      throw new WorkflowException("<" + TAG_MANAGE_PERMISSIONS + "> expected");
    }
    m_instructions = p_tree.getAttribute(ATTR_INSTRUCTIONS);
    // With no child elements only the instructions are read. After the loop, moveToParent returns
    // the tree cursor to the root element.
    if (p_tree.moveToFirstChild()) {
      do {
        if(!p_tree.getElementName().equals(TAG_PERMISSION_ROW)) {
          throw new WorkflowException("<" + TAG_PERMISSION_ROW + "> exected");
        }         
        else {
           // hasAttributes returns the names that are absent, so any non-empty result aborts the
           // read. The principal attribute is not in this list and may be left out.
           String l_missing = p_tree.hasAttributes(new String[] { ATTR_APPLY_TO, ATTR_READ, ATTR_WRITE, ATTR_DELETE, ATTR_ADMIN, ATTR_READ_INHERIT, ATTR_WRITE_INHERIT, ATTR_DELETE_INHERIT, ATTR_ADMIN_INHERIT });
           if (l_missing.length() > 0)
             throw new WorkflowException("<" + TAG_PERMISSION_ROW + "> is missing mandatory attribute " + l_missing);
           
           // An empty result from hasAttributes means the principal attribute is present.
           boolean l_isPrincipalIdSet =  (p_tree.hasAttributes(new String[] { ATTR_PRINCIPAL }).length() <= 0);
  
          ActionType l_actionType = ActionType.valueOf(p_tree.getAttribute(ATTR_ACTION_TYPE));
          ApplyTo l_applyTo = ApplyTo.valueOf(p_tree.getAttribute(ATTR_APPLY_TO));
          // A row saved without a principal attribute gets a new SafePrincipal rather than null.
          SafePrincipal l_principal = new SafePrincipal();
          if (l_isPrincipalIdSet) {
            l_principal = WorkflowWebuiCommon.findPrincipalSafe(p_tree.getAttribute(ATTR_PRINCIPAL));
          }
          // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
          // false.
          boolean l_read = Boolean.valueOf(p_tree.getAttribute(ATTR_READ));
          boolean l_write =  Boolean.valueOf(p_tree.getAttribute(ATTR_WRITE));
          boolean l_delete =  Boolean.valueOf(p_tree.getAttribute(ATTR_DELETE));
          boolean l_admin =  Boolean.valueOf(p_tree.getAttribute(ATTR_ADMIN));
          boolean l_readInherit = Boolean.valueOf(p_tree.getAttribute(ATTR_READ_INHERIT));
          boolean l_writeInherit =  Boolean.valueOf(p_tree.getAttribute(ATTR_WRITE_INHERIT));
          boolean l_deleteInherit =  Boolean.valueOf(p_tree.getAttribute(ATTR_DELETE_INHERIT));
          boolean l_adminInherit =  Boolean.valueOf(p_tree.getAttribute(ATTR_ADMIN_INHERIT));
            
           addPermissionRow(l_actionType, l_applyTo, 
                            l_principal, l_read, l_write, l_delete, l_admin,
                            l_readInherit, l_writeInherit, l_deleteInherit, l_adminInherit);          
        }
      } while (p_tree.moveToNextSibling());
      p_tree.moveToParent();
    }
  }
  
  /**
   * Instructions pass through WorkflowUtils.escapeXml, and each row becomes one self-closed
   * permission_row. Enums are written by name and flags as "true" or "false". For example, an ADD
   * row for PUBLIC with only read set writes action_type='ADD' apply_to='PUBLIC'
   * principal='ALL_PRINCIPALS@PUBLIC' read='true' and all other flags 'false'.
   */
  public String saveToXml()
  {
    StringBuffer l_buf = new StringBuffer();
  
    l_buf.append("<");
    l_buf.append(TAG_MANAGE_PERMISSIONS);
    l_buf.append(" ");

    l_buf.append(ATTR_INSTRUCTIONS);
    l_buf.append("='");
    l_buf.append(WorkflowUtils.escapeXml(m_instructions));
    l_buf.append("'"); 

    l_buf.append(">");
    for (int i = 0; i < m_permissionList.size(); i++) {
      PermissionRow l_permRow = m_permissionList.get(i);
                
      l_buf.append("<");
      l_buf.append(TAG_PERMISSION_ROW);
      l_buf.append(" ");
      l_buf.append(ATTR_ACTION_TYPE);
      l_buf.append("='");
      l_buf.append(l_permRow.getAction());
      l_buf.append("' ");
      l_buf.append(ATTR_APPLY_TO);
      l_buf.append("='");
      l_buf.append(l_permRow.getApplyTo());
      l_buf.append("' ");
      l_buf.append(ATTR_PRINCIPAL);
      l_buf.append("='");
      String l_principalId = null;
      // getPrincipalId gives fixed ids for PUBLIC and AUTHENTICATED and "" without a principal.
      // readFromXml later passes this value to findPrincipalSafe.
      l_principalId = l_permRow.getPrincipalId();
      l_buf.append(l_principalId);
      l_buf.append("' ");            
      l_buf.append(ATTR_READ);
      l_buf.append("='");
      l_buf.append(l_permRow.getRead());
      l_buf.append("' ");
      l_buf.append(ATTR_WRITE);
      l_buf.append("='");
      l_buf.append(l_permRow.getWrite());
      l_buf.append("' ");
      l_buf.append(ATTR_DELETE);
      l_buf.append("='");
      l_buf.append(l_permRow.getDelete());
      l_buf.append("' ");
      l_buf.append(ATTR_ADMIN);
      l_buf.append("='");
      l_buf.append(l_permRow.getAdmin());
      l_buf.append("' ");      
      l_buf.append(ATTR_READ_INHERIT);
      l_buf.append("='");
      l_buf.append(l_permRow.getReadInherit());
      l_buf.append("' ");
      l_buf.append(ATTR_WRITE_INHERIT);
      l_buf.append("='");
      l_buf.append(l_permRow.getWriteInherit());
      l_buf.append("' ");
      l_buf.append(ATTR_DELETE_INHERIT);
      l_buf.append("='");
      l_buf.append(l_permRow.getDeleteInherit());
      l_buf.append("' ");
      l_buf.append(ATTR_ADMIN_INHERIT);
      l_buf.append("='");
      l_buf.append(l_permRow.getAdminInherit());
      l_buf.append("' ");  
      l_buf.append("/>");
    }
                
    l_buf.append("</");
    l_buf.append(TAG_MANAGE_PERMISSIONS);
    // The element ends with a newline.
    l_buf.append(">\n");
    return l_buf.toString();
  }

  
  /**
   * Appends the new row at the end of the list.
   */
  public void addPermissionRow(UpdatePermissionData.ActionType p_action,
                               UpdatePermissionData.ApplyTo p_applyTo,
                               SafePrincipal p_principal,
                               boolean p_read,
                               boolean p_write,
                               boolean p_delete,
                               boolean p_admin,
                               boolean p_readInherit,
                               boolean p_writeInherit, 
                               boolean p_deleteInherit, 
                               boolean p_adminInherit) {
    
    PermissionRow l_permissionRow = new PermissionRow(p_action, p_applyTo, p_principal, 
                                                      p_read, p_write, p_delete, p_admin,
                                                      p_readInherit, p_writeInherit, p_deleteInherit, p_adminInherit);
    
    m_permissionList.add(l_permissionRow);
  }
  

  public void removeRow(int p_rowIndex) {
    // An index at or beyond the list size is ignored.
    if(p_rowIndex < m_permissionList.size())
      m_permissionList.remove(p_rowIndex);
  }
  
  public void moveUp(int p_rowIndex) {
    // Swaps the row with the one before it, so rows [A, B, C] with moveUp(2) become [A, C, B]. The
    // first row does not move.
    if(p_rowIndex > 0)
      Collections.swap(m_permissionList, p_rowIndex, p_rowIndex - 1);
  }
  
  public void moveDown(int p_rowIndex) {
    // The last row does not move; any other row swaps with the row after it.
    if(p_rowIndex < m_permissionList.size() - 1)
      Collections.swap(m_permissionList, p_rowIndex, p_rowIndex + 1);
  }
  
  
    /**
     * Replaces the row at p_rowIndex with a new PermissionRow; List.set throws
     * IndexOutOfBoundsException for an index outside the list.
     */
    public void updateRow(int p_rowIndex,
                       UpdatePermissionData.ActionType p_action,
                       UpdatePermissionData.ApplyTo p_applyTo,
                       SafePrincipal p_principal,                          
                       boolean p_read,
                       boolean p_write,
                       boolean p_delete,
                       boolean p_admin,
                       boolean p_readInherit,
                       boolean p_writeInherit, 
                       boolean p_deleteInherit, 
                       boolean p_adminInherit){
     
      PermissionRow l_permissionRow = new PermissionRow(p_action, p_applyTo, p_principal, 
                                                        p_read, p_write, p_delete, p_admin,
                                                        p_readInherit, p_writeInherit, p_deleteInherit, p_adminInherit);
      
      m_permissionList.set(p_rowIndex, l_permissionRow);
    }

    //edit the permission flags only, keeping action, apply-to and principal.
    public void updateRow(int p_rowIndex,
                       boolean p_read,
                       boolean p_write,
                       boolean p_delete,
                       boolean p_admin,
                       boolean p_readInherit,
                       boolean p_writeInherit, 
                       boolean p_deleteInherit, 
                       boolean p_adminInherit) {
      // Takes action, apply-to and principal from the current row before replacing it, so getRow's
      // range check applies here too.
      updateRow(p_rowIndex,
      getRow(p_rowIndex).getAction(),
      getRow(p_rowIndex).getApplyTo(),
      getRow(p_rowIndex).getPrincipal(),
      p_read, p_write, p_delete, p_admin,
      p_readInherit, p_writeInherit, p_deleteInherit, p_adminInherit);
    }
  
  
  public int getSize() {
    return m_permissionList.size();
  }
  
  /**
   * List.get throws IndexOutOfBoundsException when p_index is outside the list.
   */
  public PermissionRow getRow(int p_index) {
    return m_permissionList.get(p_index);
  }
  
  
  ////////////////////////////////////////////////////////////////////////

  //display helpers; the principal of a row may or may not be set
  public String getPrincipalForDisplay(PermissionRow l_permRow, Context p_context)
   throws WorkflowException {
     
    // Picks a translated label for each apply-to value. For USER_OR_GROUP it uses the
    // deleted-principal label when the principal is null or no longer a user or group, and
    // otherwise the principal's display name. A null apply-to yields "". The result goes through
    // makeHtmlSafe because the display name comes from principal data.
    String l_princViewVal="";
    UpdatePermissionData.ApplyTo l_applyTo = l_permRow.getApplyTo();

    if(l_applyTo == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT){
      l_princViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ALL_USERS_AND_GROUPS", p_context);
    } else if (l_applyTo == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_PARENT) {
      l_princViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ALL_U_AND_G_WITH_PAR_FLDR_PERMS", p_context);
    } else if (l_applyTo == UpdatePermissionData.ApplyTo.AUTHENTICATED) {
      l_princViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_AUTHENTICATED", p_context);
    } else if (l_applyTo == UpdatePermissionData.ApplyTo.PUBLIC) {
      l_princViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_PUBLIC", p_context);
    } else if (l_applyTo == UpdatePermissionData.ApplyTo.USER_OR_GROUP) {
      if (l_permRow.getPrincipal() == null || l_permRow.getPrincipal().isUserOrGroup() == false) {
        l_princViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_DELETED_USER_OR_GROUP", p_context);
      } else {
        l_princViewVal = l_permRow.getPrincipal().getDisplayName(p_context);
      }
    }
    return ServletUtil.makeHtmlSafe(l_princViewVal);
  }

  public String getApplyToForDisplay(PermissionRow l_permRow, Context p_context)
    throws WorkflowException  {
    // Both APPLY_ALL values show the both label, PUBLIC and AUTHENTICATED show the group label,
    // and USER_OR_GROUP shows user or group from the principal type. For example, a USER_OR_GROUP
    // row whose principal has a type other than USER shows the group label, and a missing
    // principal gives "".
    String l_applyToViewVal="";
    UpdatePermissionData.ApplyTo l_applyTo = l_permRow.getApplyTo();
    
    if(l_applyTo == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_CURRENT ||
       l_applyTo == UpdatePermissionData.ApplyTo.APPLY_ALL_FROM_PARENT)
      l_applyToViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_BOTH", p_context);
    else if (l_applyTo == UpdatePermissionData.ApplyTo.AUTHENTICATED || 
             l_applyTo == UpdatePermissionData.ApplyTo.PUBLIC) 
      l_applyToViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_GROUP", p_context);
    else if (l_applyTo == UpdatePermissionData.ApplyTo.USER_OR_GROUP) {
      if (l_permRow.getPrincipal() == null || l_permRow.getPrincipal().isUserOrGroup() == false) {
        l_applyToViewVal = "";
      } else if(l_permRow.getPrincipal().getType()!= SafePrincipal.Type.USER) {
        l_applyToViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_GROUP", p_context); 
      } else {
        l_applyToViewVal = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_USER", p_context);  
      }            
    }
    return l_applyToViewVal;
  }  

  public String getActionTypeForDisplay(UpdatePermissionData.ActionType p_actionType, Context p_context) {
    // A null action type falls through every branch and yields "".
    String l_viewValue="";
    if(p_actionType == UpdatePermissionData.ActionType.ADD) {
      l_viewValue = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_ADD", p_context);
    }else if(p_actionType  == UpdatePermissionData.ActionType.REMOVE) {
      l_viewValue = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_REMOVE", p_context); 
    }else if (p_actionType  == UpdatePermissionData.ActionType.INHERIT) {
      l_viewValue = DocflowDispatcher.trans("XM_LABEL_WF_MAN_PERM_INHERIT", p_context);
    }
    
    return l_viewValue;
  }

  ////////////////////////////////////////////////////////////////////////

  UpdatePermissionData() {}

  /**
   * Starts empty, so an object never read from XML writes instructions=''.
   */
  private String m_instructions = "";

  /**
   * Element and attribute names shared by readFromXml and saveToXml. Changing a value here changes
   * both sides and makes earlier saved XML unreadable.
   */
  private static final String
    TAG_MANAGE_PERMISSIONS    = "com_bridelin_manage_permissions",
    TAG_PERMISSION_ROW        = "permission_row",
    ATTR_INSTRUCTIONS         = "instructions",
    ATTR_ACTION_TYPE          = "action_type",
    ATTR_APPLY_TO             = "apply_to",
    ATTR_PRINCIPAL            = "principal",
    ATTR_READ                 = "read",
    ATTR_WRITE                = "write",
    ATTR_DELETE               = "delete",
    ATTR_ADMIN                = "admin",
    ATTR_READ_INHERIT         = "read_inherit",
    ATTR_WRITE_INHERIT        = "write_inherit",
    ATTR_DELETE_INHERIT       = "delete_inherit",
    ATTR_ADMIN_INHERIT        = "admin_ingerit";
    
  /**
   * Row order is the order of insertion as changed by moveUp, moveDown and removeRow.
   */
  private List<PermissionRow> m_permissionList = new ArrayList<PermissionRow>();

  static
  {     
    // Registers the class with ClassVersionCache when the class is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/updatepermission/UpdatePermissionData.java#1 $");
  }

}
