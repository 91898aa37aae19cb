/*
 * Mutable holder for one search criterion: property name and namespace, operator, value, datatype,
 * numeric id and unit, each read and written through its own getter and setter pair. Only setValue
 * alters what it is given.
 */
package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;

public class CriteriaBean
{
	static
	{
		// Runs once when the class is initialized, passing this file's identifying string to
		// ClassVersionCache.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/CriteriaBean.java#1 $");
	}

	public int getId()
	{
		return m_id;
	}
	
	public void setId(int p_id)
	{
		m_id = p_id;
	}
	
	
	public String getName()
	{
		return m_propertyName;
	}
	
	public void setName(String p_propertyName)
	{
		m_propertyName = p_propertyName;
	}

	public String getNamespace()
	{
		return m_propertyNamespace;
	}
	
	public void setNamespace(String p_propertyNamespace)
	{
		m_propertyNamespace = p_propertyNamespace;
	}

	public String getValue()
	{
		return m_propertyValue;
	}
	
	public void setValue(String p_propertyValue)
	{
		// Trims surrounding whitespace, so "  report " is stored as "report"; a null argument is
		// ignored and leaves the previous value in place.
		if (p_propertyValue != null)
		{
			m_propertyValue = p_propertyValue.trim();
		}	
	}

	/**
	 * used to update the datatype of the current criteria.
	 * @param p_datatype the datatype of the criteria
	 */
	public void setDatatype(int p_datatype)
	{
		m_datatype = p_datatype;
	}
	
	/**
	 * retrieve the current datatype for this criteria
	 * @return the datatype of the criteria
	 */
	public int getDatatype()
	{
		return m_datatype;
	}

	public String getOp()
	{
		return m_op;
	}
	
	public void setOp(String p_op)
	{
		m_op = p_op;
	}
	
	public void setUnit(String p_unit)
	{
		m_unit = p_unit;
	}
	
	public String getUnit()
	{
		return m_unit;
	}

	private String m_propertyName = null;
	private String m_propertyNamespace = null;
	private String m_op = null;
	private String m_propertyValue = null;
	/**
	 * Datatype and id start at 0 until their setters run.
	 */
	private int m_datatype = 0;
	private int m_id = 0;
	private String m_unit = null;
	
}
