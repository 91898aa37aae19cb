package com.bridelin.webview.main.actions;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Bookmark;
import com.bridelin.security.api.BookmarkFolder;
import com.bridelin.security.api.BookmarkItem;
import com.bridelin.security.api.BookmarkManager;
import com.bridelin.security.api.RootBookmarkFolder;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.BridelinAction;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for handling Bookmark related functionality.
 */
public class BookmarkUtil
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/main/actions/BookmarkUtil.java#1 $");
    }


    /**
     * Retrieves the current user's top level bookmarks in an alphabetically sorted array.
     *
     * @return the current user's top level bookmarks in an alphabetically sorted array
     * @throws com.bridelin.common.api.BridelinException
     */
    public static BookmarkItem[] getSortedBookmarks() throws BridelinException
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        BookmarkFolder l_root = BookmarkManager.getRootBookmarkFolder(l_action.getUserBase(), BridelinAction.getContext());
        // Sorting happens in place on the root folder before the items are read, so the returned
        // array is in the sorted order.
        l_root.sort(true);

        return l_root.getBookmarkItems();

    }

    public static JSONArray getManageBookmarksJSON() throws JSONException, BridelinException
    {
        BridelinAction l_action = BridelinAction.getCurrentAction();

        BookmarkFolder l_root = BookmarkManager.getRootBookmarkFolder(l_action.getUserBase(), BridelinAction.getContext());
        // Only the top level is sorted here. Nested folder contents are serialized in whatever
        // order getBookmarkItems returns them.
        l_root.sort(true);

        JSONArray l_ret = new JSONArray();

        for (BookmarkItem l_bookmarkItem : l_root.getBookmarkItems())
        {
            l_ret.put(getBookmarkItemJSON(l_bookmarkItem));
        }

        return l_ret;
    }

    /**
     * Finds the bookmark for the specified fully qualified path.
     *
     * @param path the path
     * @param root the RootBookmarkFolder to search
     * @return the bookmark at the given location (if exists) or null if a matching bookmark is not found
     */
    public static Bookmark getBookmarkByPath(String path, RootBookmarkFolder root)
    {
        BookmarkFolder parent = null;
        String search = null;

        // Splits at the last slash. For "a/b/c" the parent path is "a/b" and the name searched for
        // is "c". A leading slash alone, as in "/c", gives an empty parent path, which resolves to
        // root.
        int bridge = path.lastIndexOf("/");
        if (bridge > -1)
        {
            //note that the entire path isn't necessarily valid. The entire path could yield a reference to a bookmark,
            // but may not, so limit search to all but last entry
            parent = getBookmarkFolderByPath(path.substring(0, bridge), root);
            search = path.substring(bridge + 1);
        }
        else
        {
            //just one, so parent is root
            parent = root;
            search = path;
        }

        // A missing intermediate folder ends the search with null rather than throwing.
        if (parent == null)
        {
            return null;
        }
        // Only a Bookmark is returned. A folder with the same display name is skipped, and the
        // first matching bookmark wins.
        for (BookmarkItem l_item : parent.getBookmarkItems())
        {
            if (l_item.getDisplayName().equals(search))
            {
                if (l_item instanceof Bookmark)
                {
                    return (Bookmark)l_item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the bookmark folder that matches the specified fully qualified path from the specified root bookmark
     * folder, matching folders by their display names.
     *
     * @param path the path
     * @param root the RootBookmarkFolder to search
     * @return the bookmark folder at the given location (if exists) or null if a matching folder is not found
     */
    public static BookmarkFolder getBookmarkFolderByPath(String path, RootBookmarkFolder root)
    {
        // StringTokenizer drops empty tokens, so "a//b", "/a/b/" and "a/b" all walk the same
        // folders, and "" or "/" returns root itself.
        StringTokenizer st = new StringTokenizer(path, "/");
        BookmarkFolder result = root;
        // The loop stops early once a level has no match, so the remaining tokens are ignored and
        // null is returned.
        while (st.hasMoreTokens() && result != null)
        {
            String search = st.nextToken();

            /* match the next item in the bookmark structure to the next token in the path */
            BookmarkFolder found = null;
            for (BookmarkItem l_item : result.getBookmarkItems())
            {
                if (l_item instanceof BookmarkFolder)
                {
                    if (l_item.getDisplayName().equals(search))
                    {
                        found = (BookmarkFolder)l_item;
                        break;
                    }
                }
            }
            //descend down the match; if not found, result becomes null and null is returned
            result = found;
        }
        return result;
    }

    /**
     * Returns the bookmark item that matches the specified fully qualified path from the specified root bookmark
     * folder, matching items by their display names. A path ending in "/" is looked up as a folder only.
     *
     * @param path the path
     * @param root the RootBookmarkFolder to search
     * @return the bookmark item at the given location (if exists) or null if a matching item is not found
     */
    public static BookmarkItem getBookmarkItemByPath(String path, RootBookmarkFolder root)
    {
        // An empty path is rejected here, before charAt would throw on index -1.
        if ("".equals(path))
        {
            return null;
        }
        if (path.charAt(path.length() - 1) == '/')
        {
            //shortcut if folders must end in "/"
            return getBookmarkFolderByPath(path, root);
        }
        // A bookmark takes priority over a folder of the same name when the path has no trailing
        // slash.
        Bookmark result = getBookmarkByPath(path, root);
        if (result != null)
        {
            return result;
        }
        //bookmark not found; try folder, in case the parent had a mutual named item
        return getBookmarkFolderByPath(path, root);
    }

    /**
     * Returns the bookmark items that matches the specified fully qualified paths from the specified root bookmark
     * folder. For description, see getBookmarkItemByPath().
     *
     * @param path an array of paths
     * @param root the RootBookmarkFolder to search
     * @return the bookmark item at the given location (if exists) or null if a matching folder is not found
     */
    public static BookmarkItem[] getBookmarkItemsByPaths(String[] path, RootBookmarkFolder root)
    {
        // The result has the same length and order as the input, with null where a path has no
        // match. A null element in path throws.
        BookmarkItem[] result = new BookmarkItem[path.length];
        for (int i = 0; i < path.length; i++)
        {
            result[i] = getBookmarkItemByPath(path[i], root);
        }
        return result;
    }

    /**
     * Returns the BookmarkItem for the specified ID, searching from the suplied BookmarkFolder down.
     *
     * @param ID   the book mark ID of the target bookmark item
     * @param root the container folder of the search
     * @return the bookmark item with the specified ID or null if not found
     */
    public static BookmarkItem getBookmarkItemByID(Integer ID, BookmarkFolder root)
    {
        // Depth-first search. An item's own ID is checked before its children, and the first match
        // in traversal order is returned.
        for (BookmarkItem l_bookmarkItem : root.getBookmarkItems())
        {
            // Uses equals, so a null ID never matches and throws if getID returns null.
            if (l_bookmarkItem.getID().equals(ID))
            {
                return l_bookmarkItem;
            }
            if (l_bookmarkItem instanceof BookmarkFolder)
            {
                //recurse down, return if found
                BookmarkItem search = getBookmarkItemByID(ID, (BookmarkFolder)l_bookmarkItem);
                if (search != null)
                {
                    return search;
                }
            }
        }
        return null;
    }

    /**
     * Returns the BookmarkItems for the specified IDs, searching from the suplied BookmarkFolder down.
     *
     * @param IDs  an array of bookmark ID's of the target bookmark items
     * @param root the container folder of the search
     * @return the bookmark item array with a matching index to the the specified IDs (index order). A given index will
     *         be null if the corresponding item is not found
     */
    public static BookmarkItem[] getBookmarkItemsByIDs(Integer[] IDs, BookmarkFolder root)
    {
        BookmarkItem[] result = new BookmarkItem[IDs.length];
        for (int i = 0; i < IDs.length; i++)
        {
            result[i] = getBookmarkItemByID(IDs[i], root);
        }
        return result;
    }

    /**
     * Returns the fully qualified path name of the BookmarkItem. No querying of entry existence is performed. If the
     * specified item is a BookmarkFolder, the returned path is appended with "/".
     *
     * @param item the BookmarkItem
     * @return the path to bookmark item
     */
    public static String getFullPath(BookmarkItem item)
    {
        // Root is the base case of the recursion. Every other item is expected to reach root
        // through getParent.
        if (item instanceof RootBookmarkFolder)
        {
            return "/";
        }
        //get parent path, append this level. Order matters.
        String result = getFullPath(item.getParent()) + item.getDisplayName();
        if (item instanceof BookmarkFolder)
        {
            //all but RootBookmarkFolder have parents
            result += "/";
        }
        return result;
    }

    /**
     * Returns a JSON representation of a bookmark. This method accepts Bookmark objects, not generic BookmarkItems.
     *
     * @param p_bookmark the Bookmark to be converted
     * @return a JSONObject representing the Bookmark
     * @throws BridelinException if there is an error when looking up an entry
     * @throws JSONException   if there is an error whill creating the JSONObject
     */
    private static JSONObject getBookmarkJSON(Bookmark p_bookmark) throws BridelinException, JSONException
    {
        JSONObject l_json = new JSONObject();

        String bookmarkedEntryID = p_bookmark.getBookmarkedEntryID();

        // The return value is discarded here; the current action is fetched again below where it
        // is needed.
        BridelinAction.getCurrentAction();
        // A deleted target gives a null entry, which is reported as a broken bookmark instead of
        // an error.
        FileSystemEntry l_bookmarkEntry = FileSystem.findEntryFromEntryID(bookmarkedEntryID, false, BridelinAction.getContext());

        l_json.put("type", "bookmark");
        l_json.put("exists", (l_bookmarkEntry != null));
        l_json.put("displayName", p_bookmark.getDisplayName());
        l_json.put("bookmarkID", p_bookmark.getID());
        if (l_bookmarkEntry != null)
        {
            l_json.put("fullPath", l_bookmarkEntry.getName());
            l_json.put("imgSrc", BridelinAction.getCurrentAction().getImageURL(l_bookmarkEntry));
        }
        else
        {
            l_json.put("fullPath", "");
            l_json.put("imgSrc", BridelinAction.getCurrentAction().getStaticPath() + "/images/broken_bookmark.gif");
        }

        return l_json;
    }

    /**
     * Returns a JSON representation of a bookmark folder. This method accepts BookmarkFolder objects, not generic
     * BookmarkItems.
     *
     * @param p_bookmarkFolder the BookmarkFolder to be converted
     * @return a JSONObject representing the BookmarkFolder
     * @throws BridelinException if there is an error when looking up an entry
     * @throws JSONException   if there is an error whill creating the JSONObject
     */
    private static JSONObject getBookmarkFolderJSON(BookmarkFolder p_bookmarkFolder) throws BridelinException, JSONException
    {
        JSONObject l_json = new JSONObject();

        l_json.put("type", "folder");
        l_json.put("displayName", p_bookmarkFolder.getDisplayName());
        l_json.put("bookmarkID", p_bookmarkFolder.getID());
        JSONArray l_contents = new JSONArray();
        // Recurses through getBookmarkItemJSON, so the whole subtree under this folder is
        // serialized.
        for (BookmarkItem l_bookmarkItem : p_bookmarkFolder.getBookmarkItems())
        {
            l_contents.put(getBookmarkItemJSON(l_bookmarkItem));
        }
        l_json.put("contents", l_contents);

        return l_json;
    }

    /**
     * Returns a JSON representation of a bookmark item. This method accepts generic BookmarkItems.
     *
     * @param p_bookmarkItem the BookmarkItem to be converted
     * @return a JSONObject representing the BookmarkItem
     * @throws BridelinException if there is an error when looking up an entry
     * @throws JSONException   if there is an error whill creating the JSONObject
     */
    private static JSONObject getBookmarkItemJSON(BookmarkItem p_bookmarkItem) throws BridelinException, JSONException
    {
        if (p_bookmarkItem instanceof Bookmark)
        {
            return getBookmarkJSON((Bookmark)p_bookmarkItem);
        }
        else if (p_bookmarkItem instanceof BookmarkFolder)
        {
            return getBookmarkFolderJSON((BookmarkFolder)p_bookmarkItem);
        }
        else
        {
            // Any item that is neither a Bookmark nor a BookmarkFolder aborts the whole JSON
            // build.
            throw new WFSSecurityException("BookmarkUtil:getBookmarkItemJSON(BookmarkItem) - encountered unknown class of BookmarkItem");
        }
    }
}
