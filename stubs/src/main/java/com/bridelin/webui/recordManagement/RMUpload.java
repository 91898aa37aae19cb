/* Stand-in for the document server platform: the older web interface's records-management
   upload pages. */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;

/**
 * The pages that make and edit series, record categories, record folders and records are pages
 * of the older web interface: "/webui/&lt;entry&gt;?action=rmupload&amp;subaction=..." (with
 * "prefix=..." when a page prefix is given).
 */
public class RMUpload
{
    /** The older interface's action of these pages. */
    public static final String ACTION = "rmupload";

    private RMUpload()
    {
    }

    public static String getPrintNewSeriesPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewSeries", p_prefix, p_securityToken);
    }

    public static String getPrintNewRecordCategoryPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewRecordCategory", p_prefix, p_securityToken);
    }

    public static String getPrintNewRecordFolderPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewRecordFolder", p_prefix, p_securityToken);
    }

    public static String getPrintNewRecordPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewRecord", p_prefix, p_securityToken);
    }

    public static String getPrintNewPhysicalRecordPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewPhysicalRecord", p_prefix, p_securityToken);
    }

    public static String getPrintEditRecordCategoryPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printEditRecordCategory", p_prefix, p_securityToken);
    }

    public static String getPrintEditRecordFolderPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printEditRecordFolder", p_prefix, p_securityToken);
    }

    public static String getPrintEditRecordPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printEditRecord", p_prefix, p_securityToken);
    }

    public static String getPrintMakeRecordFromFilePath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printMakeRecordFromFile", p_prefix, p_securityToken);
    }

    public static String getPrintSupersedeRecord(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printSupersedeRecord", p_prefix, p_securityToken);
    }

    public static String getPrintNewRecordVersionPath(String p_entryName, String p_prefix, String p_securityToken)
    {
        return path(p_entryName, "printNewRecordVersion", p_prefix, p_securityToken);
    }

    /**
     * @return true when records may be filed into the record folder: it is not frozen, cut off,
     *         transferred, acceded or destroyed
     */
    public static boolean isCreateRecordEnabledInFolder(FileSystemDirectory p_folder, Context p_context)
        throws BridelinException
    {
        for (State l_state : DispositionManager.getStates(p_folder, p_context))
        {
            if (l_state instanceof FrozenState || l_state instanceof CutoffState || l_state instanceof TransferredState
                || l_state instanceof AccededState || l_state instanceof DestroyedState)
            {
                return false;
            }
        }
        return true;
    }

    private static String path(String p_entryName, String p_subAction, String p_prefix, String p_securityToken)
    {
        String l_extra = (p_prefix == null || p_prefix.length() == 0) ? null : "prefix=" + ServletUtil.string2HttpSafe(p_prefix);
        return WebuiUtil.getWebuiPath(p_entryName, ACTION, p_subAction, l_extra, p_securityToken);
    }
}
