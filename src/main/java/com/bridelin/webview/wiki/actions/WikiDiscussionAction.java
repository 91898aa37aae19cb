/*
 * Backs the wiki discussion area: reading, posting and deleting comments kept on the wiki
 * directory rather than the page file. The overridden getEntry maps a file to its parent
 * directory, and all comment access goes through it. saveComment and deleteComment take their
 * input from setNewCommentText and setCommentToDelete, which must be called first. They return
 * success, invalidinput or error, and every invalidinput path leaves a user-facing message through
 * setErrorMessageInternal. getComments turns stored comments into WikiDiscussionData rows, newest
 * first, with HTML-escaped text and author and a formatted date.
 */
package com.bridelin.webview.wiki.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WikiDiscussionAction extends VersioningPathAwareAction
{
	public String execute()
	{
		return "success";
	}

	public boolean getCanReadComments()
	{
		try
		{
            FileSystemEntry l_entry = getEntry();
			// True only when the directory exists and the user may read it.
			return (l_entry!=null &&
				    getContext().isEntryReadable(l_entry));
		}
		catch(BridelinException l_xe)
		{
			WebuiLog.logError("WikiDiscussionAction:53", "Error checking if comments are readable.");
			return false;
		}
	}

	public boolean getCanPostComment()
	{
		try
		{
			Context l_context = getContext();
			FileSystemEntry l_entry = getEntry();
			// Posting requires only read access to the directory; write rights are not checked
			// here.
			if( l_entry == null || !l_context.isEntryReadable(l_entry))
			{
				return false;
			}
		}
		catch(BridelinException l_xe)
		{
			WebuiLog.logError("WikiDiscussionAction:56", "Error getting can-post-comment flag");
			return false;
		}
		return true;
	}

	public String saveComment()
	{
        // Validation runs first and sets its own message, so invalid text never reaches
        // createComment.
        if( !isCommentValid() )
        {
            return "invalidinput";
        }
        try
		{
			// The comment is stored on the directory under the current user's principal ID.
			getEntry().createComment(getUserBase().getPrincipalID(), m_newCommentText);
		}
        catch(EntryReadException l_ere)
		{
			// A read refusal is reported to the user as invalid input instead of being logged.
			setErrorMessageInternal(getText("error.CANNOT_ENTER_COMMENTS"));
			return "invalidinput";
		}
		catch(BridelinException l_xe)
		{
			WebuiLog.logError("WikiDiscussionAction:73", "Got exception saving comment", l_xe);
			return "error";
		}
		// Clearing the text after a save makes a re-rendered form start empty.
		m_newCommentText = "";
		return "success";
	}

	public String deleteComment()
	{
		try
		{
            Comment l_comment = null;
			// The assignment inside the condition runs only when an ID was supplied. A null ID and
			// an unknown ID both give ERROR_COMMENT_NOT_FOUND.
			if(m_commentToDelete == null || (l_comment=getCommentByID(m_commentToDelete)) == null)
			{
				setErrorMessageInternal(getText("ERROR_COMMENT_NOT_FOUND"));
				return "invalidinput";
			}
            l_comment.delete();
		}
        catch(EntryReadException l_ere)
        {
            // Read and delete refusals share one message and the invalidinput result.
            setErrorMessageInternal(getText("XM_CAN_NOT_DELETE_COMMENT"));
            return "invalidinput";
        }
        catch(EntryDeleteException l_ede)
        {
            setErrorMessageInternal(getText("XM_CAN_NOT_DELETE_COMMENT"));
            return "invalidinput";
        }
        catch(BridelinException l_xe)
		{
			WebuiLog.logError("WikiDiscussionAction:110",
                              "Got exception deleting comment "+m_commentToDelete, l_xe);
			return "error";
		}
		return "success";
	}

	public String getNewCommentText()
	{
		return m_newCommentText;
	}

	public void setNewCommentText( String p_text )
	{
		m_newCommentText = p_text;
	}

	public void setCommentToDelete( String p_commentToDelete)
	{
		m_commentToDelete = p_commentToDelete;
	}

    /**
     * Get all comments ordered by latest first.
     */
    public List<WikiDiscussionData> getComments()
    {
        List<WikiDiscussionData> l_discussionEntries = new ArrayList<WikiDiscussionData>();
        try
        {
            DateFormat l_dateFormat = getUserBase().getDateFormat();
            Comment[] l_comments = getEntry().getComments();

            // Delete rights on the directory make every comment deletable. Without them, a user
            // may delete only comments whose author principal matches their own.
            boolean l_canDelete = getContext().isEntryDeleteable(getEntry());

            /* Reverse chronologically order comments - latest first */
            for (int i = l_comments.length -1 ; i >= 0; i--)
            {
                String l_authorPrincipalID = l_comments[i].getAuthorPrincipalID();
                // The body goes through formatComment, the author's display name is escaped, and
                // the date uses the user's own DateFormat.
                WikiDiscussionData l_data = new WikiDiscussionData(l_comments[i].getID(),
                                                 formatComment(l_comments[i].getCommentText()),
                                                 ServletUtil.makeHtmlSafe(WebviewUtil.getPrincipalDisplayName(l_authorPrincipalID,
                                                                                                              getUserBase(),
                                                                                                              getMessageBundle())),
                                                 l_dateFormat.format(l_comments[i].getCreationDate()),
                                                 (l_canDelete ||
                           getUserBase().getPrincipalID().equals(l_authorPrincipalID))); // true if user can delete
                l_discussionEntries.add(l_data);
            }
        }
        catch(BridelinException l_xe)
        {
            // On failure the list holds the rows built so far, possibly none.
            WebuiLog.logError("WikiDiscussionAction:104", "Got exception retrieving comments", l_xe);
        }
        return l_discussionEntries;
    }

    public boolean getHasComments()
    {
        try
        {
            Comment[] l_comments = getEntry().getComments();
            // A null array and an empty array both count as no comments.
            return (l_comments != null && l_comments.length > 0);
        }
        catch(BridelinException l_xe)
        {
            WebuiLog.logError("WikiDiscussionAction:114", "Got exception retrieving comments", l_xe);
        }
        return false;
    }

    /**
     * Comments belong to the wiki directory, so a wiki page file resolves to its parent directory.
     */
    @Override
    public FileSystemEntry getEntry() throws BridelinException
    {
        FileSystemEntry l_entry = super.getEntry();
        if (l_entry instanceof FileSystemFile)
        {
            // The lookup uses the parent's full name. A directory or a null entry is returned
            // unchanged.
            l_entry = FileSystem.findEntry(getVServer(), FileSystemUtil.getParentFullName(l_entry.getName()), false, getContext());
        }
        return l_entry;
    }

    public static class WikiDiscussionData
    {
        public WikiDiscussionData(String p_commentID, String p_commentBody, String p_commentAuthor,
                                  String p_commentTime, boolean p_deleteable)
        {
            m_commentID = p_commentID;
            m_commentTime = p_commentTime;
            m_commentAuthor = p_commentAuthor;
            m_commentBody = p_commentBody;
            m_deleteable = p_deleteable;
        }

        public String getCommentBody()
        {
            return m_commentBody;
        }

        public String getCommentTime()
        {
            return m_commentTime;
        }

        public String getCommentAuthor()
        {
            return m_commentAuthor;
        }

        public String getCommentID()
        {
            return m_commentID;
        }

        public boolean getDeleteable()
        {
            return m_deleteable;
        }

        private String m_commentBody = null;
        private String m_commentTime = null;
        private String m_commentAuthor = null;
        private String m_commentID = null;
        private boolean m_deleteable = false;

    }

    /**
     * Format comment preserving linebreaks and whitespace indentation by using<br> and &nbsp;
     *
     * @param p_comment the comment to format
     * @return the formatted comment
     */
    private String formatComment (String p_comment)
    {
        // Escaping comes first, so the <br> and &nbsp; added below are the only markup in the
        // result.
        String l_commentText = ServletUtil.makeHtmlSafe(p_comment);

        /* First split comment by new lines */
        StringTokenizer l_lines = new StringTokenizer (l_commentText, "\n", false);

        StringBuffer l_buffer = new StringBuffer();

        /* Print first line without adding <br> */
        if (l_lines.hasMoreTokens())
        {
            // The first line is appended as is, so its leading spaces are not converted.
            String l_firstLine = l_lines.nextToken();
            l_buffer.append(l_firstLine);
        }

        /* Next lines need to have a <br> before */
        while (l_lines.hasMoreTokens())
        {
            // StringTokenizer skips empty tokens, so blank lines vanish: a\n\nb becomes a<br>b.
            String l_nextLine = l_lines.nextToken();
            /* End previous line followed be adding <br> before "writing" current line */
            l_buffer.append("<br>");

            /* Then make initial spaces appear properly if first char is a space */
            if (l_nextLine.startsWith(" "))
            {
                // Counts the leading spaces and emits one &nbsp; per space; the whole line, spaces
                // included, is appended afterwards. For example, "  x" gives &nbsp;&nbsp; followed
                // by "  x".
                int l_spaceCount;
                for ( l_spaceCount = 0;
                      l_spaceCount < l_nextLine.length() && l_nextLine.charAt(l_spaceCount) == ' ';
                      l_spaceCount++)
                {
                    l_buffer.append("&nbsp;");
                }
            }
            /* And then finally "write" current line */
            l_buffer.append(l_nextLine);
        }
        /* Finally we return the formatted comment with appropriate linebreaks */
        return l_buffer.toString();
    }

	private boolean isCommentValid()
	{
		// Permission is checked before content, so a user who cannot post gets that message even
		// for empty input.
		if(!getCanPostComment())
		{
			setErrorMessageInternal(getText("error.CANNOT_ENTER_COMMENTS"));
			return false;
		}
		// Whitespace-only text and text equal to the ENTER_NEW_COMMENT prompt both count as empty.
		if( m_newCommentText == null ||
		    m_newCommentText.trim().length() == 0 ||
		    m_newCommentText.trim().equals(getText("ENTER_NEW_COMMENT")))
		{
			setErrorMessageInternal(getText("error.MUST_ENTER_COMMENT"));
			return false;
		}
		else if ((m_newCommentText != null) && (m_newCommentText.trim().length() > 2000))
        {
            // The limit applies to the trimmed text and is passed to the message as its argument.
            // For example, 2001 non-space characters fail, while 2000 characters padded with
            // spaces pass.
            setErrorMessageInternal(getText("ERROR_COMMENT_OVER_MAX_LENGTH_FORMAT",
                                             new String[]{ "2000" }));
            return false;
        }
        return true;
	}

    private Comment getCommentByID(String p_commentID) throws BridelinException
    {
        // Resolves the ID on the entry from the overridden getEntry, which is the wiki directory
        // when viewing a page.
        return getEntry().getCommentByID(p_commentID);
    }

	/**
	 * Set by setNewCommentText, read by isCommentValid and saveComment, and reset to an empty
	 * string after a successful save.
	 */
	private String m_newCommentText = null;
	/**
	 * ID that deleteComment removes; null is reported as not found.
	 */
	private String m_commentToDelete = null;

	static
	{
		// Registers this class's identifier string with ClassVersionCache when the class loads.
		final String cvsId = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/wiki/actions/WikiDiscussionAction.java#1 $";
		ClassVersionCache.addClass(cvsId);
	}

}
