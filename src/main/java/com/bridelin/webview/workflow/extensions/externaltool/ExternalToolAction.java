package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.WorkflowBuilder;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.exe.PredicateTaskAction;
import com.bridelin.webview.workflow.extensions.externaltool.ExternalToolCall.Result;
import com.bridelin.webview.workflow.extensions.externaltool.ExternalToolStepConfig.ContinueOn;
import com.bridelin.webview.workflow.extensions.externaltool.ExternalToolStepData.DestinationFolder;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.LongStringValue;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * Predicate task action that runs an external tool when the task is prepared and stores the step
 * result, exit code and status in the task's runtime data.
 */
public class ExternalToolAction extends PredicateTaskAction {
	static {
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolAction.java#1 $");
	}

    /** The name of variable containing runtime data */
    public static final String TOOL_DATA_VARIABLE_NAME      = "exttooldata";

    /** Name of the status variable. */
    public static final String STATUS_VARIABLE              = "exttoolstatus";

    /** Exit code variable*/
    public static final String EXITCODE_VARIABLE            = "exttoolexcode";
    /**
     * Sentinel for "no exit code"; the runtime data exit code is set only when the call reports
     * another value.
     */
    public static final int DEFAULT_EXITCODE                = -9999;

	private static final String BUNDLE_PATH                 = "com.bridelin.webview.workflow.extensions.externaltool.";

	/**
	 * Called whenever a task is being prepared for execution. Runs the
	 * external tool and returns ERROR_TRANS (after putting the task into
	 * error) if the execution failed, DF_TRANS otherwise.
	 */
	public String prepare(String p_argument) throws WorkflowException {
		// The base preparation runs first so the task and execution context are ready before
		// execute reads them.
		super.prepare(p_argument);

		String l_res = execute(p_argument);
		// A non-empty message key means failure; setError translates it and puts the task into
		// error before the error transition is returned.
		if (l_res != null && l_res.length() != 0) {
			setError(l_res);
			return "ERROR_TRANS";
		}
		return "DF_TRANS";
	}

	/**
	 * Extracts ExternalToolRuntimeData from current task.
	 * 
	 * 
	 * @param p_task instance of the task waiting for execution
	 * @param p_stepConfig tool configuration stored in task
	 * @return parsed runtime data
	 * @throws WorkflowException - an exception with information about error. It should be easy to solve cause from this message
	 */
	public static ExternalToolStepData getRuntimeConfigData(
			ExtensibleTaskInstance p_task, ExternalToolStepConfig p_stepConfig)
			throws WorkflowException {
		// load runtime data
		String l_varName = WorkflowBuilder.getRealVariableName(p_task
				.getNodeName(), TOOL_DATA_VARIABLE_NAME);
		// Assumes the step variable exists and holds a LongStringValue with the runtime data XML;
		// otherwise this cast or call throws.
		String l_dataXml = ((LongStringValue) p_task.getVariableContext()
				.getVariable(l_varName)).getStringVal();
		ExternalToolStepData l_data = new ExternalToolStepData(p_stepConfig);
		XmlParsingTree l_tree = DefinitionFactory.getParsingTree(l_dataXml);
		l_data.readFromXml(l_tree);
		return l_data;
	}

	/**
	 * Loads message bundle associated with selected external tool. 
	 * 
	 * @param p_toolId id of the tool whose message bundle should be returned
	 * @param p_stepConfig configuration used for data search
	 * @param p_currentUser currently executed user. It's necessary when user don't use message bundle custom to step
	 * @return message bundle or <tt>null</tt> if no bundle was found
	 * 
	 * @throws WorkflowException - an exception with information about error. 
	 * It should be easy to solve cause from this message.
	 */
	public static MessageBundle loadToolBundle(String p_toolId,
			ExternalToolStepConfig p_stepConfig, UserBase p_currentUser)
			throws WorkflowException {
		String l_bundleName = p_stepConfig
				.getMessageBundleNameForSubactivityId(p_toolId);
		// Lookup order: the bundle for this tool, then the step's main bundle, then the user's web
		// UI bundle, then the default web UI bundle.
		if (l_bundleName == null || l_bundleName.length() == 0) {
			l_bundleName = p_stepConfig.getMainBundleName();
		}

		MessageBundle l_bundle = null;
		if (l_bundleName == null || l_bundleName.length() == 0) { // no message
			// bundle in
			// tool
			// configuration
			if (p_currentUser != null) {
				// load webui user message bundle
				try {
					l_bundle = MessageUtil.getUserMessageBundle(p_currentUser);
				} catch (BridelinException e) {
					// A failure to load the user's bundle is only logged; the default bundle is
					// used instead.
					XSSLog.logException(53,
							"ExternalToolAction:81@"
									+ Thread.currentThread().getName(), e);
					l_bundle = null;
				}
			}
			if (l_bundle == null) { // load webui default message bundle
				l_bundle = MessageUtil.getDefaultMessageBundle();
			}
		} else {
			// specified message bundle in tool configuration
			String l_languageCode;
			try {
				// Without a user the configured default language is used.
				if (p_currentUser == null) { // no user, default language code
					l_languageCode = Parameters.getDefaultLanguage();
				} else {
					l_languageCode = p_currentUser.getLanguageCode();
				}
				l_bundle = loadMessageBundle(l_bundleName, l_languageCode,
						p_stepConfig.getExtensibilityId());
			} catch (BridelinException e) {
				throw new WorkflowException(e);
			}
		}

		return l_bundle;
	}

	/**
	 * Loads message bundle with the given name and the given language code.
	 * 
	 * Name of the bundle is prefixed internally by the constant
	 * {@link #BUNDLE_PATH}.
	 * 
	 * @param p_name
	 *            name of bundle to load (relative to {@link ExternalToolAction#BUNDLE_PATH})
	 * @param p_languageCode
	 *            language code for which to load messages
	 * @param p_customStepId
	 *            ID of the custom step extensibility ID - used for debugging
	 * @return instance of the bundle to load
	 * @throws WorkflowException
	 *             if there is problem during loading a bundle
	 */
	public static MessageBundle loadMessageBundle(String p_name,
			String p_languageCode, String p_customStepId)
			throws WorkflowException {
		// Trying to load bundle for the given language.
		String l_name = BUNDLE_PATH + p_name;
		// A null language code falls back to default language plus country, e.g. language "en" and
		// country "US" give "en_US"; with no country it is just "en".
		String l_languageCode = p_languageCode;
		if (p_languageCode == null) {
			// fallback - default language and country from the parameters
			String l_javaLang = Parameters.getDefaultLanguage();
			String l_javaCountry = Parameters.getDefaultCountry();
			l_languageCode = l_javaLang;
			if (l_javaCountry != null && !"".equals(l_javaCountry)) {
				l_languageCode = l_languageCode + "_" + l_javaCountry;
			}
		}
		try {
			MessageBundle l_bundle = MessageBundleFactory.getMessageBundle(
					l_name, l_languageCode);
			// Reading the locale forces the bundle to load, so a missing bundle fails here inside
			// the try instead of at first use.
			l_bundle.getBundleLocale(); // needed to this to fire error.
			return l_bundle;
		} catch (Exception e) {
			XSSLog.logException(53,
					"ExternalToolAction:134@"
							+ Thread.currentThread().getName(), e);
			throw new WorkflowException(
					"The custom message bundle configured for custom workflow activity "
							+ p_customStepId + " named " + p_name
							+ " could not be loaded in the package "
							+ BUNDLE_PATH + " with the language code "
							+ l_languageCode);
		}

	}

	// ---------------------------------------------------------------------
	// inner methods and functions
	// ---------------------------------------------------------------------

	/**
	 * Main execution method.
	 * 
	 * @param p_argument
	 *            task extensibility ID
	 * @return an error code or <tt>null</tt> if no error occurred
	 * @throws WorkflowException
	 *             if there are major problems during execution
	 */
	private String execute(String p_argument) throws WorkflowException {
		// The argument is the extensibility ID used to find the step configuration.
		String l_extensibilityId = p_argument;
		ExtensibleTaskInstance l_task = getDocflowTaskInstance();
		ExternalToolRuntimeData l_runtimeData = (ExternalToolRuntimeData) l_task
				.getExtRuntimeData();
		Context l_context = getExecutionContext();
		ExtensibleFlowInstance l_flow = l_task.getFlowInstance();

		// load configuration/data parameters
		ExternalToolStepConfig l_config = ToolsConfigCache.getInstance()
				.getStepConfig(l_extensibilityId);
		// The step may have been removed since the workflow started; this is logged and returned
		// as a task error, not thrown.
		if (l_config == null) {
			XSSLog.log(53, "ExternalToolAction:37@"
					+ Thread.currentThread().getName(), "Custom step '"
					+ l_extensibilityId + "' was not "
					+ "found in the system. It is needed for "
					+ "the workflow ID " + l_flow.getWorkflowInstanceID());
			return "XM_MESSAGE_WF_EXT_TOOL_STEP_NO_MORE_EXISTS";
		}
		ExternalToolStepData l_data = getRuntimeConfigData(l_task, l_config);
		ExternalToolCallConf l_toolConfig = l_data.getSelectedTool();

		// prepare custom bundle (if possible)
		MessageBundle l_bundle = loadToolBundle(l_toolConfig.getId(),
				l_config, l_context.getContextUser());

		if (l_bundle == null) {
			return "XM_MESSAGE_WF_EXT_TOOL_ERR_NO_BUNDLE";
		}

		// The second argument is true when the workflow is to continue on the transformed file.
		ExternalToolCall l_call = new ExternalToolCall(l_toolConfig, (l_data
				.getContinueWorkflowOn() == ContinueOn.TRANSFORMED_FILE));

		// resolve destination folder
		String l_destinationFolder = null;
		if (l_data.getDestinationFolderType() == DestinationFolder.ORIGINATING) {
			FileSystemEntry l_entry = l_flow.getWorkflowTarget();
			// With no workflow target a folder that cannot exist is passed, so the call fails
			// through its normal result codes instead of on null.
			if (l_entry == null) {
				// flow was started without workflow target
				// file could not be located -> use an invalid folder to start
				// the call
				l_destinationFolder = "///nonexistantdir";
			} else {
				l_destinationFolder = l_entry.getName();
				// The output goes to the folder holding the workflow target.
				l_destinationFolder = FileSystemUtil
						.getParentFullName(l_destinationFolder);
			}
		} else {
			l_destinationFolder = l_data.getCustomDestinationFolder();
		}

		// execute transformation
		ExternalToolCall.Result l_result = l_call.callTransformation(
				getDocflowTaskInstance(), l_destinationFolder,
				getExecutionContext());

		// on failure roll back and re-load the task structures
		if (l_result != Result.CALL_OK_FALSE
				&& l_result != Result.CALL_OK_TRUE) {
			// Any result other than the two OK results undoes changes made by the call; the task
			// and runtime data are fetched again because the old references predate the rollback.
			rollbackExecContext();
			l_task = getDocflowTaskInstance();
			l_runtimeData = (ExternalToolRuntimeData) l_task
					.getExtRuntimeData();
		}

		// Recorded for both success and failure, after any rollback, so it stays in the reloaded
		// runtime data.
		if (l_call.getExitCode() != DEFAULT_EXITCODE)
			l_runtimeData.setExitCode(l_call.getExitCode());

		if (l_result == Result.CALL_OK_TRUE || l_result == Result.CALL_OK_FALSE) {
			String l_status = l_call.getResultStatusString();
			if (l_status != null && l_status.length() > 0) {
				// The tool's status string is a key translated with the tool's bundle.
				l_status = DocflowDispatcher.customTrans(l_bundle, l_status,
						null);
				l_runtimeData.setSpecificStatus(l_status);
			}
			if (l_result == Result.CALL_OK_TRUE) {
				setStepResult(true);
			} else {
				setStepResult(false);
			}
		} else {
			// Each failure result maps to a message key; some are translated here with arguments,
			// and prepare passes the key or text to setError.
			if (l_result == Result.CALL_ERROR) {
				// generic error - see log
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_OS_ERROR";
			} else if (l_result == Result.EXIT_CODE_ERROR) {
				// error exit code detected
				String l_errorMsg = DocflowDispatcher.customTrans(l_bundle,
						l_call.getTransformationErrorString(), null);
				// effort to put exit code inside the error message
				l_errorMsg = l_errorMsg.replaceAll("%exitcode%", Integer.valueOf(
						l_call.getExitCode()).toString());
				return DocflowDispatcher.trans(
						"XM_MESSAGE_WF_EXT_TOOL_ERR_EXIT_CODE",
						new Object[] { l_errorMsg }, l_context);
			} else if (l_result == Result.FILE_NOT_PRODUCED) {
				// missing output file
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_NO_FILE_PRODUCED";
			} else if (l_result == Result.GENERAL_WFS_FILE_ERROR) {
				// error with output file detected
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_NO_FILE_ERROR";
			} else if (l_result == Result.KILLED_BY_TIMEOUT) {
				// call timeout
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_TIMEOUT";
			} else if (l_result == Result.NEW_FILE_CREATION_ERROR) {
				// error during file creation
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_CREATE_NEW_FILE";
			} else if (l_result == Result.NEW_FILE_DIRECTORY_NOT_FOUND) {
				// destination workflow folder not found
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_NO_NEW_WFS_FOLDER";
			} else if (l_result == Result.NEW_FILE_INVALID_NAME) {
				// invalid target file name
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_INVALID_NEW_NAME";
			} else if (l_result == Result.NEW_FILE_LOCKED) {
				// new file is locked
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_NEW_FILE_LOCKED";
			} else if (l_result == Result.NOT_ALLOWED_OVERWRITE) {
				// overwriting the old file is not allowed
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_OVERWRITE_DISABLED";
			} else if (l_result == Result.OLD_FILE_CREATION_ERROR) {
				// the old file could not be created
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_CREATE_OLD_FILE";
			} else if (l_result == Result.PARAMETER_RESOLVING_ERROR) {
				// parameter resolving error
				return DocflowDispatcher.trans(
						"XM_MESSAGE_WF_EXT_TOOL_ERR_PARAMETER",
						new Object[] { DocflowDispatcher.customTrans(l_bundle,
								l_call.getTransformationErrorString(), null) },
						l_context);
			} else if (l_result == Result.PERMISSION_DENIED_UPLOADING_FILE) {
				// user doesn't have enough permissions to upload file
				String l_userName = WorkflowWebuiCommon
						.getExecutionUserDisplayName(l_task, l_context);
				// Missing user name or output path is replaced by a translated placeholder, so the
				// message always has both arguments.
				if (l_userName == null)
					l_userName = DocflowDispatcher.trans(
							"XM_MESSAGE_WF_UNKNOWN_DISPLAY_NAME", l_context);
				String l_path = l_call.getOutputFileWfsFullName();
				if (l_path == null || l_path.length() == 0)
					l_path = DocflowDispatcher.trans("XM_LABEL_WF_UNKNOWN",
							l_context);
				return DocflowDispatcher.trans(
						"XM_MESSAGE_WF_EXT_TOOL_ERR_UPLOAD_NO_PERMISSION",
						new Object[] { l_userName, l_path }, l_context);
			} else if (l_result == Result.QUOTA_EXCEEDED) {
				// quota exceeded
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_QUOTA";
			} else if (l_result == Result.TEMP_DIR_NOT_CREATED) {
				// temporary directory not created
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_CREATE_TEMP_DIR";
			} else if (l_result == Result.WFS_OLD_FILE_IS_DIRECTORY) {
				// old file is actually a wfs folder
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_FOLDER_DISALLOWED";
			} else if (l_result == Result.WFS_OLD_FILE_NOT_FOUND) {
				// old file not found
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_OLD_FILE_NA";
			} else if (l_result == Result.WORKING_DIR_NOT_FOUND) {
				// working directory not found
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_WORKING_DIR_NA";
			} else if (l_result == Result.OLD_FILE_INVALID_NAME) {
				// invalid old file name
				return "XM_MESSAGE_WF_EXT_TOOL_ERR_INVALID_NAME";
			} else {
				// A Result value with no branch here is thrown, not turned into a task error.
				throw new WorkflowException("Internal error - missing Result code "
						+ l_result);
			}
		}

		// Null means success; prepare then returns DF_TRANS.
		return null;
	}

	/**
	 * Puts the task into error for the error assignee, with the translated status and a
	 * notification that wraps it.
	 */
	private void setError(String p_messageKey) throws WorkflowException {
		String l_errorStatus = DocflowDispatcher.trans(p_messageKey,
				getExecutionContext());
		String l_notification = DocflowDispatcher.trans(
				"XM_MESSAGE_WF_ERROR_DURING_TASK_EXECUTION",
				new Object[] { l_errorStatus }, getExecutionContext());
		setTaskIntoError(getErrorAssignee(), l_errorStatus, l_notification);
	}
}
