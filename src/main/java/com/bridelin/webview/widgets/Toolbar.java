/*
 * Holds a toolbar id and an ordered list of button groups, each group being an id plus its
 * buttons. Both the toolbar and its groups build their JSON through JsonUtil.getBeanJSON from
 * their own bean properties. Groups are added only through addGroup, and callers get read-only
 * views of both lists.
 */
package com.bridelin.webview.widgets;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * Toolbar
 *
 */
public class Toolbar extends JsonableBase {
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/widgets/Toolbar.java#1 $");}

  public Toolbar(String p_id) {
	  m_id = p_id;
  }

  public String getId() {
	  return m_id;
  }

  /**
   * Add a new button group
   *
   * @param  p_buttons
   */
  public void addGroup(Button[] p_buttons) {
	  // Group ids are numbered by the count of groups already present, so a toolbar with id "tb"
	  // gets "tb_buttonGroup0", then "tb_buttonGroup1".
	  Toolbar.ButtonGroup l_group = new ButtonGroup(getId() + "_buttonGroup" + m_buttonGroupsVect.size());
	  for (Button l_button : p_buttons){
		  l_group.add(l_button);
	  }
	  m_buttonGroupsVect.add(l_group);

  }

  /**
   * Get the button groups
   *
   * @return  List<ButtonGroup>
   */
  public List<ButtonGroup> getButtonGroups() {
	  // This view is backed by the live list, so groups added later by addGroup show through it.
	  return Collections.unmodifiableList(m_buttonGroupsVect);
  }

  public static class ButtonGroup extends JsonableBase {

	  public ButtonGroup(String p_id) {
		m_id = p_id;
	}

	public String getId() {
		return m_id;
	} // getId

	  public void add(Button p_button) {
		  m_buttonsVect.add(p_button);
	  }

	  public List<Button> getButtons() {
		  return Collections.unmodifiableList(m_buttonsVect);
	  }

	  @Override
	public JSONObject toJSON() throws Exception {
		return JsonUtil.getBeanJSON(this);
	}

	private String m_id = "";
	private List<Button> m_buttonsVect = new ArrayList<Button>();

  }

  @Override
public JSONObject toJSON() throws Exception {
	return JsonUtil.getBeanJSON(this);
}



  private String m_id = "";
  private List<ButtonGroup> m_buttonGroupsVect = new ArrayList<ButtonGroup>();

}
