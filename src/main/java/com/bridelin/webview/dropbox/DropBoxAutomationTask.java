package com.bridelin.webview.dropbox;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.StringValue;
import com.bridelin.workflow.api.graph.exe.TaskAction;

import java.sql.Timestamp;

public class DropBoxAutomationTask extends TaskAction {
	
	static {ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/dropbox/DropBoxAutomationTask.java#1 $");}
	
	@Override
	public String timerTriggered(String timerName, String transitionName) throws WorkflowException {
        // Timers other than the open and close timers still let the workflow move on with the any
        // transition.
        super.timerTriggered(timerName, transitionName);
        WebviewUtil.log("DropBoxAutomationTask:46", "Timer " + timerName + " was triggered. EntryID: " + getEntryID());
        if ("openDropBox".equals(timerName)) 
        {
       		return changeStatus(true);
        } 
        else if ("closeDropBox".equals(timerName))
        {
        	return changeStatus(false);
        }
        
        return ".anyTransition";
    }
	
	private DropBox getDropBox() throws BridelinException
	{
		DropBox box = null;
		// If the entry has been deleted, box is null and changeStatus simply lets the workflow
		// continue.
		FileSystemEntry entry = FileSystem.getEntryFromID(getEntryID(), getExecutionContext());
		if (entry != null)
		{
			box = DropBox.load(entry.getName(), entry.getVirtualServer(), getExecutionContext());
		}
		return box;
	}
	
	private String getEntryID() throws WorkflowException
	{
        StringValue value = (StringValue) getBaseInstance().getVariableContext().getVariable("entryID");
        return value.getStringVal();
	}
	
	
	/**
	 * changes the status of a dropbox to either open or closed.  An empty transition
	 * is returned while an open or close time is still pending.
	 * 
	 * @param open true if we should open the dropbox, false if we should close the dropbox
	 * @return the next transition
	 * @throws WorkflowException if something goes wrong
	 */
	private String changeStatus(boolean open) throws WorkflowException
	{
		try
		{
			DropBox box = getDropBox();
			if (box == null) {
				return ".anyTransition";
			}
			DropBoxConfig config = box.getConfig();
			
			// set the modifying user (at this point, it's an anonymous user)
			config.setStatusChangedByPrincipalID("NO_USER@PUBLIC");
			config.setStatusChangedTime(new Timestamp(System.currentTimeMillis()));
			
			if (open)
			{
				// Set the the current open time to null to prevent the timers from becoming out of sync
				config.setOpenTime(null);
				box.open(getExecutionContext());
			}
			else
			{
				// Set the the current close time to null to prevent the timers from becoming out of sync
				config.setCloseTime(null);
				box.close(getExecutionContext());
			}
			
			WebviewUtil.log("DropBoxAutomationTask:106", "Dropbox status updated: open is now " + open + "; entry = " +
								   box.getEntry(getExecutionContext()).getName());
			
			Timestamp now = new Timestamp(System.currentTimeMillis());
			
			// if neither the open nor the close time is still in the future, continue the
			// workflow; otherwise pause to allow the timers to expire.
			if ((config.getOpenTime() == null || config.getOpenTime().before(now)) &&
				(config.getCloseTime() == null || config.getCloseTime().before(now)))
			{
				return ".anyTransition";
			}
			else
			{
				return "";
			}
			
		}
		catch (BridelinException xe)
		{
			throw new WorkflowException(xe);
		}
	}
}
