/*
 * Backs the summary tab of an entry's details page. On the first request, execute picks a help
 * page based on whether the entry is a file or a directory, and the JSP then calls the many
 * getters to show classification, retention, sharing, tickets, workflows, quotas, custom
 * properties and metadata. Several values are loaded on first use and cached in instance fields,
 * so one action instance serves one rendering. Most getters catch BridelinException, log it and
 * fall back to false, zero, null or the "UNASSIGNED" text, so one failed lookup does not break the
 * page. Retention data is read only for files, and only when the user's abilities allow viewing
 * retention schedules.
 */
package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.RetentionSchedule;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewPropertyUtil;
import com.bridelin.webview.WebviewRMUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.bbCSBridge.metadata.BbMetadataManager;
import com.bridelin.webview.bbCSBridge.metadata.BbMetadataSet;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.main.UiAbilities;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the DetailsModule that generates the summary tab on the entry details page.
 */
public class SummaryAction extends DetailsModuleBase
{
    /*
       Action Path information.
     */
    //this is the name requests for this action use as the start of their query string
    public static final String ACTION_PATH = "detailsSummary";

    /**
     * Created on first use by getAbilities and then shared by the retention and classification
     * visibility checks.
     */
    private UiAbilities m_abilities;
    /**
     * Custom-namespace properties filled by populateFileProperties; null means not loaded yet, and
     * an empty array means the entry has none.
     */
    private Property[] m_properties;
    /**
     * Cached only when non-null, so a file without an expiration is queried again on each
     * getExpiration call.
     */
    private Timestamp m_expiration;
    /**
     * A Boolean rather than a boolean so that null can mean "not computed yet" and be told apart
     * from a computed false.
     */
    private Boolean m_permanent;
    /**
     * Like m_expiration, this is cached only when a schedule exists; directories always leave it
     * null.
     */
    private RetentionSchedule m_schedule;

    /**
     * The help file is set only on the initial request, so postbacks keep whatever was set before;
     * the result is "success" in every branch.
     */
    public String execute() throws BridelinException
    {
        FileSystemEntry l_entry = getEntry();

        if (l_entry instanceof FileSystemFile)
        {
            if (!isPostback())
            {
               setHelpFile("files_overview.htm");
            }
        } else {

            if (!isPostback())
            {
               setHelpFile("dir_overview.htm");
            }
        }
    return "success";
    }

    public String getJspPath()
    {
        // A postback gets a null JSP path, so summary.jsp is rendered only on the initial request.
        if (!isPostback())
        {
            return "/WEB-INF/webview/xmodule/summary.jsp";
        } else {
            return null;
        }
    }

    /**
     * @return the summary title dependent on the permission
     */
    public String getTitle()
    {
        try
        {
            // A permissionable entry gets its title wrapped in a link that calls the client-side
            // summary handler, styled to look like plain text; other entries get the plain title.
            if ( getContext().isEntryPermissionable( getEntry() ) )
            {
                return "<a href=\"javascript:xy.Summary.filePropertiesClickHandler();\" style=\"color:#000000; text-decoration:none; cursor: default;\" onmouseover=\"window.status='';return true;\">" +
                    getText("SUMMARY_FOR", new String[] {getHtmlSafeEntryName()}) + "</a>";
            }
        }
        catch (BridelinException l_xe)
        {
            // If the permission check fails, the error is logged and the code falls through to the
            // plain, unlinked title below.
            WebuiLog.logError("SummaryAction:getTitle():82", "BridelinException during getContext() or getEntry()", l_xe);
        }
        return getText("SUMMARY_FOR", new String[] {getHtmlSafeEntryName()});
    }

    public String getFilePropertiesModalUrl()
    {
        // Builds the modal's URL from the entry name, the detailsFileProperties action name and
        // the current security token.
        return getActionPath(getEntryName(), "detailsFileProperties", getSecurityToken());
    }

    public String getDateString(Timestamp p_timestamp) throws BridelinException {
        // A null timestamp is shown as the localized "UNASSIGNED" text instead of a formatted
        // date.
        if (p_timestamp != null) {
            return getDateFormat().format(p_timestamp);
        }
        return getText("UNASSIGNED");
    }


    /**
     * @return true if logging is enabled on this entry.
     */
    public boolean isLoggingEnabled()
    {
        try
        {
            FileSystemEntry l_entry = getEntry();
            // Files report their own logging flag, while directories read the
            // DEFAULT_ACCESS_LOGGING property info through getBooleanPropertyInfoValue; any lookup
            // failure is logged and reported as false.
            if (l_entry instanceof FileSystemFile)
            {
                return ((FileSystemFile)l_entry).isLogging();
            } else
            {
                return getBooleanPropertyInfoValue( l_entry, PropertyInfos.DEFAULT_ACCESS_LOGGING, getContext() );
            }
        } catch(BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:97", "Failed to determine logging status", l_exBridelin);
            return false;
        }
    }

    /**
     * @return true if versioning is enabled on this entry.
     */
    public boolean isVersioningEnabled()
    {
        try
        {
            FileSystemEntry l_entry = getEntry();
            // Same split as isLoggingEnabled: files report isRevisionable, and directories read
            // the DEFAULT_VERSIONING property info value.
            if (l_entry instanceof FileSystemFile)
            {
                return ((FileSystemFile)l_entry).isRevisionable();
            } else
            {
                return getBooleanPropertyInfoValue( l_entry, PropertyInfos.DEFAULT_VERSIONING, getContext() );
            }
        } catch(BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:97", "Failed to determine logging status", l_exBridelin);
            return false;
        }
    }

    public boolean getIsPermanent()
    {
        try
        {
            // Exposes the private, cached isPermanent to the page and maps a lookup failure to
            // false.
            return isPermanent();
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("SummaryAction:142", "Error checking isPermanent.", l_xe);
        }
        return false;
    }

    public boolean getIsClassified()
    {
        try
        {
            FileSystemEntry l_entry = getEntry();
            // An entry counts as classified exactly when it has a document class.
            if (l_entry.getDocumentClass() == null)
            {
                return false;
            } else
            {
                return true;
            }
        } catch(BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:155", "Failed to determine classification status", l_exBridelin);
            return false;
        }
    }

    public String getClassificationName()
    {
        try
        {
            FileSystemEntry l_entry = getEntry();
            if (l_entry.getDocumentClass() == null)
            {
                return null;
            } else
            {
                DocumentClass l_dc = l_entry.getDocumentClass();
                // The class name goes through the message bundle, so the page shows the translated
                // name; the method returns null when there is no class or the lookup fails.
                return WebviewUtil.translateObjectName(l_dc.getName(), getMessageBundle());
            }
        } catch(BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:99", "Failed to determine classification name", l_exBridelin);
            return null;
        }
    }

    public DocClassPropInfo[] getDocumentClassProperties()
    {
        // m_props stays null when the entry has no document class or the lookup throws, so later
        // calls try again; once built, the array is reused by getPropertyDisplay and
        // isPropertyValueSet.
        if (m_props == null)
        {
            try
            {
                FileSystemEntry l_entry = getEntry();
                DocumentClass l_dc =    l_entry.getDocumentClass();
                if ( l_dc != null )
                {
                    DocumentClassProperty[] l_docClassProps = l_dc.getDocumentClassProperties();
                    m_props = new DocClassPropInfo[l_docClassProps.length];
                    for( int i = 0; i < l_docClassProps.length;i++)
                    {
                        // Each wrapper resolves its property's translated name and display values
                        // at construction time.
                        m_props[i] = new DocClassPropInfo(l_docClassProps[i]);
                    }
                }
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("ClassificationDetails:Action189", "Error getting DocClass Props", l_xe);
            }
        }
        return m_props;
    }

    /**
     * @return the sharing status display text
     */
    public String getSharingStatus() throws BridelinException
    {
    	// Exceptions from this lookup are not caught here; they reach the caller.
    	return FileManagerUtil.getSharedToDisplay(getEntry(), getContext(), getMessageBundle());
    }

    /**
     * @return the number of tickets associated with the entry
     */
    public int getTicketCount()
    {
        try
        {
            // Counts the access control entries whose principal ID resolves to a ticket; for
            // example, three entries of which one is a ticket give 1.
            int l_count = 0;
            FileSystemEntry l_entry = getEntry();
            AccessControlEntry[] l_acl = l_entry.getPrincipalAccessControlEntries();
            for (AccessControlEntry l_ace : l_acl)
            {
                // The principal manager is fetched again for each access control entry before
                // findTicket is called.
                BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
                Ticket l_ticketExists = l_xyCoreInstance.findTicket(l_ace.getPrincipalID());
                if (l_ticketExists != null)
                {
                    l_count++;
                }
            }
            return l_count;
        } catch (BridelinException l_exBridelin)
        {
            // A failure partway through the loop discards the partial count, and the method
            // returns 0.
            WebviewUtil.log("SummaryAction:127", "Failed to determine ticket count for entry.", l_exBridelin);
        }
        return 0;
    }

    public int getNumberOfRunningWorkflows()
    {
        try
        {
            // Sums two searches on this entry's ID, one for running flows and one for errored
            // flows; for example, 2 running plus 1 in error gives 3.
            int l_count = WorkflowManager.searchWorkflows(null, null, null, null, getEntry().getEntryID(), null, WorkflowInstance.FlowStatus.DF_RUNNING, -1, -1, -1, -1,
                                                          WorkflowManager.SpecialSearchingFilter.NO_FILTER, true, -1, getContext()).getNumberOfAllMatchingWorkflows();
            l_count += WorkflowManager.searchWorkflows(null, null, null, null, getEntry().getEntryID(), null, WorkflowInstance.FlowStatus.DF_ERROR, -1, -1, -1, -1,
                                                       WorkflowManager.SpecialSearchingFilter.NO_FILTER, true, -1, getContext()).getNumberOfAllMatchingWorkflows();
            return l_count;

        } catch (BridelinException l_exBridelin)
        {
            // If the second search fails after the first succeeded, the first count is discarded
            // and the method returns 0.
            WebviewUtil.log("SummaryAction:127", "Failed to get number of running workflows", l_exBridelin);
        }
        return 0;
    }

    public String getPropertyDisplay(String p_property)
    {
        DocClassPropInfo[] l_docClassProps = getDocumentClassProperties();
        // The result stays "UNASSIGNED" when there are no class properties, no property with that
        // name, or only null value arrays.
        String l_returnString = getText("UNASSIGNED");

        if (l_docClassProps == null)
        {
            return l_returnString;
        }
        for( int i = 0; i < l_docClassProps.length;i++)
        {
            // Values of a matching property are joined with ", "; for example, {"A","B","C"}
            // becomes "A, B, C". If several properties share the name, the last one that has
            // values wins.
            if(l_docClassProps[i].getPropertyName().equals(p_property) && l_docClassProps[i].getPropertyValues() != null)
            {
            	for (int j = 0; j < l_docClassProps[i].getPropertyValues().length ; j++)
            	{
            		// The first value starts the string, replacing the "UNASSIGNED" default; each
            		// later value is appended after a comma.
            		if (j == 0)
            		{
            			l_returnString = l_docClassProps[i].getPropertyValues()[j];
            		}else{
            			l_returnString = l_returnString.concat(", " + l_docClassProps[i].getPropertyValues()[j]);
            		}
            	}
            }
        }
        return l_returnString;
    }

    public boolean isPropertyValueSet(String p_property)
    {
        DocClassPropInfo[] l_docClassProps = getDocumentClassProperties();
        boolean l_return = false;
        if (l_docClassProps == null)
        {
            return l_return;
        }
        for( int i = 0; i < l_docClassProps.length;i++)
        {
            if(l_docClassProps[i].getPropertyName().equals(p_property))
            {
                // True as soon as any property with that name has at least one value; an empty
                // array counts as unset.
                if (l_docClassProps[i].getPropertyValues() != null && l_docClassProps[i].getPropertyValues().length >0)
                {
                    l_return = true;
                }
            }
        }
        return l_return;
    }

    public String getDisplayNone(String p_value)
    {
        // Null, empty and "0" values are all shown as the localized "NONE" text.
        if (p_value == null || "".equals(p_value) || "0".equals(p_value))
        {
            return getText("NONE");
        }
        else
        {
            return p_value;
        }
    }

    public String getQuotaDisplayNone( long p_value)
    {
        // -1 means no quota and is shown as "NONE", while Long.MAX_VALUE means unlimited.
        if (p_value == -1)
        {
            return getText("NONE");
        }
        else if( p_value == Long.MAX_VALUE )
        {
            return getText("AVAILABLE_NO_LIMIT");
        }
        else
        {
            // Other sizes show the printable byte size followed by the exact count in the user's
            // locale; for example, 1048576 in an English locale is formatted "1,048,576" inside
            // the SIZE_BYTES text.
            NumberFormat l_format = NumberFormat.getNumberInstance(getLocale());
            return ServletUtil.getPrintableNumberBytes(p_value, getMessageBundle()) + " ("+getText( "SIZE_BYTES",new String[]{l_format.format(p_value)})+")";
        }
    }

    /**
     * @return the name of the retention schedule
     */
    public String getRetentionScheduleName()
    {
        try
        {
            if (getSchedule() != null)
            {
                // The schedule name is used as a message key, so it is shown translated when the
                // bundle has an entry for it.
                return getText(getSchedule().getName());
            }
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("ClassificationDetailsAction:216", "Error getting RetentionSchedule Name", l_xe);
        }
        return getText("UNASSIGNED");
    }

    /**
     * @return the expiration date of the entry
     */
    public String getExpirationDateString()
    {
        try
        {
            // getExpiration returns null for directories and for users who cannot view retention,
            // and both cases show "UNASSIGNED".
            if (getExpiration() != null)
            {
                return getDateFormat().format(getExpiration());
            }
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("ClassificationDetailsAction:257", "Error getting expiration string.", l_xe);
        }
        return getText("UNASSIGNED");
    }


    /**
     * @return the custom namespace properties of the entry
     */
    public Property[] getFileProperties() throws BridelinException
    {
        // Loads the properties lazily; populateFileProperties always assigns a non-null array, so
        // later calls reuse it.
        if (m_properties == null) {
            populateFileProperties();
        }
        return m_properties;
    }

    /**
     * @return true if there is at least one file property defined on the file.
     */
    public boolean filePropertiesDefined() throws BridelinException
    {
        if (m_properties == null) {
            populateFileProperties();
        }
        // Triggers the same lazy load as getFileProperties before checking the length.
        return (m_properties.length != 0);
    }


    /**
     * @return true if the user can view retention schedules
     */
    public boolean isRetentionViewable()
    {
        try
        {
            // A failure in the ability check is logged and treated as not viewable, which also
            // hides retention data from getSchedule, getExpiration and isPermanent.
            return getAbilities().canViewRetentionSchedules();
        }
        catch (BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:303", "Failed to determine View Retention status", l_exBridelin);
            return false;
        }
    }

    /**
     * @return true if the user can view document classes
     */
    public boolean isClassificationViewable()
    {
        try
        {
            // A failure in the ability check is logged and treated as not viewable.
            return getAbilities().canViewDocClasses();
        }
        catch (BridelinException l_exBridelin)
        {
            WebviewUtil.log("SummaryAction:312", "Failed to determine View Classification status", l_exBridelin);
            return false;
        }
    }

    /**
     *
     * @return true if metadata is defined for this entry, false if otherwise
     * @throws com.bridelin.common.api.BridelinException
     */
    public boolean isBbMetadataDefined() throws BridelinException
    {
        // Shares the lazy load with getBbMetadata, so the metadata manager is called at most once
        // after it returns an array.
        if (m_metadata == null) {
            populateBbMetadata();
        }
        return (m_metadata.length != 0);
    }

    /**
     * @return an array of BbMetadataSets
     * @throws com.bridelin.common.api.BridelinException
     */
    public BbMetadataSet[] getBbMetadata() throws BridelinException
    {
        // Returns the same cached array that isBbMetadataDefined checks.
        if (m_metadata == null) {
            populateBbMetadata();
        }
        return m_metadata;
    }


    /**
     * Check if the entry this page represents is permissionable
     *
     * @return true if sharing should be displayed, false otherwise.
     */
    public boolean isPermissionable() throws com.bridelin.common.api.BridelinException
    {
        // Unlike getTitle, this check lets its exception reach the caller.
        return getContext().isEntryPermissionable( getEntry() );
    }

    /**
     * @param p_entryName The full path to the entry
     * @return The url for the details page for this entry
     */
    public String getEntryUrlForSummaryPage( String p_entryName ) throws BridelinException
    {
        // Delegates to DetailsAction so that summary links match the URLs of the details page.
        return DetailsAction.getEntryUrlForDetailPage(p_entryName);
    }

   /**
    * A non-static inner class, so it can use the enclosing action's context, entry, message bundle
    * and translation.
    */
   private class DocClassPropInfo
    {
        private String m_propName;
        private String m_propValues[];

        public DocClassPropInfo( DocumentClassProperty p_docClassprop )
        {
            try
            {
                // The definition is resolved in the current context, and its name is translated
                // for display.
                PropertyDefinition l_propDef = p_docClassprop.getDefinition( getContext() );
                m_propName = translateObjectName(l_propDef.getPropertyName());

                Property l_prop = getEntry().getProperty(l_propDef,true, getContext());
                // When the entry lacks the property, the values are null, unless the entry is in a
                // records management space; in that case the display strings are requested even
                // for a null property.
                if (l_prop == null && !WebviewRMUtil.isRecordManagementSpace(getEntry()))
                {
                    m_propValues = null;
                } else {
                    m_propValues = WebviewPropertyUtil.getPropertyValueDisplayStrings( l_prop, BridelinAction.getCurrentAction(), getMessageBundle() );
                }
            }
            catch (BridelinException l_xe)
            {
                // On failure the error is logged and the fields keep whatever was assigned before
                // the exception, possibly null.
                WebuiLog.logError("ClassificationDetailsAction:375", "Error getting DocClass Props", l_xe);
            }
        }

        public String getPropertyName()
        {
            return m_propName;
        }

        public String[] getPropertyValues()
        {
            return m_propValues;
        }
    }

    /**
     * Cache behind getDocumentClassProperties; null means not built yet or no document class.
     */
    private DocClassPropInfo[] m_props = null;
    /**
     * Cache filled by populateBbMetadata and read by isBbMetadataDefined and getBbMetadata.
     */
    private BbMetadataSet[] m_metadata = null;

    /**
     * Registers this class's version identifier with ClassVersionCache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/SummaryAction.java#1 $");
    }

    /**
     * @return true if the entry is a file
     */
    private boolean isFile() throws BridelinException
    {
        // getEntry is called each time rather than cached here.
        return (getEntry() instanceof FileSystemFile);
    }

    /**
     *
     * @return true if the file is permanent
     */
    private boolean isPermanent() throws BridelinException
    {
        boolean l_isPermanent = false;
        // Computed once and then cached, including a false result for directories or for users who
        // cannot view retention schedules.
        if (m_permanent == null)
        {
            if (isFile())
            {
                if (isRetentionViewable())
                {
                    // isRetentionViewable returns false on an ability failure, so that case also
                    // caches false.
                    l_isPermanent = getFile().isPermanent();
                }
            }
            m_permanent = l_isPermanent;
        }
        return m_permanent;
    }

    /**
     *
     * @return the retention schedule of the file
     */
    private RetentionSchedule getSchedule() throws BridelinException
    {
        // Directories always return null; for files, the schedule is fetched only while it is
        // still uncached and the user can view retention.
        if (isFile() && m_schedule == null)
        {
            if (isRetentionViewable())
            {
                m_schedule = getFile().getRetentionSchedule();
            }
        }
        return m_schedule;
    }

    /**
     * @return the UI abilities of the current user
     */
    private UiAbilities getAbilities()
    {
        if (m_abilities == null)
        {
            // UiAbilities is built from this action and reused for every later ability check.
            m_abilities = new UiAbilities(this);
        }
        return m_abilities;
    }

    /**
     * This will cast to a file or return null if not a file
     *
     * @return the entry as a file
     */
    private FileSystemFile getFile() throws BridelinException
    {
        // Directories yield null; the retention helpers call isFile first, so they never
        // dereference that null.
        if (isFile())
        {
            return (FileSystemFile)getEntry();
        }
        return null;
    }

    /**
     * @return the expiration Timestamp
     */
    private Timestamp getExpiration() throws BridelinException
    {
        // Same pattern as getSchedule: only files with a viewable retention setting are queried,
        // and only a non-null timestamp is cached.
        if (isFile() && m_expiration == null)
        {
            if (isRetentionViewable())
            {
                m_expiration = getFile().getExpirationTimestamp();
            }
        }
        return m_expiration;
    }


    /**
     * This will filter these properties so only the properties in the custom namespace will be retrieved
     *
     */
    private void populateFileProperties() throws BridelinException
    {
        // Reads all of the entry's properties and keeps only those whose definition namespace
        // equals the custom namespace string below.
        Property[] l_properties = getEntry().getProperties(true, getContext());
        List<Property> l_webuiProps = new ArrayList<Property>();

        // A null property array is treated like an empty one, so m_properties ends up as an empty
        // array rather than null.
        if (l_properties != null)
        {
            for (int i = 0; i < l_properties.length; i++)
            {
                String l_ns = l_properties[i].getPropertyDefinition().getPropertyNamespaceName();
                if (l_ns.equals("http://www.bridelin.com/namespaces/custom/"))
                {
                    l_webuiProps.add(l_properties[i]);
                }
            }
        }
        // Converts the filtered list to an array; this also marks the cache as loaded for
        // getFileProperties and filePropertiesDefined.
        m_properties = l_webuiProps.toArray(new Property[] {});
    }

    /**
     * Loads the metadata of the entry through the metadata manager
     */
    private void populateBbMetadata() throws BridelinException
    {
        // A new BbMetadataManager loads the entry's metadata sets in the current context; its
        // result becomes the cache.
        m_metadata = new BbMetadataManager().load(getEntry(), getContext());
    }

}
