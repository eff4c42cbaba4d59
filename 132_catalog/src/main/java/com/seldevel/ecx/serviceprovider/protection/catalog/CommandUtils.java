/*
 * Runs shell commands through ShellUtility with fixed timeouts, and uses this to create, copy and
 * delete paths and to mount and unmount an NFS share. It also logs a task's outcome and copies a
 * task status into an ExecutionResult and SummaryTaskInfo. The helpers pass commands as argument
 * arrays, while MessageFormat constants such as MOUNT, UNMOUNT and MKDIR only produce log text.
 * Mount and unmount each run several steps in sequence and log each exit code without stopping on
 * failure. They return only the mount or umount result.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.commons.utility.ShellUtility.ShellCommandResult;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

public class CommandUtils {

	
	private static final Logger logger = LoggerFactory.getLogger(CommandUtils.class);
	
	/**
	 * Formatted with server, remote path and mount point only for the log line; mount repeats
	 * these options in the argument array it actually runs, so an option change has to be made in
	 * both places.
	 */
	private static final String MOUNT = "sudo mount -t nfs -o rw,hard,nointr,wsize=32768,rsize=32768,tcp,actimeo=0,vers=3,timeo=600 {0}:{1} {2}";
	
	private static final String UNMOUNT = "sudo umount {0}";
	
	private static final String MKDIR = "mkdir {0}";
	
	private static final String DELETEDIR = "rm -rf {0}";
	
	private static final String COPY = "cp {0} {1}";
	
	private static final String ALL_PERMISSIONS = "sudo /opt/ECX/tools/scripts/prepare_backup.sh {0} 777";
	
	private static final String RESTRICTED_PERMISSIONS = "sudo /opt/ECX/tools/scripts/prepare_backup.sh {0} 750";
	private static final String SUCCESS_MSG = "Successful";



	private static final String FAILED_MSG = "Failed. {1} : {2} ";
	
	/**
	 * Public and non-final, so reassigning it changes the timeout for every overload without an
	 * explicit timeout, and for mount and unmount.
	 */
	public static int DEFAULT_TIMEOUT = 600;
	
	/**
	 * Used by copy in place of the default.
	 */
	public static int EXTENDED_TIMEOUT = 2400;
	
	public static ShellCommandResult runShellCommand(String command){
		return runShellCommand(command,DEFAULT_TIMEOUT);
	}
	
	public static ShellCommandResult runShellCommand(String[] command){
		return runShellCommand(command,DEFAULT_TIMEOUT);
	}
	
	/**
	 * The helpers in this class use the String[] overloads instead, which hand each argument to
	 * ShellUtility as its own element.
	 */
	public static ShellCommandResult runShellCommand(String command, int timeOut){
		ShellCommandResult result = ShellUtility.command(command, timeOut);
		return result;
	}
	
	public static ShellCommandResult runShellCommand(String[] command, int timeOut){
		ShellCommandResult result = ShellUtility.command(command, timeOut);
		return result;
	}
	
	/**
	 * A null result or any non-zero exit code counts as failure; only exit code 0 is success.
	 */
	public static boolean isRunShellCommandSuccessful(ShellCommandResult result){
		if (result != null){
			if (result.getExitCode() == 0){
				return true;
			}
		}
		return false;
	}
	
	public static ShellCommandResult createDirectory(String directory){
		// The "--" ends option parsing, so a directory name starting with "-" is taken as a path,
		// not a flag; without -p, mkdir fails if the parent is missing or the directory already
		// exists.
		return runShellCommand(new String[]{ "mkdir", "--", directory });
	}
	
	
	public static ShellCommandResult removeDirectory(String directory){
		return runShellCommand(new String[]{ "rm", "-rf", "--", directory });
	}
	
	public static ShellCommandResult copy(String src, String dest){
		return runShellCommand(new String[]{ "cp", "--", src, dest }, EXTENDED_TIMEOUT);
	}
	
	/**
	 * Deletes the path and everything under it in-process through Spring's FileSystemUtils,
	 * without sudo, so it can only remove what the JVM user may delete.
	 */
	private static boolean removeAllDataInPath(String path) {
		File fl = new File(path);
		return FileSystemUtils.deleteRecursively(fl);
	}

	public static  ShellCommandResult mount(String remoteServer,String remotePath,String localShare){
		
		Path localSharePath = Paths.get(localShare);
		
		// NOFOLLOW_LINKS makes a symbolic link count as present even when its target is gone, so
		// no mkdir is attempted over it.
		boolean pathExists = Files.exists(localSharePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS});
		if(!pathExists){
			ShellCommandResult result = ShellUtility.command(new String[]{ "mkdir", "--", localShare }, DEFAULT_TIMEOUT);
			logger.info(MessageFormat.format(MKDIR, localShare) +" ==> " + " result:"+result.getExitCode());
		}
		
		String mountCommand = MessageFormat.format(MOUNT, remoteServer,remotePath,localShare);
		logger.info(" Mount command :"+mountCommand);
		// The mount exit code is only logged; the permission and purge steps below run whatever it
		// is.
		ShellCommandResult result = ShellUtility.command(new String[]{ "sudo", "mount", "-t", "nfs", "-o",
				"rw,hard,nointr,wsize=32768,rsize=32768,tcp,actimeo=0,vers=3,timeo=600",
				remoteServer + ":" + remotePath, localShare }, DEFAULT_TIMEOUT);
		logger.info(" Mount command  result:"+result.getExitCode());
		// Opens the mount point to mode 777 through the permission script; unmount sets it back to
		// 750 before unmounting.
		ShellCommandResult permission = ShellUtility.command(
				new String[]{ "sudo", "/opt/ECX/tools/scripts/prepare_backup.sh", localShare, "777" }, DEFAULT_TIMEOUT);
		logger.info("Giving permission to all users ==>  result:"+permission.getExitCode());
		// Clears whatever was left on the mounted share by an earlier run
		logger.info(" Purging previous data result :"+removeAllDataInPath(localShare));
		// Returns the mount result alone; the permission and purge outcomes appear only in the
		// log.
		return result;
	}

	public static ShellCommandResult unmount(String localShare){

		// Permissions are restricted first, while the share is still mounted, and umount runs only
		// afterwards.
		ShellCommandResult permission = ShellUtility.command(
				new String[]{ "sudo", "/opt/ECX/tools/scripts/prepare_backup.sh", localShare, "750" }, DEFAULT_TIMEOUT);
		logger.info("Restricting permission to users ==>  result:"+permission.getExitCode());
		
		Path localSharePath = Paths.get(localShare);
		
		boolean pathExists = Files.exists(localSharePath, new LinkOption[]{ LinkOption.NOFOLLOW_LINKS});
		// Same existence check as in mount, creating the mount point when absent before umount is
		// called.
		if(!pathExists){
			ShellCommandResult result = ShellUtility.command(new String[]{ "mkdir", "--", localShare }, DEFAULT_TIMEOUT);
			logger.info(MessageFormat.format(MKDIR, localShare) +" ==>  result:"+result.getExitCode());
		}
		String cmd = MessageFormat.format(UNMOUNT, localShare);
		logger.info(" Going to run command :"+cmd);
		// Only the umount exit code is returned; the permission step's result is logged.
		ShellCommandResult result = ShellUtility.command(new String[]{ "sudo", "umount", localShare }, DEFAULT_TIMEOUT);
		logger.info( " Command  result:"+result.getExitCode());
		return result;
	}
	
	
	/**
	 * Writes one job-log entry under CATALOG_PROTECTION_DONE with the message and duration text;
	 * the last argument is SUCCESS_MSG, or on failure FAILED_MSG filled from the error code and
	 * error string.
	 */
	public static void printTaskDoneMessage(String message, TaskDurationStats duration,ProtectionResult result) {
		if (result.isSuccess()) {
			LogUtil.jobLog(logger, LogMessages.CATALOG_PROTECTION_DONE, message,
					duration.getTaskDurationAsString(), SUCCESS_MSG);

		} else {
			String msg = MessageFormat.format(FAILED_MSG, message,result.getErrorCode(),result.getErrorString());
			LogUtil.jobLog(logger, LogMessages.CATALOG_PROTECTION_DONE, message,
					duration.getTaskDurationAsString(), msg);
		}
	}
	
	
	/**
	 * Does nothing unless objStatus is an XSBStatus, so a null or other-typed value leaves both
	 * result and sti unchanged; otherwise the status's toString also becomes the result text.
	 */
	public static void setStatusAndResults(final ExecutionResult result, final Object objStatus,final SummaryTaskInfo sti) {
		if (objStatus instanceof XSBStatus) {
			result.setStatus((XSBStatus) objStatus);
			result.setResults(result.getStatus().toString());
			sti.setExecutionResult(result.getStatus());
		}
	}

	/**
	 * Stop takes precedence over cancel, and both over the TASK_COMPLETION_STATUS property; with
	 * stop and cancel both requested, STOPPED is recorded.
	 */
	public static void setStatus(ExecutionResult result,TaskContext taskContext,SummaryTaskInfo sti){
		if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
			CommandUtils.setStatusAndResults(result, XSBStatus.STOPPED, sti);
		} else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			CommandUtils.setStatusAndResults(result, XSBStatus.CANCELLED, sti);
		} else {
			CommandUtils.setStatusAndResults(result, taskContext.getProperty("TASK_COMPLETION_STATUS"), sti);
		}
	}
}
