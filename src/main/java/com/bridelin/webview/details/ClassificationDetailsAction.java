/*
 * Backs the classification panel of an entry's details view, and the class-choosing and
 * property-defining steps that the classify wizard loads from it. Requests first seed a
 * ClassificationModel from the current file or directory, then either render the JSP or, on
 * postback, answer with a JavaScript callback string. The document class shown is resolved lazily
 * from the entry, its parent directory or its own default, and cached in a field. Form submits are
 * dispatched by a requested-action string, and validation errors, success messages and model
 * errors all end up in the callback text that getCallback assembles.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.webview.ClassificationModel;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.webview.util.DocumentClassNameComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Class serves as the action for the xmodule classproperties.jsp module.
 * See this module for details on usage.
 */
public class ClassificationDetailsAction extends DetailsModuleBase
{
	public static final String ACTION_PATH = "detailsClassification";
	public static final String SET_DOCUMENT_CLASS = "setDocumentClass";
	public static final String SET_PROPERTIES = "setProperties";
	
	public String execute() 
	{
		try
		{
			// The help file is set only on the first, non-postback request.
			if(!isPostback())
				setHelpFile("classification.htm");
				
			// Seeds the model from the entry; a failure here ends the request on the error page,
			// and seedParameters is not reached.
			initialize();
		}
		catch (Exception l_ex)
		{
			WebviewUtil.log(CLASS_NAME+":execute():63", "Exception initializing", l_ex);
            setErrorMessage(getText("XM_ERROR_GENERAL_EXCEPTION"), l_ex);
            setupErrorPageExitButton();
            return ERROR;
		}
		seedParameters();
		return SUCCESS;
	}
	
	/**
	 * Returning null on postback means no JSP is rendered, so the response is the JSON/callback
	 * built elsewhere.
	 */
	@Override
	public String getJspPath() 
	{
		// Don't use JSP for json postback calls
		if (!isPostback())
			return m_jspPath;
		return null;
	}
	
	public void setJspPath(String p_path) 
	{
		m_jspPath = p_path;
	}
	
	@Override
	public String getTitle()
	{
		try 
		{
			// With a class, the title names both the translated, HTML-escaped class name and the
			// entry; without one, only the entry. A lookup failure yields an empty title plus a
			// stored error message.
			if ( getEntry().getDocumentClass()!=null )
				return getText("XM_CLASSIFICATION_FOR_DEFINED", new String[] {makeHtmlSafe( WebviewUtil.translateObjectName(getEntry().getDocumentClass().getName(), getMessageBundle()) ), getHtmlSafeEntryName() });
			return getText("XM_CLASSIFICATION_FOR", new String[] { getHtmlSafeEntryName() });
		}
		catch (BridelinException l_ex)
		{
			WebviewUtil.log(CLASS_NAME+":getTitle():96", "Exception gettng Document Class", l_ex);
			setErrorMessage( getText("XM_ERROR_GENERAL_EXCEPTION"), l_ex );
			return "";
		}
	}
	
	/**
	 * Returns no instructions for unclassified entries; otherwise the text depends on whether the
	 * entry is a file or a folder.
	 */
	public String getInstructions() throws BridelinException
	{
		if (getEntry().getDocumentClass()!=null) 
		{
			if (getEntry() instanceof FileSystemFile)
			{
				return getText("XM_INSTRUCTION_CLASS_PROPERTIES_FILE");
			}
			else
			{
				return getText("XM_INSTRUCTION_CLASS_PROPERTIES_FOLDER");
			}
		}
		return "";
	}
	
	/**
	 * Builds the client configuration. If any lookup throws, the exception is logged and the keys
	 * added so far are still returned.
	 */
	public JSONObject getConfig()
	{
		JSONObject l_config = new JSONObject();
		try 
		{
			putJsonEntry(l_config, "formAction", getActionPath());
			putJsonEntry(l_config, "classifyWizardUrl", getClassifyModalUrl());
			putJsonEntry(l_config, "reclassifyWizardUrl", getReclassifyModalUrl());
			putJsonEntry(l_config, "calendarWidgetDateFormat", getCalendarWidgetDateFormat() );
			putJsonEntry(l_config, "selectMultiValuesModalUrl", getSelectMultiValuesModalUrl());
			putJsonEntry(l_config, "isClassifiable", getUiAbilities().isClassifiable(getEntry()));
		}
		catch (Exception l_e)
		{
			WebviewUtil.log(CLASS_NAME+":getConfig():112", "failed to load JSON config data", l_e);
		}
		return l_config;
	}	
	
	public JSONObject getMessageBundleStrings()
	{
		JSONObject l_json = new JSONObject();
		try
		{
			putJsonEntry(l_json, "APPLY", getText("APPLY"));
			putJsonEntry(l_json, "CLASSIFY", getText("CLASSIFY"));
			putJsonEntry(l_json, "XM_BUTTON_RECLASSIFY", getText("XM_BUTTON_RECLASSIFY"));
		}
		catch (Exception l_e)
		{
			WebviewUtil.log(CLASS_NAME+":getMessageBundleStrings():124", "failed to load JSON message bundle strings", l_e);
		}
		return l_json;
	}		
	
	public String getActionPath()
	{
		return ACTION_PATH;
	}	
	
	public void setRequestedAction(String p_requestedAction) 
	{
		m_requestedAction = p_requestedAction;
	}
	
	/**
	 * Passes the name to the model before the base class, so both hold the same entry name.
	 */
	@Override
	public void setEntryName(String p_name) 
	{
		getClassificationModel().setEntryName(p_name);
		super.setEntryName(p_name);
	}
	
	/**
	 * Handles form submits by dispatching on the requested action.
	 */
	public String formHandler()
	{
		// Only the apply-properties action is handled; an empty, null or unknown action is logged
		// and answered with ERROR.
		if (APPLY_PROPERTIES.equals(m_requestedAction))
		{
			return doApplyClassProperties();
		}
		else
		{
			if (m_requestedAction == null || m_requestedAction.length() <= 0)
				WebviewUtil.log(CLASS_NAME+":formHandler():166", "No action specified");
			else
				WebviewUtil.log(CLASS_NAME+":formHandler():163", "Invalid action: " + m_requestedAction + " specified");
		}
		return ERROR;
	}
	
	public String getFormAction()
	{
		return ACTION_PATH+"!formHandler";
	}	
	
	public ClassificationModel getClassificationModel()
	{
		return m_classificationModel;
	}
	
	public void setClassificationModel(ClassificationModel p_classificationModel)
	{
		m_classificationModel = p_classificationModel;
	}	
	
	/**
	 * The localized "NONE" text counts as no class, just like null or empty, because the class
	 * list offers it as an entry for unlabeling.
	 */
	public boolean isDocumentClassDefined() throws BridelinException
	{
		if ((m_documentClass == null) ||
			(m_documentClass.length() == 0) ||
			(m_documentClass.equals(getText("NONE"))))
		{
			return false;
		}
		return true;
	}
	
	public boolean isPropertiesDefined()
	{
		if (getClassificationModel().getClassProperties() != null)
		{
			return true;
		}
		return false;
	}
	
	public String getClassifyModalUrl()
	{
		return getActionPath(getEntryName(), ClassifyWizardAction.ACTION_PATH, getSecurityToken());
	}
	
	/**
	 * Resolves to the same classify wizard path as getClassifyModalUrl.
	 */
	public String getReclassifyModalUrl()
	{
		return getActionPath(getEntryName(), ClassifyWizardAction.ACTION_PATH, getSecurityToken());
	}	
	
	public String getSelectMultiValuesModalUrl()
	{
		return getActionPath(null, "detailsSelectMultiValues", getSecurityToken());
	}	

	public String doSetDocumentClass()
	{
		return SET_DOCUMENT_CLASS;
	}
	
	/**
	 * Moves to the properties step only when validatePage finds no errors; otherwise its ERROR
	 * result is returned.
	 */
	public String doSetProperties()
	{
		String l_ret = validatePage();
		if (!SUCCESS.equals(l_ret))
			return l_ret;
		
		return SET_PROPERTIES;
	}
	
	public String finish()
	{
		String l_ret = validatePage();
		if (!SUCCESS.equals(l_ret))
			return l_ret;			
		
		// Applies the resolved class (see getDocumentClass) together with the properties through
		// the model.
		if (!getClassificationModel().setDocumentClassAndProperties(getDocumentClass()))
			return ERROR;
			
		// Marking postback makes getJspPath return null; since isWizardMode is true here, the
		// callback also hides the wizard.
		setPostback(true);
		if (isWizardMode())
		{
			setCallback("xy.app.hideWizard()");
		}
		return SUCCESS;
	}
	
	public boolean isWizardMode()
	{
		return true;
	}
	
	public String cancel()
	{
		return "cancel";
	}
	
	/**
	 * The total is fixed at 2 steps; getStepNumber returns 0 in this class, so the text is built
	 * from 0 and 2.
	 */
	public String getStepHelp()
	{
		int l_numSteps = 2;
		return getText("XM_STEP_X_OF_Y", new String[]{Integer.toString(getStepNumber()), Integer.toString(l_numSteps)});
	}
	
	public int getStepNumber()
	{
		return 0;
	}
	
	public String getActiveTab()
	{
		return "";
	}
	
	/**
	 * Wraps the pieces in a function body: the stored callback comes first, then a model error, or
	 * else the display string. For example, callback "xy.app.hideWizard()" and success "Done" give
	 * function() {xy.app.hideWizard(); this.displaySuccess("Done");}.
	 */
	@Override
	public String getCallback()
    {
    	StringBuffer l_cb = new StringBuffer("function() {");
    	if ( m_callback != null )
    	{
    		l_cb.append(m_callback);
    		l_cb.append("; ");
    	}
        // A model error takes precedence over any success or error text held in m_displayString.
        if ( getClassificationModel().getErrorMessage() != null )
        {
        	l_cb.append("this.displayError("+JSONObject.quote(getClassificationModel().getErrorMessage())+");");
        }
    	else if ( m_displayString != null )
    	{
    		l_cb.append(m_displayString);
    	}
    	l_cb.append("}");
    	
    	return l_cb.toString();
    }	

	@Override
	public void setCallback(String p_callback)
	{
		m_callback = p_callback;
	}
	
	@Override
	public void setMessage(String p_success)
	{
		// Success and error text share m_displayString, so whichever setter runs last decides what
		// is shown.
		m_displayString = "this.displaySuccess("+JSONObject.quote(p_success)+");";
	}
	
	@Override
	public void setErrorMessageInternal(String p_error)			
	{
		m_displayString = "this.displayError("+JSONObject.quote(p_error)+");";
	}
	
	public String getIndexToProcess() 
	{
		return m_indexToProcess;
	}
	
	public void setIndexToProcess(String p_indexToProcess) 
	{
		m_indexToProcess = p_indexToProcess;
	}
	
	public String getDocumentClassTranslated()
	{
		return WebviewUtil.translateObjectName(getDocumentClass(), getMessageBundle());
	}	
	
	/**
	 * Resolves the class name only when the field is null or empty, and caches the result in
	 * m_documentClass. A file uses its own class, else its parent directory's default allowed
	 * class. A directory uses its own class, else its default allowed class.
	 */
	public String getDocumentClass()
	{
		try
		{
			if ((m_documentClass == null) || 
				 (m_documentClass.length() == 0))
			{
				if (getEntry() instanceof FileSystemFile)
				{
					if (getEntry().getDocumentClass() != null)
					{
						m_documentClass = getEntry().getDocumentClass().getName();
						return getEntry().getDocumentClass().getName();
					}
					else
					{
						// check parent dir
						String l_parentName = FileSystemUtil.getParentFullName(getEntry().getName());
						// The parent lookup passes false as its third argument; the result is used
						// only if it is a directory.
						FileSystemEntry l_dir = FileSystem.findEntry(getVServer(), l_parentName, false, getContext());
						if (l_dir instanceof FileSystemDirectory)
						{
							FileSystemDirectory l_fsd  = (FileSystemDirectory)l_dir;
							if (l_fsd.getDefaultAllowedDocumentClass() != null)
							{
								m_documentClass = l_fsd.getDefaultAllowedDocumentClass().getName();
								return l_fsd.getDefaultAllowedDocumentClass().getName();
							}
						}
					}
				}
				else // directory
				{
					// Any entry that is not a FileSystemFile is treated as a directory here.
					FileSystemDirectory l_fsd = (FileSystemDirectory)getEntry();
					if (l_fsd.getDocumentClass() != null)
					{
						m_documentClass = l_fsd.getDocumentClass().getName();
						return l_fsd.getDocumentClass().getName();
					}
					else
					{
						if (l_fsd.getDefaultAllowedDocumentClass() != null)
						{
							m_documentClass = l_fsd.getDefaultAllowedDocumentClass().getName();
							return l_fsd.getDefaultAllowedDocumentClass().getName();
						}
					}
				}
			}
		}
		catch (BridelinException l_ex)
		{
			WebviewUtil.log(CLASS_NAME+":getDocumentClass():326", "failed to determing document class", l_ex);
		}
		// Reached when nothing resolved, when the field was already set, or after a logged
		// exception; any of these can return null.
		return m_documentClass;
	}
	
	public void setDocumentClass(String p_documentClass)
	{
		m_documentClass = p_documentClass;
	}
	
	public String getRetentionRule() throws BridelinException
	{
		String l_result = null;
		// Only files carry a retention schedule here; directories and unscheduled files get the
		// localized "no rule" text.
		if (getEntry() instanceof FileSystemFile)	
		{
			FileSystemFile l_fsf = (FileSystemFile)getEntry();
			if ((l_fsf != null) && (l_fsf.getRetentionSchedule() != null))
			{
				l_result = l_fsf.getRetentionSchedule().getName();
			}
		}
		
		if (l_result == null)
		{
			l_result = getText("XM_NO_RETENTION_RULE_ASSOCIATED");
		}
		return l_result;
	}

	public List<String> getVisitedTabs()
	{
		return m_visitedTabs;
	}
	
	/**
	 * Removes duplicates while keeping first-occurrence order, e.g. [a, b, a] becomes [a, b].
	 */
	public void setVisitedTabs(List<String> p_visitedTabs)
	{
		List<String> l_list = new ArrayList<String>(p_visitedTabs.size());
		for (int k=0; k<p_visitedTabs.size(); k++)
		{
			if (!l_list.contains(p_visitedTabs.get(k)))
			{
				l_list.add(p_visitedTabs.get(k));
			}
		}
		
		m_visitedTabs = l_list;
	}	
	
	public Map<String, String> getDocumentClassList() throws BridelinException
	{
		// Keys are class names and values their translations. The TreeMap orders keys with
		// DocumentClassNameComparator, which also receives the "NONE" text, and a key that
		// compares equal replaces the earlier entry.
		Map<String, String> l_documentClassList =
				new TreeMap<String, String>(new DocumentClassNameComparator(getText("NONE"), getMessageBundle(), getLocale()));

		try
		{
			// If entry is a file, try to get the list of allowed document classes
			// from its parent directory.
			if (getEntry() instanceof FileSystemFile)
			{			
				String l_parentName = FileSystemUtil.getParentFullName(getEntry().getName());
				FileSystemEntry l_dir = FileSystem.findEntry(getVServer(), l_parentName, false, getContext());
				
				if (l_dir instanceof FileSystemDirectory)
				{
					FileSystemDirectory l_fsd = (FileSystemDirectory)l_dir;
					if (l_fsd.getAllowedDocumentClasses() != null)
					{
						DocumentClass[] l_documentClasses = l_fsd.getAllowedDocumentClasses();
						for(DocumentClass l_documentClass: l_documentClasses)
						{
							l_documentClassList.put(l_documentClass.getName(), WebviewUtil.translateObjectName(l_documentClass.getName(), getMessageBundle()));					
						}
						
						// A parent's allowed list, even an empty one, is returned alone, without
						// the "NONE" entry and without the full class list.
						return l_documentClassList;
					}
				}
			}
			
			if (getEntry().getDocumentClass() != null)
			{
				// let users unlabel a document
				l_documentClassList.put(getText("NONE"), getText("NONE"));
			}
			
			// we didn't get a specific list of document classes from a parent, so send them all
			DocumentClass[] l_documentClasses = ClassificationManager.getAllDocumentClasses(getVServer(), getContext());
			// Fallback: every document class from the ClassificationManager. On an exception,
			// whatever was added before it is returned.
			for(DocumentClass l_documentClass: l_documentClasses)
			{
				l_documentClassList.put(l_documentClass.getName(), WebviewUtil.translateObjectName(l_documentClass.getName(), getMessageBundle()));
			}
		}
		catch (BridelinException l_ex)
		{
			WebviewUtil.log(CLASS_NAME+":getDocumentClassList():384", "failed to populate document class list", l_ex);
		}

		return l_documentClassList;
		
	}
	
	protected void seedParameters()
	{
		// hook for subclasses; nothing to do here
	}
	
	/**
	 * Seeds the model's properties for the currently resolved class rather than the entry's stored
	 * class; failures are only logged.
	 */
	protected void seedProperties()
	{
		try
		{
			getClassificationModel().seedFromSelected(getDocumentClass());
		}
		catch (BridelinException l_ex)
		{
			WebviewUtil.log(CLASS_NAME+":seedProperties():496", "failed to seed classification properties", l_ex);
		}
	}
	
	private void initialize() throws BridelinException
	{
		getClassificationModel().seedFromEntry();
	}

	private String doApplyClassProperties() 
	{	
		try
		{
			// A false result means nothing was applied; that counts as SUCCESS and the model is
			// not reseeded.
			boolean l_propertiesApplied = getClassificationModel().setClassPropertiesSettings();
			if (l_propertiesApplied)
			{

				if (getClassificationModel().getErrorMessage() == null)
				{
					// Reseeds the model from the entry after a successful apply, so the panel
					// shows the stored values.
					initialize();
					return SUCCESS;
				}
				else
				{
					// error occurred ... must be display.
					return ERROR;
				}
			}

			return SUCCESS;
		}
		catch (InvalidPropertyValueException l_invalidValue)
		{
			setErrorMessageInternal(getText("XM_ERROR_CLASS_PROPERTIES_INVALID_VALUE"));
			return ERROR;
		}
		catch (Exception l_exBridelin)
		{
			setErrorMessageInternal(getText("XM_MESSAGE_CLASS_PROPERTIES_CHANGE_FAILURE", new String[]{l_exBridelin.getMessage()}));
			WebviewUtil.log(CLASS_NAME+":doApplyClassProperties:521",
						  "BridelinException while trying to apply property settings", l_exBridelin);
			return ERROR;
		}
	}

	/**
	 * @return string build out of all error messages to display in the error panel
	 */
	public String validatePage()
	{
		StringBuilder l_build = new StringBuilder();
		// Field errors take precedence over action errors; a previously set error message is used
		// only when neither exists. Each list item's text is HTML-escaped.
		if (hasFieldErrors())
		{
			Map<String, List<String>> l_fieldErrors = getFieldErrors();
			
			l_build.append("<ul>");
			for (List<String> l_field : l_fieldErrors.values())
			{
				for (String l_error : l_field)
				{
					l_build.append("<li>");
					l_build.append(makeHtmlSafe(l_error));
					l_build.append("</li>");
				}
			}
			l_build.append("</ul>");
		}
		else if (hasActionErrors())
		{
			Collection<?> l_actionErrors = getActionErrors();
			
			l_build.append("<ul>");
			for (Object l_error : l_actionErrors)
			{
				l_build.append("<li>");
				l_build.append(makeHtmlSafe(l_error.toString()));
				l_build.append("</li>");
			}
			l_build.append("</ul>");
		}
		else
		{
			// fall back to a separately set error message
			String l_errorMsg = getErrorMessage();
			if ( l_errorMsg != null )
				l_build.append(l_errorMsg);
		}
		
		// Any collected text is routed into the callback as a displayError call, and the page
		// fails with ERROR.
		if (l_build.length() > 0) 
		{
			setErrorMessageInternal(l_build.toString());
			return ERROR;
		}
		
		return SUCCESS;
	}	

	/**
	 * These getIs/getCan wrappers turn ability-check exceptions into a logged false, so the JSP
	 * always gets a plain boolean.
	 */
	public boolean getIsClassifiable()
	{
		try
		{
			return isClassifiable();
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":492", "Error checking isClassifiable.", l_xe );
			return false;
		}
	}		

	public boolean getIsRetentionable()
	{
		try
		{
			return isRetentionable();
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":501", "Error checking isRetentionable.", l_xe );
			return false;
		}
	}	

	public boolean getIsRetentionViewable() 
	{
		try
		{
			return isRetentionViewable();
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":510", "Error checking isRetentionViewable.", l_xe );
			return false;
		}		
	}	
	
	public boolean getIsRetentionDefined()
	{
		boolean l_result = false;
		try
		{
			// Only files can have a retention schedule; directories always report false.
			if (getEntry() instanceof FileSystemFile)
			{
				FileSystemFile l_fsf = (FileSystemFile) getEntry();
				if (l_fsf.getRetentionSchedule() != null)
					l_result = true;
			}
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":528", "Error checking isRetentionDefined.", l_xe );
		}
		
		return l_result;
	}
	public boolean getCanViewRetentionSchedules() 
	{
		try
		{
			return canViewRetentionSchedules();
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":519", "Error checking canViewRetentionSchedules.", l_xe );
			return false;
		}
	}
	
	public boolean getCanViewDocClasses()
	{
		try
		{
			return canViewDocClasses();
		}
		catch (BridelinException l_xe)
		{
			WebviewUtil.log(CLASS_NAME +":528", "Error checking canViewDocClasses.", l_xe );
			return false;
		}
	}
	
	//-------------------------------------------------
	// private helper methods
	//-------------------------------------------------
	private boolean isRetentionable() throws BridelinException
	{
		return getAbilities().isRetentionable(getEntry());
	}		
	
	private boolean isRetentionViewable() throws BridelinException
	{
		return getAbilities().isRetentionViewable(getEntry());
	}

	private boolean isClassifiable() throws BridelinException
	{
		return getAbilities().isClassifiable(getEntry());
	}	

	private boolean canViewDocClasses() throws BridelinException
	{
		return getAbilities().canViewDocClasses();
	}	
	
	private boolean canViewRetentionSchedules() throws BridelinException
	{
		return getAbilities().canViewRetentionSchedules();
	}	

	/**
	 * Creates the UiAbilities helper lazily, once per action instance, bound to this action.
	 */
	private UiAbilities getAbilities()
	{
		if (m_abilities == null)
		{
			m_abilities = new UiAbilities(this);
		}
		return m_abilities;
	}	
	
	//-------------------------------------------------
	// Private Internals
	//-------------------------------------------------
	private static final String CLASS_NAME = "ClassificationDetailsAction";	
	public static final String APPLY_PROPERTIES = "applyClassProperties";
	/**
	 * Each action instance owns its own model, which holds the classification state between
	 * seeding and applying.
	 */
	private ClassificationModel m_classificationModel = new ClassificationModel();
	private String m_requestedAction;
	private String m_jspPath = "/WEB-INF/webview/xmodule/classproperties.jsp";
	private String m_callback = null;
	private String m_indexToProcess;
	private UiAbilities m_abilities;
	private List<String> m_visitedTabs = null;	
	/**
	 * Set from the request through setDocumentClass, or filled lazily by getDocumentClass.
	 */
	private String m_documentClass;
	private String m_displayString = null;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/ClassificationDetailsAction.java#1 $");
	}
	
}
