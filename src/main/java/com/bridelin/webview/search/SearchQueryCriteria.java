package com.bridelin.webview.search;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.SearchInputException;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.json.JsonableBase;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.webview.util.UsersUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.StringTokenizer;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bean and Helper class to represent a single search criteria row
 */
public class SearchQueryCriteria extends JsonableBase
{
	/**
	 * Constructs this search criteria using existing search criteria bean. 
	 * @param p_criteriabean <code>CriteriaBean</code> object represent search criteria
	 * @param p_msgBun MessageBundle
	 * @param p_dateFormat DateFormat to use in search
	 * @param p_uiAbilities UiAbilities
	 * @param pVirtualServer Current virtuall server
	 * @param pContext Current context
	 */
	public SearchQueryCriteria(CriteriaBean p_criteriabean, MessageBundle p_msgBun, DateFormat p_dateFormat, UiAbilities p_uiAbilities, VirtualServer pVirtualServer, Context pContext)
	{
		m_criteriaBean = p_criteriabean;
		m_dateFormat = p_dateFormat;
		m_vserver = pVirtualServer;
		m_context = pContext;
		m_uiAbilities = p_uiAbilities;
		m_msgBun = p_msgBun;
	}

	/**
	 * Constructor
	 * @param p_node <code>Node</code> to create this search criteria from. 
	 * @param p_msgBun MessageBundle
	 * @param p_dateFormat DateFormat to use in parsing this node
	 * @param p_uiAbilities is used in parsing <code>SearchProperty</code> object
	 * @param pVirtualServer Current virtuall server
	 * @param pContext Current context
	 * @throws BridelinException
	 */
	public SearchQueryCriteria(Node p_node, MessageBundle p_msgBun, DateFormat p_dateFormat, UiAbilities p_uiAbilities, VirtualServer pVirtualServer, Context pContext)
		throws BridelinException
	{
		m_dateFormat = p_dateFormat;
		m_vserver = pVirtualServer;
		m_context = pContext;
		m_uiAbilities = p_uiAbilities;
		m_msgBun = p_msgBun;
		m_criteriaBean = new CriteriaBean();
		// A node that cannot be mapped to a criteria is rejected rather than left half-filled.
		if(!parse(p_node))
		{
			throw new SearchInputException("SearchQueryCriteria:44", "PARSE_ERROR");
		}
	}
	
	/**
	 * @return id
	 */
	public int getId()
	{
		return m_criteriaBean.getId();
	}

	/**
	 * Sets id
	 * @param p_id
	 */
	public void setId(int p_id)
	{
		m_criteriaBean.setId(p_id);
	}
	
	/**
	 * @see SearchQueryCriteria#getName()
	 * @return Property name
	 */
	public String getName()
	{
		return m_criteriaBean.getName();
	}
	
	/**
	 * @see SearchQueryCriteria#getName()
	 * Sets Property name,
	 * @param p_propertyName
	 */
	public void setName(String p_propertyName)
	{
		m_criteriaBean.setName(p_propertyName);
	}
	
	/**
	 * @see SearchQueryCriteria#getNamespace()
	 * @return Property namespace
	 */
	public String getNamespace()
	{
		return m_criteriaBean.getNamespace();
	}
	
	/**
	 * Sets Property namespace
	 * @see SearchQueryCriteria#getNamespace()
	 * @param p_propertyNamespace
	 */
	public void setNamespace(String p_propertyNamespace)
	{
		m_criteriaBean.setNamespace(p_propertyNamespace);
	}

	/**
	 * @see SearchQueryCriteria#getValue()
	 * @return Property value
	 */
	public String getValue()
	{
		return m_criteriaBean.getValue();
	}
	
	/**
	 * Sets property value.
	 * @see SearchQueryCriteria#getValue()
	 * @param p_propertyValue
	 */
	public void setValue(String p_propertyValue)
	{
		m_criteriaBean.setValue(p_propertyValue);
	}
	
	/**
	 * Sets Datatype
	 * @see SearchQueryCriteria#getDatatype()
	 * @param p_datatype
	 */
	public void setDatatype(int p_datatype)
	{
		m_criteriaBean.setDatatype(p_datatype);
	}
	
	/**
	 * @see SearchQueryCriteria#getDatatype()
	 * @return Datatype
	 */
	public int getDatatype()
	{
		return m_criteriaBean.getDatatype();
	}
	
	/**
	 * @see SearchQueryCriteria#getOp()
	 * @return Op.
	 */
	public String getOp()
	{
		return m_criteriaBean.getOp();
	}
	
	/**
	 * Sets Op.
	 * @see SearchQueryCriteria#getOp()
	 * @param p_op
	 */
	public void setOp(String p_op)
	{
		m_criteriaBean.setOp(p_op);
	}
	
	/**
	 * Returns property name
	 * @see SearchProperty#getNameLongText()
	 * @return
	 * @throws Exception
	 */
	public String getNameText()
		throws Exception
	{
		// The display name falls back to the raw property name when no search property resolves.
		if(getSearchProperty() != null)
		{
    	return getSearchProperty().getNameLongText();
		}
		else
		{
			return getName();
		}
	}
	
	/**
	 * Returns all allowed ops for this search criteria.
	 * @see SearchProperty#getOps()
	 * @return
	 * @throws Exception
	 */
	public String[] getAllowedOps()
		throws Exception
	{
		if(getSearchProperty() != null)
		{
  			return getSearchProperty().getOps();
		}
		else
		{
			// An unresolvable property allows no ops.
			return new String[]{};
		}
	}
	
	/**
	 * Returns all allowed values.
	 * @see SearchProperty#getAllowedValues()
	 * @return
	 * @throws Exception
	 */
	public SearchProperty.DisplayedValue[] getAllowedValues()
		throws Exception
	{
		SearchProperty.DisplayedValue[] l_allowedValues = null;
		if(getSearchProperty() != null)
		{
			l_allowedValues =  getSearchProperty().getAllowedValues();
		}

		// Never returns null, so toJSON can always serialise the array.
		if(l_allowedValues == null)
		{
			l_allowedValues = new SearchProperty.DisplayedValue[]{};
		}
		
		return l_allowedValues;
	}
	
	/**
	 * @see SearchQueryCriteria#getUnit()
	 * @return Unit
	 */
	public String getUnit()
	{
		return m_criteriaBean.getUnit();
	}

	/**
	 * Sets unit.
	 * @see SearchQueryCriteria#getUnit()
	 * @param p_unit
	 */
	public void setUnit(String p_unit)
	{
		m_criteriaBean.setUnit(p_unit);
	}
	
	/**
	 * Returns the DASL XML string for this search criteria.
	 * 
	 * @return DASL XML string
	 * @throws BridelinException
	 */
	public String getDaslXML()
		throws BridelinException
	{
		// The DASL is built once and cached. Values changed through the setters afterwards are not
		// reflected in it.
		if(m_dasl == null)
		{
			buildDaslXML(m_dateFormat, m_vserver, m_context);
		}	
		return m_dasl;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public JSONObject	toJSON()
		throws Exception
	{
		JSONObject l_item = new JSONObject();

		l_item.put("namespace", getNamespace());
		l_item.put("name", getName());
		l_item.put("nameText", getNameText());
		l_item.put("op", getOp());
		l_item.put("datatype", getDatatype());
		l_item.put("value", getValue());
		l_item.put("allowedOps", JsonUtil.getArrayJSON(getAllowedOps()));
		l_item.put("allowedValues", JsonUtil.getArrayJSON(getAllowedValues()));
		l_item.put("unit", getUnit());
		return l_item;	
	}
	
	/**
	 * Equivalence relation. Two objects are considered equal iff they have the same id. 
	 */
	public boolean equals(Object p_criteria)
	{
		return (p_criteria instanceof SearchQueryCriteria) && (((SearchQueryCriteria)p_criteria).getId() == this.getId()); 
	}
		
	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		if(getNamespace() != null && getName() != null)
		{
			return (getNamespace() + ":" + getName()).hashCode();
		}
		else
		{
			return 0;
		}
	}
	
	//////////////////////////////////////////////////////////////////////// Private/Protected ////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * DASL xml query for this criteria.
	 */
	private String m_dasl = null;

	/**
	 * @see SearchQueryCriteria#getSearchProperty()
	 */
	private SearchProperty m_searchProperty = null;
	
	/**
	 * Underlying criteria bean.
	 */
	private CriteriaBean m_criteriaBean = null;
	
	/**
	 * DateFormat to use to parse node.
	 */
	private DateFormat m_dateFormat = null;
	
	/**
	 * Various UI abilities.
	 */
	private UiAbilities m_uiAbilities = null;
	
	/**
	 * Current virtual server
	 */
	private VirtualServer m_vserver = null;
	
	/**
	 * Current context
	 */
	private Context m_context = null;
	
	/**
	 * Message bundle
	 */
	private MessageBundle m_msgBun = null;
	
	static
	{
		// Registers this class's identifier string with ClassVersionCache when the class is
		// loaded.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/SearchQueryCriteria.java#1 $");
	}
	
	/**
	 * Loads search property for this criteria
	 * @throws Exception
	 */
	protected SearchProperty getSearchProperty()
		throws Exception
	{
		// Lazily resolved and cached. A null result is not cached, so the lookup repeats.
		if (m_searchProperty == null)
		{
			populateSearchProperty();
		}
		return m_searchProperty;
	}
	
	/**
	 * Finds search property for this criteria.
	 * @throws Exception
	 */
	private void populateSearchProperty()
		throws Exception
	{
		// Classification properties use the first matching definition. When nothing matches, the
		// property stays null and is looked up again on the next call.
		if ("C".equals(getNamespace()))
		{
			PropertyDefinition[] l_propDefs = ClassificationManager.searchDocumentClassPropertyDefinitions(getName(), m_vserver, m_context);
			if(l_propDefs != null && l_propDefs.length > 0)
			{
				m_searchProperty = SearchPropertyFactory.getClassificationSearchProperty(0, l_propDefs[0], m_msgBun, m_context);
			}
		}
		else
		{
			// Note that we don't assign id for the properties. We use this property to format the value etc.
			m_searchProperty = SearchPropertyFactory.getStandardSearchPropertyForOperator(0, getOp(), m_msgBun);
			if(m_searchProperty == null && getNamespace() != null && getName() != null)
			{
				m_searchProperty = SearchPropertyFactory.getStandardSearchPropertyForName(0, getNamespace(), getName(), m_uiAbilities, m_msgBun, m_vserver, m_context);
		  }
		}									
	}
	
	/**
	 * Builds the dasl xml string for this query criteria.
	 * @param p_dateFormat
	 * @param p_vserver
	 * @param p_context
	 * @throws BridelinException
	 */
	private void buildDaslXML(DateFormat p_dateFormat, VirtualServer p_vserver, Context p_context) 
		throws BridelinException
	{
		String l_op = getOp();
		
		// Starting from an empty string keeps m_dasl non-null after any build, so getDaslXML never
		// rebuilds. The early returns leave only their own fragment.
		m_dasl = "";
		if (l_op.equals("CONTAINS") )
		{
			SearchPropertyFactory.validateValueForOperatorContains(getValue());
			m_dasl += "<D:contains><![CDATA[" + getValue() + "]]></D:contains>\n";
			return;
		}

		if (l_op.equals("ISCOLLECTION"))
		{
			m_dasl += "<D:is-collection/>";
			return;
		}

		if (l_op.equals("ISNOTCOLLECTION"))
		{
			m_dasl += "<D:not><D:is-collection/></D:not>";
			return;
		}

		if (l_op.equals("COMMENTCONTAINS"))
		{
			// Only the comment search passes the value through the DASL LIKE escaping. The other
			// contains ops validate the value and emit it as given.
			m_dasl += "<X:comment-contains><![CDATA[" + WebuiUtil.escapeDaslLikeString(getValue()) + "]]></X:comment-contains>\n";
		}
		else if (l_op.equals("NAME_CONTENT_CONTAINS"))
		{
			SearchPropertyFactory.validateValueForOperatorContains(getValue());
			m_dasl += "<X:contains><![CDATA[" + getValue() + "]]></X:contains>\n";
		}
		else
		{
			String l_propname = getName();
			String l_propnamespace = getNamespace();
			String l_daslop = SearchPropertyFactory.lookupOperator(l_op);
			String l_attribute = SearchPropertyFactory.lookupAttribute(l_propnamespace, l_propname, l_op, getDatatype(), getUnit());
			
			// lookupNot decides whether the is-defined test is wrapped in D:not.
			if (l_daslop.equals("D:is-defined"))
			{
				boolean l_isNot = SearchPropertyFactory.lookupNot(l_op);
				if (l_isNot)
				{
					m_dasl += "<D:not>";
				}
				m_dasl += " <D:is-defined>     <D:prop><" + l_propnamespace + ":" + Xml.escapeStringForXmlElementName(l_propname);
				m_dasl += "/></D:prop> </D:is-defined>\n";
				if (l_isNot)
				{
					m_dasl += "</D:not>";
				}
			}
			else if ( (getDatatype() == PropertyDefinition.TIMESTAMP) &&
					  ( (l_daslop.equals("D:eq")) || (l_daslop.equals("X:some-eq")) ) )
			{
				m_dasl += getDaslForTimestampEq(getValue(), "D:eq".equals(l_daslop), p_dateFormat);
			}
			else if (l_op.equals("TAGMATCH"))
			{
				// Tags are split on whitespace. Each tag becomes a case-insensitive X:some-eq on
				// X:Tags, and all are ANDed together. An empty value yields an empty fragment.
				StringTokenizer l_tokenizer = new StringTokenizer(getValue());
				int l_numToks = l_tokenizer.countTokens();
				if(l_numToks > 0)
				{
					m_dasl += "<D:and> \n ";
				}
				while(l_tokenizer.hasMoreElements())
				{
					String l_tag = (String)l_tokenizer.nextElement();
					m_dasl += " <X:some-eq  casesensitive=\"0\"> <D:prop><X:Tags/></D:prop>" +
			                  "<D:literal><![CDATA[" + l_tag + "]]></D:literal></X:some-eq>\n";
				}
				if(l_numToks > 0)
				{
					m_dasl += "</D:and> \n";
				}
			}
			else
			{
				String l_formatted_value = SearchPropertyFactory.formatValue(l_propnamespace, l_propname, getDatatype(), l_op, getValue(), p_dateFormat, p_context);
				m_dasl += "<" + l_daslop;
				if (l_attribute != null) m_dasl += " " + l_attribute;
				m_dasl += ">\n<D:prop>" +
				          "<" + l_propnamespace + ":" + Xml.escapeStringForXmlElementName(l_propname)+"/>" +
				          "</D:prop>\n<D:literal>";
				String l_wildcard = SearchPropertyFactory.lookupWildcard(l_op);
				// The wildcard wraps both ends of the value. parse strips exactly one character
				// from each end when it reads LIKEWD or SOMELIKE back.
				m_dasl += "<![CDATA[" + l_wildcard + l_formatted_value + l_wildcard + "]]>";
				m_dasl += "</D:literal>\n</" + l_daslop + ">\n";
			}
		}	
	}
	
	/**
	 * Populates this beans with the properties parsed from the input node
	 * 
	 * @param p_node an XML <code>Node</code>
	 * @return true iff successful
	 * @throws BridelinException
	 */
	private boolean parse(Node p_node)
		throws BridelinException
	{
		String l_nodeName = p_node.getNodeName();
		
		if(l_nodeName == null)
		{
			return false;
		}

		String l_name = null;
		String l_namespace = null;
		String l_value = null;
		// This default is replaced by the resolved property's datatype once a property is found.
		int l_datatype = 1;
		String l_op = null;
		NodeList l_currChildren = null;
		SearchProperty l_property = null;
		boolean l_dateRange = false;
		boolean l_tagmatches = false;
		
		// parse reverses buildDaslXML: each element name maps back to the op that produces it.
		if(l_nodeName.equals("D:contains") || 
				l_nodeName.equals("X:comment-contains") || 
				l_nodeName.equals("X:contains"))
		{
			l_name = "";
			l_namespace = "";
			l_datatype = 1;
			if(l_nodeName.equals("D:contains"))
			{
				l_op = "CONTAINS";
			}
			else if(l_nodeName.equals("X:comment-contains"))
			{
				l_op = "COMMENTCONTAINS";
			}
			else
			{
				l_op = "NAME_CONTENT_CONTAINS";
			}
			l_value = getFirstChildNodeValue(p_node);
		}
		else if(l_nodeName.equals("X:some-in-range"))
		{
			l_dateRange = true;
			l_op = "ANYEQ";
			l_currChildren = p_node.getChildNodes();
		}
		else if(l_nodeName.equals("D:and"))
		{
			NodeList l_andChildren = p_node.getChildNodes();
			// A D:and holding a D:gt is read as a timestamp equality range from
			// getDaslForTimestampEq: only the D:gt start is used and the loop stops there. Without
			// a D:gt, every X:some-eq child is treated as one tag match.
			search_and_loop:
			for(int i = 0; i < l_andChildren.getLength(); i++)
			{
				if(l_andChildren.item(i).getNodeName().equals("D:gt"))
				{
					l_dateRange = true;
					l_op = "EQ";
					l_currChildren = l_andChildren.item(i).getChildNodes();
					break search_and_loop;
				}
				else if(l_andChildren.item(i).getNodeName().equals("X:some-eq"))
				{
					 l_tagmatches = true;
					 l_op = "TAGMATCH";
					 l_currChildren = l_andChildren.item(i).getChildNodes();
					 if(l_currChildren != null && l_currChildren.getLength() > 0)
					 {
						 for(int j = 0; j < l_currChildren.getLength(); j++)
					   {
						   if(l_currChildren.item(j).getNodeName().equals("D:prop"))
						   {
							   //this will take the first property that was in the queary as the property name.
							   //it would really be better to have some way to handle more than one tagname in the list
							   if(l_name == null)
							   {
								   // Only the first D:prop among the tag clauses sets the property
								   // name.
								   l_name = l_currChildren.item(j).getChildNodes().item(0).getNodeName();
							   }
						   }
						   else if(l_currChildren.item(j).getNodeName().equals("D:literal"))
						   {
							   if(l_value == null)
	  						 {
	  							 l_value = getFirstChildNodeValue(l_currChildren.item(j));
	  						 }
							   else
							   {
								   // Tag literals are joined with single spaces, matching the
								   // whitespace split in buildDaslXML, so a stored value of "red
								   // blue" becomes two tag clauses again.
								   l_value = l_value + " " + getFirstChildNodeValue(l_currChildren.item(j)); 
							   }
						   }
					   }
					 }
				}
			}
		}
		else if(l_nodeName.equals("D:not"))
		{
			// A D:not counts as "not defined" unless it wraps D:is-collection.
			l_op = "UNDEFINEDOP";
			NodeList l_childrenNot = p_node.getChildNodes();
			for (int l_iCurNode = 0; l_iCurNode < l_childrenNot.getLength(); l_iCurNode++)
			{
				if(l_childrenNot.item(l_iCurNode).getNodeName().equals("D:is-defined"))
				{
					l_currChildren = l_childrenNot.item(l_iCurNode).getChildNodes();				
				}
				else if(l_childrenNot.item(l_iCurNode).getNodeName().equals("D:is-collection"))
				{
				  // We are checking for 'isCollection' that is nested inside a 'not'.
					l_op = "ISNOTCOLLECTION";
					l_value = "";
				}		
			}
		}
		else if(l_nodeName.equals("D:is-collection"))
		{
			// We've reached the 'isCollection' part of the query
			l_op = "ISCOLLECTION";
			l_value = "";
		}
		else
		{
			l_currChildren = p_node.getChildNodes();
		}

		if(l_currChildren != null && l_currChildren.getLength() > 0)
		{
			for(int i = 0; i < l_currChildren.getLength(); i++)
			{
				Node l_child = l_currChildren.item(i);
				
				if(l_child.getNodeName().equals("D:prop"))
				{
					l_name = l_child.getChildNodes().item(0).getNodeName();
				}
				else if(l_child.getNodeName().equals("D:literal") || l_child.getNodeName().equals("X:rangeStart") )
				{
					//only set the value if there isn't already a value.  (for instances like distribute tag dasl)
					if(!l_tagmatches)
				  {
					  l_value = getFirstChildNodeValue(l_child);
				  }
				}
			}
		
			// For date ranges the op is already set by the D:and or X:some-in-range branch and
			// must not be replaced by the node name.
			if(!l_dateRange)
			{
				if(l_nodeName.equals("D:eq"))
				{
					l_op = "EQ";
				}
				else if(l_nodeName.equals("X:some-eq"))
				{
					l_op = "ANYEQ";
				}
				else if(l_nodeName.equals("D:like"))
				{
					// A value starting with "%" came from a wildcarded LIKE, so the first and last
					// characters are stripped: "%abc%" becomes "abc". The same is done for
					// X:some-like, mirroring lookupWildcard in buildDaslXML.
					if(l_value.startsWith("%"))
					{
						l_op = "LIKEWD";
						l_value = l_value.substring(1, l_value.length()-1);
					}
					else
					{
						l_op = "LIKE";
					}
				}
				else if(l_nodeName.equals("X:some-like"))
				{
					l_op = "SOMELIKE";
					l_value = l_value.substring(1, l_value.length()-1);
				}
				else if(l_nodeName.equals("D:gt"))
				{
					l_op = "GT";
				}
				else if(l_nodeName.equals("X:some-gt"))
				{
					l_op = "ANYGT";
				}
				else if(l_nodeName.equals("D:lt"))
				{
					l_op = "LT";
				}
				else if(l_nodeName.equals("X:some-lt"))
				{
					l_op = "ANYLT";
				}
				else if(l_nodeName.equals("D:is-defined"))
				{
					l_op = "DEFINEDOP";
					l_value = "";
				}
				else if(l_nodeName.equals("X:relative-date"))
				{
					l_op = "DATEWITHIN";
				}
				else if(l_nodeName.equals("X:some-relative-date"))
				{
					l_op = "ANYDATEWITHIN";
				}
			}
		}
		
		// Collection tests have no real property, so a synthetic one with an empty name and
		// namespace supplies the label and the single allowed op.
		if("ISCOLLECTION".equals(l_op))
		{
			// See if this property is isCollection
			l_property = new SearchProperty(0, "", "", new String[]{ l_op }, 1, m_msgBun.getString("XM_SEARCH_CONTENT_ISDIRECTORY"), m_msgBun.getString("XM_SEARCH_CONTENT_ISDIRECTORY")); 
		}
		else if("ISNOTCOLLECTION".equals(l_op))
		{
			// See if this property is isNotCollection
			l_property = new SearchProperty(0, "", "", new String[]{ l_op }, 1, m_msgBun.getString("XM_SEARCH_CONTENT_ISNOTDIRECTORY"), m_msgBun.getString("XM_SEARCH_CONTENT_ISNOTDIRECTORY")); 
		}
		else if(l_name != null && l_name.startsWith("C:"))
		{
			// Remove the namespace part if this is a classification property
			l_name = l_name.substring(2);
			l_name = Xml.unescapeStringForXmlElementName(l_name);
			l_namespace = "C";

			PropertyDefinition[] l_propDefs = ClassificationManager.searchDocumentClassPropertyDefinitions(l_name, m_vserver, m_context);
			if(l_propDefs == null || l_propDefs.length == 0)
			{
				return false;
			}
			else
			{
				// Only the first matching classification definition is used, as in
				// populateSearchProperty.
				l_property = SearchPropertyFactory.getClassificationSearchProperty(0, l_propDefs[0], m_msgBun, m_context);
			}
		}
		else
		{
			if (l_name != null)
			{
				//split the string on : to get the namespace and property.
				int l_delim = l_name.indexOf(":");
				if (l_delim > -1)
				{
					l_namespace = Xml.unescapeStringForXmlElementName(l_name.substring(0, l_delim));
					l_name = Xml.unescapeStringForXmlElementName(l_name.substring(l_delim + 1));
				}
			}
			// Note that we don't assign id for the properties. We use this property to format the value etc.
			l_property = SearchPropertyFactory.getStandardSearchPropertyForOperator(0, l_op, m_msgBun);
			if(l_property == null && l_namespace != null && l_name != null)
			{
			  l_property = SearchPropertyFactory.getStandardSearchPropertyForName(0, l_namespace, l_name, m_uiAbilities, m_msgBun, m_vserver, m_context);
			}
		}
		
		// Returning false makes the constructor throw PARSE_ERROR.
		if(l_property == null)
		{
			return false;
		}
		
		l_datatype = l_property.getDatatype();
		
		if(l_datatype == PropertyDefinition.TIMESTAMP)
		{
			// Relative dates keep their raw value and take the unit from the element's "unit"
			// attribute. Per DOM, an absent attribute gives an empty string.
			if(("DATEWITHIN".equals(l_op) || "ANYDATEWITHIN".equals(l_op)) && p_node instanceof Element)
			{
				String l_unit = ((Element)p_node).getAttribute("unit");
				setUnit(l_unit);
			}
			else
			{
				Timestamp l_timeValue = WebuiUtil.getTimestampFromISO8601(l_value);
				if(l_dateRange)
				{
					// The range queries built here use an exclusive start (D:gt, or
					// inclusive="false"), so the start read back lies just outside the range; one
					// second is added to move it back inside before formatting, e.g. 10:00:00
					// becomes 10:00:01.
					l_timeValue = new Timestamp(l_timeValue.getTime() + 1000);
				}
				
				// ISO 8601 values are turned into the caller's date format, which buildDaslXML
				// later parses again with the same format.
				l_value = FileManagerUtil.getCalendarString(l_timeValue, m_dateFormat);
			}
		}
		else if(l_datatype == SearchPropertyFactory.DATATYPE_USER)
		{
			// User values are stored as display names.
			l_value = UsersUtil.getPrincipalDisplayName(l_value, Parameters.getPrincipalAutocompleteFields());
		}
		
		// Fields are only set after the property has resolved, so a false return leaves op, name,
		// namespace, value and datatype unchanged.
		m_searchProperty = l_property;
		setOp(l_op);
		setName(l_name);
		setNamespace(l_namespace);
		setValue(l_value);
		setDatatype(l_datatype);
		
		return true;
	}
	
	/**
	 * Gets the DASL string to find search criteria matching this criteria.  We search in this case for any
     * file that matches this datatype and has any value that matches the time, essentially the truncated part 
     * on the end of the original search value. 
	 * 
	 * @param p_valueString
	 * @return
	 * @throws SearchInputException
	 */
	private String getDaslForTimestampEq(String p_valueString, boolean p_isSingleValue, DateFormat p_dateFormat)
		throws SearchInputException
	{
		try 
		{
			Timestamp l_start = FileManagerUtil.parseCalendarInputStringRangeBegin(p_valueString, p_dateFormat);
			Timestamp l_end = FileManagerUtil.parseCalendarInputStringRangeEnd(p_valueString, p_dateFormat);
			// Either bound failing to parse means the input is not a usable date.
			if(l_start == null || l_end == null)
			{
				throw new SearchInputException("SearchQueryCriteria:507", "DATE_NOT_VALID", new String[] {p_valueString});
			}
			
			if(p_isSingleValue)
			{
				return getDaslForTimestampEq(l_start, l_end);
			}
			else
			{
				return getDaslForTimestampSomeEq(l_start, l_end);
			}
		}
		catch (NumberFormatException l_ex)
		{
			throw new SearchInputException("SearchQueryCriteria:516", "DATE_NOT_VALID", new String[] {p_valueString});
		}
	}
	
	/**
	 * Both bounds are exclusive (D:gt and D:lt).
	 */
	private String getDaslForTimestampEq(Timestamp p_start, Timestamp p_end)
	{
		StringBuffer l_query = new StringBuffer();
		l_query.append("      <D:and>\n");
		// greater than start
		l_query.append("<D:gt>");
		l_query.append("          <D:prop><" + getNamespace() + ":");
		l_query.append(Xml.escapeStringForXmlElementName(getName()));
		l_query.append("/></D:prop>\n");
		l_query.append("          <D:literal>");
		l_query.append(ServletUtil.formatDateToISO8601(p_start));
		l_query.append("</D:literal>\n");
		l_query.append("</D:gt>");
		
		// less than end
		l_query.append("<D:lt>");
		l_query.append("          <D:prop><" + getNamespace() + ":");
		l_query.append(Xml.escapeStringForXmlElementName(getName()));
		l_query.append("/></D:prop>\n");
		l_query.append("          <D:literal>");
		l_query.append(ServletUtil.formatDateToISO8601(p_end));
		l_query.append("</D:literal>\n");
		l_query.append("</D:lt>");
		
		l_query.append("      </D:and>\n");
		
		return l_query.toString();
	}
	
	/**
	 * Exclusive on both ends, matching the D:and form. parse reads this element back as an ANYEQ
	 * date range.
	 */
	private String getDaslForTimestampSomeEq(Timestamp p_start, Timestamp p_end)
	{
		StringBuffer l_query = new StringBuffer();
		l_query.append("<X:some-in-range inclusive=\"false\">");
		l_query.append("          <D:prop><" + getNamespace() + ":");
		l_query.append(Xml.escapeStringForXmlElementName(getName()));
		l_query.append("/></D:prop>\n");
		l_query.append("          <X:rangeStart>");
		l_query.append(ServletUtil.formatDateToISO8601(p_start));
		l_query.append("</X:rangeStart>\n");
		l_query.append("          <X:rangeEnd>");
		l_query.append(ServletUtil.formatDateToISO8601(p_end));
		l_query.append("</X:rangeEnd>\n");
		l_query.append("      </X:some-in-range>\n");
	
		return l_query.toString();
	}	
	
	/**
	 * 	Returns the value of the first child node or null if none available
	 * @param p_node
	 * @return 
	 */
	private String getFirstChildNodeValue(Node p_node)
	{
		// Returns null for an element without children. For an element first child, DOM
		// getNodeValue also gives null.
		NodeList l_childNodes = p_node.getChildNodes();
		if (l_childNodes.getLength() <= 0)
		{
			return null;
		}
		return l_childNodes.item(0).getNodeValue();
	}
}
