/*
 * Drives the detail page of a send-email task as a subflow: it shows one JSP, stores the subject,
 * body and recipients the user posted, and then either opens a nested subflow (user search,
 * workflow reference insertion, reassignment) or finishes with a result. The caller builds it with
 * the task's email data and task ID. After it finishes, the caller reads getSubflowResult,
 * getEmailTaskData and, for REASSIGN only, getPrincipalIDToReassign. Each time the page is shown,
 * initializeDataForJSP refreshes the page-facing fields from the task and the shared email data.
 * saveToXml and parseFromXml carry the result, task ID and email data between requests.
 */
package com.bridelin.webview.workflow.extensions.sendemail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.components.UIMessage;
import com.bridelin.webview.workflow.extensions.finduser.FindUserController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.text.DateFormat;
import java.util.Date;

/*
 * INPUT PARAMETERS:
 *  Constructor: EmailTaskData object & taskID as param
 * OUTPUT PARAMETERS:
 *  SubflowResult
 *  Object EmailTaskData 
 */
public class SendEmailTaskDetailController extends SubflowController{

    static{
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/sendemail/SendEmailTaskDetailController.java#1 $");
    }
    
	/**
	 * Leaves the email data null until parseFromXml creates it.
	 */
	public SendEmailTaskDetailController(){
	}
	
	/**
	 * Keeps a reference to the passed EmailTaskData, so edits made in processPage and
	 * returnFromSubflow change the caller's object.
	 */
	public SendEmailTaskDetailController(EmailTaskData p_emailTaskData, String p_taskID){
		m_emailTaskData = p_emailTaskData;
		m_taskID = p_taskID;
	}
	
	public enum SubflowResult{
		OK,
		CANCELLED,
		REASSIGN
	}
	
	public SubflowResult getSubflowResult() {
		return m_result;
	}
	
	public EmailTaskData getEmailTaskData() {
		return m_emailTaskData;
	}

	/**
	 * The principal ID only has meaning after the reassign path has finished; with any other
	 * result this throws, e.g. a controller still at CANCELLED gives an exception naming
	 * CANCELLED.
	 */
	public String getPrincipalIDToReassign() throws WorkflowException{
		if (m_result != SubflowResult.REASSIGN){
			throw new WorkflowException("Method getPrincipalIDToReassign() was called for subflow with result "+m_result);
		}
		return m_principalIDToReassign;
	}

	/**
	 * Refreshes every page field before returning the JSP name, so each redisplay shows the latest
	 * edits and task state.
	 */
	public String initialPrintPage(RequestData p_data) throws WorkflowException{
		initializeDataForJSP(p_data);
		return JSP_DETAIL_PAGE;
	}

	public String processPage(String p_fromJSPName, RequestData p_data) throws WorkflowException {
        
		// Null when the request carries no action parameter; then no branch below matches and the
		// controller finishes with its current result.
		final String l_action = p_data.getReq().getParameter(PARAM_CUSTOM_ACTION);

        // first get the most recent subject and body entered by the user
		m_emailTaskData.setSubject(ServletUtil.getStringParameter(p_data.getReq(), PARAM_EMAIL_SUBJECT, ""));
		m_emailTaskData.setBody(ServletUtil.getStringParameter(p_data.getReq(), PARAM_EMAIL_BODY, ""));
		
		String l_emailAddressesString = ServletUtil.getStringParameter(p_data.getReq(), PARAM_EMAIL_RECIPIENTS, "");
		
		// The recipient list is rebuilt from the posted text on every request, so addresses
		// removed in the form disappear. hasAnyRecipientAddress skips an address the task already
		// reaches, which keeps duplicates out.
		m_emailTaskData.removeAllRecipients();
		for (String l_emailAddress : SendEmailUtil.getEmails(l_emailAddressesString)) {
			final ExtensibleTaskInstance l_taskInstance = ExtensibleTaskInstance.getTaskInstanceByID(m_taskID,p_data.getContext());
			if(!m_emailTaskData.hasAnyRecipientAddress(l_taskInstance, l_emailAddress))
				m_emailTaskData.addAddressRecipient(l_emailAddress);
		}

		// Every branch runs after the posted values were stored, so a nested subflow starts from,
		// and returns to, the user's current edits.
		if (PARAM_VALUE_FIND_USER_EMAIL.equals(l_action)) {
			return callSubflowController(new FindUserWithEmailController("",false, FindUserController.PrincipalRestriction.ALL),FIND_USER_AS_RECIPIENT_ID);
		} 
		else if (PARAM_VALUE_ADD_WF_REF_SUBJECT.equals(l_action)) {
			// The subject caret position is handed to AddReferenceController together with the
			// target field.
			final int l_caretPositionSubject = SendEmailUtil.getIntParameterValueSafely(null, p_data.getReq(), PARAM_CARET_POSITION_SUBJECT);
			return callSubflowController(new AddReferenceController(AddReferenceController.ActionType.ADD_WF_REF_SUBJECT,l_caretPositionSubject), ADD_WF_REF_SUBJECT_ID);
		} 
		else if (PARAM_VALUE_ADD_WF_REF_BODY.equals(l_action)) {
			final int l_caretPositionBody = SendEmailUtil.getIntParameterValueSafely(null, p_data.getReq(), PARAM_CARET_POSITION_BODY);
			return callSubflowController(new AddReferenceController(AddReferenceController.ActionType.ADD_WF_REF_BODY,l_caretPositionBody), ADD_WF_REF_BODY_ID);
		} 
		else if (PARAM_VALUE_OK.equals(l_action)) {
			// OK finishes only if there is at least one recipient and every address recipient is
			// valid. Otherwise the page is rebuilt first and the error set afterwards;
			// initializeDataForJSP does not touch m_message, so the error survives.
			if(m_emailTaskData.hasAnyRecipient() && m_emailTaskData.areAddressRecipientAddressesValid()){
				m_result=SubflowResult.OK;
				return "...finish";
			}
			final String goTo = initialPrintPage(p_data);
			setErrorMessage("XM_MESSAGE_WF_SEND_EMAIL_INVALID_RECIPENTS");
			return goTo;
		}
		else if (PARAM_VALUE_REASSIGN.equals(l_action)) {
			// The first principal selected in this search becomes the reassignment target in
			// returnFromSubflow.
			return callSubflowController(new FindUserController("",true, FindUserController.PrincipalRestriction.ALL),FIND_USER_TO_REASSIGN_ID);
		} 
		else if (PARAM_VALUE_CANCEL.equals(l_action)) {
			m_result=SubflowResult.CANCELLED;
			return "...finish";
		} 
		// An unknown or missing action finishes without changing m_result.
		return "...finish";
	}

	/*
	 * Save this controller to XML
	 */
	public String saveToXml(){
		// Writes the result and task ID as single-quoted attributes and nests the email data's own
		// XML, escaped as text, inside the data element. parseFromXml therefore has to unescape
		// that text and parse it as a separate tree. m_result is never null here, since every
		// assignment gives it an enum constant.
		StringBuffer l_buf = new StringBuffer();

		l_buf.append("<"+TAG_SEND_EMAIL_DETAIL_CONTROLLER);
		l_buf.append(" "+ATTR_RESULT+"='"+m_result.toString()+"'");
		l_buf.append(" "+ATTR_TASK_ID+"='"+m_taskID+"'");
		l_buf.append(">\n");

		l_buf.append("<"+TAG_EMAIL_DATA+">");
		l_buf.append(WorkflowUtils.escapeXml(m_emailTaskData.saveToXml()));
		l_buf.append("</"+TAG_EMAIL_DATA+">\n");
		
		l_buf.append("</"+TAG_SEND_EMAIL_DETAIL_CONTROLLER+">");
		return l_buf.toString();
	}
	
	/*
	 * Read this controller from XML
	 */
	public void parseFromXml(XmlParsingTree p_tree) throws WorkflowException{
		// The root element must match the tag that saveToXml writes; otherwise parsing stops with
		// an exception.
		if (!p_tree.getElementName().equals(TAG_SEND_EMAIL_DETAIL_CONTROLLER)) {
			throw new WorkflowException("Parsing error in "
					+SendEmailTaskDetailController.class.getName()+" - tag "
					+TAG_SEND_EMAIL_DETAIL_CONTROLLER+"expected, but "
					+p_tree.getElementName()+" found");
		}		

		//first attributes
		try{
			// Convert from string back into an enum type
			m_result = SubflowResult.valueOf(p_tree.getAttribute(ATTR_RESULT));
		}
		catch(IllegalArgumentException l_ex){
			// An attribute value that is not an enum constant name is turned into a
			// WorkflowException.
			throw new WorkflowException("Attribute "+ATTR_RESULT+" has unknown value");
		}
		m_taskID = p_tree.getAttribute(ATTR_TASK_ID);
		
		//now the content
		if (!p_tree.moveToFirstChild(TAG_EMAIL_DATA)) {
			throw new WorkflowException("Missing mandatory tag "+TAG_EMAIL_DATA);
		}
		// Reverses the escaping done in saveToXml and parses the text as its own tree into a fresh
		// EmailTaskData.
		String l_emailTaskDataXml = WorkflowUtils.unescapeXml(p_tree.getElementText()); 
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(l_emailTaskDataXml);
		m_emailTaskData = new EmailTaskData();
		m_emailTaskData.readFromXml(l_tree);
		// Moves back to the root element after the earlier moveToFirstChild.
		p_tree.moveToParent();
	}
	
	/**
	 * Dispatches on the ID given to callSubflowController. The recipient search and both reference
	 * IDs merge the nested result into the email data and redisplay the page. Reassignment
	 * finishes only if a principal was chosen.
	 */
	public String returnFromSubflow (SubflowController p_subflow, String p_id, RequestData p_webData) throws WorkflowException{
		if (FIND_USER_AS_RECIPIENT_ID.equals(p_id)) {
			UIHandlerUtil.handleFindUserController(m_emailTaskData,(FindUserController) p_subflow, UIHandlerUtil.FindUserAction.ADD_TO_ADDRESS_RECIPIENTS);
			return initialPrintPage(p_webData);
		}
		if (ADD_WF_REF_SUBJECT_ID.equals(p_id)) {
			UIHandlerUtil.handleAddReferenceController(m_emailTaskData,(AddReferenceController) p_subflow, UIHandlerUtil.AddRefAction.ADD_TO_SUBJECT);
			return initialPrintPage(p_webData);
		}
		if (ADD_WF_REF_BODY_ID.equals(p_id)) {
			UIHandlerUtil.handleAddReferenceController(m_emailTaskData,(AddReferenceController) p_subflow, UIHandlerUtil.AddRefAction.ADD_TO_BODY);
			return initialPrintPage(p_webData);
		}
		if (FIND_USER_TO_REASSIGN_ID.equals(p_id)) {
			m_principalIDToReassign = ((FindUserController) p_subflow).getFirstSelectedPrincipalId();
			// No principal selected: the page is shown again and the result stays unchanged.
			if (m_principalIDToReassign==null){
				return initialPrintPage(p_webData);
			}
			m_result=SubflowResult.REASSIGN;
			return "...finish";
		}
		// An unrecognised ID finishes with the current result.
		return "...finish";
	}
	
	private void setErrorMessage(String p_msg) {
		m_message = new UIMessage(UIMessage.MessageType.ERROR, p_msg);
	}
	
	// getters
	
	public String getSubject() throws WorkflowException{
		return m_subject;
	}
	
	public String getBody() throws WorkflowException{
		return m_body;
	}
	
	public String getEmailsAsString() throws WorkflowException{
		return m_emailsString;
	}	
	
	public ExtensibleTaskInstance getTaskInstance() {
		return m_task;
	}
	
	public FileSystemEntry getFileSytemEntry() {
		return m_fse;
	}
	
	public String getFileName() {
		return m_fileName; 
	}
	
	public String getFileOpenUrl() {
		return m_fseOpenUrl;
	}

	public String getDueDate() {
		return m_dueDate;
	}
	
	public String getInstructions() {
		return m_instructions;
	}

	public boolean useBridelinDrive() {
		return m_useBridelinDrive;
	}
	
	/**
	 * Never returns null, because a null message is replaced by the empty message on read.
	 */
	public UIMessage getMessage(){
		if (m_message == null) {
	    	m_message = UIMessage.createNoMessage();
	    }
	    return m_message;
	}
	
	/**
	 * Loads the task by ID through the request context and fills the page fields: the due date,
	 * the workflow target's file name and open URL, the recipient string, subject, body and
	 * instructions. A null due date leaves m_dueDate at its previous value.
	 */
	private void initializeDataForJSP(RequestData p_data) throws WorkflowException {
		// prepare TaskInstance data
		m_task = ExtensibleTaskInstance.getTaskInstanceByID(m_taskID, p_data.getContext());
		DateFormat l_dateFormatNoTime = p_data.getDateFormat();
        // compute due date
		Date l_date = m_task.getDueDate();
		if (l_date != null) {
			m_dueDate = l_dateFormatNoTime.format(l_date);
		}
		
		// try to retrieve related FileSystemEntry
		m_fse = m_task.getFlowInstance().getWorkflowTarget();

		// finally try to retrieve FileSystemEntry data.
		m_fileName = DocflowDispatcher.trans("XM_LABEL_WF_FILE_NOT_FOUND", p_data.getContext());
		// Any cookie value other than "0" selects the WebDAV URL instead of the web UI open path;
		// "0" is the default.
		m_useBridelinDrive = !ServletUtil.getCookie(p_data.getReq(), "xythosdrive", "0").equals("0");
		m_fseOpenUrl = "";
		// Without a target, the translated not-found label and an empty URL remain.
		if (m_fse != null) {
			m_fileName = ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(m_fse.getName()));
			// Any failure while building the URL is rethrown as a WorkflowException with the
			// original as its cause.
			try {
				if (m_useBridelinDrive) {
		              m_fseOpenUrl = p_data.getFullWebdavURL(m_fse.getName()); 
				    }else{
					  m_fseOpenUrl = WebuiServlet.getOpenPath(p_data, m_fse);
				    }
			} catch (Exception l_ex) {
				WorkflowException l_t = new WorkflowException("Error when calling WebuiServlet.getOpenPath");
				l_t.initCause(l_ex);
				throw l_t;
			}
		}
		
		// parse out the emails from email string which is saved in runtime data
        m_emailsString = m_emailTaskData.getEmailsAsString(m_task);
        // get subject and body
        m_subject = m_emailTaskData.getSubject();
        m_body = m_emailTaskData.getBody();
        
		// update instructions message text
		m_instructions = DocflowDispatcher.trans("XM_LABEL_WF_SEND_EMAIL_TASK_DETAIL_INSTR", new String[] { m_task.getFlowInstance().getName(), m_task.getFlowInstance().getOwnerDisplayName() }, p_data.getContext());
		
	}

	/**
	 * Starts as CANCELLED, so finishing without an explicit OK or REASSIGN reports cancellation.
	 */
	private SubflowResult m_result = SubflowResult.CANCELLED;
	private EmailTaskData m_emailTaskData = null;
	private String m_taskID="";
	
	/**
	 * Set by the reassign search; callers read it only through getPrincipalIDToReassign, which
	 * requires REASSIGN.
	 */
	private String m_principalIDToReassign="";

	/**
	 * Tag and attribute names shared by saveToXml and parseFromXml; renaming one stops parsing of
	 * XML written with the old name.
	 */
	private static final String TAG_SEND_EMAIL_DETAIL_CONTROLLER="add_reference_action";
	private static final String TAG_EMAIL_DATA="selected_items";
		
	private static final String ATTR_RESULT="cancelled";
	private static final String ATTR_TASK_ID="flowId";
	private static final String JSP_DETAIL_PAGE="com_bridelin_send_email_task_detail.jsp";
	
    /**
     * Request parameter names and action values read by processPage.
     */
    public static final String PARAM_CUSTOM_ACTION="custom_action";
    public static final String PARAM_EMAIL_SUBJECT="emailSubject";
    public static final String PARAM_EMAIL_BODY="emailBody";
    public static final String PARAM_EMAIL_RECIPIENTS="emailRecipients";
    public static final String PARAM_VALUE_FIND_USER_EMAIL="findUserEmailAction";
    public static final String PARAM_VALUE_ADD_WF_REF_SUBJECT = "add_wf_ref_subject";
    public static final String PARAM_VALUE_ADD_WF_REF_BODY = "add_wf_ref_body";
    public static final String PARAM_CARET_POSITION_SUBJECT = "caret_position_subject";
    public static final String PARAM_CARET_POSITION_BODY = "caret_position_body";
    
    public static final String PARAM_VALUE_CANCEL = "custom_action_cancel";
	public static final String PARAM_VALUE_OK = "custom_action_ok";
	public static final String PARAM_VALUE_REASSIGN = "custom_action_reassign";
	/**
	 * Subflow IDs passed to callSubflowController and matched in returnFromSubflow.
	 */
	private static final String FIND_USER_TO_REASSIGN_ID = "findUserToReassignId";
	private static final String FIND_USER_AS_RECIPIENT_ID = "findUserAsRecipient";
	private static final String ADD_WF_REF_SUBJECT_ID = "add_wf_ref_subject_id";
	private static final String ADD_WF_REF_BODY_ID = "add_wf_ref_body_id";
	
	/**
	 * Error shown by the page; it is set when OK fails recipient validation.
	 */
	private UIMessage m_message = UIMessage.createNoMessage();
	
	/**
	 * Refreshed by initializeDataForJSP and returned by the page getters.
	 */
	private String m_subject;
	private String m_body;
	private String m_emailsString;
	
	
	// data for JSP pages
	private ExtensibleTaskInstance m_task;
	private FileSystemEntry m_fse;
	private String m_fileName = "";
	private String m_fseOpenUrl = ""; 
	private String m_dueDate = "";
	private String m_instructions = "";
	private boolean m_useBridelinDrive = false;
}
