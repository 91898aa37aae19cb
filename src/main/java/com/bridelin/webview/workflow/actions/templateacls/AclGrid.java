/*
 * Turns an XML grid of template access-control rows into per-principal changes and applies them to
 * one workflow template. A constructor parses the grid at once, either in remove mode, where only
 * each row's first cell is read, or in edit mode, where the use, admin, added and updated cells
 * are read. doSetAcls then loads the template, skips its owner, and calls TemplateList to set
 * rights or remove the principal according to each entry's action type. Rows asking for no change
 * produce no entry, so an unchanged grid applies nothing.
 */
package com.bridelin.webview.workflow.actions.templateacls;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.TemplateList;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.graph.util.XmlParsingTreeImpl;

import java.util.LinkedList;
import java.util.List;

public class AclGrid {

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/templateacls/AclGrid.java#1 $");
  }

  /**
   * Parses in edit mode; a missing row or cell element surfaces as WorkflowException before the
   * object exists.
   */
  public AclGrid(String p_xmlGrid, String p_templateId) throws WorkflowException {
    XmlParsingTreeImpl l_xmlTree = new XmlParsingTreeImpl(p_xmlGrid);
    m_aclList = parseFromXml(l_xmlTree, false);
    m_templateId = p_templateId;
  }

  public AclGrid(String p_xmlGrid, String p_templateId, boolean p_remove) throws WorkflowException {
    XmlParsingTreeImpl l_xmlTree = new XmlParsingTreeImpl(p_xmlGrid);
    m_aclList = parseFromXml(l_xmlTree, p_remove);
    m_templateId = p_templateId;
  }

  /**
   * ADD and UPDATE are applied the same way by doSetAcls; only REMOVE differs.
   */
  public enum ActionType {
    ADD,
    REMOVE,
    UPDATE
  }

  /**
   * Entries are applied in grid order; for ADD and UPDATE both the use and admin flags are
   * written, so such an entry always sets both rights.
   */
  public void doSetAcls(Context p_context) throws BridelinException
  {
    WorkflowTemplate l_template = TemplateManager.getTemplateByID(getTemplateId(), p_context);
    String l_templateOwnerPrincId = l_template.getOwner();
    String l_templateId = getTemplateId();
    List<Acl> l_acls = getAcls();
    for(Acl l_acl :l_acls)
    {
      // The template owner's rights are never changed
      if(!l_acl.getPrincipalId().equals(l_templateOwnerPrincId))
      {
        switch(l_acl.getActionType())
        {
        case ADD:
        case UPDATE:
          TemplateList.setUserCanUseTemplate(l_templateId, l_acl.getPrincipalId(), l_acl.getCanUse(), p_context);
          TemplateList.setUserCanAdminTemplate(l_templateId, l_acl.getPrincipalId(), l_acl.getCanAdmin(), p_context);
          break;
        case REMOVE:
          // Built-in groups cannot be removed, only stripped of their rights
          if(l_acl.getPrincipalId().equals("ALL_PRINCIPALS@PUBLIC") ||
              l_acl.getPrincipalId().equals("AUTHENTICATED@PUBLIC"))
          {
            TemplateList.setUserCanUseTemplate(l_templateId, l_acl.getPrincipalId(), false, p_context);
            TemplateList.setUserCanAdminTemplate(l_templateId, l_acl.getPrincipalId(), false, p_context);
          }
          else
          {
            TemplateList.removePrincipalFromTemplate(l_templateId, l_acl.getPrincipalId(), p_context);
          }
          break;
        }
      }
    }
  }

  public String getTemplateId()
  {
    return m_templateId;
  }
  public List<Acl> getAcls()
  {
    return m_aclList;
  }

  /**
   * One requested change for one principal. REMOVE entries carry null flags, so getCanUse and
   * getCanAdmin would fail unboxing them, and doSetAcls reads them only for ADD and UPDATE.
   */
  static class Acl {
    public Acl(ActionType p_actionType, Boolean p_canUse, Boolean p_canAdmin, String p_principalId) {
      m_actionType = p_actionType;
      m_canUse = p_canUse;
      m_canAdmin = p_canAdmin;
      m_principalId = p_principalId;
    }
    public ActionType getActionType() {
      return m_actionType;
    }
    public boolean getCanUse() {
      return m_canUse;
    }
    public boolean getCanAdmin() {
      return m_canAdmin;
    }
    public String getPrincipalId() {
      return m_principalId;
    }
    private ActionType m_actionType = null;
    private Boolean m_canUse = false;
    private Boolean m_canAdmin = false;
    private String m_principalId = null;
  }

  /**
   * Walks the root's children as rows, needing at least one, and throws WorkflowException when a
   * child is not a row. For each row the cursor descends into its cells and returns with
   * moveToParent, so moveToNextSibling then reaches the next row. In edit mode, row id u1 with
   * cells x, 1, 0, true, false yields ADD with canUse true and canAdmin false; cells x, 1, 1,
   * false, false yield nothing.
   */
  private List<Acl> parseFromXml(XmlParsingTreeImpl p_xmlTree, boolean p_remove) throws WorkflowException {
    List<Acl> l_aclList = new LinkedList<Acl>();
    p_xmlTree.moveToFirstChild();
    do {
      if (!p_xmlTree.getElementName().equals(TAG_ROW)) {
        throw new WorkflowException("<row> expected");
      }
      String l_principalId = p_xmlTree.getAttribute(ATTR_ID);

      if (p_remove) {
        p_xmlTree.moveToFirstChild();
        if (!p_xmlTree.getElementName().equals(TAG_CELL)) {
          throw new WorkflowException("<cell> expected");
        }
        // Only a first cell of exactly 1 marks the row for removal; any other value skips it.
        if (p_xmlTree.getElementText().equals("1")) {
          l_aclList.add(new Acl(ActionType.REMOVE, null, null, l_principalId));
        }
      } else {
        // Cells after the first: can use, can admin, added flag, updated flag
        p_xmlTree.moveToFirstChild();
        p_xmlTree.moveToNextSibling();
        boolean l_canUse = p_xmlTree.getElementText().equals("1");
        p_xmlTree.moveToNextSibling();
        boolean l_canAdmin = p_xmlTree.getElementText().equals("1");
        p_xmlTree.moveToNextSibling();
        // The flag cells go through Boolean.valueOf, so only true in any letter case counts,
        // unlike the use and admin cells, which need 1; when both flags are set, ADD wins.
        boolean l_addAction = Boolean.valueOf(p_xmlTree.getElementText());
        p_xmlTree.moveToNextSibling();
        boolean l_updateAction = Boolean.valueOf(p_xmlTree.getElementText());

        if (l_addAction) {
          l_aclList.add(new Acl(ActionType.ADD, Boolean.valueOf(l_canUse), Boolean.valueOf(l_canAdmin), l_principalId));
        } else if (l_updateAction) {
          l_aclList.add(new Acl(ActionType.UPDATE, Boolean.valueOf(l_canUse), Boolean.valueOf(l_canAdmin), l_principalId));
        }
      }
      p_xmlTree.moveToParent();
    } while (p_xmlTree.moveToNextSibling());
    return l_aclList;
  }

  /**
   * Replaced by the constructor's parse result; getAcls hands out this same list.
   */
  private List<Acl> m_aclList = new LinkedList<Acl>();
  private static final String TAG_ROW = "row";
  private static final String ATTR_ID = "id";
  private static final String TAG_CELL = "cell";
  private String m_templateId = null;
}
