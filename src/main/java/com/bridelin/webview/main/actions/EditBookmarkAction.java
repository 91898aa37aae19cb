package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Bookmark;
import com.bridelin.security.api.BookmarkException;
import com.bridelin.security.api.BookmarkFolder;
import com.bridelin.security.api.BookmarkItem;
import com.bridelin.security.api.BookmarkManager;
import com.bridelin.security.api.RootBookmarkFolder;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.filemanager.util.FileManagerDropDownMenuFactory;
import com.bridelin.webview.json.JsonUtil;
import com.bridelin.webview.util.DropDownMenuFactory;
import com.bridelin.webview.widgets.XModuleButton;
import com.bridelin.webview.widgets.xmodule.ModuleResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the ModuleResult for the Edit Bookmark Properties module. It handles creating and editing
 * bookmarks and bookmark folders, and deleting or moving bookmark items.
 */
public class EditBookmarkAction extends ModuleResult
{
  public static final String ACTION_PATH = "editBookmark";

  public enum Subaction {
    BOOKMARK_THIS_FOLDER {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_TITLE_BOOKMARK_THIS_FOLDER"); }
      @Override
      public boolean showFileBrowser() { return true; }
      @Override
      public boolean showBookmarkBrowser() { return true; }
    },
    CREATE_BOOKMARK {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_CREATE_BOOKMARK"); }
      @Override
      public boolean showFileBrowser() { return true; }
      @Override
      public boolean showBookmarkBrowser() { return true; }
    },
    CREATE_BOOKMARK_FOLDER {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_CREATE_BOOKMARK_FOLDER");}
      @Override
      public String getDisplayNameFieldLabel( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_LABEL_BOOKMARK_FOLDER_NAME");}
      @Override
      public boolean showBookmarkBrowser() { return true; }
    },
    EDIT_BOOKMARK_ITEM, // the controller doesn't know if the item is a folder or file, get the type in execute
    EDIT_BOOKMARK {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("EDIT_BOOKMARK"); }
      @Override
      public boolean showFileBrowser() { return true; }
    },
    EDIT_BOOKMARK_FOLDER {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_EDIT_BOOKMARK_FOLDER"); }
      @Override
      public String getDisplayNameFieldLabel( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_LABEL_BOOKMARK_FOLDER_NAME");}
    },
    MOVE_BOOKMARK_ITEMS {
      @Override
      public String getTitle( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_TITLE_MOVE_BOOKMARK"); }
      @Override
      public boolean showBookmarkBrowser() { return true; }
      @Override
      public boolean showBookmarkList() { return true; }
    };

    public String getTitle( final MessageBundle p_msgBundle) { return ""; }
    public String getDisplayNameFieldLabel( final MessageBundle p_msgBundle) { return p_msgBundle.getString("NAME_BOOKMARK"); }
    public boolean showFileBrowser() { return false; }
    public boolean showBookmarkBrowser() { return false; }
    public boolean showBookmarkList() { return false; }
    public String getBookmarkListLabel( final MessageBundle p_msgBundle) { return p_msgBundle.getString("MOVE"); }

    public String getBookmarkPathFieldLabel( final MessageBundle p_msgBundle) { return p_msgBundle.getString("XM_LABEL_BOOKMARK_FOLDER_LOCATION"); }
    /**
     * The display name can be edited for every subaction except moves, which are the only ones
     * that show the bookmark list.
     */
    public boolean allowEditDisplayName() { return !showBookmarkList(); }
  }

  /** the bookmark folder's root bookmark folder */
  private RootBookmarkFolder m_root;
  /** this module allows the user to hold ctrl to select multiple bookmarks to move at a time */
  private BookmarkItem[] m_bookmarkItems;
  /** the bookmark item id's (used during post-back) */
  private Integer[] m_bookmarkID;
  /** the display name of the bookmark item */
  private String m_displayName;
  /** which operation being performed */
  private Subaction m_subaction;
  /** the id of the target bookmark folder */
  private Integer m_locationID;
  /** the path of the target bookmark folder */
  private String m_locationPath;
  /** the path to the entry of the bookmark */
  private String m_fullPath;
  /** are we operating in File Manager mode? */
  private boolean m_isFileManager;

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/EditBookmarkAction.java#1 $");
  }

  public String execute()
  {
    // for edit bookmark items, determine the nature of the bookmark selected & select an appropriate dialog.
    if (Subaction.EDIT_BOOKMARK_ITEM.equals(getSubaction()))
    {
      try
      {
         // must have exactly one item for edit bookmark
         if (getBookmarkItems() == null || getBookmarkItems().length != 1)
         {
           setErrorInModule(getText("XM_ERROR_SELECT_BOOKMARK"));
           return "moduleError";
         }

         if (getBookmarkItems()[0] instanceof Bookmark)
         {
           setSubaction(Subaction.EDIT_BOOKMARK);
         }
         else if (getBookmarkItems()[0] instanceof BookmarkFolder)
         {
           setSubaction(Subaction.EDIT_BOOKMARK_FOLDER);
         }
         else
         {
           // we shouldn't get here
           setErrorInModule(getText("XM_ERROR_EDIT_BOOKMARK_ITEM_UNKNOWN_TYPE"));
           return "moduleError";
         }
      }
      catch (BridelinException l_xe)
      {
        setErrorInModule(getText("XM_ERROR_EDIT_BOOKMARK_ITEM"));
        return "moduleError";
      }
    }

    // initialize the client side module, passing whether the file and bookmark browsers are shown
    setCallback("function(){" +
      "this.editBookmark = new xy.EditBookmark(this);" +
        "this.editBookmark.init(" +
          getSubaction().showFileBrowser() + "," +
          getSubaction().showBookmarkBrowser() + ");" +
        "}");

    // set the help page based on subaction.
    if (!isPostback()
        && !Subaction.BOOKMARK_THIS_FOLDER.equals(getSubaction())
        && !Subaction.CREATE_BOOKMARK.equals(getSubaction())
        && !Subaction.CREATE_BOOKMARK_FOLDER.equals(getSubaction()))
      setHelpFile("bookmarks.htm");
    else if (!isPostback())
      setHelpFile("bm_subscribe.htm");

    return "success";
  }

  /**
   * Execute the appropriate action from the buttons JSON
   */
  public String dispatch()
  {
    try
    {
      // EDIT_BOOKMARK_ITEM and BOOKMARK_THIS_FOLDER have no branch here and fall through to the
      // unexpected error. EDIT_BOOKMARK_ITEM is expected to have been rewritten by execute first.
      if (Subaction.CREATE_BOOKMARK_FOLDER.equals(getSubaction()))
        return createBookmarkFolder();
      else if (Subaction.EDIT_BOOKMARK_FOLDER.equals(getSubaction()))
        return editBookmarkFolder();
      else if (Subaction.MOVE_BOOKMARK_ITEMS.equals(getSubaction()))
        return moveBookmarkItems();
      else if (Subaction.EDIT_BOOKMARK.equals(getSubaction()))
        return editBookmark();
      else if (Subaction.CREATE_BOOKMARK.equals(getSubaction()))
        return createBookmark();
      else
      {
        // shouldn't get here
        setErrorInModule(getText("ERROR_UNEXPECTED_ERROR"));
        return "moduleError";
      }
    }
    catch (Exception l_xe)
    {
      WebviewUtil.log("EditBookmarkAction:dispatch()", l_xe);
      setErrorInModule(getText(WebviewUtil.getUnexpectedErrorMsgKey(l_xe)));
      return "moduleError";
    }
  }

  /**
   * The path to the jsp
   *
   * @return a String of the jsp path
   */
  @Override
  public String getJspPath()
  {
    // don't want to display the html part of the jsp on post back
    if (!isPostback())
      return "/WEB-INF/webview/xmodule/editbookmark.jsp";
    else
      return null;
  }

  /**
   * Simply get the title of the module based on the type.
   *
   * @return the title of the module
   */
  @Override
  public String getTitle()
  {
    return getSubaction().getTitle( getMessageBundle());
  }

  /**
   * The bottom row of buttons to display
   *
   * @return the buttons for the row
   */
  @Override
  public XModuleButton[] getButtons()
  {
    // no buttons on postback
    if (!isPostback())
      return new XModuleButton[] {
        new XModuleButton(getText("CANCEL"), false, XModuleButton.Section.LEFT, "this.cancel();"),
        new XModuleButton(getText("OK"), true, XModuleButton.Section.RIGHT, "this.submit();"),
      };
    else
      return null;
  }

  public Integer[] getBookmarkID()
  {
    return m_bookmarkID;
  }

  public void setBookmarkID( final Integer[] p_bookmarkID)
  {
    m_bookmarkID = p_bookmarkID;
  }

  public String getDisplayName()
  {
    // The display name defaults to the selected item's name only if exactly one item is selected.
    // A value posted by the client is never replaced.
    if (m_displayName == null)
    {
      try
      {
        // must have exactly one item to obtain default value
        if (getBookmarkItems() != null && getBookmarkItems().length == 1)
          m_displayName = getBookmarkItems()[0].getDisplayName();
      }
      catch (BridelinException l_xe)
      {
        // log exception, leave as null and allow it to be overwritten
        WebviewUtil.log("EditBookmarkAction:getDisplayName()", "caught exception", l_xe);
      }
    }
    return m_displayName;
  }

  public void setDisplayName( final String p_displayName)
  {
    m_displayName = p_displayName;
  }

  public Subaction getSubaction()
  {
    return m_subaction;
  }

  public void setSubaction( final Subaction p_subaction)
  {
    m_subaction = p_subaction;
  }

  public void setLocationID( final Integer p_locationID)
  {
    m_locationID = p_locationID;
  }

  public Integer getLocationID()
  {
    return m_locationID;
  }

  public String getDefaultLocationPath()
  {
    return "/";
  }

  public String getLocationPath()
  {
    return m_locationPath;
  }

  public void setLocationPath( final String p_locationPath)
  {
     m_locationPath = p_locationPath;
  }

  /**
   * Return the selected bookmark items based on the bookmark ID's
   *
   * @return the BookmarkItem's
   * @throws BridelinException
   */
  public BookmarkItem[] getBookmarkItems() throws BridelinException
  {
    // Items are loaded lazily from m_bookmarkID. If there are no IDs, this stays null, and it is
    // reloaded on each call until at least one ID is set.
    if (m_bookmarkItems == null)
      populateBookmarkItems();

    return m_bookmarkItems;
  }

  public String getFullPath() throws BridelinException
  {
    // return from cache if possible, or calculate.
    // only calculated if the path isn't already set, there is exactly one item, and that item is a bookmark, not a folder
    if (m_fullPath == null && getBookmarkItems() != null && getBookmarkItems().length == 1 && getBookmarkItems()[0] instanceof Bookmark)
    {
      // Resolves the bookmarked entry ID back to a path the first time the form needs it, and
      // caches it in m_fullPath. A path already posted back by the client is kept and never
      // overwritten. If the entry cannot be found, the path stays null, and
      // validateBookmarkedEntryPath then reports an invalid path.
      final FileSystemEntry l_bookmarkedEntry = FileSystem.findEntryFromEntryID(((Bookmark)getBookmarkItems()[0]).getBookmarkedEntryID(), false, getContext());
      if (l_bookmarkedEntry != null)
        m_fullPath = l_bookmarkedEntry.getName();
    }
    return m_fullPath;
  }

  public void setFullPath( final String p_fullPath)
  {
    m_fullPath = p_fullPath;
  }

  @Override
  public DropDownMenuFactory getDropDownMenuFactory()
  {
    if (m_dropDownMenuFactory == null)
    {
      m_dropDownMenuFactory = isFileManager() ? new FileManagerDropDownMenuFactory(this) : new DropDownMenuFactory(this);
    }
    return m_dropDownMenuFactory;
  }

  public boolean isFileManager()
  {
    return m_isFileManager;
  }

  public void setFileManager( final boolean p_isFileManager)
  {
    m_isFileManager = p_isFileManager;
  }

  /**
   * The delete bookmarks dropdown action
   * @return the delete success
   */
  public String delete()
  {
    final Integer[] l_toDelete = getBookmarkID();
    String l_displayName = null;

    try
    {
      final RootBookmarkFolder l_root = BookmarkManager.getRootBookmarkFolder(getUserBase(), getContext());
      final BookmarkItem[] l_items = BookmarkUtil.getBookmarkItemsByIDs(l_toDelete, l_root);

      // Items are deleted one at a time. If an ID was not found, the method returns before save,
      // so earlier deletes in this loop are not saved.
      for(final BookmarkItem l_item : l_items)
      {
        // item will be null if it could not be found
        if (l_item == null)
        {
          setErrorForDelete(getText("BOOKMARK_ERROR_OCCURRED"));
          WebuiLog.logError("ManageBookmarksAction:delete()", "failed to find bookmark marked for delete");
          return "error";
        }
        l_displayName = l_item.getDisplayName();

        l_item.delete();
      }

      // A single save after the loop stores all the deletions together.
      l_root.save(getContext());
    }
    catch (BridelinException l_xe)
    {
      setErrorForDelete(getText("BOOKMARK_ERROR_OCCURRED"));
      WebuiLog.logError("ManageBookmarksAction:delete()", "error occurred during delete" , l_xe);
      return "error";
    }

    // Set presentation text depending on the number of items deleted
    if (l_toDelete.length == 1)
      setSuccessForDelete(getText("XM_BOOKMARK_DELETE_SUCCESS", new String[] { makeHtmlSafe(l_displayName) } ));
    else
      setSuccessForDelete(getText("XM_BOOKMARK_DELETE_MULTIPLE_SUCCESS", new String[] {Integer.toString( l_toDelete.length) }));
    return "success";
  }

  public JSONObject getJson()
  {
    final JSONObject l_json = new JSONObject();
    try
    {
      l_json.put("callback", JsonUtil.getUnescapedJS(getCallback()));
    }
    catch (JSONException e)
    {
      WebviewUtil.log("EditBookmarkAction:getJson()", e);
    }
    return l_json;
  }

  /**
   * Calls a JavaScript function that displays the success message and refreshes the bookmarks
   * @param p_success success message
   */
  protected void setSuccessAndHide(final String p_success)
  {
    // These default to empty objects, so the client callback is still valid JavaScript when
    // loading the bookmarks fails. The failure is only logged.
    String l_appConfig = "{}";
    String l_dropDownConfig = "{}";
    try
    {
      l_appConfig="{bookmarks:" + BookmarkUtil.getManageBookmarksJSON().toString() + "}";
      l_dropDownConfig = getDropDownMenuFactory().getBookmarksMenuJSON().toString();
    }
    catch (final BridelinException l_exBridelin)
    {
      WebuiLog.logError("EditBookmarkAction:198", "Unable to load bookmarks", l_exBridelin);
    }
    catch (final JSONException l_exJSON)
    {
      WebuiLog.logError("EditBookmarkAction:200", "Unable to load bookmarks", l_exJSON);
    }
    setCallback("function(){" +
      "xy.app.getModal().displaySuccess(" + JSONObject.quote(p_success) + ");" +
      "xy.app.updateConfig(" + l_appConfig + ", true);" +
      "xy.getMainMenu().updateBookmarksMenu(" + l_dropDownConfig + ");" +
      "}");
  }

  /**
   * Calls a JavaScript function that displays an error in the module popup
   *
   * @param p_error The error message
   */
  protected void setErrorInModule( final String p_error)
  {
    setCallback("function(){" +
          "this.displayErrorInModule(" + JSONObject.quote(p_error) + ");" +
        "}");
  }

  // check that the bookmarked entry path names a readable file or folder
  private String validateBookmarkedEntryPath() throws BridelinException
  {
    // An empty or missing path is rejected before the file system lookup. Only directories and
    // files that the current context can read are accepted.
    if (getFullPath() == null || getFullPath().equals(""))
    {
      setErrorInModule(getText("XM_BOOKMARK_INVALID_PATH"));
      return "moduleError";
    }
    FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFullPath(), false, getContext());
    if (l_entry == null)
    {
      setErrorInModule(getText("BOOKMARK_TARGET_DOESNT_EXIST"));
      return "moduleError";
    }
    else if (!(l_entry instanceof FileSystemDirectory || l_entry instanceof FileSystemFile))
    {
      setErrorInModule(getText("BOOKMARK_ERROR_OCCURRED"));
      return "moduleError";
    }
    else if (!getContext().isEntryReadable(l_entry))
    {
      setErrorInModule(getText("BOOKMARK_TARGET_CANT_READ"));
      return "moduleError";
    }
    else
      return "success";
  }

  private String validateBookmarkLocationPath() throws BridelinException
  {
    // will have id when user selects in the browser tree. path will be set if user types the path.
    if (getLocationID() != null)
    {
      // An ID from the browser tree takes priority over a typed path, and the path is then not
      // checked at all. Any item that is missing or is not a folder is rejected, because moves and
      // creates cast the result to BookmarkFolder.
      final BookmarkItem l_target = BookmarkUtil.getBookmarkItemByID(getLocationID(), getRootBookmarkFolder());
      if (l_target == null || !(l_target instanceof BookmarkFolder))
      {
        setErrorInModule(getText("XM_ERROR_INVALID_BOOKMARK_LOCATION"));
        return "moduleError";
      }
      else
        return "success";
    }

    // try to validate the path
    // will be null if the path isn't valid
    final BookmarkItem l_pathItem = BookmarkUtil.getBookmarkItemByPath(getLocationPath(), getRootBookmarkFolder());
    if (l_pathItem == null || !(l_pathItem instanceof BookmarkFolder))
    {
      setErrorInModule(getText("XM_ERROR_INVALID_BOOKMARK_LOCATION"));
      return "moduleError";
    }
    // happy case, set the id
    else
    {
      // A typed path is turned into an ID here. The dispatch methods therefore see a non-null
      // location ID and look the target up by ID.
      setLocationID(l_pathItem.getID());
      return "success";
    }
  }

  private String validateCreateBookmark() throws BridelinException
  {
    if (!"success".equals(validateBookmarkedEntryPath()))
      return "moduleError";

    if (!"success".equals(validateBookmarkLocationPath()))
      return "moduleError";

    return "success";
  }

  private String validateBookmarkItemsForSingleOp() throws BridelinException
  {
    // must have exactly one item for an edit
    if (getBookmarkItems() == null || getBookmarkItems().length != 1)
    {
      setErrorInModule(getText("XM_ERROR_SELECT_BOOKMARK"));
      return "moduleError";
    }

    // A null slot means the posted ID did not match a bookmark item.
    if (getBookmarkItems()[0] == null)
    {
      setErrorInModule(getText("XM_ERROR_NULL_BOOKMARK_ITEM"));
      return "moduleError";
    }

    return "success";
  }

  private String validateBookmarkItemsForMultipleOp() throws BridelinException
  {
    // at least one item to move
    if (getBookmarkItems() == null || getBookmarkItems().length == 0)
    {
      setErrorInModule(getText("XM_ERROR_SELECT_BOOKMARK"));
      return "moduleError";
    }

    // don't allow null items
    for (final BookmarkItem l_item : getBookmarkItems())
    {
      if (l_item == null)
      {
        setErrorInModule(getText("ERROR_UNEXPECTED_ERROR"));
        return "moduleError";
      }
    }

    return "success";
  }

  private String validateEditBookmark() throws BridelinException
  {
    if (!"success".equals(validateBookmarkedEntryPath()))
      return "moduleError";

    if (!"success".equals(validateBookmarkItemsForSingleOp()))
      return "moduleError";

    // EDIT_BOOKMARK and EDIT_BOOKMARK_FOLDER can be posted directly, so the item's type is checked
    // again here before the caller casts it.
    if (!(getBookmarkItems()[0] instanceof Bookmark))
    {
      setErrorInModule(getText("ERROR_UNEXPECTED_ERROR"));
      return "moduleError";
    }

    return "success";
  }

  private String validateEditBookmarkFolder() throws BridelinException
  {
    if (!"success".equals(validateBookmarkItemsForSingleOp()))
      return "moduleError";

    if (!(getBookmarkItems()[0] instanceof BookmarkFolder))
    {
      setErrorInModule(getText("ERROR_UNEXPECTED_ERROR"));
      return "moduleError";
    }

    return "success";
  }

  private String validateMoveBookmarkItems() throws BridelinException
  {
    // The target folder is validated before the items. Because of this, an invalid location is
    // reported even when no items are selected.
    if (!"success".equals(validateBookmarkLocationPath()))
      return "moduleError";

    if (!"success".equals(validateBookmarkItemsForMultipleOp()))
      return "moduleError";

    return "success";
  }

  private RootBookmarkFolder getRootBookmarkFolder() throws BridelinException
  {
    // The root folder is fetched once per action and reused. All edits are made on this one
    // instance, and it is the instance that is saved.
    if (m_root == null)
      m_root = BookmarkManager.getRootBookmarkFolder(this.getUserBase(), this.getContext());
    return m_root;
  }

  /**
   * Populate the list over BookmarkItems to operate over.
   *
   * @throws BridelinException database problem looking up root bookmark folder
   */
  private void populateBookmarkItems() throws BridelinException
  {
    // can be null or empty, e.g. for "bookmark this folder"
    if (m_bookmarkID == null || m_bookmarkID.length == 0)
      return;

    // An ID that cannot be found leaves a null slot in the array. The single-item and
    // multiple-item validators check for these slots.
    m_bookmarkItems = BookmarkUtil.getBookmarkItemsByIDs(m_bookmarkID, getRootBookmarkFolder());

  }

  /**
   * Create a new folder in the selected BookmarkFolder
   *
   * @return status of the create
   * @throws BridelinException
   */
  private String createBookmarkFolder() throws BridelinException
  {
    if (!"success".equals(validateBookmarkLocationPath()))
      return "moduleError";

    // When no location ID was posted, the item is created in the root folder. When an ID is
    // present, validateBookmarkLocationPath has already confirmed it names a BookmarkFolder, so
    // the cast holds.
    final BookmarkFolder l_target = (getLocationID() == null)
                              ? getRootBookmarkFolder() : (BookmarkFolder)BookmarkUtil.getBookmarkItemByID(getLocationID(), getRootBookmarkFolder());
    try
    {
      l_target.createBookmarkFolder(getDisplayName());
    }
    catch (final BookmarkException l_be)
    {
      // report a missing display name, rethrow everything else
      if (BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_NAME"));
        return "moduleError";
      }
      else
        throw l_be;
    }
    getRootBookmarkFolder().save(getContext());

    setSuccessAndHide(getText("XM_MESSAGE_CREATE_BOOKMARK_FOLDER_SUCCESS", new String[] { makeHtmlSafe(getDisplayName()) }));
    return "success";
  }

  private String editBookmarkFolder() throws BridelinException
  {
    if (!"success".equals(validateEditBookmarkFolder()))
      return "moduleError";

    try
    {
      getBookmarkItems()[0].setDisplayName(getDisplayName());
    }
    catch (final BookmarkException l_be)
    {
      // report a missing display name, rethrow everything else
      if (BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_NAME"));
        return "moduleError";
      }
      else
        throw l_be;
    }
    getRootBookmarkFolder().save(getContext());

    setSuccessAndHide(getText("XM_MESSAGE_EDIT_BOOKMARK_FOLDER_SUCCESS", new String[] { makeHtmlSafe(getDisplayName()) }));
    return "success";
  }

  /**
   * Move the BookmarkItem's to the selected BookmarkFolder
   *
   * @return status of the modify
   * @throws BridelinException
   */
  private String moveBookmarkItems() throws BridelinException
  {
    if (!"success".equals(validateMoveBookmarkItems()))
      return "moduleError";

    // if the ID is set, use it. We can have a path when user specifies it
    BookmarkFolder l_target = null;
    // Validation has already set the location ID, even for a typed path. The path lookup below is
    // only a second chance in case the ID lookup returns null.
    if (getLocationID() != null)
      l_target = (BookmarkFolder)BookmarkUtil.getBookmarkItemByID(getLocationID(), getRootBookmarkFolder());

    // grab the item by its path
    if (l_target == null)
      l_target = (BookmarkFolder)BookmarkUtil.getBookmarkItemByPath(getLocationPath(), getRootBookmarkFolder());

    try
    {
      // move all items to the same place
      for (final BookmarkItem l_item : getBookmarkItems())
        l_item.move(l_target);
    }
    catch (final BookmarkException l_be)
    {
      // An illegal move target is reported in the module. Every other bookmark error reaches
      // dispatch, which logs it and shows a generic error.
      if (BookmarkException.BookmarkExceptionCause.ILLEGAL_MOVE_TARGET.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_ILLEGAL_MOVE_TARGET"));
        return "moduleError";
      }
      else
        throw l_be;
    }

    getRootBookmarkFolder().save(getContext());
    setSuccessAndHide(getText("XM_MESSAGE_MOVE_BOOKMARK_ITEMS_SUCCESS"));

    return "success";
  }

  private String createBookmark() throws BridelinException
  {
    // validates the entry path and the target location before creating
    if (!"success".equals(validateCreateBookmark()))
      return "moduleError";

    // The target is chosen the same way as in createBookmarkFolder. A null location ID means the
    // root folder. Otherwise the ID was checked to be a BookmarkFolder during validation.
    BookmarkFolder l_target = (getLocationID() == null)
                              ? getRootBookmarkFolder() : (BookmarkFolder)BookmarkUtil.getBookmarkItemByID(getLocationID(), getRootBookmarkFolder());

    // This repeats the lookup done in validateBookmarkedEntryPath. The entry therefore exists and
    // is a readable file or directory unless it changed in between.
    FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFullPath(), false, getContext());
    try
    {
      l_target.createBookmark(getDisplayName(), l_entry);
    }
    catch (BookmarkException l_be)
    {
      if (BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_NAME"));
        return "moduleError";
      }
      else
        throw l_be;
    }
    getRootBookmarkFolder().save(getContext());

    setSuccessAndHide(getText("XM_BOOKMARK_CREATE_SUCCESS", new String[] { makeHtmlSafe(getDisplayName()) }));
    return "success";
  }

  private String editBookmark() throws BridelinException
  {
    if (!"success".equals(validateEditBookmark()))
      return "moduleError";

    Bookmark l_bookmark = (Bookmark)getBookmarkItems()[0];
    try
    {
      // The display name is set before the entry ID. If the entry lookup or the ID update fails,
      // the rename is already applied in memory.
      l_bookmark.setDisplayName(getDisplayName());
      // lookup the path to extract the entry id and update the bookmark object
      FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), getFullPath(), false, getContext());
      // Validation has already established that this path resolves, so the entry is not checked
      // for null here.
      l_bookmark.setBookmarkedEntryID(l_entry.getEntryID());
    }
    catch (BookmarkException l_be)
    {
      if (BookmarkException.BookmarkExceptionCause.NULL_DISPLAY_NAME.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_NAME"));
        return "moduleError";
      }
      // A missing virtual server is reported, and the method returns without saving.
      if (BookmarkException.BookmarkExceptionCause.NULL_VIRTUAL_SERVER.equals(l_be.getBookmarkExceptionCause()))
      {
        setErrorInModule(getText("XM_ERROR_BOOKMARK_NULL_VIRTUAL_SERVER"));
        return "moduleError";
      }
      else
        throw l_be;
    }
    getRootBookmarkFolder().save(getContext());

    setSuccessAndHide(getText("XM_BOOKMARK_EDIT_SUCCESS", new String[] { makeHtmlSafe(getDisplayName()) }));
    return "success";
  }

 /**
  * Calls a JavaScript function that displays the error directly on the screen.
  *
  * @param p_error The error message
  */
  private void setErrorForDelete( final String p_error)
  {
   setCallback("function(){" +
         "xy.app.displayError(" + JSONObject.quote(p_error) + ");"  +
       "}");
  }


 /**
  * Calls a JavaScript function that displays the success message on the screen and refreshes the bookmarks.
  *
  * @param p_success The message shown to the user
  */
  private void setSuccessForDelete( final String p_success)
  {
    String l_appConfig = "{}";
    String l_dropDownConfig = "{}";
    try
    {
      l_appConfig="{bookmarks:" + BookmarkUtil.getManageBookmarksJSON().toString() + "}";
      l_dropDownConfig = getDropDownMenuFactory().getBookmarksMenuJSON().toString();
    }
    catch (BridelinException l_exBridelin)
    {
      WebuiLog.logError("EditBookmarkAction:setSuccessForDelete()", "Unable to load bookmarks", l_exBridelin);
    }
    catch (JSONException l_exJSON)
    {
      WebuiLog.logError("EditBookmarkAction:setSuccessForDelete()", "Unable to load bookmarks", l_exJSON);
    }
    setCallback("function(){" +
          "xy.app.displayMessage(" + JSONObject.quote(p_success) + ", \"success\");"  +
          "xy.app.updateConfig(" + l_appConfig + ", true);" +
          "xy.getMainMenu().updateBookmarksMenu(" + l_dropDownConfig + ");" +
       "}");
  }
}
