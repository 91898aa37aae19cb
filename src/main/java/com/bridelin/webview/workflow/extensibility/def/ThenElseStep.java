/*
 * A StepGroup wrapped in a <then> or <else> element, with m_isThen recording which branch it is.
 * The wrapper tag is handled here, and the enclosed <steps> content by StepGroup.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

public class ThenElseStep extends StepGroup
{
    static final String TAG_THEN="then";
    static final String TAG_ELSE="else";

    public ThenElseStep(boolean  p_isThen, Context p_context) {
        super(p_context);
        m_isThen=p_isThen;
    }

    public boolean isThen()
    {
        return m_isThen;
    }

    /**
     * The tag read from XML overrides the flag given to the constructor. The cursor moves to the
     * first child, which StepGroup.readFromXml requires to be a <steps> element, and back
     * afterwards, so the expected shape is <then><steps ...>...</steps></then>.
     */
    public void readFromXml(XmlParsingTree p_tree, boolean p_fromPersist) throws WorkflowException
    {
        if (p_tree.getElementName().equals(TAG_THEN)) m_isThen=true;
        else if (p_tree.getElementName().equals(TAG_ELSE)) m_isThen=false;
        else throw new WorkflowException("THEN/ELSE element expected.");
        if (!p_tree.moveToFirstChild())
            throw new WorkflowException("Unempty THEN/ELSE element expected.");
        super.readFromXml(p_tree,p_fromPersist);
        p_tree.moveToParent();
    }


    /**
     * Mirrors readFromXml: writes the wrapper tag chosen by m_isThen around StepGroup's <steps>
     * output.
     */
    public String saveToXml(boolean p_forPersist)
    {
        StringBuffer l_buf=new StringBuffer();
        l_buf.append("<");
        if (m_isThen) l_buf.append(TAG_THEN);
        else l_buf.append(TAG_ELSE);
        l_buf.append(">\n");

        l_buf.append(super.saveToXml(p_forPersist));
        l_buf.append("</");
        if (m_isThen) l_buf.append(TAG_THEN);
        else l_buf.append(TAG_ELSE);
        l_buf.append(">\n");

        return l_buf.toString();
    }

    private boolean m_isThen=true;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/ThenElseStep.java#1 $");
    }
}
