/*
 * Lists the files submitted to a drop box as a paged grid by running a property search. `execute`
 * loads the box and resets ordering. It then builds AND-combined criteria from the optional
 * submitter and submission-date filters, and hands them to the inherited search. Drop-box
 * administrators get checkbox and submitted-by columns that submitters do not. The result-message
 * step is adjusted so that an empty result can stay silent.
 */
package com.bridelin.webview.dropbox.view;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webview.dropbox.DropBox;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.TableColumn;
import com.bridelin.webview.filemanager.columns.WellKnownColumns;
import com.bridelin.webview.filemanager.util.PagedGridResult;
import com.bridelin.webview.search.CriteriaBean;
import com.bridelin.webview.search.actions.AdvancedSearchAction;

import java.util.ArrayList;
import java.util.List;

public class DropBoxFileGridDataAction extends AdvancedSearchAction
{
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/view/DropBoxFileGridDataAction.java#1 $");
    }

    public static final String ACTION_PATH = "dropboxlistingload";
    
    /**
     * The box must be loaded first, because `getTableColumns` calls `isDropBoxAdmin`, which reads
     * `m_box`.
     */
    public String execute()
    {
        m_box = ViewDropBox.loadDropBox(this);
        if (m_box == null)
        {
            return "error";
        }
        setOrderBy(null);
        // All criteria must match together, so each filter added below narrows the result.
        setIsAllAnd(true);

        setCriterias(initCriteriaBeans());
        return executeSearch();
    }
    
    
    
    /**
     * Throws if called before `execute` has loaded `m_box`.
     */
    public boolean isDropBoxAdmin()
    {
        return m_box.isAdmin(getUserBase().getPrincipalID());
    }
    
    public String getSubmittedBy()
    {
        return m_submittedBy;
    }
    
    public void setSubmittedBy(String p_submitter)
    {
        m_submittedBy = p_submitter;
    }
    
    public String getSubmissionDateAfter()
    {
        return m_submissionDateAfter;
    }
    
    public void setSubmissionDateAfter(String p_date)
    {
        m_submissionDateAfter = p_date;
    }
    
    public String getSubmissionDateBefore()
    {
        return m_submissionDateBefore;
    }
    
    public void setSubmissionDateBefore(String p_date)
    {
        m_submissionDateBefore = p_date;
    }
    
    public String getSubmissionDateAfterHours()
    {
        return m_submissionDateAfterHours;
    }
    
    public void setSubmissionDateAfterHours(String p_hours)
    {
        m_submissionDateAfterHours = p_hours;
    }
    
    public String getSubmissionDateBeforeHours()
    {
        return m_submissionDateBeforeHours;
    }
    
    public void setSubmissionDateBeforeHours(String p_hours)
    {
        m_submissionDateBeforeHours = p_hours;
    }
    
    public String getViewMode()
    {
        return m_viewMode;
    }
    
    /*
     * NOTE: When "true", no "no results" message is shown for an empty result.
     */
    public void setViewMode(String p_viewMode)
    {
        m_viewMode = p_viewMode;
    }
    
    
    /**
     * Admins get six columns, adding the checkbox and submitted-by columns to the four that
     * submitters see.
     */
    protected List<TableColumn> getTableColumns() 
    {
        WellKnownColumns[] l_cols = DROPBOX_SUBMITTER_COLUMN_IDS;
        if (isDropBoxAdmin())
        {
            l_cols = DROPBOX_ADMIN_COLUMN_IDS;
        }
        
        return ColumnManager.getColumnsFromWellKnown(l_cols, getContext(), 
                getMessageBundle());
    }
    
    protected ColumnManager.ViewType getViewType() 
    {
        return ColumnManager.ViewType.GRID;
    }

    /**
     * Keeps drop-box listings from being stored as the user's last search.
     */
    protected boolean getSaveLastSearch() 
    {
        return false;
    }
    
    /**
     * Runs only when no error message is set. An empty or null result gives "no results" unless
     * view mode is "true", and a stopped search reports the configured maximum query size.
     */
    protected void setSearchResultMessages(PagedGridResult p_result)
    {
        if (getErrorMessage() == null)
        {
            if (p_result == null || p_result.getNumEntries() == 0)
            {
                if (!"true".equals(getViewMode()))
                {
                    setMsgStatusInternal(getText("NO_RESULTS"));
                }
            }
            else if (p_result.getWasStopped())
            {
                setMsgStatusInternal(
                        getMessageBundle().getFormattedString("MAX_SEARCH_RESULTS_REACHED", 
                        Integer.toString(Parameters.getMaxDaslQuerySize())));
            }
        }
    }

    /**
     * Criterion ids count up from 0 in the order the criteria are added. Each optional filter is
     * added only when its value is non-blank.
     */
    private List<CriteriaBean> initCriteriaBeans()
    {
        ArrayList<CriteriaBean> l_criteria = new ArrayList<CriteriaBean>();
        
        int i = 0;
        
        //Always don't include collections
        CriteriaBean l_bean = new CriteriaBean();
        l_bean.setId(i++);
        l_bean.setOp("ISNOTCOLLECTION");
        l_criteria.add(l_bean);
        
        if (getSubmittedBy() != null && getSubmittedBy().trim().length() > 0)
        {
            l_bean = new CriteriaBean();
            l_bean.setId(i++);
            l_bean.setNamespace("P");
            l_bean.setName("XY_DROPBOX_ENTRY_SUBMITTED_BY");
            l_bean.setOp("EQ");
            l_bean.setValue(getSubmittedBy());
            // Datatype 9 is used for the submitter match and 5 for the submission-date bounds
            // below.
            l_bean.setDatatype(9);
            
            l_criteria.add(l_bean);
        }
        
        if (getSubmissionDateAfter() != null && 
                getSubmissionDateAfter().trim().length() > 0)
        {
            l_bean = new CriteriaBean();
            l_bean.setId(i++);
            l_bean.setNamespace("P");
            l_bean.setName("XY_DROPBOX_ENTRY_SUBMISSION_DATE");
            l_bean.setOp("GT");
            String l_value = getSubmissionDateAfter();
            if (getSubmissionDateAfterHours() != null && 
                    getSubmissionDateAfterHours().trim().length() > 0)
            {
                // An hour narrows the date to the start of that hour. For example, date "D" with
                // hours "9" becomes "D 9:00:00".
                l_value += " " + getSubmissionDateAfterHours() + ":00:00";
            }
            l_bean.setValue(l_value);
            l_bean.setDatatype(5);
            
            l_criteria.add(l_bean);
        }
        
        if (getSubmissionDateBefore() != null && 
                getSubmissionDateBefore().trim().length() > 0)
        {
            l_bean = new CriteriaBean();
            l_bean.setId(i++);
            l_bean.setNamespace("P");
            l_bean.setName("XY_DROPBOX_ENTRY_SUBMISSION_DATE");
            l_bean.setOp("LT");
            String l_value = getSubmissionDateBefore();
            if (getSubmissionDateBeforeHours()!= null && 
                    getSubmissionDateBeforeHours().trim().length() > 0)
            {
                l_value += " " + getSubmissionDateBeforeHours() + ":00:00";
            }
            l_bean.setValue(l_value);
            l_bean.setDatatype(5);
            
            l_criteria.add(l_bean);
        }
        
        //with no other filter, only match entries that have a submitter
        if (l_criteria.size() < 2)
        {
            l_bean = new CriteriaBean();
            l_bean.setId(i++);
            l_bean.setNamespace("P");
            l_bean.setName("XY_DROPBOX_ENTRY_SUBMITTED_BY");
            l_bean.setOp("DEFINEDOP");
            l_criteria.add(l_bean);
        }
        
        return l_criteria;
    }
    
    private static final WellKnownColumns[] DROPBOX_ADMIN_COLUMN_IDS = 
    {
        WellKnownColumns.COLUMN_CHECKBOX,
        WellKnownColumns.COLUMN_NAME,
        WellKnownColumns.COLUMN_DESCRIPTION,
        WellKnownColumns.COLUMN_SIZE,
        WellKnownColumns.COLUMN_SUBMITTED_BY,
        WellKnownColumns.COLUMN_SUBMISSION_DATE
    };
    
    private static final WellKnownColumns[] DROPBOX_SUBMITTER_COLUMN_IDS = 
    {
        WellKnownColumns.COLUMN_NAME,
        WellKnownColumns.COLUMN_DESCRIPTION,
        WellKnownColumns.COLUMN_SIZE,
        WellKnownColumns.COLUMN_SUBMISSION_DATE,
    };
    
    private String m_submittedBy;
    private String m_submissionDateAfter;
    private String m_submissionDateBefore;
    private String m_submissionDateAfterHours;
    private String m_submissionDateBeforeHours;
    private DropBox m_box;
    /**
     * Starts as "" rather than null, so the "no results" message is shown unless view mode is
     * explicitly "true".
     */
    private String m_viewMode = "";

}
