package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * A dropbox.  Provides a base set of operations on a dropbox entry, such
 * as saving the dropbox settings, iterating over the contents of the
 * dropbox, etc.
 */
public class DropBox
{
	private VirtualServer m_vserver;
	private String m_entryPath;
	private DropBoxConfig m_config;
	
	static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBox.java#1 $" ); }
	
	public static final String CONTENT_TYPE_DROPBOX = "xythosxapp/dropbox";
	public static final String ABILITY_TO_CREATE_DROPBOX = "XY_ABILITY_TO_CREATE_DROPBOX";
	public static final String INDEX_HTML = "index.html";
	
	/**
	 * Returns a unique file name for the provided file name in the provided target
	 * directory by appending '_x' to the original filename prior to the extension, if the
	 * file already exists, where x represents an incremented number, starting with 1.
	 * If a file already exists with the same name and an incremented number, that number
	 * will be incremented again until a unique file name is found.
	 * 
	 *@param context the user context
	 *@param vs the virtual server
	 *@param parent the directory where the file will attempt to be uploaded
	 *@param fileName the name of the file (without the path) that will attempt to be uploaded
	 *@return a unique File name (which may or may not be the same as the original)
	 */
	public static String getUniqueFileNameForSubmission(Context context, VirtualServer vs,
			FileSystemDirectory parent, String fileName)
			throws BridelinException {
		// An empty name is returned unchanged without touching the datastore, so callers must
		// reject it themselves.
		if (fileName.equals("")) {
			return "";
		} else {
			StringBuffer tempBuffer = null;
			
			// by default, try to start appending _1
			int i = 1;
			// Candidates are built as full paths so findEntry can test them, and only the base
			// name is returned at the end.
			String parentNameWithTrailingSlash = (parent.getName()) + "/";
			String possibleEntryName = parentNameWithTrailingSlash
					+ fileName;
			// The last period marks the extension, so "report.final.pdf" becomes
			// "report.final_1.pdf", then "report.final_2.pdf", and so on.
			int lastPeriodPosition = fileName.lastIndexOf(".");
			
			// The buffer is rebuilt from the original name on every pass, so suffixes never pile
			// up: "a.txt" goes to "a_1.txt", then "a_2.txt", never "a_1_2.txt".
			while (FileSystem.findEntry(vs, possibleEntryName, false, context) != null) {
				tempBuffer = new StringBuffer(parentNameWithTrailingSlash); 
				// A name with no period, or with only a leading one such as ".profile", gets the
				// suffix at the very end or before that period.
				if (lastPeriodPosition > -1) {
					// start by appending _1 before the period [.]
					tempBuffer.append(fileName.substring(0, lastPeriodPosition));
					tempBuffer.append("_");
					tempBuffer.append(Integer.toString(i));
					tempBuffer.append(fileName.substring(lastPeriodPosition));
				}
				else {
					tempBuffer.append(fileName);
					tempBuffer.append("_");
					tempBuffer.append(Integer.toString(i));
				}
				
				possibleEntryName = tempBuffer.toString();
				i++;
			}
			// The name is only known to be free at the moment of the check, so a concurrent upload
			// can still take it before the caller creates the file.
			return FileSystemUtil.getBaseName(possibleEntryName);
		}
	}

	/**
	 * Creates a new DropBox representing a dropbox at the given entry path.
	 * Datastore configuration information from the given context is used to
	 * load the dropbox configuration information.
	 * 
	 * @param dropBoxPath the entry path of the dropbox directory.
	 * @param vserver the virtual server on which the dropbox exists.
	 * @param context the user context.  
	 * @return the loaded dropbox.
	 * @throws BridelinException if an error occurs.
	 */
	public static DropBox load(String dropBoxPath, VirtualServer vserver, Context context) throws BridelinException {
		return new DropBox(dropBoxPath, vserver, context);
	}
	
	/**
	 * Returns the name of the directory that will contain the contents
	 * of the dropbox
	 * 
	 * @param title the title of the dropbox.
	 * @return the name of the directory.
	 */
	public static String getDropBoxDirName(String title) {
		// The ".xapp" suffix is always appended, even when the cleaned title is empty.
		return FileSystemUtil.removeInvalidEntryNameCharacters(title) + ".xapp";
	}
	
	/**
	 * Creates a new dropbox with the given name and configuration at the
	 * specified parent within the given virtual server, with the given user
	 * context.
	 * 
	 * @param name the name of the new dropbox.
	 * @param parent the parent directory for the new dropbox.
	 * @param config the initial configuration of the dropbox.
	 * @param vserver the virtual server.
	 * @param context the user context.
	 * @return the newly created dropbox.
	 * @throws BridelinException if an error occurs.
	 */
	public static DropBox create(String name, FileSystemDirectory parent, DropBoxConfig config, 
								 VirtualServer vserver, Context context) throws BridelinException {
		// The ability check runs before anything is created, so a refused user leaves no directory
		// behind.
		if (!DropBox.canCreateDropBox(context, vserver)) {
			throw new EntryPermissionException(vserver, parent.getName(), context);
		}
		String dirName = getDropBoxDirName(name);

		// configuration must have title set to something
		if (config.getTitle() == null || config.getTitle().trim().length() == 0)
		{
			config.setTitle(name);
		}

		CreateDirectoryData createData = 
			new CreateDirectoryData(vserver, parent.getName(), dirName, context.getContextUser().getPrincipalID());
		FileSystemDirectory dropBoxDir = FileSystem.createDirectory(createData, context);
		// isDropBox relies on this content type, and getEntry rejects the directory until it is
		// set, so it must be set before the DropBox constructor runs.
		dropBoxDir.setFileContentType(CONTENT_TYPE_DROPBOX);
		
		// open the dropbox if the current time is within its open time range
		if (config.isInOpenTimeRange())
			config.setOpen(true);
			
		// ensure the current user is part of the admins list
		List<String> adminList = new ArrayList<String>(Arrays.asList(config.getAdminPrincipals()));
		// The creator is added so they can still manage the dropbox after resetPermissions
		// replaces all entries on the directory.
		String creatorID = context.getContextUser().getPrincipalID();
		if (!adminList.contains(creatorID))
		{
			adminList.add(creatorID);
			config.setAdminPrincipals(adminList.toArray(new String[adminList.size()]));
		}
		
		// The config must be saved before the constructor runs, because the constructor reloads
		// the config from the entry's properties.
		config.saveProperties(dropBoxDir, context);
		DropBox dropBox = new DropBox(dropBoxDir.getName(), vserver, context);
		// index.html must exist before open or close, since resetPermissions looks it up to give
		// submitters read access.
		dropBox.createIndexHtml(dropBoxDir, context);
		
		// Whether the dropbox is open comes from the reloaded config, which includes the open flag
		// set above for the time range.
		if (dropBox.isOpen()) {
			dropBox.open(context);
		}
		else {
			dropBox.close(context);
		}

		return dropBox;
	}
	
	/**
	 * Returns a flag indicating whether or not the given entry refers to a dropbox.
	 * 
	 * @param entry the entry to check
	 * @return true if the entry is a dropbox, false otherwise.
	 */
	public static boolean isDropBox(FileSystemEntry entry) throws BridelinException {
		// The content type is checked first and the directory type last, so a file that carries
		// the dropbox content type is still rejected.
		return entry != null && 
			   CONTENT_TYPE_DROPBOX.equals(entry.getFileContentType()) &&
			   entry instanceof FileSystemDirectory;
	}
	
   /**
    * Determines whether the given context can create a dropbox
    * within the given virtual server.
    * 
    * @param context - the user context performing the action
    * @param vs - The virtual server where the dropbox is to be created.
    */
   public static boolean canCreateDropBox(Context context, VirtualServer vs) throws BridelinException
   {
   	Ability ability = RolesManager.findAbility(ABILITY_TO_CREATE_DROPBOX, vs, context);
   	// If the ability is not defined on this virtual server, nobody may create a dropbox.
   	if (ability == null)
   	{
   		return false;
   	}
   	else
   	{
   		return context.hasAbility(ability, context);
   	}
   }
	
    /**
     * Applies the current open or closed state of the dropbox.
     * 
     * @param config the config object to save.
     * @param context the user context for the operation.
     */
    public void  save(DropBoxConfig config, Context context) throws BridelinException {
    	// Only the isOpen state is handled here, since it requires
    	// additional processing (opening/closing).
    	m_config = config;
    	if (isOpen()) {
    		open(context);
    	}
    	else {
    		close(context);
    	}
    }
    
    /**
     * Returns true if this dropbox is open.
     * 
     * @return true if this dropbox is open.
     */
    public Boolean isOpen() {
    	return m_config.isOpen();
    }
    
    /**
     * Indicates whether or not this dropbox has the specified admin as a principal.
     *@param principalID the user to check
     *@return true if this dropbox has the specified admin as a principal
     */
    public Boolean isAdmin(String principalID) {
    	// Groups are searched only one level deep, so a member of a nested group is not treated as
    	// an admin.
    	if (principalID == null) return false;
    	
    	try {
    		for (String adminPrincipal : getConfig().getAdminPrincipals()) {
        		if (principalID.equals(adminPrincipal)) {
        			return true;
        		}
        		else {
        			Group adminGroup;
        			adminGroup = PrincipalManager.findGroup(adminPrincipal);
        			
        			if (adminGroup != null) {
	        			for (Principal member : adminGroup.getMembers()) {
	        	    		if (principalID.equals(member.getPrincipalID())) {
	        	    			return true;
	        	    		}
	        			}
        			}
        		}
        	}
    	} catch (BridelinException l_xe) {
    		// A lookup failure is logged and the method returns false, so an error is treated as
    		// not being an admin.
    		WebviewUtil.log("DropBox:209", "error checking members of drop box admin group", l_xe);
    	}
    	
    	return false;
    }

    /**
     * Indicates whether or not this dropbox has the specified submitter as a principal.
     *@param principalID the user to check
     *@return true if this dropbox has the specified submitter as a principal
     */
    public Boolean isSubmitter(String principalID) {
    	// As with isAdmin, groups are expanded one level only, and any lookup error means false.
    	if (principalID == null) return false;

    	try {
    		for (String submitterPrincipal : getConfig().getSubmitterPrincipals()) {
        		if (principalID.equals(submitterPrincipal)) {
        			return true;
        		}
        		else {
        			Group group = PrincipalManager.findGroup(submitterPrincipal);
        			
        			if (group != null) {
	        			for (Principal member : group.getMembers()) {
	        	    		if (principalID.equals(member.getPrincipalID())) {
	        	    			return true;
	        	    		}
	        			}
        			}
        		}
        	}
    	} catch (BridelinException l_xe) {
    		WebviewUtil.log("DropBox:228", "error checking members of drop box submitters group", l_xe);
    	}
    	
    	return false;
    }

    /**
     * Opens the dropbox.  This involves modifying the datastore security
     * on the dropbox entry itself to provide submitters access to upload
     * entries.  After calling this method, submitters will be able to
     * submit files to the dropbox.
     * 
     * @param context the user context for the operation.
     */
    public void open(Context context) throws BridelinException 
    {
    	// Get the entry and modify the datastore security.
    	
    	resetPermissions(context);
    	
    	// This must run after resetPermissions, which has already granted submitters this same
    	// entry; the loop grants it again on the directory.
    	FileSystemEntry entry = getEntry(context);
    	for (String submitter : m_config.getSubmitterPrincipals()) {
    		DirectoryAccessControlEntry dace = (DirectoryAccessControlEntry)entry.getAccessControlEntry(submitter);
    		dace.setAccessControlEntry(false, true, false, false, false, false, false, false, false);
    	}
    	
    	// all existing folders get the new permission
    	DropBoxFolder folders[] = getFolders(context);
    	// Existing per-user folders also get submitter access; folders created later get it in
    	// getOrCreateUserFolder.
    	for (DropBoxFolder folder : folders) {
    		folder.grantSubmitterAccess(context);
    	}
    	
    	// Update the internal dropbox configuration
    	m_config.setOpen(true);
    	internalSave(m_config, context);
    }
    
    /**
     * Closes the dropbox.  This way, submitters will no longer be able
     * to submit files to the dropbox.
     * 
     * @param context the user context.
     */
    public void close(Context context) throws BridelinException {
    	// reset the permissions of the drop box itself 
    	resetPermissions(context);
    	
    	// Update the internal configuration
    	m_config.setOpen(false);    	
    	internalSave(m_config, context);
    }
    
    /**
     * Resets all of the permissions on the dropbox's entry, granting the
     * dropbox owner full access and the dropbox administrators full access
     * (configured in the dropbox itself).  The actual state (open or closed) 
     * is not considered.  
     * <p/>
     * The dropbox config does not need to be saved to the datastore, as 
     * permission changes to the entry are made immediately.
     */
    public void resetPermissions(Context context) throws BridelinException {
    	// The entry is fetched under the caller's security manager, before the switch to admin, so
    	// a caller who cannot see it fails here.
    	FileSystemEntry entry = getEntry(context);
    	if (!context.isEntryWriteable(entry)) {
    		throw new EntryPermissionException(entry.getVirtualServer(), entry.getName(), context);
    	}
    	
    	// record and restore the principal security manager at the end of permissions change
    	FileSystemSecurityManager6 origSecMgr = (FileSystemSecurityManager6)context.getContextFileSystemSecurityManager6();
    	try 
    	{
    		// set the security manager to the administrative one, so we can access all submitted files
    		context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
    		
    		// clear out existing permissions settings on the main entry.
			AccessControlEntry[] acl = entry.getPrincipalAccessControlEntries();
			// Every principal entry is removed first, so anyone not listed as admin or submitter
			// loses access when the dropbox is reset.
			for (AccessControlEntry ace : acl) {
				entry.deleteAccessControlEntry(ace.getPrincipalID());
			}
			
			// Get the administrative permissions set to use.  
			// Ensure the owner of the entry is listed in the admin principals
			List<String> adminList = new ArrayList<String>(Arrays.asList(m_config.getAdminPrincipals()));
			// The owner is added to the in-memory config only; it is stored when internalSave runs
			// later in open or close.
			String ownerID = entry.getEntryOwnerPrincipalID();
			if (!adminList.contains(ownerID))
			{
				adminList.add(ownerID);
				m_config.setAdminPrincipals(adminList.toArray(new String[adminList.size()]));
			}

			// set up full admin access to the dropbox
			for (String admin : adminList) {
				DirectoryAccessControlEntry dace = (DirectoryAccessControlEntry)entry.getAccessControlEntry(admin);
				dace.setAccessControlEntry(true, true, true, true, true, true, true, true, true);
			}
			
			// propagate the permissions to the rest of the drop box
			((FileSystemDirectory)entry).recursivePermissionsOverwrite();

			// submitters get read access to index.html
			FileSystemEntry indexHTML = 
				FileSystem.getEntry(m_vserver, entry.getName() + "/" + INDEX_HTML, true, context);
			
			// Submitters get this same directory entry whether the dropbox ends up open or closed.
			for (String submitter : m_config.getSubmitterPrincipals()) {
				AccessControlEntry ace = indexHTML.getAccessControlEntry(submitter);
				ace.setAccessControlEntry(true, false, false, false);
				DirectoryAccessControlEntry dace = (DirectoryAccessControlEntry)entry.getAccessControlEntry(submitter);
				dace.setAccessControlEntry(false, true, false, false, false, false, false, false, false);
			}
    		
    	} finally {
    		// set the security manager back to the user's manager
    		context.setFileSystemSecurityManager6(origSecMgr);
    	}
    }    

    /**
     * Returns the datastore entry representing the dropbox.  If the datastore
     * entry can't be found, or was found but is no longer a dropbox, an
     * Exception is thrown.
     * 
     * @param context the user context.
     * @return the datastore entry representing the dropbox.
     */
	public FileSystemEntry getEntry(Context context) throws BridelinException {
		// A missing entry and a non-dropbox entry both throw, so callers never receive null.
		FileSystemEntry entry = FileSystem.getEntry(m_vserver, m_entryPath, true, context);
		if (entry == null) {
			throw new DropBoxException("Entry " + m_entryPath + " could not be found",
					 				   context);
		}
		if (!isDropBox(entry)) {
			throw new DropBoxException("Entry " + m_entryPath + " is not a dropbox",
									   context);
		}
		
		return entry;
	}
    
    /**
     * Returns the configuration object for this dropbox.  The object can
     * be manipulated and re-saved to the dropbox datastore.
     * 
     * @return the configuration of this dropbox.
     */
    public DropBoxConfig getConfig() {
    	return m_config;
    }
    
    /**
     * Returns the current folders of the dropbox.
     * 
     * @param context the user context.
     * @return an array of DropBoxFolder objects representing contents of the dropbox.
     * @throws BridelinException if an error occurs.
     */
    public DropBoxFolder[] getFolders(Context context) throws BridelinException {
    	FileSystemDirectory dir = (FileSystemDirectory)getEntry(context);
    	// Only directories are kept, so files placed directly in the dropbox, such as index.html,
    	// are left out.
    	FileSystemEntry[] contents = dir.getReadableDirectoryContents(false, true);
    	ArrayList<DropBoxEntry> dropboxEntries = new ArrayList<DropBoxEntry>();
    	
    	for (FileSystemEntry entry : contents) {
    		if (entry instanceof FileSystemDirectory) {
    			dropboxEntries.add(new DropBoxFolder(entry, m_vserver, context));
    		}
    	}
    	
    	return dropboxEntries.toArray(new DropBoxFolder[dropboxEntries.size()]);
    }
    
    public DropBoxFolder getOrCreateUserFolder(String principalID, VirtualServer vs, Context context) throws BridelinException {
    	Principal principal = PrincipalManager.findPrincipal(principalID);
    	// The folder is named by the principal's ID, so each submitter has exactly one folder and
    	// a second call reuses it.
    	String userName = principal.getID();
        DropBoxFolder folder = null;
    	FileSystemEntry entry = FileSystem.getEntry(vs, getEntry(context).getName() + "/" + userName, true, context);
    	if (entry != null) {
    		// A file already sitting at the user's folder path blocks the submission rather than
    		// being replaced.
    		if (!(entry instanceof FileSystemDirectory)) {
    			throw new DropBoxException("User entry exists in dropbox but is not a directory",
    									   context);
    		}
    		
    		folder = new DropBoxFolder(entry, vs, context);
    	} else {
    		// create the folder in the dropbox
        	FileSystemSecurityManager6 origSecMgr = (FileSystemSecurityManager6)context.getContextFileSystemSecurityManager6();
        	try 
        	{
        		// set the security manager to the administrative one, so we can create the folder regardless of the user's permissions
        		context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
            	CreateDirectoryData createData = 
            		new CreateDirectoryData(vs, getEntry(context).getName(), userName, getEntry(context).getEntryOwnerPrincipalID());
            	FileSystemDirectory newDir = FileSystem.createDirectory(createData, context);
            	folder = new DropBoxFolder(newDir, vs, context);
            	folder.setSubmissionDate(new Timestamp(System.currentTimeMillis()));
            	folder.setSubmitter(principalID);
            	folder.saveProperties(newDir, context);
            	// the folder is owned by the dropbox owner
            	newDir.setOwner(getEntry(context).getEntryOwnerPrincipalID());
            	
            	// also need to grant the submitters access
            	if (isOpen()) {
            		folder.grantSubmitterAccess(context);
            	}
            	
        		
        	} finally {
        		context.setFileSystemSecurityManager6(origSecMgr);
        	}
    	}
    	
    	return folder;
    }

    /**
     * After a submission is made, this must be called to process the
     * results of the submission.  This method will modify the provided
     * entry so that it is 'owned' by the dropbox and submission-specific
     * information is added to the properties.
     * 
     * @param submitterPrincipalID the principalID that owns the files.
     * @param entries the entries to process, under the drop box.
     * @param context the user context.
     */
    public DropBoxEntry[] processSubmission(String submitterPrincipalID, FileSystemEntry[] entries, Context context) throws BridelinException {
    	ArrayList<DropBoxEntry> submissions = new ArrayList<DropBoxEntry>();
    	
    	// store existing security manager to reset at end
    	FileSystemSecurityManager6 origSecMgr = (FileSystemSecurityManager6)context.getContextFileSystemSecurityManager6();
    	try {
    		// use the administrative security manager to update the submitted files
    		context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
    		
    		// create a dropbox entry for each entry
    		for (FileSystemEntry entry : entries) {
    			DropBoxEntry thisDbEntry = new DropBoxEntry();
    			thisDbEntry.setSubmissionDate(new Timestamp(System.currentTimeMillis()));
    			thisDbEntry.setSubmitter(submitterPrincipalID);
    			thisDbEntry.saveProperties(entry, context);
    			// Ownership is handed to the dropbox owner only after the submission properties
    			// are saved, while admin rights are still in force.
    			entry.setOwner(getEntry(context).getEntryOwnerPrincipalID());
    			
    			submissions.add(new DropBoxEntry(entry, m_vserver, context));
    		}
    	} finally {
    		// return to normal
    		context.setFileSystemSecurityManager6(origSecMgr);
    	}
    	
    	return submissions.toArray(new DropBoxEntry[submissions.size()]);  	
    }
    
    /**
     * Creates a new DropBox representing a dropbox at the given entry path.
     * Datastore configuration information from the given context is used to
     * load the dropbox configuration information.
     * 
     * @param dropBoxPath the entry path of the dropbox directory.
     * @param vserver the virtual server on which the dropbox exists.
     * @param context the user context.  
     * @throws BridelinException if an error occurs.
     */
    private DropBox(String dropBoxPath, VirtualServer vserver, Context context) throws BridelinException {
    	// The path and server must be set before getEntry, which reads both.
    	m_entryPath = dropBoxPath;
    	m_vserver = vserver;
    	
    	FileSystemEntry entry = getEntry(context);
    	m_config = new DropBoxConfig(entry, context);
    	
    	// remove principals that no longer exist from the configuration
        m_config.cleanUpDeletedMembers( entry, context );
    }
    
    /**
     * Creates and saves an HTML page in the given entry that forwards
     * users to the dropbox display action, replacing any existing page.
     * 
     * @param entry the datastore entry to which the HTML page will be saved.
     * @param context the user context.
     */
    private void createIndexHtml(FileSystemEntry entry, Context context) throws BridelinException {
    	StringBuffer html = new StringBuffer("<html>\n");
    	html.append("<head>\n");
    	html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n");
    	html.append("</head>\n");
    	html.append("<body>\n");
    	html.append("<script type=\"text/javascript\"> \n");
    	// JSONObject.quote escapes the path so it is a valid JavaScript string literal inside the
    	// script block.
    	html.append("  var viewURL = " +
    			JSONObject.quote(BridelinAction.getActionPath(entry.getName(), "viewDropBox", null)) + ";\n");
    	html.append("  location.replace(viewURL);\n");
    	html.append("</script>\n");
    	html.append("</body>\n");
    	html.append("</html>\n");
    	
    	// put the html into place
    	ByteArrayInputStream in = new ByteArrayInputStream(html.toString().getBytes());
       	CreateFileData fileData = new CreateFileData(
       			entry.getVirtualServer(), 
       			entry.getName(), 
       			INDEX_HTML, 
       			"text/html", 
       			entry.getEntryOwnerPrincipalID(), 
       			in);
       	// The overwrite flag lets open and close regenerate the page on every call.
       	fileData.setOverwriteFlag(true);
       	FileSystem.createFile(fileData, context);
    }
    
    /**
     * Actually performs the datastore save of a DropBoxConfig object given
     * a user context.  This method is protected from doing a save unless
     * the context user has write permission to the dropbox entry.
     * 
     * @param config the configuration object to save.
     * @param context the user context for the operation.
     * @throws BridelinException if an error occurs or user doesn't have write
     * access to the dropbox entry.
     */
    private void internalSave(DropBoxConfig config, Context context) throws BridelinException {
    	// Always make sure that the context user has write permission to the entry
    	FileSystemEntry entry = getEntry(context);
    	// Open and close also pass the same check in resetPermissions, so a user without write
    	// access is refused before any permission changes.
    	if (!context.isEntryWriteable(entry)) {
    		throw new EntryPermissionException(entry.getVirtualServer(), entry.getName(), context);
    	}
    	
    	// Save the config information to the datastore.
   		m_config = config;
    			
    	config.saveProperties(entry, context);

    	// rewrite the index page
    	createIndexHtml(entry, context);
    }

}
