/*
 * Treats a directory as a drop box entry, listing the processed items inside it and granting the
 * stored submitter principal access on it.
 */
package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.util.ArrayList;

public class DropBoxFolder extends DropBoxEntry
{
  /**
   * The superclass constructor reads the entry's properties before the directory check runs, so a
   * non-directory still goes through those reads before the exception is thrown.
   */
  public DropBoxFolder(FileSystemEntry p_entry, VirtualServer p_vs, Context p_context) throws BridelinException
  {
    super(p_entry, p_vs, p_context);
    if(!(p_entry instanceof FileSystemDirectory))
        throw new DropBoxException("Can't make a DropBoxFolder out of something that's not a directory", p_context);
  }

  public FileSystemDirectory getFileSystemDirectory(Context p_context) throws BridelinException
  {
    return (FileSystemDirectory)getFileSystemEntry(p_context);
  }

  /**
   * Every readable child is wrapped as a plain DropBoxEntry, subdirectories included, using the
   * child's own virtual server. Children without a submitted-by property are left out, so a
   * directory holding only unprocessed items gives an empty array.
   */
  public DropBoxEntry[] getContents(Context p_context) throws BridelinException
  {
    FileSystemDirectory l_dir = getFileSystemDirectory(p_context);
    ArrayList<DropBoxEntry> l_dbEntries = new ArrayList<DropBoxEntry>();
    for(FileSystemEntry l_entry : l_dir.getReadableDirectoryContents(true, false))
    {
      DropBoxEntry l_dbEntry = new DropBoxEntry(l_entry, l_entry.getVirtualServer(), p_context);
      if(l_dbEntry.isProcessed())
      {
        l_dbEntries.add(l_dbEntry);
      }
    }
    return l_dbEntries.toArray(new DropBoxEntry[l_dbEntries.size()]);
  }

  /**
   * Applies two access control settings with different flag sets, in this order, to the entry for
   * the principal returned by getSubmitter.
   */
  public void grantSubmitterAccess(Context p_context) throws BridelinException
  {
    FileSystemDirectory l_dir = getFileSystemDirectory(p_context);
    DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)l_dir.getAccessControlEntry(getSubmitter());
    l_dace.setAccessControlEntry(true, true, false, false, false, true, false, false, false);
    l_dace.setAccessControlEntry(false, true, true, false, false, true, false, false, false);
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxFolder.java#1 $");
  }
}
