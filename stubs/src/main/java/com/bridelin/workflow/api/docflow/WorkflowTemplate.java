/* Stand-in for the document server platform: in-memory workflow engine (workflow template API). */
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;

/**
 * A workflow template: metadata and the extension XML the workflow is built from. Changes to a
 * stored template are saved at once unless saving was disabled on the object.
 */
public interface WorkflowTemplate
{
    String getID();

    String getLabel();

    void setLabel(String p_label) throws WorkflowException;

    String getDescription();

    void setDescription(String p_description) throws WorkflowException;

    /** Principal ID of the owner. */
    String getOwner();

    void setOwner(String p_owner) throws WorkflowException;

    boolean getShippedByBridelin();

    String getTemplateExtension();

    void setTemplateExtension(String p_xml) throws WorkflowException;

    /** From now on changes of this object are not saved. */
    void disableSaving();
}
