package com.bridelin.webview.workflow.extensions.externaltool;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One run of an external tool (an operating system program configured in tools.xml, see
 * ExternalToolCallConf) on the file of a workflow.
 *
 * <p>A run: a temporary folder of its own is made below the server's temporary folder (setting
 * "folder.temp"); the workflow's file is exported into it (unless the tool asks for no export);
 * the program is started in the configured working directory with the configured parameters,
 * which may name the exported file, the file the program is to write, the temporary folder and
 * facts of the workflow; its exit code is judged by the tool's rules (correct-true,
 * correct-false or error, with a status and an error message); on a correct result the file the
 * program wrote is imported into the destination folder under the name the tool's file name
 * transformation gives; the temporary folder is deleted as the tool says (always, on success,
 * never).
 */
public class ExternalToolCall
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webview/workflow/extensions/externaltool/ExternalToolCall.java#1 $");
    }

    /**
     * The outcome of a run. Only CALL_OK_TRUE and CALL_OK_FALSE are successful; they carry the
     * predicate result of the step.
     */
    public enum Result
    {
        /** The tool ran correctly and its result is "true". */
        CALL_OK_TRUE,
        /** The tool ran correctly and its result is "false". */
        CALL_OK_FALSE,
        /** The program could not be run (see the log). */
        CALL_ERROR,
        /** The exit code is one the tool marks as an error (see getTransformationErrorString). */
        EXIT_CODE_ERROR,
        /** The program did not write the file it had to write. */
        FILE_NOT_PRODUCED,
        /** Reading or writing a file failed. */
        GENERAL_WFS_FILE_ERROR,
        /** The program ran longer than the tool allows and was stopped. */
        KILLED_BY_TIMEOUT,
        /** The new file could not be stored. */
        NEW_FILE_CREATION_ERROR,
        /** The destination folder does not exist. */
        NEW_FILE_DIRECTORY_NOT_FOUND,
        /** The new file's name is not a valid entry name. */
        NEW_FILE_INVALID_NAME,
        /** The file to be overwritten is locked. */
        NEW_FILE_LOCKED,
        /** The new file exists and the tool forbids overwriting it. */
        NOT_ALLOWED_OVERWRITE,
        /** The workflow's file could not be exported. */
        OLD_FILE_CREATION_ERROR,
        /** A parameter could not be resolved (see getTransformationErrorString). */
        PARAMETER_RESOLVING_ERROR,
        /** The user the workflow runs as may not store the new file. */
        PERMISSION_DENIED_UPLOADING_FILE,
        /** Storing the new file would exceed a quota. */
        QUOTA_EXCEEDED,
        /** The temporary folder could not be made. */
        TEMP_DIR_NOT_CREATED,
        /** The workflow's file is a folder and the tool does not take folders. */
        WFS_OLD_FILE_IS_DIRECTORY,
        /** The workflow has no file, or it no longer exists. */
        WFS_OLD_FILE_NOT_FOUND,
        /** The tool's working directory does not exist. */
        WORKING_DIR_NOT_FOUND,
        /** The name of the exported file is not a valid file name. */
        OLD_FILE_INVALID_NAME
    }

    /** Most characters of the program's output kept (for the log). */
    private static final int MAX_OUTPUT = 64 * 1024;

    /** Counter that makes the temporary folders' names unique. */
    private static final AtomicLong s_runCounter = new AtomicLong();

    private final ExternalToolCallConf m_conf;
    private final boolean m_continueOnTransformedFile;

    private int m_exitCode = ExternalToolAction.DEFAULT_EXITCODE;
    private String m_resultStatus = "";
    private String m_transformationError = "";
    private String m_outputFileWfsFullName = "";
    private String m_output = "";

    /**
     * @param p_conf the tool to run
     * @param p_continueOnTransformedFile true when the workflow is to go on with the file the
     *        tool wrote (it becomes the workflow's file)
     */
    public ExternalToolCall(ExternalToolCallConf p_conf, boolean p_continueOnTransformedFile)
    {
        m_conf = p_conf;
        m_continueOnTransformedFile = p_continueOnTransformedFile;
    }

    /**
     * @return the exit code of the program, ExternalToolAction.DEFAULT_EXITCODE when it did not
     *         end by itself
     */
    public int getExitCode()
    {
        return m_exitCode;
    }

    /**
     * @return the status the tool's rule gives the exit code (a message key of the tool), "" for
     *         none
     */
    public String getResultStatusString()
    {
        return m_resultStatus;
    }

    /**
     * @return the error message of an EXIT_CODE_ERROR (the rule's message key, which may hold
     *         "%exitcode%") or of a PARAMETER_RESOLVING_ERROR; "" otherwise
     */
    public String getTransformationErrorString()
    {
        return m_transformationError;
    }

    /**
     * @return the full name the new file has (or was to have) in the file system, "" before it is
     *         known
     */
    public String getOutputFileWfsFullName()
    {
        return m_outputFileWfsFullName;
    }

    /**
     * Runs the tool on the file of the task's workflow.
     *
     * @param p_task the task of the external tool step
     * @param p_destinationFolder the folder the new file goes into
     * @param p_context the context the workflow runs in
     * @return the outcome
     */
    public Result callTransformation(ExtensibleTaskInstance p_task, String p_destinationFolder, Context p_context)
        throws WorkflowException
    {
        // Checked before anything is made, so this return leaves no temporary folder behind.
        File l_workingDir = new File(m_conf.getWorkingDirectory());
        if (!l_workingDir.isDirectory())
        {
            log("Working directory " + l_workingDir + " of tool " + m_conf.getId() + " does not exist");
            return Result.WORKING_DIR_NOT_FOUND;
        }

        ExtensibleFlowInstance l_flow = p_task.getFlowInstance();
        FileSystemEntry l_oldEntry = (l_flow == null) ? null : l_flow.getWorkflowTarget();
        if (l_oldEntry == null)
        {
            return Result.WFS_OLD_FILE_NOT_FOUND;
        }
        if (l_oldEntry instanceof FileSystemDirectory && !m_conf.getOldDirAllowed())
        {
            return Result.WFS_OLD_FILE_IS_DIRECTORY;
        }

        String l_oldFullName;
        String l_oldEntryID;
        try
        {
            // Reading the name or ID may throw, for example when the entry is gone; that is
            // treated like a missing file.
            l_oldFullName = l_oldEntry.getName();
            l_oldEntryID = l_oldEntry.getEntryID();
        }
        catch (Exception l_e)
        {
            logException(l_e);
            return Result.WFS_OLD_FILE_NOT_FOUND;
        }
        String l_oldWfsName = FileSystemUtil.getBaseName(l_oldFullName);
        // A configured OS name replaces the file's own base name; both must be a single plain name
        // so the export stays directly inside the temporary folder.
        String l_oldOsName = isEmpty(m_conf.getOldNameInOs()) ? l_oldWfsName : m_conf.getOldNameInOs();
        if (!isValidOsName(l_oldOsName))
        {
            return Result.OLD_FILE_INVALID_NAME;
        }

        // The new file's name in the file system, and its name in the temporary folder.
        String l_newWfsName = null;
        if (m_conf.getFilenameTransformation() != ExternalToolCallConf.FilenameTransformation.NONE)
        {
            l_newWfsName = transformName(l_oldWfsName);
            if (!isValidOsName(l_newWfsName))
            {
                return Result.NEW_FILE_INVALID_NAME;
            }
            // The root gets no extra separator: "/" with "a.pdf" gives "/a.pdf", "/docs" gives
            // "/docs/a.pdf". The NEW_FILE_FULL_WFS_PATH parameter reads this field.
            m_outputFileWfsFullName = ("/".equals(p_destinationFolder) ? "" : p_destinationFolder) + "/" + l_newWfsName;
        }
        // Null when there is neither a transformation nor a configured name; then no new file is
        // expected and nothing is imported.
        String l_newOsName = isEmpty(m_conf.getNewNameInOs()) ? l_newWfsName : m_conf.getNewNameInOs();
        if (l_newOsName != null && !isValidOsName(l_newOsName))
        {
            return Result.NEW_FILE_INVALID_NAME;
        }

        // Made only after every name check, so the earlier returns need no cleanup.
        File l_tempDir = createTempDir(p_task);
        if (l_tempDir == null)
        {
            return Result.TEMP_DIR_NOT_CREATED;
        }

        // Every return below sets this first so the finally block can judge success; an exception
        // leaves it null, which counts as failure.
        Result l_result = null;
        try
        {
            // Built even without an export, since a parameter may still pass this path to the
            // program.
            File l_oldOsFile = new File(l_tempDir, l_oldOsName);
            if (!m_conf.getDoNotExportOldFile())
            {
                try
                {
                    exportEntry(l_oldEntry, l_oldOsFile);
                }
                catch (Exception l_e)
                {
                    logException(l_e);
                    l_result = Result.OLD_FILE_CREATION_ERROR;
                    return l_result;
                }
            }
            File l_newOsFile = (l_newOsName == null) ? null : new File(l_tempDir, l_newOsName);

            List<String> l_command = new ArrayList<String>();
            l_command.add(m_conf.getExecutable());
            try
            {
                l_command.addAll(tokenize(buildParameterLine(p_task, p_context, l_tempDir, l_oldOsFile, l_newOsFile,
                    l_oldWfsName, l_oldFullName, l_oldEntryID, l_newWfsName)));
            }
            catch (ResolveParameterException l_e)
            {
                // Falls back to the parameter's ID when the exception carries no message.
                m_transformationError = (l_e.getMessage() == null) ? l_e.getParameterId() : l_e.getMessage();
                l_result = Result.PARAMETER_RESOLVING_ERROR;
                return l_result;
            }

            ExternalToolCallConf.ResultCodes l_code = runProgram(l_command, l_workingDir);
            if (l_code == null)
            {
                // A run stopped by the time limit keeps the default exit code and sets m_timedOut;
                // a program that could not start, or an interrupted wait, gives CALL_ERROR.
                l_result = (m_exitCode == ExternalToolAction.DEFAULT_EXITCODE && m_timedOut) ? Result.KILLED_BY_TIMEOUT : Result.CALL_ERROR;
                return l_result;
            }
            if (l_code == ExternalToolCallConf.ResultCodes.ERROR)
            {
                m_transformationError = m_conf.getErrorResultMessage(m_exitCode);
                if (m_conf.getLogOutputOnError())
                {
                    log("Tool " + m_conf.getId() + " ended with exit code " + m_exitCode + ", output:\n" + m_output);
                }
                l_result = Result.EXIT_CODE_ERROR;
                return l_result;
            }

            // A configured OS name without a transformation has no file system name, so such an
            // output stays in the temporary folder.
            if (l_newOsFile != null && l_newWfsName != null)
            {
                Result l_import = importNewFile(l_newOsFile, p_destinationFolder, l_newWfsName, l_oldEntry, l_flow, p_context);
                if (l_import != null)
                {
                    l_result = l_import;
                    return l_result;
                }
            }
            // Every non-error code other than CORRECT_TRUE gives CALL_OK_FALSE.
            l_result = (l_code == ExternalToolCallConf.ResultCodes.CORRECT_TRUE) ? Result.CALL_OK_TRUE : Result.CALL_OK_FALSE;
            return l_result;
        }
        finally
        {
            boolean l_ok = (l_result == Result.CALL_OK_TRUE || l_result == Result.CALL_OK_FALSE);
            ExternalToolCallConf.DeleteTempDirectory l_delete = m_conf.getDeleteTempDir();
            // With ONSUCCESS a failed run keeps its folder and the files in it.
            if (l_delete == ExternalToolCallConf.DeleteTempDirectory.ALWAYS
                || (l_delete == ExternalToolCallConf.DeleteTempDirectory.ONSUCCESS && l_ok))
            {
                deleteRecursively(l_tempDir);
            }
        }
    }

    //======================================================================
    // Steps of a run
    //======================================================================

    /** Set when the program was stopped because it ran too long. */
    private boolean m_timedOut = false;

    /**
     * Makes the run's temporary folder below the setting "folder.temp".
     * @return the folder, null when it cannot be made
     */
    private File createTempDir(ExtensibleTaskInstance p_task)
    {
        String l_taskID;
        try
        {
            // Only used in the folder name, so a failure to read the ID falls back to a fixed
            // word.
            l_taskID = p_task.getID();
        }
        catch (Exception l_e)
        {
            l_taskID = "task";
        }
        File l_base = new File(Parameters.getSetting("folder.temp", "target/tmp"));
        // Characters outside [A-Za-z0-9_.-] become "_", so the ID cannot add path levels; task "T
        // 1/2" gives "exttool-T_1_2-<millis>-<n>". The counter separates runs started in the same
        // millisecond.
        String l_name = "exttool-" + l_taskID.replaceAll("[^A-Za-z0-9_.-]", "_") + "-" + System.currentTimeMillis() + "-" + s_runCounter.incrementAndGet();
        File l_dir = new File(l_base, l_name);
        // mkdirs returns false for a folder that already exists; the second check accepts that
        // case.
        if (!l_dir.mkdirs() && !l_dir.isDirectory())
        {
            log("Cannot make the temporary folder " + l_dir.getAbsolutePath());
            return null;
        }
        return l_dir;
    }

    /**
     * Builds the name of the new file from the name of the workflow's file by the tool's file
     * name transformation.
     */
    private String transformName(String p_oldName)
    {
        String l_extension = m_conf.getNewFilenameExtension();
        if (l_extension == null)
        {
            l_extension = "";
        }
        if (l_extension.length() > 0 && !l_extension.startsWith("."))
        {
            // The extension may be configured with or without its dot: "pdf" and ".pdf" both give
            // ".pdf".
            l_extension = "." + l_extension;
        }
        int l_dot = p_oldName.lastIndexOf('.');
        switch (m_conf.getFilenameTransformation())
        {
            case ADD_POSTFIX:
                return p_oldName + l_extension;
            case REPLACE_EXTENSION:
                // l_dot > 0 keeps a name that only starts with a dot whole: ".profile" has no
                // extension to replace.
                return ((l_dot > 0) ? p_oldName.substring(0, l_dot) : p_oldName) + l_extension;
            case REMOVE_POSTFIX:
                // The match ignores case and must leave at least one character: "a.doc.PDF" less
                // ".pdf" gives "a.doc". Otherwise the last extension is cut ("a.doc" gives "a").
                if (l_extension.length() > 0 && p_oldName.toLowerCase().endsWith(l_extension.toLowerCase())
                    && p_oldName.length() > l_extension.length())
                {
                    return p_oldName.substring(0, p_oldName.length() - l_extension.length());
                }
                return (l_dot > 0) ? p_oldName.substring(0, l_dot) : p_oldName;
            case IDENTICAL:
            default:
                return p_oldName;
        }
    }

    /**
     * Writes the entry into the operating system: a file with its content, a folder with the
     * folders and files in it.
     */
    private void exportEntry(FileSystemEntry p_entry, File p_target) throws BridelinException, IOException
    {
        if (p_entry instanceof FileSystemDirectory)
        {
            if (!p_target.mkdirs() && !p_target.isDirectory())
            {
                throw new IOException("Cannot make the folder " + p_target.getAbsolutePath());
            }
            FileSystemEntry[] l_children = ((FileSystemDirectory) p_entry).getDirectoryContents(true, true);
            if (l_children != null)
            {
                for (FileSystemEntry l_child : l_children)
                {
                    String l_childName = FileSystemUtil.getBaseName(l_child.getName());
                    // Children whose names are not single plain OS names are left out without
                    // notice.
                    if (isValidOsName(l_childName))
                    {
                        exportEntry(l_child, new File(p_target, l_childName));
                    }
                }
            }
            return;
        }
        // Every entry that is not a folder is taken to be a file.
        InputStream l_in = ((FileSystemFile) p_entry).getContentInputStream();
        OutputStream l_out = new FileOutputStream(p_target);
        try
        {
            copy(l_in, l_out);
        }
        finally
        {
            // The input is closed quietly, but closing the output may throw so an incomplete write
            // is reported.
            closeQuietly(l_in);
            l_out.close();
        }
    }

    /**
     * Builds the parameter part of the command line: each parameter's value, escaped as the tool
     * says, separated by spaces.
     */
    private String buildParameterLine(ExtensibleTaskInstance p_task, Context p_context, File p_tempDir, File p_oldOsFile,
        File p_newOsFile, String p_oldWfsName, String p_oldFullName, String p_oldEntryID, String p_newWfsName)
        throws ResolveParameterException
    {
        StringBuilder l_line = new StringBuilder();
        List<ExternalToolParameter> l_parameters = m_conf.getParameters();
        if (l_parameters == null)
        {
            return "";
        }
        for (ExternalToolParameter l_parameter : l_parameters)
        {
            String l_value;
            ExternalToolParameter.Predefined l_type = l_parameter.getPredefinedType();
            // The temporary folder's path is always taken from this run, even for a parameter that
            // could resolve from the task.
            if (l_parameter.canGetValueFromTask() && l_type != ExternalToolParameter.Predefined.TEMP_DIR_PATH)
            {
                l_value = l_parameter.getUnescapedValueFromTask(p_task, p_context);
            }
            else
            {
                l_value = getFileValue(l_type, p_tempDir, p_oldOsFile, p_newOsFile, p_oldWfsName, p_oldFullName, p_oldEntryID, p_newWfsName);
            }
            if (l_line.length() > 0)
            {
                l_line.append(' ');
            }
            // A null value still adds an argument (as an empty escaped value). tokenize later
            // splits this line again at whitespace and quotes, so a value stays one argument only
            // as escapeValue leaves it.
            l_line.append(l_parameter.escapeValue((l_value == null) ? "" : l_value));
        }
        return l_line.toString();
    }

    /**
     * @return the value of a parameter that depends on the files of the run
     */
    private String getFileValue(ExternalToolParameter.Predefined p_type, File p_tempDir, File p_oldOsFile, File p_newOsFile,
        String p_oldWfsName, String p_oldFullName, String p_oldEntryID, String p_newWfsName)
        throws ResolveParameterException
    {
        switch (p_type)
        {
            case TEMP_DIR_PATH:
                return p_tempDir.getAbsolutePath();
            case OLD_FILE_OS_NAME:
                return p_oldOsFile.getAbsolutePath();
            case OLD_FILE_WFS_NAME:
                return p_oldWfsName;
            case OLD_FILE_FULL_WFS_PATH:
                return p_oldFullName;
            case OLD_FILE_ID:
                return p_oldEntryID;
            case NEW_FILE_OS_NAME:
                // Needing a new file's name when the tool writes none stops the run with
                // PARAMETER_RESOLVING_ERROR.
                if (p_newOsFile == null)
                {
                    throw new ResolveParameterException(p_type.toString(), "The tool writes no new file");
                }
                return p_newOsFile.getAbsolutePath();
            case NEW_FILE_WFS_NAME:
                if (p_newWfsName == null)
                {
                    throw new ResolveParameterException(p_type.toString(), "The tool writes no new file");
                }
                return p_newWfsName;
            case NEW_FILE_FULL_WFS_PATH:
                if (p_newWfsName == null)
                {
                    throw new ResolveParameterException(p_type.toString(), "The tool writes no new file");
                }
                return m_outputFileWfsFullName;
            default:
                throw new ResolveParameterException(p_type.toString(), "Unknown parameter " + p_type);
        }
    }

    /**
     * Runs the program and judges its exit code.
     * @return the tool's judgement of the exit code; null when the program could not be run or
     *         was stopped after the time limit (m_timedOut) and a timeout is not correct
     */
    private ExternalToolCallConf.ResultCodes runProgram(List<String> p_command, File p_workingDir)
    {
        ProcessBuilder l_builder = new ProcessBuilder(p_command);
        l_builder.directory(p_workingDir);
        // Error output is merged into standard output so one reader thread drains both.
        l_builder.redirectErrorStream(true);
        final Process l_process;
        try
        {
            l_process = l_builder.start();
        }
        catch (IOException l_e)
        {
            logException(l_e);
            return null;
        }
        // Closing the program's input lets a program that reads it see its end instead of waiting.
        closeQuietly(l_process.getOutputStream());
        final ByteArrayOutputStream l_output = new ByteArrayOutputStream();
        // The output is read while the program runs so a full pipe cannot block it; reading goes
        // on past MAX_OUTPUT, and the excess is dropped.
        Thread l_reader = new Thread("ExternalToolCall output of " + m_conf.getId())
        {
            public void run()
            {
                byte[] l_buffer = new byte[4096];
                InputStream l_in = l_process.getInputStream();
                try
                {
                    int l_read;
                    while ((l_read = l_in.read(l_buffer)) >= 0)
                    {
                        synchronized (l_output)
                        {
                            if (l_output.size() < MAX_OUTPUT)
                            {
                                // Only what still fits is kept: with 65000 bytes held and 4096
                                // read, 536 are written.
                                l_output.write(l_buffer, 0, Math.min(l_read, MAX_OUTPUT - l_output.size()));
                            }
                        }
                    }
                }
                catch (IOException l_e)
                {
                    // the stream closes when the process is stopped
                }
            }
        };
        // A daemon thread, so a reader stuck on an orphaned stream cannot keep the JVM running.
        l_reader.setDaemon(true);
        l_reader.start();
        try
        {
            long l_timeout = m_conf.getTimeout();
            boolean l_ended;
            // A negative timeout waits without limit; zero stops any program that has not already
            // ended.
            if (l_timeout < 0)
            {
                l_process.waitFor();
                l_ended = true;
            }
            else
            {
                l_ended = l_process.waitFor(l_timeout, TimeUnit.SECONDS);
            }
            if (!l_ended)
            {
                l_process.destroy();
                // The program gets five seconds to end after a normal stop before it is killed.
                if (!l_process.waitFor(5, TimeUnit.SECONDS))
                {
                    l_process.destroyForcibly();
                }
                m_timedOut = true;
                l_reader.join(1000);
                m_output = outputText(l_output);
                log("Tool " + m_conf.getId() + " stopped after " + l_timeout + " seconds");
                // A stopped program keeps the default exit code; the run is correct only when the
                // tool says a timeout is, and then it is CORRECT_TRUE.
                return m_conf.getTimeoutIsCorrect() ? ExternalToolCallConf.ResultCodes.CORRECT_TRUE : null;
            }
            // Waits at most five seconds for the reader to collect the last output.
            l_reader.join(5000);
            m_exitCode = l_process.exitValue();
        }
        catch (InterruptedException l_e)
        {
            l_process.destroy();
            // The interrupt flag is set again so the caller still sees the interruption.
            Thread.currentThread().interrupt();
            logException(l_e);
            return null;
        }
        m_output = outputText(l_output);
        m_resultStatus = m_conf.getResultingStatus(m_exitCode);
        return m_conf.getFirstResultFor(m_exitCode);
    }

    /**
     * Stores the file the program wrote into the destination folder.
     * @return null when it is stored (or need not be), else the failure
     */
    private Result importNewFile(File p_newOsFile, String p_destinationFolder, String p_newWfsName, FileSystemEntry p_oldEntry,
        ExtensibleFlowInstance p_flow, Context p_context) throws WorkflowException
    {
        if (!p_newOsFile.isFile())
        {
            // A missing output is a success only when the tool allows it.
            return m_conf.getNewFileNeedNotExist() ? null : Result.FILE_NOT_PRODUCED;
        }
        try
        {
            VirtualServer l_server = p_oldEntry.getVirtualServer();
            // The destination folder is looked up on the virtual server of the workflow's file.
            FileSystemEntry l_folder = FileSystem.findEntry(l_server, p_destinationFolder, false, p_context);
            if (!(l_folder instanceof FileSystemDirectory))
            {
                return Result.NEW_FILE_DIRECTORY_NOT_FOUND;
            }
            FileSystemEntry l_existing = FileSystem.findEntry(l_server, m_outputFileWfsFullName, false, p_context);
            if (l_existing != null)
            {
                if (m_conf.getOverwriteMode() == ExternalToolCallConf.OverwriteMode.SKIP)
                {
                    // SKIP keeps the existing file and reports success; the workflow's file then
                    // stays the old one.
                    return null;
                }
                if (m_conf.getOverwriteMode() == ExternalToolCallConf.OverwriteMode.ERROR)
                {
                    return Result.NOT_ALLOWED_OVERWRITE;
                }
                if (l_existing instanceof FileSystemDirectory)
                {
                    // A folder of that name is never overwritten.
                    return Result.NEW_FILE_INVALID_NAME;
                }
                if (!p_context.isEntryUnlocked(l_existing))
                {
                    return Result.NEW_FILE_LOCKED;
                }
            }
            String l_contentType = isEmpty(m_conf.getNewFileContentType()) ? guessContentType(p_newWfsName) : m_conf.getNewFileContentType();
            InputStream l_in = new FileInputStream(p_newOsFile);
            FileSystemFile l_newFile;
            try
            {
                CreateFileData l_data = new CreateFileData(l_server, p_destinationFolder, p_newWfsName, l_contentType,
                    p_context.getContextUser().getPrincipalID(), l_in);
                // The overwrite flag is set only when the file exists, and the checks above have
                // then allowed it.
                l_data.setOverwriteFlag(l_existing != null);
                l_newFile = FileSystem.createFile(l_data, p_context);
            }
            finally
            {
                closeQuietly(l_in);
            }
            if (m_continueOnTransformedFile && l_newFile != null && p_flow != null)
            {
                // Only a stored file replaces the workflow's file.
                p_flow.setWorkflowTarget(l_newFile);
            }
            return null;
        }
        catch (WorkflowException l_e)
        {
            // Passed on unchanged rather than mapped to a Result.
            throw l_e;
        }
        catch (BridelinException l_e)
        {
            logException(l_e);
            // Checked in this order; the first wrapped cause that matches decides the Result.
            if (l_e.isWrappedInstanceOf(QuotaExceededException.class))
            {
                return Result.QUOTA_EXCEEDED;
            }
            if (l_e.isWrappedInstanceOf(EntryPermissionDeniedException.class) || l_e.isWrappedInstanceOf(EntryPermissionException.class))
            {
                return Result.PERMISSION_DENIED_UPLOADING_FILE;
            }
            if (l_e.isWrappedInstanceOf(EntryLockedException.class))
            {
                return Result.NEW_FILE_LOCKED;
            }
            if (l_e.isWrappedInstanceOf(InvalidEntryNameException.class))
            {
                return Result.NEW_FILE_INVALID_NAME;
            }
            if (l_e.isWrappedInstanceOf(NoSuchParentDirectoryException.class))
            {
                return Result.NEW_FILE_DIRECTORY_NOT_FOUND;
            }
            return Result.NEW_FILE_CREATION_ERROR;
        }
        catch (IOException l_e)
        {
            logException(l_e);
            return Result.GENERAL_WFS_FILE_ERROR;
        }
    }

    //======================================================================
    // Helpers
    //======================================================================

    /**
     * Splits a command line into arguments as a shell would: at spaces, except inside "", '' or
     * `` (the quotes themselves are removed).
     */
    static List<String> tokenize(String p_line)
    {
        List<String> l_args = new ArrayList<String>();
        StringBuilder l_cur = new StringBuilder();
        boolean l_inArg = false;
        char l_quote = 0;
        for (int i = 0; i < p_line.length(); i++)
        {
            char l_c = p_line.charAt(i);
            if (l_quote != 0)
            {
                if (l_c == l_quote)
                {
                    l_quote = 0;
                }
                else
                {
                    l_cur.append(l_c);
                }
            }
            else if (l_c == '"' || l_c == '\'' || l_c == '`')
            {
                // An opening quote marks an argument even if nothing follows, so '' yields an
                // empty argument. Quoted and plain text next to each other join: x"y z" gives "xy
                // z". An unclosed quote runs to the end of the line, and backslashes escape
                // nothing.
                l_quote = l_c;
                l_inArg = true;
            }
            else if (Character.isWhitespace(l_c))
            {
                if (l_inArg)
                {
                    l_args.add(l_cur.toString());
                    l_cur.setLength(0);
                    l_inArg = false;
                }
            }
            else
            {
                l_cur.append(l_c);
                l_inArg = true;
            }
        }
        if (l_inArg)
        {
            l_args.add(l_cur.toString());
        }
        return l_args;
    }

    /** A name usable as a single file name in the operating system and the file system. */
    private static boolean isValidOsName(String p_name)
    {
        // A blank name, "." and "..", and names holding "/", "\" or NUL are refused, so the name
        // cannot point outside its folder.
        return p_name != null && p_name.trim().length() > 0 && !".".equals(p_name) && !"..".equals(p_name)
            && p_name.indexOf('/') < 0 && p_name.indexOf('\\') < 0 && p_name.indexOf('\0') < 0;
    }

    private static boolean isEmpty(String p_text)
    {
        return p_text == null || p_text.length() == 0;
    }

    private static String guessContentType(String p_name)
    {
        String l_type = java.net.URLConnection.guessContentTypeFromName(p_name);
        return (l_type == null) ? "application/octet-stream" : l_type;
    }

    private static String outputText(ByteArrayOutputStream p_output)
    {
        synchronized (p_output)
        {
            // The output is decoded with the platform's default charset.
            return new String(p_output.toByteArray(), java.nio.charset.Charset.defaultCharset());
        }
    }

    private static void copy(InputStream p_in, OutputStream p_out) throws IOException
    {
        byte[] l_buffer = new byte[8192];
        int l_read;
        while ((l_read = p_in.read(l_buffer)) >= 0)
        {
            p_out.write(l_buffer, 0, l_read);
        }
    }

    private static void closeQuietly(java.io.Closeable p_stream)
    {
        if (p_stream != null)
        {
            try
            {
                p_stream.close();
            }
            catch (IOException l_e)
            {
                // nothing more to do
            }
        }
    }

    private static void deleteRecursively(File p_file)
    {
        // Children go first because File.delete removes only empty folders; a plain file lists no
        // children.
        File[] l_children = p_file.listFiles();
        if (l_children != null)
        {
            for (File l_child : l_children)
            {
                deleteRecursively(l_child);
            }
        }
        // A failed delete is only logged, so a run never fails on cleanup.
        if (!p_file.delete() && p_file.exists())
        {
            log("Cannot delete " + p_file.getAbsolutePath());
        }
    }

    private static void log(String p_message)
    {
        XSSLog.log(53, "ExternalToolCall@" + Thread.currentThread().getName(), p_message);
    }

    private static void logException(Exception p_exception)
    {
        XSSLog.logException(53, "ExternalToolCall@" + Thread.currentThread().getName(), p_exception);
    }
}
