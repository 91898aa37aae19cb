/*
 * Drives the workflow details page for one instance, chosen by the selectedEntry id. execute only
 * checks that the instance exists, and the page then pulls its client configuration as JSON from
 * getConfig and the other JSON getters. That configuration includes the tabbed details widget,
 * with its summary, tasks and process sections, and a toolbar whose stop button is enabled by the
 * security manager. The widget, toolbar and button factory are built lazily once per action object
 * and cached in fields. The instance itself is looked up again on every getWorkflowInstance call.
 */
package com.bridelin.webview.workflow.actions.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webview.ReturnTarget;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.widgets.Button;
import com.bridelin.webview.widgets.GenericDetailsSection;
import com.bridelin.webview.widgets.GenericDetailsWidget;
import com.bridelin.webview.widgets.Toolbar;
import com.bridelin.webview.widgets.ToolbarButton;
import com.bridelin.webview.workflow.actions.WorkflowAction;
import com.bridelin.webview.workflow.actions.WorkflowButtonFactory;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorkflowDetailAction extends WorkflowAction {
	public static final String ACTION_PATH = "wfDetail";

	/**
	 * Section ids for the details widget; getInitialModule falls back to SUMMARY.
	 */
	public static final String SUMMARY = "SUMMARY";
	public static final String TASKS = "TASKS";
	public static final String PROCESS_DETAIL = "PROCESS_DETAIL";

	/**
     * Builds the URL of the workflow details page.
     * 
     * @return A full BridelinAction path,
     */
    public static String getActionUrl(ReturnTarget p_returnTarget)
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        return getActionPath(l_action.getEntryName(), ACTION_PATH, l_action.getSecurityToken()) + ReturnTarget.generateReturnList(p_returnTarget, getCurrentAction());
    }
    
    /**
     * Uses an empty entry name and no security token, and appends the raw instance id as
     * selectedEntry.
     */
    public static String getStaticWorkflowDetailUrl(ExtensibleFlowInstance p_flow) throws WorkflowException {
    	return getActionPath("", ACTION_PATH, null)+ "&selectedEntry=" + p_flow.getWorkflowInstanceID();
    }
    
    


    /**
     * Success only when the instance can be found; otherwise an error message is set and the error
     * result is returned.
     */
    public String execute() { 
    	ExtensibleFlowInstance flow = getWorkflowInstance();
    	if (flow != null) {
        	return "success";
    	}
    	WebviewUtil.log("Not able to display workflow detail pages. Workflow with id: " + getSelectedEntry() + " was not found");
        setErrorMessage(getText("XM_LABEL_WF_WORKFLOW_NOT_FOUND"));
    	return "error";
    } 

    /**
     * Each entry is added in turn; if one throws, the failure is logged and the JSON is returned
     * holding only the entries added before it.
     */
    public JSONObject getConfig() {
    	JSONObject res = new JSONObject();
    	try {
			putJsonEntry(res, "initialModule", getInitialModule());
			putJsonEntry(res, "rootText", getText("XM_LABEL_WF_ROOT"));
    		putJsonEntry(res, "currentConfig", getJson());
			putJsonEntry(res, "detailsWidgetConfig", getDetailsWidget().toJSON());
			putJsonEntry(res, "leftToolbar", getLeftToolbar().toJSON());
			// The stop dialog is opened from this page, so it is told it came from the workflow
			// detail screen.
			putJsonEntry(res, "stopWorkflowURL", StopWorkflowAction.getActionURL(StopWorkflowAction.SCREEN_TYPE.WORKFLOW_DETAIL));
			putJsonEntry(res, "stopWorkflowMessage", getText("XM_OBJECT_WF_THE_WORKFLOW_WAS_STOPPED", new String[]{""}));	
    	} catch (Exception e) {
    		WebviewUtil.log("DetailsAction:50", "Error getting page config JSON", e);
    	}
    	return res;
    }
   
    
    public JSONObject getConfigStrings() {
    	JSONObject json = new JSONObject();
        try {
            putJsonEntry(json, "imagesRoot", getImagesRoot());
            putJsonEntry(json, "dummyImage", getDummyImage());
            putJsonEntry(json, "returnURL", getReturnURL());
        } catch (Exception e) {
            WebviewUtil.log("DetailsAction:56", e);
        }
        return json;
    }
    
    public JSONObject getWebuiConfig() {
        JSONObject json = new JSONObject();
        try {
            putJsonEntry(json, "goWebuiURL", BridelinAction.getActionPath(null, "goWebui", getSecurityToken()));
            // Passes the literal {0} as entry name, so the returned URL carries that token where
            // an entry name would be.
            putJsonEntry(json, "returnURL", BridelinAction.getActionPath("{0}", "details", getSecurityToken()));
        } catch (Exception e) {
            WebviewUtil.log("DetailsAction:57", e);
        }
        return json;
    }
    
    public JSONObject getMessageBundleStrings() {
        JSONObject json = new JSONObject();
        try {
            // The title depends on whether the current entry is a file system file; anything else
            // gets the folder-details text.
            putJsonEntry(json, "detailsPageTitle", getText(getEntry() instanceof FileSystemFile ? "XM_ALT_FILE_DETAILS" : "XM_ALT_FOLDER_DETAILS"));
        } catch (Exception e) {
            WebviewUtil.log("DetailsAction:335", e);
        }
        return json;
    }
    
    
    public boolean getHeader() {
    	return m_header;
    }
    
    public void setHeader(boolean val) {
    	m_header = val;
    }
    
    /**
     * A requested module is used only if it is set and the details widget has a section with that
     * id; for example TASKS is kept, while an unknown id gives SUMMARY.
     */
    public String getInitialModule() throws BridelinException {
    	if ((m_initialModule != null) && getDetailsWidget().isSectionAvailable(m_initialModule)) {
    		return m_initialModule;
    	}
    	return SUMMARY;
    }

    
    public void setInitialModule(String p_initialModule) {
    	m_initialModule = p_initialModule;
    }
    
    public JSONObject getJson() throws Exception {
    	JSONObject objRet = new JSONObject();
    	putJsonEntry(objRet, "exitButton", getExitButton().toJSON());
    	return objRet;
    }
	
    /**
     * Built once and cached, so the stop button's state reflects the instance as it was on the
     * first call.
     */
    public Toolbar getLeftToolbar() throws Exception {
		if (m_leftToolbar == null) {
			m_leftToolbar = new Toolbar("leftToolbar");
			ExtensibleFlowInstance instance = getWorkflowInstance();

			List<Button> selectedButtons = new ArrayList<Button>();
			ToolbarButton button = null;
			button = getButtonFactory().getStopWorkflow();
			// The security manager decides from the instance whether the stop button is active or
			// shown inactive.
			if (WorkflowUISecurityManager.displayStopWorkflowButton(instance)) {
				button.setState("STATE_ACTIVE");
			} else {
				button.setState("STATE_INACTIVE");
			}
			if (button != null) { selectedButtons.add(button); }
			m_leftToolbar.addGroup(selectedButtons.toArray(new Button[0]));
		}
        return m_leftToolbar;
    }

    
    
    
    public String getPageTitle() {
    	return getText("XM_PAGE_TITLE_WORKFLOW_DETAILS", new String[] { getBrandingText() });
    }
    
    
    /**
     * Lazily creates the widget on first use; later calls return the same object.
     */
    public GenericDetailsWidget getDetailsWidget() {
		if (m_detailsWidget == null) {
	    	initDetailsWidget();
		}
		return m_detailsWidget;
    }

    
    
    
    
    public String getSelectedEntry()
    {
            return m_workflowId;
    }

    public void setSelectedEntry(String p_workflowId)
    {
            m_workflowId = p_workflowId;
    }

    /**
     * Returns null both when no instance has the id and when the lookup throws, after logging the
     * error.
     */
    public ExtensibleFlowInstance getWorkflowInstance() {
    	ExtensibleFlowInstance extFlowInst = null;
    	try {
			extFlowInst = ExtensibleFlowInstance.getInstanceByID(getSelectedEntry(), getContext()); 
    	} catch (WorkflowException l_ex) {
    		WebviewUtil.log("Error while getting workflow instance with id: " + getSelectedEntry(), l_ex);
    	}
		return extFlowInst;
    }

    
    protected WorkflowButtonFactory getButtonFactory() {
		if (m_factory == null) {
			m_factory = new WorkflowButtonFactory(this);
		}
		return m_factory;
    }

    
    /**
     * A new button is made on each call; its script cancels the current client content module.
     */
    protected Button getExitButton() {
    	return new Button("exitButton", getMessageBundle().getString("XM_EXIT"), "xy.app.getCurrentContentModule().cancel();");
    }
    
    /**
     * The list is handed to the widget constructor before the three sections are added, in the
     * order summary, tasks, process details.
     */
    private void initDetailsWidget() {
    	ArrayList<GenericDetailsSection> sections = new ArrayList<GenericDetailsSection>(10);
    	m_detailsWidget = new GenericDetailsWidget("right_page_content", "tabList", "filesForm", sections);
    	
    	sections.add(new GenericDetailsSection(SUMMARY, getText("XM_LABEL_WF_SUMMARY"), getDetailsWidgetURL(WorkflowDetailSummaryAction.ACTION_PATH), false));
    	sections.add(new GenericDetailsSection(TASKS, getText("XM_LABEL_WF_TASKS"), getDetailsWidgetURL("wfDetailTasks"), false));
    	sections.add(new GenericDetailsSection(PROCESS_DETAIL, getText("XM_LABEL_WF_PROCESS_DETAILS"), getDetailsWidgetURL("wfDetailTemplate"), false));
    }
    
    /**
     * Each section loads from its own action, with a null entry name, this action's security token
     * and a return list with no explicit target.
     */
    private String getDetailsWidgetURL(String p_actionPath) {
    	return getActionPath(null, p_actionPath, getSecurityToken()) + ReturnTarget.generateReturnList(null,
                getCurrentAction());
    }
    
    
    private GenericDetailsWidget m_detailsWidget = null;
	private WorkflowButtonFactory m_factory = null;
    private Toolbar m_leftToolbar = null;
	private boolean m_header = true;
	private String m_initialModule = null;
    /**
     * Starts as an empty string, not null, until setSelectedEntry is called.
     */
    private String m_workflowId = "";
	
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/actions/details/WorkflowDetailAction.java#1 $");		
	}


}
