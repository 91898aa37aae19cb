/*
 * Produces a JSON array of search property descriptions for the client. execute does nothing
 * itself; the request parameters bound through the setters decide what getJson returns. With a
 * document class name it returns every search property for that class. Without one it resolves a
 * single property from namespace, name and operator and presets its selected operator and value.
 * Any lookup that finds nothing yields an empty array.
 */
package com.bridelin.webview.search.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.search.SearchProperty;
import com.bridelin.webview.search.SearchPropertyFactory;

public class GetSearchPropertiesAction extends BridelinAction {

    public static final String ACTION_PATH = "getsearchproperties";

    public String execute() {
        return SUCCESS;
    }

    public void setDocClassName(String docClassName) {
        m_docClassName = docClassName;
    }

    public String getDocClassName() {
        return m_docClassName;
    }

    public String getName() {
        return m_propertyName;
    }

    public void setName(String propertyName) {
        m_propertyName = propertyName;
    }

    public String getNamespace() {
        return m_propertyNamespace;
    }

    public void setNamespace(String propertyNamespace) {
        m_propertyNamespace = propertyNamespace;
    }

    public String getValue() {
        return m_propertyValue;
    }

    public void setValue(String propertyValue) {
        // A null argument is ignored and the previous value, initially null, is kept.
        if (propertyValue != null) {
            //刪除String首尾的空格
            m_propertyValue = propertyValue.trim();
        }
    }

    public void setDatatype(int datatype) {
        m_datatype = datatype;
    }

    public int getDatatype() {
        return m_datatype;
    }

    public String getOp() {
        return m_op;
    }

    public void setOp(String op) {
        m_op = op;
    }

    public String getJson() throws Exception {
        // Starts empty, so any path that resolves no property serializes as an empty JSON array
        // rather than null.
        SearchProperty l_props[] = new SearchProperty[0];
        // When a document class name is present it takes priority, and name, namespace, op and
        // value are not used.
        if (getDocClassName() != null) {
            l_props = SearchPropertyFactory.getSearchProperties(getDocClassName(), getUiAbilities(), getMessageBundle(),
                    getVServer(), getContext());
        } else {
            SearchProperty l_prop = null;
            // For namespace "C" the name is searched among document class property definitions,
            // and only the first definition returned is turned into a search property; a null or
            // empty result leaves l_prop null.
            if ("C".equals(getNamespace())) {
                PropertyDefinition l_propDefs[] = ClassificationManager.searchDocumentClassPropertyDefinitions(
                        getName(), getVServer(), getContext());
                if (l_propDefs != null && l_propDefs.length != 0) {
                    l_prop = SearchPropertyFactory.getClassificationSearchProperty(0, l_propDefs[0],
                            getMessageBundle(), getContext());
                }
            } else {
                //get standard property by operator, then by name
                l_prop = SearchPropertyFactory.getStandardSearchPropertyForOperator(0, getOp(), getMessageBundle());
                // The name-based lookup runs only when the operator alone matched no standard
                // property.
                if (l_prop == null) {
                    l_prop = SearchPropertyFactory.getStandardSearchPropertyForName(0, getNamespace(), getName(),
                            getUiAbilities(), getMessageBundle(), getVServer(), getContext());
                }
            }
            // The request's operator and value are copied onto the property so the client receives
            // them already selected; for example, op and value "abc" come back set on the single
            // element.
            if (l_prop != null) {
                l_prop.setSelectedOp(getOp());
                l_prop.setSelectedValue(getValue());
                l_props = new SearchProperty[1];
                l_props[0] = l_prop;
            }
        }
        // A class lookup that returns three properties gives a three-element array; a single
        // resolved property gives one element.
        return JsonUtil.getArrayJSON(l_props).toString();
    }

    private String m_docClassName = null;
    private String m_propertyName = null;
    private String m_propertyNamespace = null;
    private String m_op = null;
    private String m_propertyValue = null;
    private int m_datatype = 0;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/search/actions/GetSearchPropertiesAction.java#1 $");
    }
}
