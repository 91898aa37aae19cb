/* Stand-in for the document server platform: the older web interface's records-management grid
   columns. */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The columns a user chose for the records-management listing of the older interface, kept as
 * the XML user property UserSelectedColumns (custom namespace):
 * &lt;columns&gt;&lt;column namespace="..." name="..."/&gt;...&lt;/columns&gt;.
 */
public class ColumnListing
{
    private static final String NAMESPACE = "http://www.bridelin.com/namespaces/custom/";
    private static final String PROPERTY_NAME = "UserSelectedColumns";

    private final UserBase m_user;
    private final Context m_context;

    public ColumnListing(UserBase p_user, Context p_context) throws BridelinException
    {
        m_user = p_user;
        m_context = p_context;
    }

    /**
     * @return the user's columns in their order (empty when the user chose none); columns whose
     *         property no longer exists are left out
     */
    public RMColumn[] getColumns() throws BridelinException
    {
        List<RMColumn> l_ret = new ArrayList<RMColumn>();
        Property l_prop = getXMLUserProperty();
        String l_xml = (l_prop == null) ? null : l_prop.getValue();
        if (l_xml != null && l_xml.trim().length() > 0)
        {
            NodeList l_columns;
            try
            {
                DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
                l_factory.setExpandEntityReferences(false);
                l_columns = l_factory.newDocumentBuilder().parse(new InputSource(new StringReader(l_xml)))
                                     .getElementsByTagName("column");
            }
            catch (Exception l_ex)
            {
                System.err.println("ColumnListing: unreadable column listing of " + m_user + ": " + l_ex);
                return new RMColumn[0];
            }
            for (int l_i = 0; l_i < l_columns.getLength(); l_i++)
            {
                Element l_column = (Element) l_columns.item(l_i);
                try
                {
                    l_ret.add(RMColumn.createInstance(l_column.getAttribute("namespace"), l_column.getAttribute("name"),
                        m_context));
                }
                catch (BridelinException l_ex)
                {
                    // the column's property is gone
                }
            }
        }
        return l_ret.toArray(new RMColumn[l_ret.size()]);
    }

    /** Removes the user's column listing. */
    public void deleteXMLUserProperty() throws BridelinException
    {
        Property l_prop = getXMLUserProperty();
        if (l_prop != null)
        {
            m_user.deleteProperty(l_prop, false, m_context);
        }
    }

    private Property getXMLUserProperty() throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(NAMESPACE, PROPERTY_NAME, m_context);
        return (l_def == null || m_user == null) ? null : m_user.getProperty(l_def, false, m_context);
    }
}
