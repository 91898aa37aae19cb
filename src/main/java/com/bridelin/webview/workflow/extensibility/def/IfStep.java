package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Special kind of a StepGroup. Child 0 represents a group of conditions.
 * child 1 - THEN branch, child 2 - ELSE branch.
 */
public class IfStep extends StepGroup {

    public IfStep(Context p_context) {
		super(p_context);
	}
    
    public StepGroup getConditions() throws WorkflowException
    {
        checkInserted();
        // Child order is fixed by obtainNewId: 0 conditions, 1 THEN, 2 ELSE; the casts depend on
        // that order.
        return (StepGroup)getStep(0);
    }
    
    public ThenElseStep getThen() throws WorkflowException
    {
        checkInserted();
        return (ThenElseStep)getStep(1);
    }

    public ThenElseStep getElse() throws WorkflowException
    {
        checkInserted();
        return (ThenElseStep)getStep(2);
    }

    public String saveToXml(boolean p_forPersist)
    {
        StringBuffer l_buf=new StringBuffer();
        l_buf.append("<");
        l_buf.append(TAG_IF);
        l_buf.append(">\n");
        l_buf.append(super.saveToXml(p_forPersist));
        l_buf.append("</");
        l_buf.append(TAG_IF);
        l_buf.append(">\n");
        return l_buf.toString();
    }
    
    public void readFromXml(XmlParsingTree p_tree, boolean p_fromPersist) throws WorkflowException
    {
        if (!p_tree.getElementName().equals(TAG_IF))
        {
            throw new WorkflowException("Unempty <if> element expected."); //$NON-NLS-1$
        }
        // An <if> with no child element is rejected because the conditions group must be present.
        if (!p_tree.moveToFirstChild()) //expecting <if> step has child element (the condition group), tree error otherwise
        {
            throw new WorkflowException("Unempty <if> element expected."); //$NON-NLS-1$
        }
        super.readFromXml(p_tree, p_fromPersist);
        // Returns the cursor to the <if> element so the caller's sibling walk continues from the
        // right place.
        p_tree.moveToParent();
    }
    
    /**
     * Static function to determine, whether given step is on the position of conditional step of
     * IF conditional statement.
     * @return true if and only if the step lies inside the conditions group of an enclosing IF step.
     * Returns false if the step has no parent or grandparent.
     */
    public static boolean isConditionalStep(StepBase p_step) throws WorkflowException
    {
        // Guards for steps not yet placed in a tree; such steps are never conditional.
        if (p_step.getParent()==null) //paranoia check!
        {
            return false;
        }
        
        if (p_step.getParent().getParent()==null) //paranoia check2!
        {
            return false;
        }
        if (p_step.getParent().getParent() instanceof IfStep)
        {
            IfStep l_step=(IfStep)p_step.getParent().getParent();
            // Only steps inside the conditions group count; a direct child of an IfStep, such as
            // the THEN or ELSE group, is not found there.
            if (l_step.getConditions().findStep(p_step.getID())!=null)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Extending behavior to add the condition, THEN and ELSE subgroups.
     */
    void obtainNewId() 
    {
        // The three fixed subgroups are added only when a new id is obtained, so an IfStep stays
        // empty and unusable until then.
        super.obtainNewId();
        //get the three subgroups for if, then and else sections, not checking for substep now
        try 
        {
			// Order matters: getConditions, getThen and getElse read children 0, 1 and 2.
			appendStep(new StepGroup(getContext()));
			appendStep(new ThenElseStep(true, getContext()));
			appendStep(new ThenElseStep(false, getContext()));
		} 
        catch (WorkflowException e) 
        {
        	//log and continue
            XSSLog.log(53, "IfStep:63", "Exception occured during adding IF, THEN, ELSE: "+e.getMessage()); //$NON-NLS-1$
		}
    }

    
    private void checkInserted() throws WorkflowException
    {
        // An IfStep with no substeps has not received its three subgroups yet, so accessors would
        // fail on the missing children.
        if (getNumberOfSubsteps()==0)
        {
            throw new WorkflowException("You cannot use this object before it gets inserted into template"); //$NON-NLS-1$
        }
    }
    
    /** xml tags */
    static final String TAG_IF="if"; //$NON-NLS-1$
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/IfStep.java#1 $"); //$NON-NLS-1$
    }

}
