/*
 * Exercises file operations as logged-in users, and checks each outcome in the action's answer and
 * again by reading the entry back through WebDAV with dav(). An answer may be JSON, a page, or a
 * dialog's callback script. Names carry System.nanoTime() so that repeated runs in the same home
 * folders do not collide. module() lays out the parameters the dialog actions take, and callback()
 * pulls out the script that reports their result. folder() makes a new folder by deleting a
 * temporary file and copying the resulting trash folder to the wanted path.
 */
package com.bridelin.webview.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Working with files over HTTP: upload, copy, move, rename, delete, trash, lock and check out,
 * tags, properties and watching. Contents and folder listings are read back through WebDAV.
 */
public class FilesIT
{
    /**
     * This is the namespace passed as propNamespace when reading trash properties such as
     * XY_TRASH_DELETED_BY through viewProperty.
     */
    private static final String STORE_NS = "http://www.bridelin.com/namespaces/StorageServer";

    @Test
    public void uploadsStoreTheBytesAndFollowTheOverwriteRules() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "up" + System.nanoTime() + ".txt";
        // The JSON answer names the stored file by its full path.
        String l_res = upload(l_alice, "simpleUpload", "/alice", l_name, "first");
        assertTrue(l_res, l_res.contains("\"fileName\":\"/alice/" + l_name + "\""));
        // the simple upload writes over a file of the same name
        upload(l_alice, "simpleUpload", "/alice", l_name, "second");
        // The second simple upload replaced the first, so WebDAV returns "second".
        assertEquals("second", dav(l_alice, "/alice/" + l_name).body);

        // the multiple upload takes every file of the body, and never writes over one
        String l_other = "other" + System.nanoTime() + ".txt";
        l_res = multipleUpload(l_alice, "/alice", l_other, "third").body;
        // "third" is 5 bytes, and the answer reports that size.
        assertTrue(l_res, l_res.contains("5 bytes"));
        assertEquals("third", dav(l_alice, "/alice/" + l_other).body);
        // Here entryName is the file just uploaded, not a folder. The answer is UPLOAD_DIREXISTS,
        // and l_name in /alice keeps its earlier content.
        l_res = multipleUpload(l_alice, "/alice/" + l_other, l_name, "fourth").body;
        assertTrue(l_res, l_res.contains("UPLOAD_DIREXISTS"));
        assertEquals("second", dav(l_alice, "/alice/" + l_name).body);

        // a public upload is readable by everybody, a plain one only by its owner
        String l_public = "pub" + System.nanoTime() + ".txt";
        upload(l_alice, "uploadPublicReadable", "/alice", l_public, "for all");
        WebClient l_bob = login("bob");
        assertEquals("for all", dav(l_bob, "/alice/" + l_public).body);
        // Even a client that never logged in reads the public file.
        assertEquals(200, dav(new WebClient(), "/alice/" + l_public).status);
        // bob gets 403 on alice's plain upload.
        assertEquals(403, dav(l_bob, "/alice/" + l_name).status);
    }

    @Test
    public void uploadsWithoutWriteRightOrOverTheQuotaComeBackAsErrors() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_public = "pub" + System.nanoTime() + ".txt";
        upload(l_alice, "uploadPublicReadable", "/alice", l_public, "for all");
        // bob may read the file but not write its folder
        WebClient l_bob = login("bob");
        // Both upload actions refuse bob with UPLOAD_PERMISSIONS, and nothing appears as
        // /alice/bob.txt.
        assertTrue(upload(l_bob, "simpleUpload", "/alice/" + l_public, "bob.txt", "x").contains("\"message\":\"UPLOAD_PERMISSIONS\""));
        assertTrue(multipleUpload(l_bob, "/alice/" + l_public, "bob.txt", "x").body.contains("UPLOAD_PERMISSIONS"));
        assertEquals(404, dav(l_alice, "/alice/bob.txt").status);

        // the home folder holds 10 MB (quota.home)
        String l_big = "big" + System.nanoTime() + ".bin";
        // 10 * 1024 * 1024 + 1 bytes is one byte over the quota. The upload is refused with
        // NO_ROOM and nothing is stored.
        String l_res = l_alice.upload("simpleUpload.action?entryName=/alice&stk=" + l_alice.getStk(), l_big, new byte[10 * 1024 * 1024 + 1]).body;
        assertTrue(l_res, l_res.contains("\"message\":\"NO_ROOM\""));
        assertEquals(404, dav(l_alice, "/alice/" + l_big).status);
    }

    @Test
    public void copyMakesACopyAndRefusesTakenNamesItsOwnFolderAndInvalidNames() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "c" + System.nanoTime();
        upload(l_alice, "simpleUpload", "/alice", l_name + ".txt", "original");

        // With postback false the action returns the dialog form instead of copying.
        String l_form = module(l_alice, "copyDialog", "/alice", false, "/alice/" + l_name + ".txt").body;
        assertTrue(l_form, l_form.contains("action=\"/copyDialog!copy.action\""));
        // With postback true the single file is copied to targetPath, and the callback reports a
        // single copy.
        assertTrue(callback(module(l_alice, "copyDialog!copy", "/alice", true, "/alice/" + l_name + ".txt",
            "targetPath", "/alice/" + l_name + "-copy.txt")).contains("SUCCESSFUL_COPY_SINGLE"));
        assertEquals("original", dav(l_alice, "/alice/" + l_name + "-copy.txt").body);

        // Copying /alice into a path inside itself is refused with COPYMOVE_MESSAGE.
        assertTrue(callback(module(l_alice, "copyDialog!copy", "/alice", true, "/alice", "targetPath", "/alice/" + l_name))
            .contains("\"COPYMOVE_MESSAGE\""));
        // '*' and '?' in a copy target give INVALID_NAME. Neither refused copy left anything at
        // /alice/l_name.
        assertTrue(callback(module(l_alice, "copyDialog!copy", "/alice", true, "/alice/" + l_name + ".txt",
            "targetPath", "/alice/" + l_name + "*?.txt")).contains("\"INVALID_NAME\""));
        assertEquals(404, dav(l_alice, "/alice/" + l_name).status);
    }

    @Test
    public void anOlderVersionIsRestoredOntoItsFileFromTheCopyDialogAndItsOverwritePrompt() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_file = "/alice/v" + System.nanoTime() + ".txt";
        // substring(7) drops the seven characters of "/alice/", leaving the bare file name that
        // the upload needs.
        upload(l_alice, "simpleUpload", "/alice", l_file.substring(7), "one");
        // toggleVersioning switches versioning on, so the second upload keeps "one" as version 1.
        l_alice.postWithStk("detailsVersions.action", "entryName", l_file, "method:toggleVersioning", "x");
        upload(l_alice, "simpleUpload", "/alice", l_file.substring(7), "two");

        // the copy dialog as the versions list opens it for version 1, aimed at the file itself
        String l_dialog = l_alice.getWithStk("copyDialog.action", "entryName", l_file, "actionFiles", l_file, "version", "1").body;
        // This posts the dialog's copyDialog!copy form with targetPath set to the file itself. The
        // target exists, so an overwrite prompt comes back instead of a result.
        String l_prompt = WebClient.form(l_dialog, "copyDialog!copy").set("targetPath", l_file).post(l_alice).body;
        assertTrue(l_prompt, l_prompt.contains("<p id=\"overwrite\">"));
        // Posting the prompt's own form confirms the copy, and the file again holds version 1's
        // content.
        assertTrue(callback(WebClient.form(l_prompt, "copyDialog!copy").post(l_alice)).contains("SUCCESSFUL_COPY_SINGLE"));
        assertEquals("one", dav(l_alice, l_file).body);
    }

    @Test
    public void moveTakesEntriesElsewhereButNotIntoTheirOwnSubfolder() throws Exception
    {
        WebClient l_alice = login("alice");
        // Real folders come from folder(). The second one is made inside the first, giving l_dir
        // and its subfolder l_sub.
        String l_dir = folder(l_alice, "/alice/d" + System.nanoTime());
        String l_sub = folder(l_alice, l_dir + "/sub");
        String l_name = "m" + System.nanoTime();
        upload(l_alice, "simpleUpload", "/alice", l_name + "1.txt", "one");
        upload(l_alice, "simpleUpload", "/alice", l_name + "2.txt", "two");

        // Two entries moved into l_sub give the multiple-move message. The file is found in l_sub
        // and is gone from /alice.
        assertTrue(callback(module(l_alice, "moveDialog!move", "/alice", true, "/alice/" + l_name + "1.txt", "/alice/" + l_name + "2.txt",
            "targetPath", l_sub)).contains("SUCCESSFUL_MOVE_MULTIPLE"));
        assertEquals("one", dav(l_alice, l_sub + "/" + l_name + "1.txt").body);
        assertEquals(404, dav(l_alice, "/alice/" + l_name + "1.txt").status);
        // one entry may also get a new name
        assertTrue(callback(module(l_alice, "moveDialog!move", "/alice", true, l_sub + "/" + l_name + "2.txt",
            "targetPath", "/alice/" + l_name + "3.txt")).contains("SUCCESSFUL_MOVE_SINGLE"));
        assertEquals("two", dav(l_alice, "/alice/" + l_name + "3.txt").body);

        // Moving l_dir into its own subfolder is refused, and l_sub still exists afterwards.
        assertTrue(callback(module(l_alice, "moveDialog!move", "/alice", true, l_dir, "targetPath", l_sub + "/"))
            .contains("\"COPYMOVE_MESSAGE\""));
        assertEquals(200, dav(l_alice, l_sub + "/").status);
        // A target name that is taken is not overwritten. The answer is a form with an
        // overwrite=true field for confirming, and the source keeps its content.
        WebClient.Response l_res = module(l_alice, "moveDialog!move", "/alice", true, "/alice/" + l_name + "3.txt",
            "targetPath", l_sub + "/" + l_name + "1.txt");
        assertTrue(l_res.body, l_res.body.contains("name=\"overwrite\" value=\"true\""));
        assertEquals("two", dav(l_alice, "/alice/" + l_name + "3.txt").body);
    }

    @Test
    public void renameGivesANewNameAndRefusesTakenAndEmptyNames() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "r" + System.nanoTime();
        upload(l_alice, "simpleUpload", "/alice", l_name + ".txt", "content");
        upload(l_alice, "simpleUpload", "/alice", l_name + "-taken.txt", "taken");

        // The rename form fills targetPath with the entry's current bare name.
        String l_form = module(l_alice, "renameDialog", "/alice", false, "/alice/" + l_name + ".txt").body;
        assertTrue(l_form, l_form.contains("name=\"targetPath\" value=\"" + l_name + ".txt\""));
        // For a rename, targetPath is a bare name in the same folder. The callback lists the old
        // and new names in brackets.
        assertTrue(callback(module(l_alice, "renameDialog!rename", "/alice", true, "/alice/" + l_name + ".txt",
            "targetPath", l_name + "-new.txt")).contains("SUCCESSFUL_RENAME_SINGLE [" + l_name + ".txt, " + l_name + "-new.txt]\""));
        assertEquals("content", dav(l_alice, "/alice/" + l_name + "-new.txt").body);
        assertEquals(404, dav(l_alice, "/alice/" + l_name + ".txt").status);

        // A taken name returns the overwrite confirmation form instead of renaming, and the taken
        // file is left as it was.
        WebClient.Response l_res = module(l_alice, "renameDialog!rename", "/alice", true, "/alice/" + l_name + "-new.txt",
            "targetPath", l_name + "-taken.txt");
        assertTrue(l_res.body, l_res.body.contains("name=\"overwrite\" value=\"true\""));
        assertEquals("taken", dav(l_alice, "/alice/" + l_name + "-taken.txt").body);
        // " / " leaves no usable name and is refused with FILE_NAME_NOT_NULL.
        assertTrue(callback(module(l_alice, "renameDialog!rename", "/alice", true, "/alice/" + l_name + "-new.txt",
            "targetPath", " / ")).contains("\"FILE_NAME_NOT_NULL\""));
        // characters a name may not hold are left out, with a warning
        assertTrue(callback(module(l_alice, "renameDialog!rename", "/alice", true, "/alice/" + l_name + "-new.txt",
            "targetPath", l_name + "*?.txt")).contains("SUCCESSFUL_RENAME_SINGLE_WITH_WARNING"));
        // Dropping '*' and '?' turns l_name + "*?.txt" back into l_name + ".txt", so the content
        // is found under the original name.
        assertEquals("content", dav(l_alice, "/alice/" + l_name + ".txt").body);
    }

    @Test
    public void deleteGoesToTheTrashAndRestorePutsItBack() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "t" + System.nanoTime() + ".txt";
        upload(l_alice, "simpleUpload", "/alice", l_name, "trash me");

        // The delete is carried out even with postback false, and the file moves to /alice/Trash
        // under the same name.
        assertTrue(callback(module(l_alice, "deleteDialog", "/alice", false, "/alice/" + l_name)).contains("SINGLE_TO_TRASHCAN"));
        assertEquals(404, dav(l_alice, "/alice/" + l_name).status);
        assertEquals("trash me", dav(l_alice, "/alice/Trash/" + l_name).body);

        // Run from the trash folder, the restore puts the file back where it was deleted from.
        assertTrue(callback(module(l_alice, "restoreFromTrash", "/alice/Trash", false, "/alice/Trash/" + l_name))
            .contains("XM_TEXT_RESTORED_FROM_TRASH_SUCCESS"));
        assertEquals("trash me", dav(l_alice, "/alice/" + l_name).body);
        assertEquals(404, dav(l_alice, "/alice/Trash/" + l_name).status);

        // a name taken in the meantime, or a folder that does not exist, brings back the dialog
        module(l_alice, "deleteDialog", "/alice", false, "/alice/" + l_name);
        upload(l_alice, "simpleUpload", "/alice", l_name, "new one");
        // The original name is now taken. The callback shows the message and calls this.show() to
        // reopen the dialog, whose targetPath defaults to the original folder /alice.
        WebClient.Response l_res = module(l_alice, "restoreFromTrash", "/alice/Trash", false, "/alice/Trash/" + l_name);
        assertTrue(callback(l_res).contains("\"XM_TRASH_OVERWRITE_NOT_POSSIBLE\");this.show();"));
        assertTrue(l_res.body, l_res.body.contains("name=\"targetPath\" value=\"/alice\""));
        String l_nowhere = "/alice/none" + System.nanoTime();
        // Retrying with a folder that does not exist names that folder in the error. Both files
        // then stay where they were.
        assertTrue(callback(module(l_alice, "restoreFromTrash", "/alice/Trash", true, "/alice/Trash/" + l_name,
            "targetPath", l_nowhere)).contains("\"XM_TRASH_ERROR_DEST_DNE [" + l_nowhere + "]\""));
        assertEquals("new one", dav(l_alice, "/alice/" + l_name).body);
        assertEquals("trash me", dav(l_alice, "/alice/Trash/" + l_name).body);

        // The delete dialog refuses to delete the user's own home folder.
        assertTrue(callback(module(l_alice, "deleteDialog", "/alice", false, "/alice")).contains("YOU_MAY_NOT_DELETE_YOUR_HOME_DIRECTORY"));
    }

    @Test
    public void entriesInTheTrashAreDeletedForGoodAfterConfirming() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "g" + System.nanoTime();
        upload(l_alice, "simpleUpload", "/alice", l_name + "1.txt", "1");
        upload(l_alice, "simpleUpload", "/alice", l_name + "2.txt", "2");
        // Two files go to the trash, and only the first is deleted for good below.
        module(l_alice, "deleteDialog", "/alice", false, "/alice/" + l_name + "1.txt", "/alice/" + l_name + "2.txt");

        // in the trash a delete is for good: it asks first
        WebClient.Response l_res = module(l_alice, "deleteDialog", "/alice/Trash", false, "/alice/Trash/" + l_name + "1.txt");
        // The delete in the trash only asks, through a form holding force=true, and the file is
        // still readable.
        assertTrue(l_res.body, l_res.body.contains("name=\"force\" value=\"true\""));
        assertEquals(200, dav(l_alice, "/alice/Trash/" + l_name + "1.txt").status);
        // With force=true the entry is removed from the trash.
        assertTrue(callback(module(l_alice, "deleteDialog", "/alice/Trash", false, "/alice/Trash/" + l_name + "1.txt", "force", "true"))
            .contains("XM_MESSAGE_SINGLE_REMOVED_FROM_TRASH"));
        assertEquals(404, dav(l_alice, "/alice/Trash/" + l_name + "1.txt").status);
    }

    @Test
    public void theTrashIsEmptiedFromTheFormsThatConfirmIt() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "e" + System.nanoTime() + ".txt";
        // deleting the trash itself asks to empty it, as the empty-trash action does
        String[] l_confirmations = { module(l_alice, "deleteDialog", "/alice", false, "/alice/Trash").body,
                                     l_alice.getWithStk("emptyTrash.action", "entryName", "/alice/Trash").body };
        // Both confirmation pages are fetched before the loop. Each one's confirmForm is posted
        // only after a fresh file has been trashed, so a form fetched earlier must still empty the
        // trash.
        for (String l_confirmation : l_confirmations)
        {
            upload(l_alice, "simpleUpload", "/alice", l_name, "gone");
            module(l_alice, "deleteDialog", "/alice", false, "/alice/" + l_name);
            assertEquals(200, dav(l_alice, "/alice/Trash/" + l_name).status);
            assertTrue(callback(WebClient.form(l_confirmation, "confirmForm").post(l_alice)).contains("XM_MESSAGE_EMPTY_TRASH_SUCCESS"));
            // No entry path under the trash remains in its WebDAV listing.
            assertFalse(dav(l_alice, "/alice/Trash/").body.contains("/webdav/alice/Trash/"));
        }
    }

    @Test
    public void aLockOrCheckOutRefusesAnotherUsersChanges() throws Exception
    {
        WebClient l_alice = login("alice");
        WebClient l_admin = login("admin");
        String l_name = "l" + System.nanoTime() + ".txt";
        upload(l_alice, "simpleUpload", "/alice", l_name, "mine");

        // doLock locks the file for alice. Admin's upload, rename, delete and tag attempts below
        // are each refused with a lock message.
        assertTrue(l_alice.postWithStk("xyLock!doLock.action", "selectedEntryName", "/alice/" + l_name).body
            .contains("\"status\":\"STATUS_SUCCESS\""));
        assertTrue(upload(l_admin, "simpleUpload", "/alice", l_name, "theirs").contains("\"UPLOAD_LOCKED\""));
        assertTrue(callback(module(l_admin, "renameDialog!rename", "/alice", true, "/alice/" + l_name, "targetPath", "x" + l_name))
            .contains("\"MOVE_LOCK_PROBLEM\""));
        assertTrue(callback(module(l_admin, "deleteDialog", "/alice", false, "/alice/" + l_name)).contains("\"LOCK_DELETE_PROBLEM [/alice]\""));
        assertTrue(l_admin.postWithStk("xyTags!addTag.action", "entryName", "/alice/" + l_name, "ACTIONTAGS", "x").body
            .contains("XM_MESSAGE_TAGS_ERROR_LOCKED"));
        // After all the refused attempts the file still holds alice's content.
        assertEquals("mine", dav(l_alice, "/alice/" + l_name).body);
        // the lock holder may still write
        upload(l_alice, "simpleUpload", "/alice", l_name, "mine again");
        assertEquals("mine again", dav(l_alice, "/alice/" + l_name).body);
        // Once the file is unlocked, admin's upload succeeds.
        assertTrue(l_alice.postWithStk("xyLock!doUnlock.action", "selectedEntryName", "/alice/" + l_name).body.contains("XM_MESSAGE_UNLOCK_SUCCESS"));
        assertTrue(upload(l_admin, "simpleUpload", "/alice", l_name, "theirs").contains("UPLOAD_COMPLETE"));

        // only a file that keeps versions is checked out (new files keep none until it is switched on)
        assertTrue(l_alice.postWithStk("xyCheckout!doCheckout.action", "selectedEntryName", "/alice/" + l_name).body
            .contains("XM_MESSAGE_CHECKOUT_ERROR_GENERIC"));
        // Switching versioning on lets the same checkout succeed.
        l_alice.postWithStk("detailsVersions.action", "entryName", "/alice/" + l_name, "method:toggleVersioning", "x");
        assertTrue(l_alice.postWithStk("xyCheckout!doCheckout.action", "selectedEntryName", "/alice/" + l_name).body
            .contains("XM_MESSAGE_CHECKOUT_SUCCESS"));
        // A checkout by another user is refused as locked, and so is admin's upload.
        assertTrue(l_admin.postWithStk("xyCheckout!doCheckout.action", "selectedEntryName", "/alice/" + l_name).body
            .contains("XM_MESSAGE_CHECKOUT_ERROR_LOCKED"));
        assertTrue(upload(l_admin, "simpleUpload", "/alice", l_name, "again").contains("\"UPLOAD_LOCKED\""));
        // The holder uploads the content to keep and then checks in. Afterwards admin may write
        // again.
        upload(l_alice, "simpleUpload", "/alice", l_name, "checked in");
        assertTrue(l_alice.postWithStk("xyCheckout!doCheckin.action", "selectedEntryName", "/alice/" + l_name).body
            .contains("XM_MESSAGE_CHECKIN_SUCCESS"));
        assertEquals("checked in", dav(l_alice, "/alice/" + l_name).body);
        assertTrue(upload(l_admin, "simpleUpload", "/alice", l_name, "free").contains("UPLOAD_COMPLETE"));
    }

    @Test
    public void tagsAreAddedAndRemovedThroughTheTagActionsAndTheDialog() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_file = "/alice/tag" + System.nanoTime() + ".txt";
        upload(l_alice, "simpleUpload", "/alice", l_file.substring(7), "tagged");

        // The tags page links the add-tag action for this entry.
        String l_details = l_alice.getWithStk("tagsDetails.action", "entryName", l_file).body;
        assertTrue(l_details, l_details.contains("/xyTags!addTag.action?entryName=" + l_file));
        // ACTIONTAGS repeats once for each tag. tags() reads them back in the order the page lists
        // them.
        l_alice.postWithStk("xyTags!addTag.action", "entryName", l_file, "ACTIONTAGS", "Draft", "ACTIONTAGS", "urgent");
        assertEquals(Arrays.asList("Draft", "urgent"), tags(l_alice, l_file));
        // removal ignores case
        l_alice.postWithStk("xyTags!deleteTag.action", "entryName", l_file, "ACTIONTAGS", "draft");
        assertEquals(Arrays.asList("urgent"), tags(l_alice, l_file));

        // bob may read a public file, not tag it
        String l_public = "pub" + System.nanoTime() + ".txt";
        upload(l_alice, "uploadPublicReadable", "/alice", l_public, "for all");
        WebClient l_bob = login("bob");
        // The tags dialog and the tag action both refuse bob with the entry-write error, and
        // alice's public file stays untagged.
        assertTrue(callback(module(l_bob, "tagsDialog!formHandler", "/alice/" + l_public, true, "/alice/" + l_public, "NEWTAG", "bobs"))
            .contains("XM_MESSAGE_TAGS_ERROR_ENTRY_WRITE"));
        assertTrue(l_bob.postWithStk("xyTags!addTag.action", "entryName", "/alice/" + l_public, "ACTIONTAGS", "bobs").body
            .contains("XM_MESSAGE_TAGS_ERROR_ENTRY_WRITE"));
        assertEquals(new ArrayList<String>(), tags(l_alice, "/alice/" + l_public));
    }

    @Test
    public void theTagsDialogsFormsRemoveTickedTagsAndAddATag() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_file = "/alice/td" + System.nanoTime() + ".txt";
        upload(l_alice, "simpleUpload", "/alice", l_file.substring(7), "tagged");
        l_alice.postWithStk("xyTags!addTag.action", "entryName", l_file, "ACTIONTAGS", "urgent");

        // The dialog page is fetched again before each form, so every post starts from the current
        // tags.
        String l_dialog = module(l_alice, "tagsDialog", "/alice", false, l_file).body;
        // choose ticks the DELTAG box for "urgent" in deleteTagsForm. Further down, set fills
        // NEWTAG in newTagForm.
        assertTrue(callback(WebClient.form(l_dialog, "deleteTagsForm").choose("DELTAG", "urgent").post(l_alice)).contains("XM_SUCCESSFUL_TAGS_CHANGE"));
        assertEquals(new ArrayList<String>(), tags(l_alice, l_file));
        l_dialog = module(l_alice, "tagsDialog", "/alice", false, l_file).body;
        assertTrue(callback(WebClient.form(l_dialog, "newTagForm").set("NEWTAG", "final").post(l_alice)).contains("XM_SUCCESSFUL_TAGS_CHANGE"));
        assertEquals(Arrays.asList("final"), tags(l_alice, l_file));
        // OK with the box left empty changes nothing
        l_dialog = module(l_alice, "tagsDialog", "/alice", false, l_file).body;
        assertFalse(callback(WebClient.form(l_dialog, "newTagForm").post(l_alice)).contains("ERROR"));
        assertEquals(Arrays.asList("final"), tags(l_alice, l_file));
    }

    @Test
    public void viewPropertyShowsAPropertyOfTheEntryWithThatId() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_name = "p" + System.nanoTime() + ".txt";
        // "12345" is 5 bytes, the FILE_SIZE value expected below.
        upload(l_alice, "simpleUpload", "/alice", l_name, "12345");
        module(l_alice, "deleteDialog", "/alice", false, "/alice/" + l_name);
        // The trashed entry's tags page carries its entry ID in the title of the element with id
        // "entry".
        Matcher l_m = Pattern.compile("id=\"entry\" title=\"([^\"]+)\"")
            .matcher(l_alice.getWithStk("tagsDetails.action", "entryName", "/alice/Trash/" + l_name).body);
        assertTrue(l_m.find());

        // With the store namespace, the trash property lists the deleting user and the entry's
        // trash path. FILE_SIZE is asked for with no namespace at all.
        String l_res = l_alice.getWithStk("viewProperty.action", "entryID", l_m.group(1), "propNamespace", STORE_NS,
            "propName", "XY_TRASH_DELETED_BY").body;
        assertTrue(l_res, l_res.contains("<li>alice@default</li>"));
        assertTrue(l_res, l_res.contains("/alice/Trash/" + l_name));
        l_res = l_alice.getWithStk("viewProperty.action", "entryID", l_m.group(1), "propName", "FILE_SIZE").body;
        assertTrue(l_res, l_res.contains("<li>5</li>"));
    }

    @Test
    public void createSubscriptionWatchesTheEntryUntilAValidDate() throws Exception
    {
        WebClient l_alice = login("alice");
        String l_file = "/alice/w" + System.nanoTime() + ".txt";
        upload(l_alice, "simpleUpload", "/alice", l_file.substring(7), "watched");

        // The form offers the upload/move/delete notification choice.
        String l_form = l_alice.getWithStk("createSubscription.action", "entryName", l_file).body;
        assertTrue(l_form, l_form.contains("SUBSCRIPTIONS_UPLOAD_MOVE_DELETE"));
        // expiration true is accepted, and so is a future date. A past, an empty and an unparsable
        // date each fail with their own key.
        assertTrue(subscribe(l_alice, l_file, "expiration", "true").contains("xy.addSubscription.done(2, this)"));
        assertTrue(subscribe(l_alice, l_file, "expirationText", "1/1/2099").contains("xy.addSubscription.done(2, this)"));
        assertTrue(subscribe(l_alice, l_file, "expirationText", "1/1/2001").contains("expireDatePast"));
        assertTrue(subscribe(l_alice, l_file, "expirationText", "").contains("expireDateEmpty"));
        assertTrue(subscribe(l_alice, l_file, "expirationText", "not a date").contains("expireDateInvalid"));
    }

    //------------------------------------------------------------------ helpers

    private static WebClient login(String p_user) throws Exception
    {
        WebClient l_client = new WebClient();
        // On the test server each user's password equals the user name.
        l_client.login(p_user, p_user);
        return l_client;
    }

    /** Uploads one file through an upload action whose JSON answer comes back. */
    private static String upload(WebClient p_client, String p_action, String p_entryName, String p_fileName, String p_content)
        throws Exception
    {
        // entryName is URL-encoded because it goes straight into the query string. The stk is
        // added by hand, since upload() takes a complete URL.
        return p_client.upload(p_action + ".action?entryName=" + enc(p_entryName) + "&stk=" + p_client.getStk(), p_fileName,
            p_content.getBytes(StandardCharsets.UTF_8)).body;
    }

    private static WebClient.Response multipleUpload(WebClient p_client, String p_entryName, String p_fileName, String p_content)
        throws Exception
    {
        // The URL has the same shape as in upload(), aimed at multipleUpload!doUpload; the whole
        // Response is returned so callers can read the body or status.
        return p_client.upload("multipleUpload!doUpload.action?entryName=" + enc(p_entryName) + "&stk=" + p_client.getStk(),
            p_fileName, p_content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Posts to a dialog action: the entries (file0..), their number, the postback flag, then the
     * name/value pairs that follow the entries (the first argument holding no "/" starts them).
     */
    private static WebClient.Response module(WebClient p_client, String p_action, String p_entryName, boolean p_postback,
                                             String... p_filesThenParams)
        throws Exception
    {
        // Parameters go as one flat name, value, name, value list.
        List<String> l_params = new ArrayList<String>(Arrays.asList("entryName", p_entryName, "postback", String.valueOf(p_postback)));
        int i = 0;
        // Leading arguments that start with "/" are entry paths and become file0, file1 and so on.
        // The loop stops at the first one that does not, so a parameter name must not start with
        // "/". Example: ("/a", "/b", "targetPath", "/c") gives file0=/a, file1=/b, numFiles=2,
        // targetPath=/c.
        for (; i < p_filesThenParams.length && p_filesThenParams[i].startsWith("/"); i++)
        {
            l_params.add("file" + i);
            l_params.add(p_filesThenParams[i]);
        }
        l_params.add("numFiles");
        l_params.add(String.valueOf(i));
        // The remaining arguments pass as they stand. A value beginning with "/" stays a value
        // here, because the scan already stopped at its name.
        l_params.addAll(Arrays.asList(p_filesThenParams).subList(i, p_filesThenParams.length));
        return p_client.postWithStk(p_action + ".action", l_params.toArray(new String[l_params.size()]));
    }

    /** The dialog's callback script (the outcome of its action), without the HTML escapes. */
    private static String callback(WebClient.Response p_res)
    {
        // DOTALL lets the script span several lines, and the lazy match stops at the first closing
        // pre tag.
        Matcher l_m = Pattern.compile("<pre id=\"callback\">(.*?)</pre>", Pattern.DOTALL).matcher(p_res.body);
        assertTrue(p_res.body, l_m.find());
        // Only these three entities are undone. "&amp;" is replaced last, so an escaped
        // "&amp;quot;" becomes the text "&quot;" and is not turned into a quote.
        return l_m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** A new folder: a copy of the trash (which a delete makes). */
    private static String folder(WebClient p_client, String p_path) throws Exception
    {
        // The upload and delete always work in /alice, whoever the client is. Trashing a file
        // ensures that /alice/Trash exists, and copying it to p_path gives the new folder, which
        // holds the trashed copy.
        String l_name = "tmp" + System.nanoTime() + ".txt";
        upload(p_client, "simpleUpload", "/alice", l_name, "tmp");
        module(p_client, "deleteDialog", "/alice", false, "/alice/" + l_name);
        assertTrue(callback(module(p_client, "copyDialog!copy", "/alice", true, "/alice/Trash", "targetPath", p_path))
            .contains("SUCCESSFUL_COPY_SINGLE"));
        return p_path;
    }

    private static List<String> tags(WebClient p_client, String p_entryName) throws Exception
    {
        List<String> l_tags = new ArrayList<String>();
        String l_body = p_client.getWithStk("tagsDetails.action", "entryName", p_entryName).body;
        // Only the tags list is scanned, so li elements elsewhere on the page are not counted.
        Matcher l_list = Pattern.compile("<ul id=\"tags\">(.*?)</ul>", Pattern.DOTALL).matcher(l_body);
        assertTrue(l_body, l_list.find());
        Matcher l_m = Pattern.compile("<li>([^<]*)</li>").matcher(l_list.group(1));
        while (l_m.find())
            l_tags.add(l_m.group(1));
        return l_tags;
    }

    private static String subscribe(WebClient p_client, String p_entryName, String... p_params) throws Exception
    {
        // subscriptions is sent twice, with values 1 and 2. The caller's pairs follow, so each
        // call adds its own expiration fields.
        List<String> l_params = new ArrayList<String>(Arrays.asList("entryName", p_entryName, "postback", "true",
            "subscriptions", "1", "subscriptions", "2", "notificationType", "1"));
        l_params.addAll(Arrays.asList(p_params));
        return callback(p_client.postWithStk("createSubscription!doForm.action", l_params.toArray(new String[l_params.size()])));
    }

    private static WebClient.Response dav(WebClient p_client, String p_path) throws Exception
    {
        // No stk is added here. Access follows the client's login session alone, or no session at
        // all for a fresh client.
        return p_client.get("webdav" + p_path);
    }

    private static String enc(String p_value) throws Exception
    {
        // URLEncoder turns "/" into %2F and spaces into "+".
        return URLEncoder.encode(p_value, "UTF-8");
    }
}
