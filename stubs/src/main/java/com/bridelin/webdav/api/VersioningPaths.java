/* Stand-in for the document server platform: versioning paths of file versions. */
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.File;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.util.StringTokenizer;

/**
 * Internal: the tokens of a versioning path "/_xy-3-FILEID_DOCSTORE-VERSIONID". The file token is
 * the file's entry ID ("number_documentstore"); the version ID is the version number (this store
 * uses version numbers as version IDs).
 */
final class VersioningPaths
{
    private VersioningPaths()
    {
    }

    static String getFileToken(FileSystemFile p_file) throws BridelinException
    {
        return p_file.getEntryID();
    }

    static String getVersionID(FileSystemFile p_file) throws BridelinException
    {
        return String.valueOf(p_file.getFileVersion());
    }

    /**
     * @return the entry a versioning path names, a file's handle targeting the path's version, or
     *         null when the path is malformed or names no entry or version
     */
    static FileSystemEntry findEntry(String p_path, Context p_context) throws BridelinException
    {
        StringTokenizer l_tokens = new StringTokenizer(p_path, "-");
        if (l_tokens.countTokens() != 3 && l_tokens.countTokens() != 4)
        {
            return null;
        }
        l_tokens.nextToken(); // "/_xy"
        String l_type = l_tokens.nextToken();
        String l_fileToken = l_tokens.nextToken();
        if (l_fileToken.indexOf('_') <= 0)
        {
            return null;
        }
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(l_fileToken, false, p_context);
        if (l_entry == null)
        {
            return null;
        }
        if (String.valueOf(WebdavLogic.VERSIONING_TYPE_FILE_VERSION).equals(l_type) && l_tokens.hasMoreTokens())
        {
            if (!(l_entry instanceof File))
            {
                return null;
            }
            int l_versionID;
            try
            {
                l_versionID = Integer.parseInt(l_tokens.nextToken());
            }
            catch (NumberFormatException l_e)
            {
                return null;
            }
            File l_file = (File) l_entry;
            boolean l_known = false;
            for (int l_version : l_file.getFileVersionIDs())
            {
                l_known |= (l_version == l_versionID);
            }
            if (!l_known)
            {
                return null;
            }
            l_file.setFileVersionTarget(l_file.getVersionFromVersionID(l_versionID));
        }
        return l_entry;
    }
}
