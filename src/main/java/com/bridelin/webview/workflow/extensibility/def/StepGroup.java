/*
 * Holds an ordered list of child steps and acts as one node of a step tree. Most queries (lookup,
 * validation, parameter collection, expansion state, ID checks) recurse into the children in list
 * order and combine their answers. Adding a child through insertStep, appendStep or replaceStep
 * runs afterAdded, which links the child to this group and gives it a fresh ID from getNextFreeId.
 * That counter is kept by the group at the top of the parent chain. readFromXml rebuilds the list
 * from a <steps> element, and saveToXml writes the same shape back, including the lastId counter.
 */
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StepGroup extends StepBase
{

    final static private String TAG_STEPS="steps";
    public StepGroup(Context p_context) {
        super(p_context);
    }

    /**
     * Returns a fresh array, so callers and the loops below iterate over a snapshot that later
     * changes to m_steps do not affect.
     */
    public StepBase[] getSteps()
    {
        return m_steps.toArray(new StepBase[m_steps.size()]);
    }

    public StepBase getStep(int p_index)
    {
        return m_steps.get(p_index);
    }

    /**
     * LinkedList.getLast throws NoSuchElementException when the group is empty.
     */
    public StepBase getLastStep()
    {
        return m_steps.getLast();
    }

    /**
     * Searches depth first in child order and returns the first hit from any child's subtree; only
     * when no child finds the ID does StepBase's own lookup decide.
     */
    public StepBase findStep(int p_id)
    {
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
            if (l_steps[i].findStep(p_id)!=null) return l_steps[i].findStep(p_id);
        return super.findStep(p_id);
    }

    public void removeStep(int p_id)
    {
        m_steps.remove(findStep(p_id));
    }

    /**
     * Only a direct child has an index here; if findStep returns a deeper step or null, the index
     * is -1 and nothing changes. Otherwise the new step takes the old one's slot and then gets
     * this group as parent and a new ID.
     */
    public void replaceStep(int p_id, StepBase p_newStep) throws WorkflowException
    {
        int l_index=getIndexOf(findStep(p_id));
        if (l_index>=0)
        {
            m_steps.set(l_index,p_newStep);
            afterAdded(p_newStep);
        }
    }

    /**
     * p_position must lie between 0 and the current size, otherwise LinkedList.add throws
     * IndexOutOfBoundsException.
     */
    public void insertStep(int p_position,StepBase p_step) throws WorkflowException
    {
        m_steps.add(p_position,p_step);
        afterAdded(p_step);
    }

    public void appendStep(StepBase p_step) throws WorkflowException
    {
        // Inserting at the current size places the step after all existing children.
        insertStep(getNumberOfSubsteps(),p_step);
    }

    public int getNumberOfSubsteps()
    {
        return m_steps.size();
    }

    /**
     * Concatenates each child's list in child order, so nested steps appear in the same order the
     * tree is walked and saved.
     */
    public List<Step> getParametrizableSteps() 
    {
        List<Step> l_steps=new ArrayList<Step>();
        StepBase[] l_subSteps=getSteps();
        for (int i=0;i<l_subSteps.length;i++)
            l_steps.addAll(l_subSteps[i].getParametrizableSteps());
        return l_steps;
    }

    public Set<String> getParticipantsWhoNeedFileReadable()
    {
        // A set, so a participant named by several children appears only once.
        Set<String> l_participants=new HashSet<String>();
        StepBase[] l_subSteps=getSteps();
        for (int i=0;i<l_subSteps.length;i++)
            l_participants.addAll(l_subSteps[i].getParticipantsWhoNeedFileReadable());
        return l_participants;
    }

    public List<Step> getParametrizedSteps()
    {
        List<Step> l_steps=new ArrayList<Step>();
        StepBase[] l_subSteps=getSteps();
        for (int i=0;i<l_subSteps.length;i++)
            l_steps.addAll(l_subSteps[i].getParametrizedSteps());
        return l_steps;
    }

    public void readFromXml(XmlParsingTree p_tree, boolean p_fromPersist) throws WorkflowException
    {
        if (p_tree.getElementName()!=TAG_STEPS)
            throw new WorkflowException("Template XML structure error - tag steps expected");
        super.readFromXml( p_tree,p_fromPersist);
        // The lastId attribute must be an integer string; a non-numeric value fails with
        // NumberFormatException.
        int l_storedLastId=new Integer(p_tree.getAttribute("lastId")).intValue();
        m_lastId=l_storedLastId;
        // Parsing replaces any existing children and forgets the last redirect.
        m_lastRedirectId=-1;
        m_steps=new LinkedList<StepBase>();
        if (p_tree.moveToFirstChild())
        {
            do
            {
                StepBase l_newStep;
                // The child element's tag chooses the step class (steps, if, then, else or step);
                // any other tag aborts the parse.
                if (p_tree.getElementName().equals(TAG_STEPS))
                {
                    l_newStep=new StepGroup(getContext());
                }
                else if (p_tree.getElementName().equals("if"))
                {
                    l_newStep=new IfStep(getContext());
                }
                else if (p_tree.getElementName().equals(ThenElseStep.TAG_THEN))
                {
                    l_newStep=new ThenElseStep(true,getContext());

                }
               else if (p_tree.getElementName().equals(ThenElseStep.TAG_ELSE))
                {
                    l_newStep=new ThenElseStep(false,getContext());

                }
                else if (p_tree.getElementName().equals("step"))
                {
                    String l_custom=p_tree.getAttribute("customstep");
                    l_custom=WorkflowUtils.unescapeXml(l_custom);
                    // customstep is required for a plain step, and the check runs on the unescaped
                    // value, so an empty value is rejected as well.
                    if (l_custom==null|| l_custom.length()==0)
                        throw new WorkflowException("<step>: missing attribute customstep");
                    l_newStep=new Step(l_custom,getContext());
                }
                else
                    throw new WorkflowException("Unsupported tag member of <steps>: "+p_tree.getElementName());
                // The step is appended before its own content is read. It therefore already has
                // this group as parent, which a nested group needs before it accepts children, and
                // an ID from the counter when its readFromXml runs.
                appendStep(l_newStep);
                l_newStep.readFromXml(p_tree,p_fromPersist);
            } while (p_tree.moveToNextSibling());
            // appendStep may have moved the counter while children were added, so the counter is
            // reset to the stored value and then raised to the highest ID actually in the tree.
            // For example, stored 7 with a child ID of 9 gives 9, while stored 12 with a highest
            // ID of 9 keeps 12.
            int l_lastId=getRealLastId();
            m_lastId=l_storedLastId;
            if (l_lastId>l_storedLastId)
                m_lastId=l_lastId;
            // Returns the cursor to the <steps> element so the caller continues from where it
            // started.
            p_tree.moveToParent();
        }
    }

    public String saveToXml(boolean p_forPersist)
    {
        StringBuffer l_buf=new StringBuffer();
        l_buf.append("<");
        l_buf.append(TAG_STEPS);
        // StepBase's own attributes go inside the opening tag, followed by the counter that
        // readFromXml reads back as lastId.
        l_buf.append(" "+super.saveToXml(p_forPersist));
        l_buf.append(" lastId='");
        l_buf.append(m_lastId);
        l_buf.append("'>\n");
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
            l_buf.append(l_steps[i].saveToXml(p_forPersist));
        l_buf.append("</");
        l_buf.append(TAG_STEPS);
        l_buf.append(">\n");
        return l_buf.toString();
    }

    /**
     * Only the group at the top of the parent chain hands out numbers. It returns the current
     * value and then increments, so with m_lastId at 5 the caller gets 5 and the next call gets 6.
     */
    public int getNextFreeId()
    {
        if (getParent()!=null)
            return getParent().getNextFreeId();
        return m_lastId++;
    }

    public void expandCollapseAll(boolean p_expand)
    {
        super.expandCollapseAll(p_expand);
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
        {
            l_steps[i].expandCollapseAll(p_expand);
        }
    }

    /**
     * Starts from this group's own expanded flag; once the result is false, && stops calling the
     * remaining children.
     */
    public boolean isCompletelyExpanded()
    {
        boolean l_expanded=super.isExpanded();
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
        {
            l_expanded=l_expanded && l_steps[i].isCompletelyExpanded();
        }
        return l_expanded;
        
    }
    public String applyParametersFromHTTP(RequestData p_rd,Set<Integer> p_dedicatedToSteps) throws WorkflowException
    {
        StepBase[] l_steps=getSteps();
        String l_ret="";
        // Every child is called so each applies its parameters, but the result comes from the last
        // child that asked for a JSP. For example, children returning "", "a.jsp" and "b.jsp" give
        // "b.jsp", and m_lastRedirectId records the redirect step reported by that child.
        m_lastRedirectId=-1;
        for (int i=0;i<l_steps.length;i++)
        {
            String l_jsp=l_steps[i].applyParametersFromHTTP(p_rd,p_dedicatedToSteps);
            if (l_jsp!=null && l_jsp.length()>0)
            {
                l_ret=l_jsp;
                m_lastRedirectId=l_steps[i].getCustomJspRedirectStep();
            }
        }
        return l_ret;
    }

    public int getCustomJspRedirectStep()
    {
        return m_lastRedirectId;
    }

    /**
     * Swaps p_step with its neighbour above or below. A step that is not a direct child (index
     * -1), the first step moved up, or the last step moved down leaves the list unchanged.
     */
    public void moveSubstep(StepBase p_step,boolean p_up)
    {
        int l_index=getIndexOf(p_step);
        int l_exIndex;
        if (p_up) l_exIndex=l_index-1;
        else l_exIndex=l_index+1;
        if (l_index>=0 && l_exIndex>=0 && l_index <getNumberOfSubsteps() && l_exIndex<getNumberOfSubsteps())
        {
            StepBase l_step=getStep(l_index);
            m_steps.set(l_index,getStep(l_exIndex));
            m_steps.set(l_exIndex,l_step);
        }

    }

    /**
     * Stops at the first child whose data is incomplete; an empty group counts as complete.
     */
    public boolean isDesignTimeDataComplete()
    {
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
            if (!l_steps[i].isDesignTimeDataComplete()) return false;
        return true;
    }

    public boolean isRuntimeDataComplete()
    {
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
            if (!l_steps[i].isRuntimeDataComplete()) return false;
        return true;
    }

    /**
     * Returns the first error found in child order, or null when no child reports one.
     */
    public ValidationInfo getDesignTimeDataError()
    {
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
        {
            ValidationInfo l_info=l_steps[i].getDesignTimeDataError();
            if (l_info!=null) return l_info;
        }
        return null;
    }

    public ValidationInfo getStartTimeDataError()
    {
        StepBase[] l_steps=getSteps();
        for (int i=0;i<l_steps.length;i++)
        {
            ValidationInfo l_info=l_steps[i].getStartTimeDataError();
            if (l_info!=null) return l_info;
            
        }
        return null;
    }

    /**
     * This group's own check runs first. The same set is then passed to each child in turn, so IDs
     * recorded by earlier branches are visible to later ones, and the first failure stops the
     * walk.
     */
    public boolean checkIDsUnique(Set<Integer> p_usedIDs)
    {
        if (super.checkIDsUnique(p_usedIDs))
        {
            StepBase[] l_steps=getSteps();
            for (int i=0;i<l_steps.length;i++)
                if (!l_steps[i].checkIDsUnique(p_usedIDs)) return false;
            return true;
        }
        return false;

    }

    int getIndexOf(StepBase p_step)
    {
        return m_steps.indexOf(p_step);
    }

    /**
     * Only a group that already has a parent accepts children, which is why afterAdded rejects
     * additions to a parentless group.
     */
    protected boolean canInsertSteps()
    {
        return getParent()!=null;
    }

    /**
     * Highest ID in this subtree: the larger of StepBase's value and each child's result.
     */
    protected int getRealLastId()
    {
        int l_last=super.getRealLastId();
        for (StepBase l_step :getSteps())
        {
            int l_sublast=l_step.getRealLastId();
            if (l_sublast>l_last)
                l_last=l_sublast;
        }
        return l_last;
    }


    /**
     * Links the child to this group and gives it a new ID. For a plain Step, the ID is also copied
     * into its step data so both hold the same number.
     */
    private void afterAdded(StepBase p_stepAdded) 
    throws WorkflowException
    {
        if (!canInsertSteps())
            throw new WorkflowException("Cannot add steps into group which is self not inserted anywhere");
        p_stepAdded.setParent(this);
        p_stepAdded.obtainNewId();
        if (p_stepAdded instanceof Step)
            ((Step)p_stepAdded).getStepData().setStepId(p_stepAdded.getID());
    }

    /**
     * The order of this list is the order used for saving and for every recursive walk.
     */
    private LinkedList<StepBase> m_steps=new LinkedList<StepBase>();
    /**
     * Next ID to hand out; used only on the group at the top of the parent chain.
     */
    private  int m_lastId=1;
    /**
     * -1 means no child requested a redirect in the last applyParametersFromHTTP call.
     */
    private int m_lastRedirectId=-1;

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensibility/def/StepGroup.java#1 $");
    }
}
