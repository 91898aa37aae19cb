package com.bridelin.webview.details;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsDetailsAction extends DetailsModuleBase
{
   public static final String ACTION_PATH = "detailsComments";
   
   public String execute()
   {
      if ( !isPostback() ) setHelpFile("comments.htm");
      try
      {
         initSharedComments();
      }
      catch (BridelinException l_exBridelin)
      {
         WebuiLog.logError("CommentsDetailsAction:46", "Failed to initialize sharing state", l_exBridelin);
         return "error";
      }
      return "success";
   }
   
   /**
    * Initializes the shared comments state
    * 
    * @throws BridelinException
    */
   private void initSharedComments() throws BridelinException
   {
      initializeSharedComments(getEntry().getCommentSharing());
   }
   
   public String deleteAllComments()
   {
      try
      {
         getEntry().deleteAllComments();
      }
      catch ( EntryPermissionDeniedException l_epde )
      {
         // A permission failure gets a specific message; any other failure falls to the generic
         // handler below.
         WebuiLog.logError("CommentsDetailsAction:deleteAllComments:45", "Caught EntryPermissionDeniedException with user: " + getUserID() + "on resource: " + getEntryName(), l_epde);
         setErrorMessageInternal(getText("XM_ERROR_COMMENTS_CANT_DELETE_ALL"));
         return "error";
      }
      catch ( Exception l_e )
      {
         WebuiLog.logError("CommentsDetailsAction:deleteAllComments:52", "Caught exception", l_e);
         setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));
         return "error";
      }
      
      // Postback is cleared only on success; the error paths return with it unchanged.
      setPostback(false);
      return "success";
   }
   
   /**
    * Applies the given comment sharing option to the entry.
    * @param p_sharingValue the numeric comment sharing option
    * @return "success", or "error" if the sharing value could not be stored
    */
   public String sharedCommentAction(String p_sharingValue)
   {
      try
      {
         // A non-numeric value throws NumberFormatException, which is not a BridelinException and so
         // is not caught here.
         int l_commentOption = Integer.parseInt(p_sharingValue);
         setSharedComments(l_commentOption);
         // The option is set before the entry is written, so if the write fails the in-memory
         // option already holds the new value.
         getEntry().setCommentSharing(getSharedCommentsString());
      }
      catch (BridelinException l_e)
      {
         WebuiLog.logError("CommentsDetailsAction:sharedCommentAction:71", "Caught exception", l_e);
         setErrorMessageInternal(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_e)));
         return "error";
      }
      setPostback(false);
      return "success";
   }
   
   /**
    * Applies the comment sharing option given by the sharedComments parameter.
    * @return "success", or "error" if the sharing value could not be stored
    */
   public String sharedComments()
   {
      return sharedCommentAction(getParam("sharedComments"));
   }
   
   /**
    * Deletes the comment specified by the commentId parameter. This function
    * will always return success, regardless of whether the comment was actually deleted.
    * 
    * @return "success"
    * @throws BridelinException 
    */
   public String deleteComment() throws BridelinException
   {
      String l_commentId = getParam("commentId");
      Comment l_comment = getEntry().getCommentByID(l_commentId);
      if(l_comment != null)
      {
         l_comment.delete();
      }
      
      return "success";
   }
   
   /**
    * Convenience method for outputting the path to the jsp, since
    * there will be ajax requests to this action that do not require
    * the jsp to be loaded. In these cases, this action will return
    * a success message instead.
    * @return path to the jsp, but only on non-ajax requests
    */
   public String getJspPath()
   {
      // Postbacks return null so an ajax request gets a plain result instead of loading the JSP.
      if(!isPostback())
      {
         return m_jspPath;
      }
      
      return null;
   }
   
   public String getTitle()
   {
      return getText("COMMENTS_FOR", new String[] { getHtmlSafeEntryName() });
   }
   
   public JSONObject getConfig()
   {
      JSONObject l_config = new JSONObject();
      try 
      {
         putJsonEntry(l_config, "deleteCommentUrl", getDeleteCommentUrl());
         putJsonEntry(l_config, "deleteAllCommentsUrl", getDeleteAllCommentsUrl());
         putJsonEntry(l_config, "sharedComments", getSharedCommentsUrl());
      }
      catch (Exception l_e)
      {
         WebviewUtil.log("CommentsDetailsAction:getConfig()", "Failed to load JSON config data", l_e);
      }
      return l_config;
   }

   public String getDeleteCommentUrl()
   {
      return getActionPath(getEntryName(),"detailsComments!deleteComment",getSecurityToken());
   }

   public String getDeleteAllCommentsUrl()
   {
      return getActionPath(getEntryName(),"detailsComments!deleteAllComments",getSecurityToken());
   }
   
   public String getSharedCommentsUrl()
   {
      return getActionPath(getEntryName(),"detailsComments!sharedComments",getSecurityToken());
   }

   public boolean getCanToggleCommentSharing() throws BridelinException
   {
      return getContext().isEntryPermissionable(getEntry());
   }
   
   public String getFormAction()
   {
      return "detailsComments!doForm";
   }
   
   /**
    * Convenience method for differentiating between form actions. Form actions
    * include adding comments, deleting all comments and changing comment sharing.
    * @return the sub-action currently being performed
    */
   public String getSubaction()
   {
      return m_subaction;
   }
   
   public void setSubaction(String p_subaction)
   {
      m_subaction = p_subaction;
   }
   
   public String doForm() throws BridelinException
   {
      // Sharing state is loaded first so that every sub-action, including add comment, renders
      // with the entry's current option.
      try
      {
         initSharedComments();
      }
      catch (BridelinException l_exBridelin)
      {
         WebuiLog.logError("CommentsDetailsAction:157", "Failed to initialize sharing state", l_exBridelin);
         return "error";
      }
      
      if("deleteAll".equals(getSubaction())) //this can come from deleting all comments
      {                                      //at once via the link for doing so; in
         return deleteAllComments();         //this case, just handle it here
      }
      else if("sharedComments".equals(getSubaction())) //this can come from sharing
      {                                                //comments as part of the comment
         String l_sharingValue = getParam("sharedComments"); //dialog
         return sharedCommentAction(l_sharingValue);
      }
      else
      {
         //if we reach here, we are doing an add comment operation
         String l_formData = getFormData();
         // Postback is cleared even when doAddComment returns "error".
         String l_ret = doAddComment(l_formData);
         setPostback(false);
         return l_ret;
      }
   }
   
   /**
    * Stores any text added to the comment control.
    * @param p_formData
    */
   public void setFormData(String p_formData)
   {
      m_formData = p_formData;
   }
   
   /**
    * Fetches the comment text.
    * @return The comment text
    */
   public String getFormData()
   {
      return m_formData;
   }
   
   public String doAddComment(String p_commentText) throws BridelinException
   {
      // The text is trimmed before both checks, so whitespace-only input counts as empty and
      // surrounding spaces do not count toward the 2000-character limit.
      p_commentText = p_commentText.trim();

      // Text equal to the localized placeholder prompt is rejected the same way as empty text, so
      // an untouched comment box never becomes a comment.
      if (p_commentText.equals("") || p_commentText.equals(getText("ENTER_NEW_COMMENT"))) {
         setErrorMessageInternal(getText("ERROR_MUST_ENTER_COMMENT"));
         return "error";
      }
      else if (p_commentText.length() > 2000) {
         setErrorMessageInternal(getText("ERROR_COMMENT_OVER_MAX_LENGTH_FORMAT",new String[] {"2000"}));
         return "error";
      }
      else {        
         Comment l_comment = null;
         try {
            // EntryReadException gets its own message; any other BridelinException from
            // createComment propagates to the caller of doForm.
            l_comment = getEntry().createComment(getUserBase().getPrincipalID(), p_commentText);
         }
         catch(EntryReadException l_ere) {
              setErrorMessageInternal(getText("error.CANNOT_ENTER_COMMENTS"));
              return "error";
         }
         // A null result is only logged; the method still clears the form data and returns
         // "success".
         if (l_comment == null) {
            WebuiLog.logError("CommentsDetailsAction:88", "Unable to create comment on entry: " + getEntryName());
         }
         // The form data is cleared only on the create path, so after a validation or read error
         // the user's text stays in the control.
         m_formData = ""; //reset the comment control
      }
      
      return "success";
   }
   
   public CommentData[] getComments() throws BridelinException
   {
      // The comment list is built once per action instance; comments added or deleted later in the
      // same request are not reflected.
      if ( m_cdarray == null )
      {
         Comment[] l_comments = getEntry().getComments();
         m_cdarray = getCommentData(l_comments);
      }
      return m_cdarray;
   }

   public boolean canDeleteAll() throws BridelinException
   {
      return getContext().isEntryPermissionable(getEntry());
   }
    
   public Map<Integer,String> getCommentOptions()
   {
      if ( m_commentOptions == null )
      {
         m_commentOptions = new HashMap<Integer,String>();
         m_commentOptions.put(OPTIONS_SHARED_COMMENTS, "XM_SHARED_COMMENTS");
         m_commentOptions.put(OPTIONS_PRIVATE_COMMENTS, "XM_PRIVATE_COMMENTS");
      }
      return m_commentOptions;
   }  
   
   public String getSharedCommentsDisplayString()
   {
      // Returns null when the option is neither 1 nor 2, for example before
      // initializeSharedComments has run and the field is still 0.
      return getCommentOptions().get(m_sharedComments);
   }
   
   /**
    * Convenience method for getting the string that corresponds to
    * the shared comments value. Any value other than the private option
    * defaults to shared comments.
    * @return a string to pass to Bridelin, describing comment sharing value
    */
   public String getSharedCommentsString()
   {
      // An unrecognised option such as 0 or a parsed value like 7 falls through to "sa", so
      // setCommentSharing only ever receives "sa" or "pa".
      if (m_sharedComments == OPTIONS_SHARED_COMMENTS.intValue())
         return "sa"; //this gets sent to Bridelin
      else if (m_sharedComments == OPTIONS_PRIVATE_COMMENTS.intValue())
         return "pa"; //this gets sent to Bridelin
      else //this covers the default case
         return "sa"; //this gets sent to Bridelin
   }

   public int getSharedComments()
   {
      return m_sharedComments;
   }
   
   public void setSharedComments( int p_sharedComments )
   {
      m_sharedComments = p_sharedComments;
   }

   protected void initializeSharedComments( String p_commentSharing )
   {
      // Any stored value that is not one of the four recognised codes, including an empty string,
      // leaves the option at shared.
      m_sharedComments = OPTIONS_SHARED_COMMENTS;
      if ( p_commentSharing.equals("p") || p_commentSharing.equals("pa") )
      {
         m_sharedComments = OPTIONS_PRIVATE_COMMENTS;
      } 
      else if ( p_commentSharing.equals("s") || p_commentSharing.equals("sa") )
         m_sharedComments = OPTIONS_SHARED_COMMENTS;
   }

   /**
    * A display-only view of a comment; delete does nothing and getCreationDate returns null, so
    * use getDate for the formatted date.
    */
   class CommentData implements Comment{
   
      public CommentData(){
      }
   
      public CommentData(String p_name, String p_date, String p_commentText, String p_id, boolean p_deletable){
         m_authorPrincipalID = p_name;
         m_date = p_date;
         m_commentText = p_commentText;
         m_id = p_id;
         m_deletable = p_deletable;
      }
   
      public boolean canDeleteComment()throws com.bridelin.common.api.BridelinException{
         return m_deletable;
      }
   
      public void delete(){
      }
   
      public Timestamp getCreationDate(){
         return null;
      }
   
      public String getAuthorString(){
         // The author name is escaped here because it is placed into HTML text.
         return getText("XM_LABEL_USER_SAID", new String[] { makeHtmlSafe(getAuthorPrincipalID()) });
      }

      public String getAuthorPrincipalID(){
         return m_authorPrincipalID;
      }
      
      public String getDate(){
         return m_date;
      }
      
      public String getCeationDate(){
         return m_date;
      }
      
      public String getCommentText(){
         return m_commentText;
      }
   
      public String getID(){
         return m_id;
      }
   
      public boolean getDeletable(){
         return m_deletable;
      }
   
      private String m_authorPrincipalID = null;
      private String m_date = null;
      private String m_commentText = null;
      private String m_id = null;
      private boolean m_deletable = false;
   }

   private CommentData[] getCommentData( Comment[] p_comments) throws BridelinException
   {
      return formatComments( p_comments );
   }

   private CommentData[] formatComments( Comment[] p_comments) throws BridelinException
   {
      String l_authorPrincipalID = "";
      String l_date = "";
      String l_commentText = "";
      String l_id = "";
      boolean l_deletable = false; 

      CommentData[] commentData = new CommentData[p_comments.length];
      for ( int i = 0; i < p_comments.length; i++ )
      {
         String l_principalID = p_comments[i].getAuthorPrincipalID();
         Principal l_principal = PrincipalManager.findPrincipal( l_principalID );
         // An unknown principal is shown with its raw ID inside a formatted "unknown user" message
         // rather than being skipped.
         if ( l_principal == null )
            l_authorPrincipalID = getMessageBundle().getFormattedString("XM_LAST_MODIFIED_BY_UNKNOWN_USER", new String[] { l_principalID });
         else
            l_authorPrincipalID = l_principal.getTranslatedDisplayName( getLanguageCode() );
         // The date is formatted here for display, so CommentData keeps it only as a string and
         // getCreationDate returns null.
         l_date = getDateFormat().format(p_comments[i].getCreationDate());
         l_commentText = p_comments[i].getCommentText();
         l_id = p_comments[i].getID();
         // A comment is deletable by anyone who can change the entry's permissions, or by its own
         // author.
         l_deletable = getContext().isEntryPermissionable(getEntry()) || getUserBase().getPrincipalID().equals(l_principalID);
         
         commentData[i] = new CommentData(l_authorPrincipalID,l_date,l_commentText,l_id,l_deletable);
      }
   
      return commentData;
   }
   
   private Map<Integer,String> m_commentOptions = null;
   private static final Integer OPTIONS_SHARED_COMMENTS = Integer.valueOf(1);
   private static final Integer OPTIONS_PRIVATE_COMMENTS = Integer.valueOf(2);
   private int m_sharedComments = 0;
   private CommentData[] m_cdarray = null;
   private String m_formData = null;
   private String m_jspPath = "/WEB-INF/webview/xmodule/comments.jsp";
   private String m_subaction = null;
   
   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/details/CommentsDetailsAction.java#1 $");
   }
}
