package com.bridelin.webview.workflow.extensibility;

/**
 *
 * Workflow documentation
 *
 */
public interface ActivityDefinitionAPIDoc
{
    /**
     * Each method name stands for a documentation chapter. The methods take no arguments and
     * return nothing.
     */
    public void WorkflowObjectsAndConcepts();
    
    /**
     * Adding a simple basic activity is an easy way to start with the Activity
     * Definition framework. This approach covers only a small fraction of
     * use cases, yet you will find it useful in plenty of occasions.  
    */
    public void AddingSimpleBasicActivity();
    
    public void WorkingWithUIHandlers();
    
    public void DefiningCustomWorkflowLogic();
     
    /**
     * Activity Definition gives you several ways to interact with the workflow
     * engine and associated Webview features.
     */
    public void WorkflowsAPIs();
 
    
    public void ControllingWorkflowExecutionUsingTransitions();
    
    public void WhatsNew();

}
