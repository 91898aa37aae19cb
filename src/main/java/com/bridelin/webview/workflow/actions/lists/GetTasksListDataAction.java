/*
 * Builds the XML rows for a task grid: either the current user's running tasks or the result of a
 * task search driven by request parameters. Setters take the raw form values, turning empty
 * strings into null and unparsable hours or statuses into defaults. execute first loads the
 * searchable outcome and task-type lists, which the index-based outcome and type parameters are
 * resolved against. getGridDataXML calls getTasks, which either runs the fixed 'My Tasks' query or
 * checks the search filters, converts dates plus hours to milliseconds and runs the filtered
 * search, then sets a status message from the total match count. Each returned task becomes one
 * row whose cells follow the column order built by getColumns.
 */
package com.bridelin.webview.workflow.actions.lists;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.docflow.TaskDetail;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.util.IntStringComparator;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.SearchResultExt;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Map;
import java.util.TreeMap;

/**
 * Returns the task grid data: either the running tasks assigned to the current user ('My Tasks')
 * or the results of a task search.<br />
 *
 */

public class GetTasksListDataAction extends GetWFGridDataAction
{
    // action path used to load the data for the task grid
    public static final String ACTION_PATH = "tasksLoad";

    /**
     * Builds the URL for this action from the action currently being processed, combining its
     * entry name, ACTION_PATH and its security token.
     */
    public static String getActionURL()
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();
        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken());
    }

    /**
     * Column identifiers used as TableColumn ids in getColumns; getGridDataXML appends the cells
     * of each row in the same order as these columns.
     */
    public static final String TASK = "TASK";
    public static final String ASSIGNED_TO = "ASSIGNED";
    public static final String ASSOCIATED = "ASSOCIATED";
    public static final String WF_NAME = "WF_NAME";
    public static final String WF_ID = "WF_ID";
    public static final String TASK_STATUS = "STATUS";
    public static final String INITIATOR = "INITIATOR";
    public static final String START_DATE = "START";
    public static final String DUE_DATE = "DUE";

    /**
     * Caps the number of tasks requested by both the 'My Tasks' query and the search; when the
     * total match count is larger, getTasks shows a message giving both numbers.
     */
    private static final int MAX_MY_TASKS_COUNT = 300;

    /**
     * Sentinel principal id that getActorFromLogin puts into an ActorValue when a login matches no
     * usable user; getTasks checks for it to report a not-found error instead of searching.
     */
    private static final String USER_NOT_FOUND_ID = "@@@UserNotFound";

    /**
     * Search status choices; setStatus maps indexes 0 to 5 to these constants in declaration
     * order, and searchTasks turns each into a task status plus an optional lateness flag.
     */
    public static enum States {
        ALL,
        PENDING,
        COMPLETED,
        ABORTED,
        LATE,
        ERROR
    }

    public static enum Outcomes {
        ALL,
        APPROVED,
        NOT_APPROVED,
        REVIEWED,
        NOT_REVIEWED
    }

    /**
     * Searchable specific task statuses and task types, loaded in execute; the index strings in
     * m_outcome and m_taskType point into these arrays shifted by one, because index "0" means
     * all.
     */
    private String[] m_outcomes;
    private String[] m_types;

    /**
     * Fills m_outcomes and m_types before delegating to super.execute, so getOutcome and
     * getTaskType can resolve their indexes; if either lookup throws WorkflowException the error
     * is logged and "error" is returned without running the parent action.
     */
    @Override
    public String execute()
    {
        try {
            m_outcomes = DocflowExtensibilityManager.getInstance().getSearchableSpecificTaskStatuses(getContext());
            m_types = DocflowExtensibilityManager.getInstance().getSearchableTaskTypes(getContext());
        } catch (WorkflowException e) {
            WebuiLog.logError("GetTasksListDataAction:77", "Could not read task outcomes.", e);
            return "error";
        }
        return super.execute();
    }

    /**
     * Sets whether we are displaying results of a task search or tasks for current user.<br/>
     *
     * @param p_isTaskSearch "yes" - we are in 'Tasks Search' view<br/>anything else - we are in 'My Tasks' view
     */
    public void setTaskSearch(String p_isTaskSearch)
    {
        // Any value other than exactly "yes", including null, selects the 'My Tasks' view.
        m_isTaskSearch = "yes".equals(p_isTaskSearch);
    }

    /** Returns whether we are in 'Tasks Search' view */
    public boolean isTaskSearching()
    {
        return m_isTaskSearch;
    }

    /** user name or "" if not set */
    public void setTaskedTo(String p_taskedTo)
    {
        // An empty string becomes null, so getActorFromLogin applies no assignee filter.
        m_taskedTo = "".equals(p_taskedTo)? null: p_taskedTo;
    }

    /** user name */
    public String getTaskedTo()
    {
        return m_taskedTo;
    }

    /** date or "" if not set. Default is null */
    public void setDueDateFrom(String p_startDateFrom)
    {
        // Despite the due-date name, the value is stored in m_startDateFrom; getTasks reads it
        // back through getDueDateFrom as the lower due-date bound.
        m_startDateFrom = "".equals(p_startDateFrom)? null: p_startDateFrom;
    }

    public String getDueDateFrom()
    {
        return m_startDateFrom;
    }

    public void setDueDateFromHour(String p_startDateFromHour)
    {
        // A null or non-numeric hour is logged and falls back to 0, so the bound starts at the
        // date itself; no range check is made, so any int is accepted.
        try {
            m_startDateFromHour = Integer.parseInt(p_startDateFromHour);
        } catch (NumberFormatException l_nfe) {
            WebuiLog.logError("GetTasksListDataAction:222", "Wrong 'Task Due Date After' hours data.", l_nfe);
            m_startDateFromHour = 0;
        }
    }

    public int getDueDateFromHourAsNumber()
    {
        return m_startDateFromHour;
    }
    
    /**
     * A type of task to search for. To get possible values, call
     * {@link DocflowExtensibilityManager#getSearchableTaskTypes(Context)}
     * @param p_taskType
     */
    public void setTaskType(String p_taskType)
    {
        // Kept as the raw index string; getTaskType resolves it against m_types.
        m_taskType = p_taskType;
    }

    /** name of the user who is the owner of the task or "" if not set */
    public void setInitiator(String p_initiator)
    {
        // Unlike most text setters here, an empty string is kept as is; getActorFromLogin treats
        // null and "" alike as no initiator filter.
        m_initiator = p_initiator;
    }

    /** name of the user who is the owner of the task or "" if not set */
    public String getInitiator()
    {
        return m_initiator;
    }

    /** date or "" if not set */
    public void setDueDateTo(String p_startDateTo)
    {
        // Stored in m_startDateTo and used by getTasks as the upper due-date bound.
        m_startDateTo = "".equals(p_startDateTo)? null: p_startDateTo;
    }

    public String getDueDateTo()
    {
        return m_startDateTo;
    }

    public void setDueDateToHour(String p_startDateToHour)
    {
        try {
            // Same fallback as setDueDateFromHour: an unparsable value is logged and becomes 0.
            m_startDateToHour = Integer.parseInt(p_startDateToHour);
        } catch (NumberFormatException l_nfe) {
            WebuiLog.logError("GetWorkflowsSearchDataAction:180", "Wrong 'Task Due Date Before' hours data.", l_nfe);
            m_startDateToHour = 0;
        }
    }

    public int getDueDateToHourAsNumber()
    {
        return m_startDateToHour;
    }

    /** index of a {@link States} value. Unparsable or unknown values are converted to {@link States#ALL} */
    public void setStatus(String p_state)
    {
        // Starts at 0 so a parse failure falls through to case 0; for example "3" gives ABORTED,
        // "abc" is logged and gives ALL, and "9" hits the default and also gives ALL.
        int l_status = 0;
        try {
            l_status = Integer.parseInt(p_state);
        } catch (NumberFormatException l_nfe) {
            WebuiLog.logError("GetTasksListDataAction:300", "Wrong Task Status data.", l_nfe);
        }

        switch (l_status) {
            case 0:
                m_status = States.ALL;
                break;
            case 1:
                m_status = States.PENDING;
                break;
            case 2:
                m_status = States.COMPLETED;
                break;
            case 3:
                m_status = States.ABORTED;
                break;
            case 4:
                m_status = States.LATE;
                break;
            case 5:
                m_status = States.ERROR;
                break;
            default:
                m_status = States.ALL;
                break;
        }
    }
    
    /** one of {@link States} values */
    public States getStatusAsObject()
    {
        return m_status;
    }

    /** workflow template name or "" if not set */
    public void setWfName(String p_wfName)
    {
        m_wfName = "".equals(p_wfName)? null: p_wfName;
    }

    /** workflow template name */
    public String getWfName()
    {
        return m_wfName;
    }

    public void setEndDateFrom(String p_endDateFrom)
    {
        // Lower bound for the task completion date; empty becomes null, which getTasks turns into
        // -1, meaning no bound.
        m_endDateFrom = "".equals(p_endDateFrom)? null: p_endDateFrom;
    }

    public String getEndDateFrom()
    {
        return m_endDateFrom;
    }

    public void setEndDateFromHour(String p_endDateFromHour)
    {
        try {
            // An unparsable completion hour is logged and becomes 0.
            m_endDateFromHour = Integer.parseInt(p_endDateFromHour);
        } catch (NumberFormatException l_nfe) {
            WebuiLog.logError("GetTasksListDataAction:350", "Wrong 'Task Complete Date After' hours data.", l_nfe);
            m_endDateFromHour = 0;
        }
    }

    public int getEndDateFromHourAsNumber()
    {
        return m_endDateFromHour;
    }

    /**
     * Outcome is a specific status string for the task.<br/>
     * Argument values are indexes in {@link #getOutcomesUiRepresentation()} map.
     * @param p_outcome
     */
    public void setOutcome(String p_outcome)
    {
        // Not checked here; the index is resolved only when getOutcome looks it up in the outcome
        // map.
        m_outcome = p_outcome;
    }

    /** a specific status string for the task, or null for all */
    public String getOutcome()
    {
        // "0" is the all-outcomes entry and is answered with null, meaning no outcome filter;
        // other indexes are looked up in a freshly built map, e.g. with m_outcomes {"A","B"} the
        // value "2" returns "B".
        if ("0".equals(m_outcome)) {
            return null;
        }
        return getOutcomesUiRepresentation().get(m_outcome);
    }

    public String getTaskType()
    {
        // Same scheme as getOutcome, but against m_types: "0" gives null, meaning no task type
        // filter.
        if ("0".equals(m_taskType)) {
            return null;
        }
        return getTaskTypesUiRepresentation().get(m_taskType);
    }

    /** workflow id or "" if not set */
    public void setWfNumber(String p_wfId)
    {
        // Empty becomes null so no workflow id filter is passed to the search.
        m_wfId = "".equals(p_wfId)? null: p_wfId;
    }

    /** workflow id */
    public String getWfNumber()
    {
        return m_wfId;
    }

    public void setEndDateTo(String p_endDateTo)
    {
        // Upper bound for the completion date; empty becomes null, later turned into -1.
        m_endDateTo = "".equals(p_endDateTo)? null: p_endDateTo;
    }

    public String getEndDateTo()
    {
        return m_endDateTo;
    }

    public void setEndDateToHour(String p_endDateToHour)
    {
        try {
            // An unparsable value is logged and becomes 0, as with the other hour setters.
            m_endDateToHour = Integer.parseInt(p_endDateToHour);
        } catch (NumberFormatException l_nfe) {
            WebuiLog.logError("GetTasksListDataAction:414", "Wrong 'Task Complete Date Before' hours data.", l_nfe);
            m_endDateToHour = 0;
        }
    }

    public int getEndDateToHourAsNumber()
    {
        return m_endDateToHour;
    }
    
    /**
     * Task table covers following columns:<br/>
     * (radio button outside search), type, assignee, associated with, workflow, workflow id, status, initiator, start date, due date
     */
    @Override
    protected TableColumn[] getColumns()
    {
        // The 'My Tasks' view gets 10 columns with a radio column at index 0; the search view gets
        // 9 columns starting with the task type. i tracks the next free slot, so the shared
        // columns land after the radio column only when it exists.
        TableColumn[] l_cols;
        int i = 0;

        if (isTaskSearching() == false) {
            String l_title = "";
            l_cols = new TableColumn[10];
            // The radio column has an empty title and a fixed width of 33 and cannot be resized.
            l_cols[i] = new TableColumn("RADIOBUTTON", l_title, "center", "ro", "na", 33);
            l_cols[i].setResizeEnabled(false);
            i++;
        } else {
            l_cols = new TableColumn[9];
        }

        // type
        l_cols[i] = new TableColumn(TASK, getText("XM_LABEL_WF_TASK_NAME"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // assigned to
        l_cols[i] = new TableColumn(ASSIGNED_TO, getText("XM_LABEL_WF_ASSIGNED_TO"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // associated with
        l_cols[i] = new TableColumn(ASSOCIATED, getText("XM_LABEL_WF_ASSOCIATED_WITH"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        // Only the associated-with column enables tooltips.
        l_cols[i].setToolTipEnabled(true);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // workflow
        l_cols[i] = new TableColumn(WF_NAME, getText("XM_LABEL_WF_DOCFLOW_NAME"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // workflow id
        l_cols[i] = new TableColumn(WF_ID, getText("XM_LABEL_WF_SHORT_WORKFLOW_ID"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // status
        l_cols[i] = new TableColumn(TASK_STATUS, getText("XM_LABEL_WF_STATUS"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // initiator
        l_cols[i] = new TableColumn(INITIATOR, getText("XM_LABEL_WF_INITIATOR"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // start date
        l_cols[i] = new TableColumn(START_DATE, getText("XM_LABEL_WF_START_DATE"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        l_cols[i].setAdjustColumnSize(true);
        i++;

        // due date
        l_cols[i] = new TableColumn(DUE_DATE, getText("XM_LABEL_WF_DUE_DATE"), "left", "ro", "na", 100);
        l_cols[i].setResizeEnabled(false);
        // The last column does not increment i; at this point i is 9 in the 'My Tasks' view or 8
        // in search, the last slot of each array.
        l_cols[i].setAdjustColumnSize(true);
        
        return l_cols;
    }

    @Override
    protected String getGridDataXML() throws WorkflowException
    {
        try {
            // In search view nothing is queried unless displayData() allows it; an empty string is
            // returned instead of rows.
            if (isTaskSearching() && !displayData()) {
                return "";
            }
            ExtensibleTaskInstance[] l_tasks = getTasks();
            StringBuffer l_xml = new StringBuffer();
            ExtensibleFlowInstance l_inst;
            ExtensibleTaskInstance l_task;
            boolean l_isLate;
            boolean l_isError;
            FileSystemEntry l_fse;
            DateFormat l_dateFormat = null;
            try {
                // A failure to obtain the date format is rethrown as WorkflowException, aborting
                // the whole grid rather than one row.
                l_dateFormat = getDateFormat();
            } catch (BridelinException l_xe) {
                throw new WorkflowException(l_xe);
            }

            String l_stk = getSecurityToken();
            Context l_context = getContext();
            // Iterates in the order returned by the search; each row is keyed by its task id.
            for (int i = 0; i < l_tasks.length; i++) {
                try {
                    l_task = l_tasks[i];
                    l_inst = l_task.getFlowInstance();
                    l_isLate = l_task.isLate();
                    // Tasks without extension runtime data are treated as not in error.
                    l_isError = (l_task.getExtRuntimeData() != null)? l_task.getExtRuntimeData().isErrorTask(): false;
                    l_fse = l_inst.getWorkflowTarget();
                    String l_taskId = l_task.getID();
                    // Each row is built in its own buffer and appended to l_xml only after all its
                    // cells are done, so a row that throws InstanceOutOfSyncException midway
                    // leaves no partial XML.
                    StringBuffer l_oneRow = new StringBuffer();
                    l_oneRow.append("<row id=\"").append(l_taskId).append("\">");
                    l_oneRow.append(getUserDataXML("PERM", "Y"));
                    // Only the 'My Tasks' view gets the detail URL parameter and the radio-button
                    // cell, matching the extra first column from getColumns.
                    if (isTaskSearching() == false) {
                        // The task detail path is HTML-escaped because it is embedded as row user
                        // data.
                        String l_taskParams = ServletUtil.makeHtmlSafe(TaskDetail.getTaskDetailPath(l_task, l_stk, l_context));
                        l_oneRow.append(getUserDataXML("URLPARAM", l_taskParams));
                        l_oneRow.append(getRadioCellXML(l_taskId));
                    }

                    // type
                    String l_cellData;
                    // Late or error tasks show the late.gif image before the escaped type name and
                    // get the "late" style; the status cell below uses the "late" style only for
                    // late tasks.
                    if (l_isLate || l_isError) {
                        l_cellData = getImageContent(getImagesRoot() + "/late.gif", null, null, "&nbsp;" + ServletUtil.makeHtmlSafe(getText(l_task.getTaskTypeName())));
                    } else {
                        l_cellData = ServletUtil.makeHtmlSafe(getText(l_task.getTaskTypeName()));
                    }

                    // In search view the type cell is a label tied to the task's radio button;
                    // otherwise it links to the client-side doDoTask call with the task id.
                    if (isTaskSearching()) {
                        l_oneRow.append(getLabelToRadioCellXML(l_taskId, l_cellData, ((l_isLate || l_isError)? "late": null)));
                    } else {
                        l_oneRow.append(getHrefCellXML("xy.app.doDoTask(\"" + l_taskId + "\")", null, l_cellData, ((l_isLate || l_isError)? "late": null)));
                    }

                    // Assigned to
                    l_oneRow.append(getLabelToRadioCellXML(l_taskId, ServletUtil.makeHtmlSafe(getAssigneeDisplayName(l_task)), null));

                    // Associated with
                    l_oneRow.append(getFileCellXML(l_fse));

                    // workflow
                    l_oneRow.append(getHrefCellXML("xy.app.doWorkflowDetail(\"" + l_inst.getWorkflowInstanceID() + "\")", null, getIconContent(null, ServletUtil.makeHtmlSafe(getText(l_inst.getName())), "wficon workflowdetail"), null));

                    // workflow ID
                    l_oneRow.append(getLabelToRadioCellXML(l_taskId, ServletUtil.makeHtmlSafe(l_inst.getWorkflowInstanceID()), null));

                    // status
                    l_oneRow.append(getLabelToRadioCellXML(l_taskId, ServletUtil.makeHtmlSafe(getTaskStatusDisplayName(l_inst, l_task)), l_isLate ? "late" : null));

                    // initiator
                    l_oneRow.append(getLabelToRadioCellXML(l_taskId, ServletUtil.makeHtmlSafe(l_task.getFlowInstance().getOwnerDisplayName()), null));

                    // start date
                    if (l_task.getStartTime() != null) {
                        // A missing start time gives an empty cell built with the flag false,
                        // while a missing due date still gives an empty-string cell built with the
                        // flag true.
                        l_oneRow.append(getCellXML(ServletUtil.makeHtmlSafe(l_dateFormat.format(l_task.getStartTime())), true));
                    } else {
                        l_oneRow.append(getCellXML("", false));
                    }

                    // due date
                    String l_dueDateString = "";
                    if (l_task.getDueDate() != null) {
                        l_dueDateString = l_dateFormat.format(l_task.getDueDate());
                    }
                    l_oneRow.append(getCellXML(ServletUtil.makeHtmlSafe(l_dueDateString), true));
                    l_oneRow.append("</row>");
                    l_xml.append(l_oneRow);
                } catch (InstanceOutOfSyncException l_ex) {
                    // Just skip rows that caused instance out of sync.
                    // We wont be able to get its real info for the grid.
                }
            }
            return l_xml.toString();
        } catch (RuntimeException e) {
            // Runtime exceptions are logged here and rethrown unchanged.
            WebuiLog.logError("GetTasksListDataAction", "Runtime exception thrown", e);
            throw e;
        }
    }

    private Map<String, String> getOutcomesUiRepresentation()
    {
        // Rebuilt on every call from m_outcomes, so execute must have loaded the array first; key
        // "0" holds the localized all-label and keys "1" to "n" hold m_outcomes in order, sorted
        // with IntStringComparator.
        TreeMap<String, String> l_taskOutcomes = new TreeMap<String, String>(new IntStringComparator());
        l_taskOutcomes.put("0", getText("XM_LABEL_WF_SEARCHING_ALL")); //$NON-NLS-1$
        for (Integer i = 1; i <= m_outcomes.length; i++) {
            l_taskOutcomes.put(i.toString(), m_outcomes[i - 1]);
        }
        return l_taskOutcomes;
    }

    private Map<String, String> getTaskTypesUiRepresentation()
    {
        // Same layout as the outcome map, built from m_types.
        TreeMap<String, String> l_taskTypes = new TreeMap<String, String>(new IntStringComparator());
        l_taskTypes.put("0", getText("XM_LABEL_WF_SEARCHING_ALL"));
        for (Integer i = 1; i <= m_types.length; i++) {
            l_taskTypes.put(i.toString(), m_types[i - 1]);
        }
        return l_taskTypes;
    }

    private ExtensibleTaskInstance[] getTasks() throws WorkflowException
    {
        SearchResultExt l_result;
        if (isTaskSearching()) {
            // search for tasks
            String l_wfName = getWfName();
            String l_wfNumber = getWfNumber();
            // Null or empty logins give null actors, meaning no filter; logins with no usable user
            // give the USER_NOT_FOUND_ID sentinel, which is checked below.
            ActorValue l_taskedTo = getActorFromLogin(getTaskedTo());
            ActorValue l_initiator = getActorFromLogin(getInitiator());
            String l_taskType = getTaskType();
            States l_taskStatus = getStatusAsObject();
            String l_taksOutcome = getOutcome();
            
            Timestamp l_taskDueDateFrom = getTimestampFromString(getDueDateFrom());
            Timestamp l_taskDueDateTo = getTimestampFromString(getDueDateTo());

            Timestamp l_taskCompleteDateFrom = getTimestampFromString(getEndDateFrom());
            Timestamp l_taskCompleteDateTo = getTimestampFromString(getEndDateTo());
            // check for impossible values
            StringBuffer l_errorMsg = new StringBuffer();
            if (l_taskedTo != null && USER_NOT_FOUND_ID.equals(l_taskedTo.getPrincipalID())) {
                l_errorMsg.append(getText("XM_MESSAGE_WF_TASKED_TO_USER_NOT_FOUND"));
            }
            if (l_initiator != null && USER_NOT_FOUND_ID.equals(l_initiator.getPrincipalID())) {
                l_errorMsg.append(getText("XM_MESSAGE_WF_INITIATOR_USER_NOT_FOUND"));
            }
            if (hadDateWrongFormat()) {
                l_errorMsg.append(getText("XM_LABEL_WF_WRONG_DATE_FORMAT"));
            }
            // A true result from compareDates on the due-date pair adds the date-order message;
            // the completion-date pair is compared only when the due-date pair returned false, so
            // the message is added at most once.
            boolean l_dueGreaterThanEnd = compareDates(l_taskDueDateFrom, getDueDateFromHourAsNumber(), l_taskDueDateTo, getDueDateToHourAsNumber());
            if (l_dueGreaterThanEnd == false) {
                l_dueGreaterThanEnd = compareDates(l_taskCompleteDateFrom, getEndDateFromHourAsNumber(), l_taskCompleteDateTo, getEndDateToHourAsNumber());
            }
            if (l_dueGreaterThanEnd) {
                l_errorMsg.append(getText("XM_LABEL_WF_DATE_FROM_GREATER_THAN_DATE_TO"));
            }
            if (l_errorMsg.length() > 0) {
                setErrorMessage(l_errorMsg.toString());
                return new ExtensibleTaskInstance[0];
            }

            // convert dates from Timestamp to long, adding the selected hours
            long l_endDateFromLong = (l_taskCompleteDateFrom == null)? -1: l_taskCompleteDateFrom.getTime() + ((long)getEndDateFromHourAsNumber()) * 3600 * 1000;
            long l_endDateToLong = (l_taskCompleteDateTo == null)? -1: l_taskCompleteDateTo.getTime() + ((long)getEndDateToHourAsNumber()) * 3600 * 1000;

            long l_dueDateFromLong = (l_taskDueDateFrom == null)? -1: l_taskDueDateFrom.getTime() + ((long)getDueDateFromHourAsNumber()) * 3600 * 1000;
            long l_dueDateToLong = (l_taskDueDateTo == null)? -1: l_taskDueDateTo.getTime() + ((long)getDueDateToHourAsNumber()) * 3600 * 1000;
            // The participant is passed as an ActorValue, while the initiator is passed only as
            // its principal id, or null when no initiator filter was given.
            l_result = searchTasks(l_taskedTo,
                                   (l_initiator == null? null: l_initiator.getPrincipalID()),
                                   l_wfNumber,
                                   l_wfName,
                                   l_taskType,
                                   l_taskStatus,
                                   l_taksOutcome,
                                   l_endDateFromLong,
                                   l_endDateToLong,
                                   l_dueDateFromLong,
                                   l_dueDateToLong,
                                   getFilterWFAsObject());
        } else {
            // The 'My Tasks' view ignores every search field set on this action.
            l_result = searchMyTasks();
        }
        ExtensibleTaskInstance[] l_tasks = l_result.getFoundTasks();
        // The message uses the total match count, not the length of the returned array: above 300
        // the max message shows both numbers, exactly 1 uses the singular text, and any other
        // count, including 0, uses the plural text.
        if (l_result.getNumberOfAllMatchingTasks() > MAX_MY_TASKS_COUNT) {
            setMsgStatus(getText("XM_MESSAGE_WF_FOUND_TASK_MAX", new String[] { String.valueOf(l_result.getNumberOfAllMatchingTasks()), String.valueOf(MAX_MY_TASKS_COUNT) }));
        } else if (l_result.getNumberOfAllMatchingTasks() == 1) {
            setMsgStatus(getText("XM_MESSAGE_WF_FOUND_ONE_TASK"));
        } else {
            setMsgStatus(getText("XM_MESSAGE_WF_FOUND_TASK", new String[] { String.valueOf(l_result.getNumberOfAllMatchingTasks()) }));
        }
        
        return l_tasks;
    }

    private String getAssigneeDisplayName(ExtensibleTaskInstance p_task)
    {
        try {
            ActorValue l_actorValue = null;
            // A recorded completer takes precedence over the current assignee and is wrapped as a
            // USER actor; with neither present the localized nobody label is returned.
            String l_completedBy = p_task.getCompletedBy();
            if (l_completedBy != null) {
                l_actorValue = ValueFactory.createActorValue(l_completedBy, "USER");
            } else {
                l_actorValue = p_task.getAssignedTo();
            }

            if (l_actorValue == null) {
                return getText("XM_LABEL_WF_WORKFLOW_NOBODY_WITH_PARENTHESIS"); //$NON-NLS-1$
            }
            // A WorkflowException from building the principal or its display name is logged and
            // the unknown label is returned, so one bad task does not break its row.
            return WorkflowWebuiCommon.createSafePrincipalFromActorValue(l_actorValue, getContext()).getDisplayName(getContext());
        } catch (WorkflowException l_ex) {
            WebviewUtil.log("GetTasksListDataAction:615", "Error while getting Task Assignee display name", l_ex); //$NON-NLS-1$
        }
        return getText("XM_LABEL_WF_UNKNOWN"); //$NON-NLS-1$
    }

    private String getTaskStatusDisplayName(ExtensibleFlowInstance p_instance, ExtensibleTaskInstance p_task)
    {
        try {
            // The status key from TaskDetail.getSpecificTaskStatus is localized through getText;
            // on WorkflowException the error is logged and the unknown label is returned.
            return getText(TaskDetail.getSpecificTaskStatus(p_instance, p_task));
        } catch (WorkflowException l_ex) {
            WebviewUtil.log("Error while getting Task Status display name", l_ex);
        }
        return getText("XM_LABEL_WF_UNKNOWN"); //$NON-NLS-1$
    }

    private ActorValue getActorFromLogin(String p_login) throws WorkflowException
    {
        // Null or empty login means no filter and returns null, which callers tell apart from the
        // not-found sentinel.
        if (p_login == null || p_login.length() == 0) {
            return null;
        }

        try {
            // Only the first match is used and it must be a UserBase; otherwise, as with no match
            // or a null actor from createActorValue, the sentinel actor is returned. A
            // BridelinException from the lookup is wrapped as WorkflowException.
            Principal[] l_result = UsersUtil.searchForUser(p_login, null, getContext());
            if ((l_result.length == 0) || !(l_result[0] instanceof UserBase)) {
                return ValueFactory.createActorValue(USER_NOT_FOUND_ID, "USER");
            }

            ActorValue l_actor = WorkflowWebuiCommon.createActorValue(l_result[0].getPrincipalID());
            if (l_actor != null) {
                return l_actor;
            }
            return ValueFactory.createActorValue(USER_NOT_FOUND_ID, "USER");
        } catch (BridelinException e) {
            throw new WorkflowException(e);
        }
    }

    private SearchResultExt searchMyTasks() throws WorkflowException
    {
        // Asks for running tasks of the current context user, as a USER actor, with no other
        // filters, every date bound -1 and NO_FILTER, limited to MAX_MY_TASKS_COUNT.
        SearchResultExt l_result = ExtensibleTaskInstance.searchTasks(ValueFactory.createActorValue(getContext().getContextUser().getPrincipalID(), "USER"),
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 null,
                                                                 WorkflowTaskInstance.TaskStatus.TASK_RUNNING,
                                                                 null,
                                                                 null,
                                                                 true,
                                                                 true,
                                                                 null,
                                                                 -1,
                                                                 -1,
                                                                 -1,
                                                                 -1,
                                                                 WorkflowManager.SpecialSearchingFilter.NO_FILTER,
                                                                 false,
                                                                 MAX_MY_TASKS_COUNT,
                                                                 getContext());

        return l_result;
    }

    private SearchResultExt searchTasks(ActorValue p_participant, 
                                       String p_initiator, 
                                       String p_workflowID, 
                                       String p_workflowName, 
                                       String p_taskType, 
                                       States p_status,
                                       String p_specificStatus, 
                                       long p_endDateStartInterval, 
                                       long p_endDateEndInterval, 
                                       long p_dueDateStartInterval,
                                       long p_dueDateEndInterval,
                                       FilterWF p_filter) throws WorkflowException
    {
        WorkflowTaskInstance.TaskStatus l_status;
        Boolean l_isLate = null;
        // Maps the UI state to an API status plus a lateness flag: LATE and PENDING both query
        // running tasks, split by l_isLate true or false; ALL passes null status, and every state
        // except LATE and PENDING leaves l_isLate null.
        if (p_status == States.ALL) {
            l_status = null;
        } else if (p_status == States.ABORTED) {
            l_status = WorkflowTaskInstance.TaskStatus.TASK_ABORTED;
        } else if (p_status == States.COMPLETED) {
            l_status = WorkflowTaskInstance.TaskStatus.TASK_COMPLETED;
        } else if (p_status == States.ERROR) {
            l_status = WorkflowTaskInstance.TaskStatus.TASK_ERROR;
        } else if (p_status == States.LATE) {
            l_status = WorkflowTaskInstance.TaskStatus.TASK_RUNNING;
            l_isLate = true;
        } else if (p_status == States.PENDING) {
            l_status = WorkflowTaskInstance.TaskStatus.TASK_RUNNING;
            l_isLate = false;
        } else {
            throw new WorkflowException("Invalid States value " + p_status.toString()); //$NON-NLS-1$
        }

        // convert the filter to type the search API expects
        WorkflowManager.SpecialSearchingFilter l_apiFilter;
        // Each FilterWF value handled here maps to one SpecialSearchingFilter; any other value
        // throws WorkflowException.
        if (p_filter == FilterWF.ALL) {
            l_apiFilter = WorkflowManager.SpecialSearchingFilter.NO_FILTER;
        } else if (p_filter == FilterWF.I_ADMINISTER) {
            l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_ADMIN;
        } else if (p_filter == FilterWF.I_OWN) {
            l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_OWNER;
        } else if (p_filter == FilterWF.I_PARTICIPATE) {
            l_apiFilter = WorkflowManager.SpecialSearchingFilter.FILTER_WORKFLOW_PARTICIPANT;
        } else {
            throw new WorkflowException("Unknown filter " + p_filter); //$NON-NLS-1$
        }

        // A single task type and a single outcome are wrapped in one-element arrays, with null
        // meaning no filter; results are capped at MAX_MY_TASKS_COUNT as in the 'My Tasks' query.
        SearchResultExt l_result = ExtensibleTaskInstance.searchTasks(p_participant,
                                                                 p_initiator,
                                                                 p_workflowID,
                                                                 p_workflowName,
                                                                 p_taskType == null ? null : new String[] {p_taskType},
                                                                 l_status,
                                                                 null,
                                                                 l_isLate,
                                                                 true,
                                                                 true,
                                                                 p_specificStatus == null ? null : new String[] {p_specificStatus},
                                                                 p_endDateStartInterval,
                                                                 p_endDateEndInterval,
                                                                 p_dueDateStartInterval,
                                                                 p_dueDateEndInterval,
                                                                 l_apiFilter,
                                                                 false,
                                                                 MAX_MY_TASKS_COUNT,
                                                                 getContext());

        return l_result;
    }

    /**
     * Search state filled by the setters; the null defaults mean no filter for that field.
     */
    private boolean m_isTaskSearch = false;
    private String m_taskedTo = null;
    private String m_startDateFrom = null;
    /**
     * Hours added to the matching date bound in getTasks; the int hour fields stay 0 unless a
     * setter parsed a value.
     */
    private int m_startDateFromHour;
    private String m_taskType;
    private String m_initiator;
    private String m_startDateTo = null;
    private int m_startDateToHour;
    /**
     * Defaults to ALL so a request without a status searches tasks in every state.
     */
    private States m_status = States.ALL;
    private String m_wfName = null;
    private String m_endDateFrom = null;
    private int m_endDateFromHour;
    private String m_outcome;
    private String m_wfId = null;
    private String m_endDateTo = null;
    private int m_endDateToHour;

    /**
     * Revision identifier string, registered with ClassVersionCache when the class is initialized.
     */
    private static final String ID = ("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/lists/GetTasksListDataAction.java#1 $"); //$NON-NLS-1$
    static {
        ClassVersionCache.addClass(ID);
    }

}
