/*
 * Runtime data for interactive classification user tasks, with the task's classification result
 * kept as XML in a workflow variable specific to the step. getClassificationData parses that
 * variable and setClassificationData, which the UI handler calls, writes it back.
 * getDocumentClassNames parses the design-time list of class names and caches its first entry,
 * which getDefaultDocumentClassName then returns. Subclasses supply isSetProperty, which gates
 * getDocumentClassNames and is passed to the UI handler.
 */
package com.bridelin.webview.workflow.extensions.classify;

import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.notifier.Notifier;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowLogicDefinition;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.List;

public abstract class ClassificationTaskRuntimeData
    extends ExtensibleTaskRuntimeData
{

    /**
     * Set only as a side effect of getDocumentClassNames, so it is null until that runs or when
     * the parsed list is empty.
     */
    private String m_defaultDocumentClassName;

    public final boolean isInteractive()
        throws WorkflowException
    {
        return true;
    }

    /* returns instance of ClassificationTaskDetailUIHandler */
    public TaskDetailUIHandler getUIHandler()
    {
        // A new handler is built on each call and carries the subclass's current isSetProperty
        // value.
        return new ClassificationTaskDetailUIHandler(isSetProperty());
    }

    public void notifyOfReassignment(ActorValue p_oldActor, ActorValue p_newActor, Context p_context)
        throws WorkflowException
    {
        ExtensibleTaskInstance l_task = getExtensibleTask();
        Notifier l_notifier = new ClassificationNotifier(l_task);
        // The reassignment notice records the context user as the one who reassigned, and then the
        // new actor is notified as a participant.
        l_notifier.notifyOfReassignment(p_oldActor, p_newActor, p_context.getContextUser().getPrincipalID(), p_context);
        l_notifier.notifyParticipant(p_newActor, p_context, false);
    }

    public ClassificationData getClassificationData()
        throws WorkflowException
    {
        ExtensibleTaskInstance l_task = getExtensibleTask();
        ClassificationData l_classificationData = new ClassificationData();

        // The variable name joins the step id with "classificationData", so each step keeps its
        // own data; the cast assumes the variable holds a LongStringValue.
        String l_classificationDataXml = ((LongStringValue)l_task.getVariableContext()
                    .getVariable(WorkflowLogicDefinition
                    .createStepSpecificVariableName(
                        l_task.getStepID(), 
                        "classificationData"))).getStringVal();
        // An empty string means no data has been stored yet, and the caller gets null instead of
        // an empty ClassificationData.
        if("".equals(l_classificationDataXml)) {
            return null;
        }
        l_classificationData.parseFromXml(DefinitionFactory.getParsingTree(l_classificationDataXml));
        return l_classificationData;
    }

    public String[] getDocumentClassNames()
        throws WorkflowException
    {
        // Only the mode where isSetProperty is false has a documentClassNames value to parse; the
        // other mode gets an exception.
        if(!isSetProperty()) {
            XmlParsingTree l_tree = DefinitionFactory.getParsingTree(((LongStringValue)getValue("documentClassNames")).getStringVal());
            List<String> l_documentClassNames = ClassificationStepBase.parseDocumentClassNameListFromXml(l_tree);
            // remember the default doc class name
            m_defaultDocumentClassName = l_documentClassNames.size() > 0 ? l_documentClassNames.get(0) : null;
            // For a parsed list of "Invoice" and "Contract", this returns a two-element array and
            // the default becomes "Invoice".
            return l_documentClassNames.toArray(new String[l_documentClassNames.size()]);
        } else {
            throw new WorkflowException("This method can be used only in Classify File/Folder (User Task) Step.");
        }
    }

    public String getDefaultDocumentClassName()
    {
        return m_defaultDocumentClassName;
    }

    public String getInstruction()
        throws WorkflowException
    {
        return ((LongStringValue)getValue("instruction")).getStringVal();
    }

    public abstract boolean isSetProperty();

    void setClassificationData(ClassificationData p_clasificationData)
        throws WorkflowException
    {
        // Null is rejected before the variable is touched, so stored data is never overwritten
        // with nothing.
        if(p_clasificationData == null) {
            throw new WorkflowException("Classification data can not be null.");
        }
        ExtensibleTaskInstance l_task = getExtensibleTask();
        // Writes to the same step-specific variable name that getClassificationData reads, as XML
        // from saveToXml.
        l_task.getVariableContext().setVariable(
                WorkflowLogicDefinition.createStepSpecificVariableName(
                        l_task.getStepID(), 
                        "classificationData"), 
                ValueFactory.createLongStringValue(p_clasificationData.saveToXml()));
    }
     static{com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/classify/ClassificationTaskRuntimeData.java#1 $");}


}
