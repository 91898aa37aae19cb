package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.SearchResultExt;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

import java.sql.Timestamp;
import java.text.DateFormat;

/**
 * Class with a get data and a submit. It's used to display the search workflow grid and to perform search
 * - gets data for search workflow grid from a search workflow form
 * - initializes the search workflow grid
 * - gets the result of submit of the search form. It searches for a workflow(s) given search criteria. It 
 * initializes data shown in a search workflow grid with workflows that match given search criteria
 * (see getGridDataXML() method below)<br><br>
 * 
 * This action works in following ways:<br>
 * SEARCH WORKFLOW GRID INITIALIZATION: <br>
 *     While no data is to be displayed, it returns an empty grid. 
 * <br><br>
 * SEARCH WORKFLOW FORM SUBMIT: <br>
 *     It searches for workflows matching the search criteria and returns them as grid rows.
 * <br><br>
 * 
 * Note that this action is a subclass of GetWFGridDataAction. This way it shares many
 * similarities with the work flow browsing view.<br><br>
 *
 */
public class GetWorkflowsSearchDataAction extends GetWFGridDataAction {

	public enum State
	{
		ALL, 
		RUNNING,
		ERROR,
		LATE,
		COMPLETED,
		ABORTED
	};
	
	public static final String ACTION_PATH = "searchWFsLoad";
	
    /**
     * Returns the path for this action.
     * @return A valid Bridelin action path for this action.
     * @see com.bridelin.webview.BridelinAction
     */
    public static String getActionURL()
    {
    	BridelinAction l_action = BridelinAction.getCurrentAction();
        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken());
    }
    
    public void setWfName(String p_wfName)
    {
    	// An empty form field is stored as null so it is treated as "criterion not given". The
    	// same rule applies to the other text setters that check for "".
    	m_wfName = "".equals(p_wfName) == true ? null : p_wfName;
    }

    public String getWfName()
    {
    	return m_wfName;
    }
    
    public void setWfNumber(String p_wfId)
    {
    	m_wfId =  "".equals(p_wfId) == true ? null : p_wfId;
    }

    public String getWfNumber()
    {
    	return m_wfId;
    }
    
    public void setState(String p_state)
    {
    	// A non-numeric value is logged and leaves 0, which maps to ALL. Numbers outside 0..5 also
    	// fall back to ALL, so m_state is never null after this call.
    	int l_state = 0;
    	try
    	{
    		// A null input also throws NumberFormatException and takes the ALL path.
    		l_state = Integer.parseInt(p_state);
    	}
    	catch (NumberFormatException l_nfe)
    	{
            WebuiLog.logError("GetWorkflowsSearchDataAction:97", "Wrong Workflow state data.", l_nfe); //$NON-NLS-1$
    	}
    	
    	switch (l_state)
    	{
    		case 0:
    			m_state = State.ALL;
    			break;
    			
    		case 1:
    			m_state = State.RUNNING;
    			break;
    			
    		case 2:
    			m_state = State.ERROR;
    			break;
    			
    		case 3:
    			m_state = State.LATE;
    			break;
    			
    		case 4:
    			m_state = State.COMPLETED;
    			break;
    			
    		case 5:
    			m_state = State.ABORTED;
    			break;
    			
    		default:
    			m_state = State.ALL;
    			break;
    	}
    }
    
    public State getStateAsObject()
    {
    	return m_state;
    }
    
    public void setInitiator(String p_initiator)
    {
    	// Unlike the name and number, an empty string is kept here. getActorFromLogin treats empty
    	// the same as null.
    	m_initiator = p_initiator;
    }

    public String getInitiator()
    {
    	return m_initiator;
    }
    
    public void setOwner(String p_owner)
    {
    	m_owner = p_owner;
    }

    public String getOwner()
    {
    	return m_owner;
    }
    
    public void setStartDateFrom(String p_startDateFrom)
    {
    	m_startDateFrom =  "".equals(p_startDateFrom) == true ? null : p_startDateFrom;
    }

    public String getStartDateFrom()
    {
    	return m_startDateFrom;
    }
    
    public void setStartDateFromHour(String p_startDateFromHour)
    {
        try
        {
        	// An unparsable or missing hour is logged and stored as 0, the start of the day. The
        	// range is not checked here.
        	m_startDateFromHour = Integer.parseInt(p_startDateFromHour);
        }
        catch (NumberFormatException l_nfe)
        {
        	WebuiLog.logError("GetWorkflowsSearchDataAction:153", "Wrong 'Start Date After' hours data.", l_nfe); //$NON-NLS-1$
        	m_startDateFromHour = 0;
        }
    }

    public int getStartDateFromHourAsNumber()
    {
    	return m_startDateFromHour;
    }
    
    public void setStartDateTo(String p_startDateTo)
    {
    	m_startDateTo =  "".equals(p_startDateTo) == true ? null : p_startDateTo;
    }

    public String getStartDateTo()
    {
    	return m_startDateTo;
    }
    
    public void setStartDateToHour(String p_startDateToHour)
    {
        try
        {
        	// Same fallback to 0 as the "from" hour.
        	m_startDateToHour = Integer.parseInt(p_startDateToHour);
        }
        catch (NumberFormatException l_nfe)
        {
        	WebuiLog.logError("GetWorkflowsSearchDataAction:180", "Wrong 'Start Date Before' hours data.", l_nfe); //$NON-NLS-1$
        	m_startDateToHour = 0;
        }
    }

    public int getStartDateToHourAsNumber()
    {
    	return m_startDateToHour;
    }
    
    protected TableColumn[] getColumns()
    {
        // The column order here must match the order of cells written per row in getGridDataXML.
        // Adding or moving a column means changing both.
        TableColumn[] l_cols = new TableColumn[8];      
        l_cols[0] = new TableColumn("RADIOBUTTON", "", "center", "ro", "na", 33);         //$NON-NLS-1$
        l_cols[0].setResizeEnabled(false);                           // It's not possible to resize first column           
        l_cols[1] = new TableColumn(LATE_MARK, "", "center", "ro", "na", 33);             //$NON-NLS-1$
        l_cols[1].setResizeEnabled(false);                           // It's not possible to resize second column 
        l_cols[2] = new TableColumn(WF_NAME, getText("XM_LABEL_WF_TEMPLATE_NAME"), "left", "ro", "na", 100); //$NON-NLS-1$
        l_cols[2].setResizeEnabled(false);                           // It's not possible to resize this column 
        l_cols[2].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded
        l_cols[3] = new TableColumn(WF_ID, getText("XM_LABEL_WF_SHORT_WORKFLOW_ID"), "left", "ro", "na", 100); //$NON-NLS-1$
        l_cols[3].setResizeEnabled(false);                           // It's not possible to resize this column
        l_cols[3].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded
        l_cols[4] = new TableColumn(INITIATOR, getText("XM_LABEL_WF_INITIATOR"), "left", "ro", "na", 100); //$NON-NLS-1$
        l_cols[4].setResizeEnabled(false);                           // It's not possible to resize this column
        l_cols[4].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded
        l_cols[5] = new TableColumn(ASSOCIATED, getText("XM_LABEL_WF_ASSOCIATED_WITH"), "left", "ro", "na", 100); //$NON-NLS-1$
        l_cols[5].setResizeEnabled(false);                           // It's not possible to resize this column
        l_cols[5].setToolTipEnabled(true);                           // Enable tool tips for this column
        l_cols[5].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded
        l_cols[6] = new TableColumn(START_DATE, getText("XM_LABEL_WF_START_DATE"), "left", "ro", "na", 100); //$NON-NLS-1$
        l_cols[6].setResizeEnabled(false);                           // It's not possible to resize this column
        l_cols[6].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded
        l_cols[7] = new TableColumn(STATUS, getText("XM_LABEL_WF_STATUS"), "left", "ro", "na", 100);  //$NON-NLS-1$
        l_cols[7].setResizeEnabled(false);                           // It's not possible to resize this column
        l_cols[7].setAdjustColumnSize(true);                         // Auto adjust to size of the content when page is reloaded

        return l_cols;
    }

    protected String getGridDataXML() throws WorkflowException
    {
        // Before any search is submitted, an empty string is returned so the grid renders with no
        // rows.
        if (displayData() == false)
        {
            return "";                   	             //$NON-NLS-1$
        }

        StringBuffer l_xml = new StringBuffer();
    	DateFormat l_dateFormat = null;

    	try
    	{
    		// Resolved once before the loop so every row uses the same format. Its failure is
    		// rethrown as a WorkflowException.
    		l_dateFormat = getDateFormat();
    	}
    	catch (BridelinException l_xe)
    	{
    		throw new WorkflowException(l_xe);
    	}
    	
    	try
    	{
	    	ExtensibleFlowInstance[] l_docflowInstances = getWorkflows(); // Get all workflows (found for given search criteria) 
	    	
	    	// Get data about each workflow to be added to the user grid.
	        for(ExtensibleFlowInstance l_instance : l_docflowInstances)
	        {
	        	try
	        	{
		        	StringBuffer l_oneRow = new StringBuffer();
		        	
		            String l_instanceId = l_instance.getWorkflowInstanceID();
		            boolean l_isLate =  l_instance.isLate();
		            // Error instances get the same late icon and "late" link style as late ones,
		            // but the status cell marks only truly late ones.
		            boolean l_isError = (l_instance.getState() == WorkflowInstance.FlowStatus.DF_ERROR);
		            FileSystemEntry l_fse = l_instance.getWorkflowTarget();
	    
		            // The instance ID is used unescaped as the row id and in the detail link,
		            // while the cell text is escaped with makeHtmlSafe.
		            l_oneRow.append("<row id=\"" + l_instanceId + "\">");
		            
		            // Show "Stop" button for workflows that user can stop
		            l_oneRow.append(getUserDataXML("PERM", "Y" + (WorkflowUISecurityManager.displayStopWorkflowButton(l_instance) == true ? "Y" : "N")));
		    
		            // Note that from here on the cells must match what is defined in getColumns() method
		            
		            l_oneRow.append(getRadioCellXML(l_instanceId));
		    
		            // Display image for late workflows
		            if (l_isLate == true || l_isError == true)
		            {
		                l_oneRow.append(getCellXML(getImageContent(getImagesRoot() + "/late.gif", null, null, ""), false));
		            }
		            else 
		            {
		                l_oneRow.append(getCellXML("", false));
		            }
		    
		            // Workflow Name as a link
		            l_oneRow.append(getHrefCellXML("xy.app.doWorkflowDetail(\"" + l_instanceId + "\")", null
		                    , ServletUtil.makeHtmlSafe(getText(l_instance.getName()))
		                    , (l_isLate == true || l_isError == true) ? "late" : null));
		    
		            // Workflow Id;
		            l_oneRow.append(getLabelToRadioCellXML(l_instanceId, ServletUtil.makeHtmlSafe(l_instanceId), null));
		            
		            // Initiator name
		            l_oneRow.append(getLabelToRadioCellXML(l_instanceId, ServletUtil.makeHtmlSafe(l_instance.getOwnerDisplayName()), null));
		    
		            // Target file (with the path)
		            l_oneRow.append(getFileCellXML(l_fse));
		            
		            // Workflow start date as a date and time
		            l_oneRow.append(getCellXML(ServletUtil.makeHtmlSafe(l_dateFormat.format(l_instance.getStartTimestamp())), true));
		    
		            // Workflow status
		            l_oneRow.append(getLabelToRadioCellXML(l_instanceId, ServletUtil.makeHtmlSafe(getText(translateState(l_instance.getState(), l_isLate))), (l_isLate == true ? "late" : null)));
		            
		            // Close row
		            l_oneRow.append("</row>");
	                
	                // Each row is built in its own buffer and appended only when complete. An
	                // instance that disappears partway through leaves no half-written row in the
	                // output.
	                l_xml.append(l_oneRow);
	        	}
	        	catch (InstanceOutOfSyncException l_ice)
	        	{
	        		// Ignore this one. It just means workflow instance was removed from the DB right 
	        		// after it was read by search query but before it was added to workflow grid
	        	}
	        }
    	}
    	catch (RuntimeException e)
    	{
   			// Runtime exceptions are logged here and then rethrown unchanged.
   			WebuiLog.logError("WorkflowSearch:346", "Runtime exception", e);
    		throw e;
    	}
        
        return l_xml.toString();
    }

    /**
     * Method that returns workflow instances depending on what search criteria user used. 
     * @return Array of found workflow instances
     */
    private ExtensibleFlowInstance[] getWorkflows() throws WorkflowException
    {
    	try
    	{
	        Timestamp l_startDateFrom = getTimestampFromString(getStartDateFrom());
	        Timestamp l_startDateTo = getTimestampFromString(getStartDateTo());
	        ActorValue l_workflowSubmitter = getActorFromLogin(getInitiator());
	        ActorValue l_templateOwner = getActorFromLogin(getOwner());
	        StringBuffer l_errorMsg = new StringBuffer();
	        
	        // Compares against the USER_NOT_FOUND_ID sentinel returned by getActorFromLogin. A
	        // login that matches no user gives an error, not an unfiltered search.
	        if (l_workflowSubmitter != null && "@@@UserNotFound".equals(l_workflowSubmitter.getPrincipalID()))
	        	l_errorMsg.append(getText("XM_MESSAGE_WF_INITIATOR_USER_NOT_FOUND"));
	        
	        if (l_templateOwner != null && "@@@UserNotFound".equals(l_templateOwner.getPrincipalID()))
	        	l_errorMsg.append(getText("XM_MESSAGE_WF_TEMP_OWNER_USER_NOT_FOUND"));
	        
	        // All form problems are collected into one message, so the user sees every error at
	        // once instead of one per submit.
	        if (hadDateWrongFormat() == true)
	        	l_errorMsg.append(getText("XM_LABEL_WF_WRONG_DATE_FORMAT"));
	        
	        // A true result means the "from" date and hour fall after the "to" date and hour; the
	        // search is not run.
	        if (compareDates(l_startDateFrom, getStartDateFromHourAsNumber(), l_startDateTo, getStartDateToHourAsNumber()) == true)
	        	l_errorMsg.append(getText("XM_LABEL_WF_DATE_FROM_GREATER_THAN_DATE_TO"));
	        
	        // We had errors in form data. Return empty list of workflows
	        if (l_errorMsg.length() > 0)
	        {
	        	setErrorMessage(l_errorMsg.toString());
	        	return new ExtensibleFlowInstance[0];
	        }
	        
	        SearchResultExt l_result;
	        // Combines the parsed day with the chosen hour in milliseconds; for example, an hour
	        // of 3 adds 3 * 3600000 = 10800000 ms. The long cast keeps the product in long
	        // arithmetic. A missing date becomes -1, which searchWorkflows reads as "no bound".
	        long l_startDateFromLong = l_startDateFrom == null ? -1 : l_startDateFrom.getTime() + ((long)getStartDateFromHourAsNumber() * MILLISECONDS_IN_ONE_HOUR);
	        // Same combination as for the lower bound. A null end date gives -1, so the upper
	        // bound is not applied.
	        long l_startDateToLong = l_startDateTo == null ? -1 : l_startDateTo.getTime() + ((long)getStartDateToHourAsNumber() * MILLISECONDS_IN_ONE_HOUR);
	        l_result = searchWorkflows(getWfName(), 
	                                   getWfNumber(), 
	        						   l_workflowSubmitter == null ? null : l_workflowSubmitter.getPrincipalID(),
	        						   l_templateOwner == null ? null : l_templateOwner.getPrincipalID(),
	        						   getStateAsObject(), 
	        						   l_startDateFromLong,
	        						   l_startDateToLong,
	                                   getFilterWFAsObject());
	        	       
		    // Display message about number of workflows found. If there are more workflows than the maximum
		    // then only the maximum number is displayed but user is informed about the real number 
		    // of found workflows matching search criteria
		    if (l_result.getNumberOfAllMatchingWorkflows() > MAX_ADMIN_WFS_COUNT)
		        setMsgStatus(getText("XM_MESSAGE_WF_FOUND_WORKFLOW_MAX", 
		                             new String[] {String.valueOf(l_result.getNumberOfAllMatchingWorkflows()), String.valueOf(MAX_ADMIN_WFS_COUNT)}));
		    else if (l_result.getNumberOfAllMatchingWorkflows() == 1)
		    	setMsgStatus(getText("XM_MESSAGE_WF_FOUND_ONE_WORKFLOW"));
		    else
		        setMsgStatus(getText("XM_MESSAGE_WF_FOUND_WORKFLOW", new String[] {String.valueOf(l_result.getNumberOfAllMatchingWorkflows())}));
	        
	        return l_result.getFoundWorkflows();
	        
    	}
    	catch (BridelinException l_xe)
    	{
    		throw new WorkflowException(l_xe);
    	}
    }
    
    /**
     * A helper method to find an actor based on its login.
     * @param p_login - A login of the actor
     * @return An actor value representing a user with the given login. null is returned when given login was null or empty.
     *         An actor with id USER_NOT_FOUND_ID is returned when no such user was found.
     * @throws WorkflowException
     */
    private ActorValue getActorFromLogin(String p_login) throws WorkflowException
    {
    	// A null or empty login means "no filter", so null is returned and the search ignores this
    	// criterion.
    	if (p_login == null || p_login.length() == 0)
    		return null;
    		
        ActorValue l_actor = null;
        try
        {
            Principal[] l_result = UsersUtil.searchForUser(p_login, null, getContext());
            
            // No match, or a first match that is not a user (for example a group), yields the
            // sentinel actor. Only the first search result is used.
            if (l_result.length == 0 || l_result[0] instanceof UserBase == false)
            	return ValueFactory.createActorValue(USER_NOT_FOUND_ID, "USER");

            l_actor = WorkflowWebuiCommon.createActorValue(l_result[0].getPrincipalID());
            
            if (l_actor != null)
            	return l_actor;
            	
            // Also returns the sentinel when the principal could not be turned into an actor
            // value.
            return ValueFactory.createActorValue(USER_NOT_FOUND_ID, "USER");
        }
        catch(BridelinException l_xe)
        {
            throw new WorkflowException(l_xe);
        }
    }
    
    /**
     * Implementation of a search for a workflow instances. It merges functionality of ExtensibleFlowInstance.searchWorkflows
     * and ExtensibleFlowInstance.getInstanceByID().
     *  
     * @param p_workflowName It's a name of workflow template that has been used
     * @param p_workflowId A string representing workflow ID
     * @param p_initiatorId a string representing id of a user that started a workflow
     * @param p_templateOwnerId a string representing id of a user that is an owner of workflow template that has been used to
     *                          start a workflow
     * @param p_state a value of enum representing a state of a workflow
     * @param p_startDateBegin Start date after to search for
     * @param p_startDateEnd Start date before to search for
     * @param p_filter an enum element that denotes types of workflows to search for. See FilterWF for more details
     * @return A search result that contains a list of matching workflow instances as well as how many such workflows there
     *         are in total
     * @throws WorkflowException
     */
    private SearchResultExt searchWorkflows(String p_workflowName, 
                                            String p_workflowId,
   								            String p_initiatorId,
								            String p_templateOwnerId,
								            State p_state,
									        long p_startDateBegin,
									        long p_startDateEnd,
							                FilterWF p_filter) throws WorkflowException
    {
    	// If workflow id parameter was given create results with just one matching instance or no instance at all
    	if (p_workflowId != null)
    	{
    		ExtensibleFlowInstance l_inst = ExtensibleFlowInstance.getInstanceByID(p_workflowId, getContext());
    		
    		try
    		{
    			if (l_inst == null)
    				return new SearchResultExt(new ExtensibleFlowInstance[0], getContext());
    			
    			//
    			// *Do some additional checks*
	    		// 1. Can the user administer this workflow?
	    		// 2. Was the user workflow's owner?
	    		// 3. Did the user participate in workflow?
	    		// 4. Can the user administer all workflows?
	    		//
	    		
	    		boolean l_canAdminWf = l_inst.canAdminInstance();
	    		// Reset below. An unknown owner ID or a missing context user counts as "not owner"
	    		// rather than failing on null.
	    		boolean l_isOwner = true;
	    		
	    		if (l_inst.getWorkflowOwnerID() == null || getContext().getContextUser() == null)
	    			l_isOwner = false;
	    		else
	    			l_isOwner = l_inst.getWorkflowOwnerID().equals(getContext().getContextUser().getPrincipalID());
	    		
	    		boolean l_participates = false;
	    		
	    		if (getContext().getContextUser() == null || getContext().getContextUser().getPrincipalID() == null)
	    			l_participates = false;
	    		else
	    		{
	    			// Walks every task from getTasks(true). The user counts as a participant if
	    			// any task is assigned to them or was completed by them; the first match stops
	    			// the loop.
	    			ExtensibleTaskInstance[] l_tasks = l_inst.getTasks(true);
	        		for (ExtensibleTaskInstance l_task : l_tasks)
	        		{
	        			if (l_task.getAssignedTo() != null && l_task.getAssignedTo().matchesPrincipalID(getContext().getContextUser().getPrincipalID(), getContext()) == true)
	        			{
	        				l_participates = true;
	        				break;
	        			}
	        			
	        			if (l_task.getCompletedBy() != null && l_task.getCompletedBy().equals(getContext().getContextUser().getPrincipalID()))
	        			{
	        				l_participates = true;
	        				break;
	        			}
	        		}
	    		}
	    		
        		if (p_filter == FilterWF.I_ADMINISTER)
        		{
        			if (l_canAdminWf == false)
        				l_inst = null;
        		}
        		else if (p_filter == FilterWF.I_OWN)
        		{
        			if (l_isOwner == false)
        				l_inst = null;
        		}
        		else if (p_filter == FilterWF.I_PARTICIPATE)
        		{
        			if (l_participates == false)
        				l_inst = null;
        		}
        		else if (p_filter == GetWFGridDataAction.FilterWF.ALL)
        		{
        			// Under the ALL filter the instance is kept if any one holds: the user
        			// administers all workflows, administers this one, owns it, or took part in
        			// it.
        			if (getContext().getContextWorkflowSecurityManager().canAdminWorkflows(getContext().getContextUser().getPrincipalID(), getContext()) == false && 
        				l_participates == false && l_isOwner == false && l_canAdminWf == false)
        				l_inst = null;
        		}
        		else
        			throw new WorkflowException("Unknown filter value " + p_filter);

        		if (l_inst != null)
        		{
		    		// Check all other search criteria
        		    if (p_workflowName != null && p_workflowName.equals(l_inst.getName()) == false)
        		    	l_inst = null;
        		    else if (p_initiatorId != null && p_initiatorId.equals(l_inst.getInitiatorID()) == false)
        		    	l_inst = null;
        		    else if (p_templateOwnerId != null && p_templateOwnerId.equals(l_inst.getTemplateOwnerID()) == false)
        		    	l_inst = null;
        		    else if (p_state == State.ABORTED && l_inst.getState() != WorkflowInstance.FlowStatus.DF_ABORTED)
            		    l_inst = null;
        		    else if (p_state == State.COMPLETED && l_inst.getState() != WorkflowInstance.FlowStatus.DF_COMPLETED)
            		    l_inst = null;
        		    else if (p_state == State.ERROR && l_inst.getState() != WorkflowInstance.FlowStatus.DF_ERROR)
            		    l_inst = null;
        		    else if (p_state == State.LATE  && (l_inst.getState() != WorkflowInstance.FlowStatus.DF_RUNNING || l_inst.isLate() == false))
            		    l_inst = null;
        		    else if (p_state == State.RUNNING  && (l_inst.getState() != WorkflowInstance.FlowStatus.DF_RUNNING || l_inst.isLate() == true))
            		    l_inst = null;
        		    else if (p_startDateBegin >= 0  && (l_inst.getStartTimestamp() == null || l_inst.getStartTimestamp().getTime() <= p_startDateBegin))
            		    l_inst = null;
        		    else if (p_startDateEnd >= 0  && (l_inst.getStartTimestamp() == null || l_inst.getStartTimestamp().getTime() >= p_startDateEnd))
            		    l_inst = null;
        		}
    		}
    		catch (InstanceOutOfSyncException l_ice)
    		{
    			l_inst = null; // This is not a logic error. It just means workflow has been removed from DB and thus isn't available.
    		}
	    		
    		if (l_inst == null)
    			return new SearchResultExt(new ExtensibleFlowInstance[0], getContext());
    		else
    			return new SearchResultExt(new ExtensibleFlowInstance[] {l_inst}, getContext());
    	}
    	
        // Convert from search state to status and Boolean late value for using in ExtensibleFlowInstance.searchWorkflows
        Boolean l_isLate = null;
    	WorkflowInstance.FlowStatus l_status = null;
    	
    	// Maps the UI state to a status and a tri-state late flag; a null means that criterion is
    	// not filtered. Only LATE and RUNNING set the flag.
    	if (p_state == State.ALL)
    	{
    		l_status = null;
    		l_isLate = null;
    	}
    	else if (p_state == State.LATE)
    	{
    		l_status = WorkflowInstance.FlowStatus.DF_RUNNING;
    		l_isLate = true;
    	}
    	else if (p_state == State.RUNNING)
    	{
    		l_status = WorkflowInstance.FlowStatus.DF_RUNNING;
    		l_isLate = false;
    	}
    	else if (p_state == State.ERROR)
    	{
    		l_status = WorkflowInstance.FlowStatus.DF_ERROR;
    		l_isLate = null;
    	}
    	else if (p_state == State.COMPLETED)
    	{
    		l_status = WorkflowInstance.FlowStatus.DF_COMPLETED;
    		l_isLate = null;
    	}
    	else if (p_state == State.ABORTED)
    	{
    		l_status = WorkflowInstance.FlowStatus.DF_ABORTED;
    		l_isLate = null;
    	}
    	else
    		throw new WorkflowException("Internal error in state " + p_state.toString());
    	
    	// Convert from FilterWF to SpecialSearchingFilter which is used in searchWorkflows method.
    	WorkflowManager.SpecialSearchingFilter l_apiFilter;
    	
    	if (p_filter == FilterWF.ALL)
    		l_apiFilter = WorkflowManager.SpecialSearchingFilter.NO_FILTER;
    	else if (p_filter == FilterWF.I_ADMINISTER)
    		l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_ADMIN;
    	else if (p_filter == FilterWF.I_OWN)
    		l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_OWNER;
    	else if (p_filter == FilterWF.I_PARTICIPATE)
    		l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_PARTICIPANT;
    	else
    		throw new WorkflowException("Unknown filter " + p_filter);
        	
        SearchResultExt l_result;
       	// The search is capped at MAX_ADMIN_WFS_COUNT instances. The result still reports the
       	// total match count, which getWorkflows uses for the status message.
       	l_result = ExtensibleFlowInstance.searchWorkflows(p_initiatorId,
                 										  p_templateOwnerId,
                 										  null,
                 										  p_workflowName,
                 										  null,
                 										  l_isLate,
                 										  l_status,
                 										  p_startDateBegin,
                 										  p_startDateEnd,
                 										  -1,
                 										  -1,
                 										  l_apiFilter,
                 										  false,
                 										  MAX_ADMIN_WFS_COUNT,       
                 										  getContext());
       	return l_result;
    }

    /**
     * Method to get local kind of status text key from workflow status.
     * @param p_status to translate
     * @param p_isLate indicates if workflow is late
     * @return language independent status text key
     */
    private String translateState(WorkflowInstance.FlowStatus p_status, boolean p_isLate)
    {
        // Lateness wins over the status, so a late instance always shows the late label whatever
        // its state.
        if(p_isLate == true)
        {
            return "XM_LABEL_WF_LATE_WORKFLOW";
        }
        else if(p_status.equals(WorkflowInstance.FlowStatus.DF_RUNNING) == true)
        {
            return "XM_OBJECT_WF_STATUS_RUNNING";
        }
        else if(p_status.equals(WorkflowInstance.FlowStatus.DF_COMPLETED) == true)
        {
            return "XM_OBJECT_WF_STATUS_COMPLETED";
        }
        else if(p_status.equals(WorkflowInstance.FlowStatus.DF_ABORTED) == true)
        {
            return "XM_OBJECT_WF_STATUS_STOPPED";
        }
        else if(p_status.equals(WorkflowInstance.FlowStatus.DF_ERROR) == true)
        {
            return "XM_OBJECT_WF_STATUS_ERROR";
        }
        else
        {
            // Any status not listed above maps to the generic unknown label instead of failing.
            return "XM_OBJECT_WF_STATUS_UNKNOWN";
        }
    }
    
    private String m_wfName = null;
    private String m_wfId = null;
    private GetWorkflowsSearchDataAction.State m_state = GetWorkflowsSearchDataAction.State.ALL;
    private String m_initiator = null;
    private String m_owner = null;
    private String m_startDateFrom = null;
    private int m_startDateFromHour;
    private String m_startDateTo = null;
    private int m_startDateToHour;
    
    public final static String LATE_MARK = "LATE";
    public final static String WF_NAME = "WF_NAME";
    public final static String WF_ID = "WF_ID";
    public final static String INITIATOR = "INITIATOR";
    public final static String ASSOCIATED = "ASSOCIATED";
    public final static String START_DATE = "START";
    public final static String STATUS = "STATUS";
    
    /**
     * Shared cap for the list search and the count message; changing it changes both.
     */
    private static final int MAX_ADMIN_WFS_COUNT = 300;   // Maximum number of workflows that is displayed in admin view
                                                          // at one time
    private static final String USER_NOT_FOUND_ID = "@@@UserNotFound"; // ID of a user that doesn't exist    
	
	static
	{
		String rev = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/GetWorkflowsSearchDataAction.java#1 $";
		ClassVersionCache.addClass(rev);
	}
}
