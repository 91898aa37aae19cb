/*
 * Describes one searchable property for the search UI: its namespace and name, datatype, offered
 * operators, allowed values and units, display labels, and the operator, value and unit the user
 * picked. The nested DisplayedValue pairs a label with the value it stands for. Both classes
 * serialize by passing themselves to JsonUtil.getBeanJSON. equals and hashCode use namespace and
 * name alone, while compareTo orders by display label first, then namespace, then name.
 */
package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;

import org.json.JSONObject;

public class SearchProperty extends JsonableBase implements Comparable<SearchProperty>
{
	static
	{
		// Runs once at class initialization, handing this file's identifying string to
		// ClassVersionCache.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/SearchProperty.java#1 $");
	}

	/**
	 * Selected operator, value and unit stay null here, and allowed values and units keep their
	 * empty-array defaults; p_ops is stored as the same array, not a copy.
	 */
	public SearchProperty(int p_id, String p_namespace, String p_name, String[] p_ops, int p_datatype, String p_nametext, String p_namelongtext)
	{
		m_name = p_name;
		m_namespace = p_namespace;
		m_operators = p_ops;
		m_datatype = p_datatype;
		m_id = p_id;
		m_nametext = p_nametext;
		m_namelongtext = p_namelongtext;
	}
	
	public int getId() { return m_id; }
	public void setId(int p_id) { m_id = p_id; }
	
	public String getName()
	{
		return m_name;
	}
	
	public void setName(String p_name)
	{
		m_name = p_name;
	}
	
	public String getNamespace()
	{
		return m_namespace;
	}
	
	public void setNamespace(String p_namespace)
	{
		m_namespace = p_namespace;
	}
	
	public void setOps(String[] p_ops)
	{
		m_operators = p_ops;
	}	
	
	public String[] getOps()
	{
		return m_operators;
	}

	public int getDatatype()
	{
		return m_datatype;
	}
	
	public void setDatatype(int p_data_type)
	{
		m_datatype = p_data_type;
	}
	
	public DisplayedValue[] getAllowedValues()
	{
		return m_allowed_values;
	}
	
	public void setAllowedValues(DisplayedValue[] p_allowed_values)
	{
		m_allowed_values = p_allowed_values; 
	}
	
	public String getSelectedValue()
	{
		return m_selected_value;
	}
	
	public void  setSelectedValue(String p_selected_value)
	{
		m_selected_value = p_selected_value;
	}
	
	public String getSelectedOp()
	{
		return m_selected_operator;
	}
	
	public void setSelectedOp(String p_selected_op)
	{
		m_selected_operator = p_selected_op;
	}
	
	public String getNameText()
	{
		return m_nametext;
	}
	
	public void  setNameText(String p_nametext)
	{
		m_nametext = p_nametext;
	}
	
	public String getNameLongText()
	{
		return m_namelongtext;
	}
	
	public void  setNameLongText(String p_namelongtext)
	{
		m_namelongtext = p_namelongtext;
	}
	
	public String[] getAllowedUnits()
	{
		return m_allowed_units;
	}
	
	public void  setAllowedUnits(String[] p_allowed_units)
	{
		m_allowed_units = p_allowed_units;
	}
	
	public String[] getAllowedUnitsText()
	{
		return m_allowed_units_text;
	}
	
	public void  setAllowedUnitsText(String[] p_allowed_units_text)
	{
		m_allowed_units_text = p_allowed_units_text;
	}
	
	public String getSelectedUnit()
	{
		return m_selected_unit;
	}
	
	public void setSelectedUnit(String p_selected_unit)
	{
		m_selected_unit = p_selected_unit;
	}

	/**
	 * Pairs the label shown to the user with the value used in the query; instances sort by label.
	 */
	public static class DisplayedValue extends JsonableBase implements Comparable<DisplayedValue>
	{
		public DisplayedValue( String p_displayValue, String p_value )
		{
			// A null label falls back to the value, so DisplayedValue(null, "pdf") shows "pdf".
			m_displayValue = p_displayValue == null ? p_value : p_displayValue;
			m_value = p_value;
		}
		
		public String getDisplayValue()
		{
			return m_displayValue;
		}
		
		public String getValue()
		{
			return m_value;
		}
		
		public JSONObject toJSON() throws Exception
		{
			return JsonUtil.getBeanJSON(this);
		}

		public int compareTo(DisplayedValue p_o)
		{
			// Case-sensitive label order from String.compareTo, so "Zeta" sorts before "alpha".
			return m_displayValue.compareTo(p_o.m_displayValue);
		}
		
		private String m_displayValue;
		private String m_value;
	}

	public JSONObject toJSON() throws Exception
	{
		return JsonUtil.getBeanJSON(this);
	}
	
	/**
	 * Two properties match when namespace and name are both equal, where null matches only null;
	 * operators, labels, datatype and selections are ignored, so two ("ns","title") properties
	 * with different operator lists are equal.
	 */
	public boolean equals(Object p_obj) 
	{
		if (p_obj instanceof SearchProperty)
		{
			String l_namespace = getNamespace();
			String l_name = getName();
			SearchProperty l_right = (SearchProperty)p_obj;
			if (l_namespace == null)
			{
				if (l_right.getNamespace() != null)
				{
					return false;
				}
			}
			else if (!l_namespace.equals(l_right.getNamespace()))
			{
				return false;
			}
			if (l_name == null)
			{
				if (l_right.getName() != null)
				{
					return false;
				}
			}
			else if (!l_name.equals(l_right.getName()))
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Mixes the same two fields equals checks, seeded with 17 and multiplied by 37 per field; with
	 * both null the result is 37 * (37 * 17) = 23273.
	 */
	public int hashCode() 
	{
		int l_result = 17;
		
		String l_namespace = getNamespace();
		l_result = 37 * l_result + (l_namespace != null ? l_namespace.hashCode() : 0);
		
		String l_name = getName();
		l_result = 37 * l_result + (l_name != null ? l_name.hashCode() : 0);
	
		return l_result;
	}

	/**
	 * Sorts by label ignoring case, then by namespace, then by name, the last two case-sensitive;
	 * at each stage a null sorts after a non-null, so labels "Title" and "title" fall through to
	 * the namespace check.
	 */
	public int compareTo(SearchProperty p_right)
	{
		String l_leftNamespace = getNamespace();
		String l_leftName = getName();
		String l_leftText = getNameText();
		
		String l_rightNamespace = p_right.getNamespace();
		String l_rightName = p_right.getName();
		String l_rightText = p_right.getNameText();
		
		if (l_leftText == null)
		{
			return l_rightText == null ? 0 : 1;
		}
		if (l_rightText == null)
		{
			return -1;
		}
		int l_ret = l_leftText.compareToIgnoreCase(l_rightText);
		if (l_ret != 0)
		{
			return l_ret;
		}
		
		// When both namespaces are null this returns 0 at once, so names are not compared in that
		// case.
		if (l_leftNamespace == null)
		{
			return l_rightNamespace == null ? 0 : 1;
		}
		if (l_rightNamespace == null)
		{
			return -1;
		}
		l_ret = l_leftNamespace.compareTo(l_rightNamespace);
		if (l_ret != 0)
		{
			return l_ret;
		}

		if (l_leftName == null)
		{
			return l_rightName == null ? 0 : 1;
		}
		if (l_rightName == null)
		{
			return -1;
		}
		return l_leftName.compareTo(l_rightName);
	}

	private String m_name = null;
	private String m_namespace = null;
	/**
	 * Array fields start empty rather than null, so their getters return a zero-length array until
	 * a setter replaces it.
	 */
	private String[] m_operators = new String[0];
	private String m_selected_operator = null;
	private int m_datatype = 0;
	private DisplayedValue[] m_allowed_values = new DisplayedValue[0];
	private String m_selected_value = null;
	private int m_id;
	private String m_nametext = null;
	private String m_namelongtext = null;
	private String[] m_allowed_units = new String[0];
	private String[] m_allowed_units_text = new String[0];
	private String m_selected_unit = null;
	
}
