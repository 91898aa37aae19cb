package com.bridelin.webview;

import com.opensymphony.xwork2.conversion.annotations.Conversion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;

import java.util.Collection;
import java.util.Iterator;

/**
 * Representation of a target when the user returns to the top level,
 * which is the last element of the list (or the first one if the list has one).
 */
@Conversion()
public class ReturnTarget {
  /**
   * Defines a target to jump to when the user finished an action.
   */
  public enum ReturnAction {
    // Content
    /**
     * Goes back to the file manager at the level of this path.
     * The parameter is the path of the entry to find.
     */
    FILE_MANAGER,
    /**
     * Goes back to the level of this path in file manager
     * and selects this entry.
     * The parameter is the path of the entry to select.
     */
    FILE_MANAGER_SELF,
    /**
     * Goes back to the file details of this path.
     */
    DETAILS,
    /** Goes back to the base search page. */
    SEARCH,

    // Workflows
    /** Goes back to workflow "My Tasks" */
    WF_MYTASKS,
    /** Goes back to workflow "Search Workflows" */
    WF_WORKFLOW_SEARCH,
    /** Goes back to workflow "Search Tasks" */
    WF_TASK_SEARCH,
    /** Goes back to Workflow "Templates" */
    WF_TEMPLATES,
    /** Goes back to workflow details, task tab */
    WF_DETAIL_TASKS,
    /** Goes back to workflow details, summary tab */
    WF_DETAIL_SUMMARY,
    /** Goes back to workflow details, process tab */
    WF_DETAIL_PROCESS
  }

  private ReturnAction m_target;
  private String m_param;

  static
    {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/ReturnTarget.java#1 $");
    }
  public ReturnTarget() {}    // for framework

  /**
   * Creates the "root" element of the return list.
   * This means when it's the last element of the list (or the first one if
   * it just has one element).
   * @param p_action The action to target.
   */
  public ReturnTarget(ReturnAction p_action, String p_param)
    {
    this.m_target = p_action;
    this.m_param = p_param;
    }

  /**
   * Computes the URL to jump to for the given action.
   * @param p_action The action processed.
   * @param p_additionalParams The additional parameters to add.
   * @return The URL to jump to, or null if no return target was found.
   */
  public static String getReturnURL(BridelinAction p_action, String p_additionalParams) {
    // The first non-null element gives the base URL and the anchor; each later non-null element is
    // encoded as returnList[1..n] so the target page can keep unwinding.
    Collection<ReturnTarget> l_list = p_action.getReturnList();
    if (l_list == null) return null;
    Iterator<ReturnTarget> l_iter = l_list.iterator();
    if (!l_iter.hasNext()) return null;

    StringBuilder l_build = new StringBuilder();
    ReturnTarget l_top = l_iter.next();
    // Skip nulls.
    while (l_top == null && l_iter.hasNext()) l_top = l_iter.next();
    if (l_top == null) return null;

    // Nulls take no index, so indexes stay consecutive. For example, [A, null, B, C] encodes B as
    // [1] and C as [2].
    l_build.append(l_top.getTargetURL(p_action));
    int l_index = 1;
    while (l_iter.hasNext())
      {
      ReturnTarget l_cur = l_iter.next();
      if (l_cur != null)
        {
        l_cur.generateRequestParam(l_index, l_build);
        l_index++;
        }
      }

    if (p_additionalParams != null)
      {
      l_build.append(p_additionalParams);
      }
    // The client portion goes last because it may end with a "#" anchor, and nothing after a
    // fragment reaches the server.
    l_build.append(l_top.getClientPortion());
    return l_build.toString();
    }

  /**
   * Generates the target including the request parameters to go deeper.
   * @param p_push The return target to push at the beginning.
   * @return An URL string relative to the root of webview.
   */
  public static String generateReturnList(ReturnTarget p_push, BridelinAction p_action)
    {
    StringBuilder l_build = new StringBuilder();
    int l_index;
    // The pushed target takes index 0 and the existing list moves to 1..n, one level deeper than
    // the list as it is now.
    if (p_push != null) p_push.generateRequestParam(0, l_build);

    Collection<ReturnTarget> l_list = p_action.getReturnList();
    if (l_list != null)
      {
      Iterator<ReturnTarget> l_iter = l_list.iterator();
      l_index = 1;
      while (l_iter.hasNext())
        {
        ReturnTarget l_cur = l_iter.next();
        if (l_cur != null)
          {
          l_cur.generateRequestParam(l_index, l_build);
          l_index++;
          }
        }
      }
    return l_build.toString();
    }

  /**
   * Generates the request parameter to come back to the specified target.
   * @param p_index The index to use.
   * @return A string containing the parameter of the current target at the
   *    specified index.
   */
  public String generateRequestParam(int p_index)
    {
    StringBuilder l_build = new StringBuilder();
    generateRequestParam(p_index, l_build);
    return l_build.toString();
    }

  /** Gets the target of this return. */
  public ReturnAction getTarget()
    {
    return this.m_target;
    }
  /** Sets the target of this return. */
  public void setTarget(ReturnAction p_target)
    {
    this.m_target = p_target;
    }

  /** Gets the parameter of this return. */
  public String getParam()
    {
    return this.m_param;
    }
  /**
   * Sets the parameter of this return.
   * The exact meaning depends on the value of the target.
   * It can be an anchor, a path, and so on...
   */
  public void setParam(String p_param)
    {
    this.m_param = p_param;
    }

  /**
   * Determines the target URL.
   * @param p_action The action to return by.
   * @return The URL corresponding to this return element.
   */
  protected String getTargetURL(BridelinAction p_action)
    {
    // The URL comes from the action's current entry, not from m_param. A null target throws
    // NullPointerException on the switch.
    switch (this.m_target)
      {
      case FILE_MANAGER:
        return p_action.getUrlFactory().
            getFileManagerURL(FileSystemUtil.getParentFullName(p_action.getEntryName()));
      case FILE_MANAGER_SELF:
        return p_action.getUrlFactory().getFileManagerURL();
      case DETAILS:
        return BridelinAction.getActionPath(p_action.getEntryName(),
            "details", p_action.getSecurityToken());
      case SEARCH:
        return p_action.getUrlFactory().getLastSearchURL();
      case WF_MYTASKS:
        return p_action.getUrlFactory().getMenuAppURL(p_action.getEntryName(), "tasksTab");
      case WF_TEMPLATES:
        return p_action.getUrlFactory().getSetupAppURL("workflowTab");
      case WF_TASK_SEARCH:
        return p_action.getUrlFactory().getMenuAppURL(p_action.getEntryName(), "searchTasksTab");
      case WF_WORKFLOW_SEARCH:
        return p_action.getUrlFactory().getMenuAppURL(p_action.getEntryName(), "searchWorkflowsTab");
      case WF_DETAIL_TASKS:
      case WF_DETAIL_SUMMARY:
      case WF_DETAIL_PROCESS:
        return BridelinAction.getActionPath(p_action.getEntryName(),
            "wfDetail", p_action.getSecurityToken());
      }
    return null;
    }

  /**
   * Gets the portion of the link to add to the URL after the parameters
   * (possibly the anchor to jump to).
   */
  protected String getClientPortion()
    {
    // A case whose parameter does not match falls through to the next one.
    switch (this.m_target)
      {
      case DETAILS:
        if (this.getParam() != null)
          {
          return "#" + this.getParam();
          }
      case WF_TASK_SEARCH:
        // Only ids starting with "T" count as task searches; other values fall through to the
        // workflow search check.
        if (this.getParam() != null && (this.getParam().startsWith("T")))
          {
          return "&fromSearch=" + ServletUtil.string2HttpSafe(this.getParam());
          }
      case WF_WORKFLOW_SEARCH:
        if (this.getParam() != null && (this.getParam().startsWith("W")))
          {
          return "&fromSearch=" + ServletUtil.string2HttpSafe(this.getParam());
          }
      case WF_DETAIL_TASKS:
        if (this.getParam() != null)
          {
          return "&selectedEntry="+this.getParam() + "#" + "TASKS";
          }
      case WF_DETAIL_SUMMARY:
        if (this.getParam() != null)
          {
          return "&selectedEntry="+this.getParam() + "#" + "SUMMARY";
          }

      case WF_DETAIL_PROCESS:
        if (this.getParam() != null)
          {
          return "&selectedEntry="+this.getParam() + "#" + "PROCESS_DETAIL";
          }
        break;
      }
    return "";
    }

  protected void generateRequestParam(int p_index, StringBuilder p_build)
    {
    // The param is URL encoded, like the fromSearch values in getClientPortion; placeholders such
    // as "{0}" stay as they are for the page that fills them in.
    p_build.append("&returnList[")
        .append(p_index).append("].target=")
        .append(this.getTarget());
    if (this.getParam() != null)
      {
      p_build.append("&returnList[")
          .append(p_index).append("].param=")
          .append(BridelinAction.keepPlaceholders(ServletUtil.string2HttpSafe(this.getParam())));
      }
    }
  }
