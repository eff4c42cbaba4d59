/*
 * Restores files to their application hosts through a remote executor. run groups the job's files
 * by AppHost, drops files whose dependency already failed, and hands the rest to
 * OsVolumeRestoreUtil.restore together with this step as its FileRestorer. The public restore
 * method runs the remote file restore for a host and logs failures. The private one counts the
 * successful paths and marks failed files as dependency-failed in the HypervisorJobContext so that
 * later steps skip them. run sets hjc, stepLogger and remoteExecutor before any restore, so both
 * restore methods rely on being reached through run.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.File;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.FileRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_FileRestoreStep")
@Scope("prototype")
public class FileRestoreStep extends ApplicationJobStep implements OsVolumeRestoreUtil.FileRestorer {
	
	private final static Logger logger = LoggerFactory.getLogger(FileRestoreStep.class);

	@Autowired
	private AuthService authService;
	/**
	 * Created once per run from the job's user id and passed to the remote executor as its web
	 * session.
	 */
	private SessionIdentifier sessionId;
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	
	/**
	 * Set at the start of run and read by both restore methods and by CallBack.isCancelled.
	 */
	private HypervisorJobContext hjc;
	private CalRemoteExecutor remoteExecutor;
	
	private StepLogger stepLogger;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_FILE_RESTORE;
	}
	
	/** *************************************************************************
	 *                            Status
     **************************************************************************/

	private synchronized void setStatus(String name, int progressIncrement) {
	} 
					
	/** *************************************************************************
	 *                            Restore
	 ************************************************************************* */
		
	public static String getErrorMessage(CalObjects.RestoreFileOutput restoreFileOutput) {
 		// Prefers the output's own message; otherwise it takes the message of the first failed
 		// file path that has one. For example, with an empty top-level message and paths
 		// [succeeded, failed without a message, failed with a message], the third path's message
 		// is returned. A null output, or no such message, gives null.
 		if (restoreFileOutput == null) return null;
		String errorMessage = restoreFileOutput.getMessage();
		if (errorMessage != null && !errorMessage.isEmpty()) return errorMessage;
		for(CalObjects.RestoreFileOutput.FilePath filePath : restoreFileOutput.getFilePaths()) {
			if (filePath != null && !filePath.isSuccess() &&
					filePath.getMessage() != null &&  !filePath.getMessage().isEmpty()) {
				return filePath.getMessage();
			}
		}
		return null;
	}
		
	/**
	 * Logs a null output, an unsuccessful output or any failed file path together with the failed
	 * paths, and adds the detail from getErrorMessage when there is one. Exceptions are logged and
	 * not rethrown, so the caller receives whatever output was set, which may be null.
	 */
	@Override
	public CalObjects.RestoreFileOutput restore(AppHost host, CalObjects.RestoreFileInput input) {
		CalObjects.RestoreFileOutput output = null;		
		try {
			CallBack callBack = new CallBack(host.getName());			
			// Gives the host the job session id before the remote call is made.
			host.setSessionId(AppUtil.getJobSessionId(hjc));
			output = remoteExecutor.restoreFile(host, input, callBack);			
			if (output == null || !output.isSuccess() || OsVolumeRestoreUtil.isFailedFile(output)) {
				String msg = getErrorMessage(output);
				if (msg == null || msg.isEmpty()) {
					stepLogger.getMessage(LogMessages.ERROR_FILE_RESTORE, 
							host.getName(), OsVolumeRestoreUtil.getFailedFilePaths(input, output)).error().toLog();					
				} else {
					stepLogger.getMessage(LogMessages.ERROR_FILE_RESTORE_MSG, 
							host.getName(), 
					        OsVolumeRestoreUtil.getFailedFilePaths(input, output), 
					        msg).error().toLog();
				}
				setStatus(host.getName(), 0);
			} else {
				setStatus(host.getName(), 0);
			}	
		} catch (Exception ex) {
			setStatus(host.getName(), 0);
			stepLogger.getMessage(LogMessages.ERROR_FILE_RESTORE, host.getName(), OsVolumeRestoreUtil.getFailedFilePaths(input, output)).exception(ex).error().toLog();					
		}
		return output;	
	}
	
	/**
	 * Returns the number of files restored, taken as the size of the map of successful paths.
	 */
	private int restore(AppHost host, List<File> files) {
		stepLogger.getMessage(LogMessages.INFO_FILE_RESTORE).info().toLog().toStatus();		
		List<AppHost> hosts = new ArrayList<AppHost>();
		// A host that is not loaded for this job is left out, which leaves the hosts list passed
		// to OsVolumeRestoreUtil.restore empty.
		if (host.isLoaded(hjc)) {
			hosts.add(host);
		}				
		CalObjects.RestoreFileInput input = OsVolumeRestoreUtil.getRestoreFileInput(hjc, files);
		Map<String, CalObjects.RestoreFileOutput.FilePath> successFilePaths = OsVolumeRestoreUtil.restore(this, hosts, input, files); 		
		// For example, 5 files with 3 successful paths leave 2 failed files, which are logged and
		// flagged; when every file succeeds, nothing is flagged.
		if (successFilePaths.size() < files.size()) {
			// some paths failed. Need to notify downstream of step skipping.
			String failedFilePaths;
			Collection<File> failedFiles = OsVolumeRestoreUtil.getFailedFiles(files, successFilePaths);	
			failedFilePaths = OsVolumeRestoreUtil.getFilePaths(failedFiles);
			stepLogger.getMessage(LogMessages.ERROR_FILERESTORE, failedFilePaths).error().toStatus().toLog();			
			// report results and notify downstream
			hjc.setDependencyFailed(
					stepLogger,
					failedFiles.toArray(new File[failedFiles.size()]), 
					hjc.isCancelling() ? new RecoveryJobCancelException() : new ApplicationJobException());
		}
		
		return successFilePaths.size();		
	}

	/** *************************************************************************
	 *                            Run
	 ************************************************************************* */
		
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		// hjc is stored first because the restore methods and CallBack read it.
		this.hjc = hjc;
		stepLogger = slf.createStepLogger(logger, getStepID());
		int objects = 0;
		try {
			stepLogger.begin();
			sessionId = Util.createSession(authService, hjc.getUserId());
			remoteExecutor = new CalRemoteExecutor(remoteExecutorFactory);
			remoteExecutor.setWebSessionId(sessionId);
					
			// Files are grouped per AppHost from the job's host context and file repository.
			Map<AppHost,List<File>> map = AppContextUtil.getFilesByAppHost(AppHostContext.get(jc), FileRepositoryFactory.get(jc));			
			for (Map.Entry<AppHost,List<File>> entry : map.entrySet()) {
				List<File> files = new ArrayList<File>();
				for (File file : entry.getValue()) {
					// Files whose dependency already failed in an earlier step are skipped and
					// never counted.
					if (!hjc.isDependencyFailed(file)) {
						files.add(file);
					}
				}
				objects += restore(entry.getKey(), files);
			}
			// end is reached only when every host was processed without an exception; exit in the
			// finally block always runs, with the count reached so far.
			stepLogger.end(objects);
		} finally {
			stepLogger.exit(objects);
		}
	}

	/**
	 * Ignores the context argument, because this step's ID does not depend on the policy subtype.
	 */
	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		return getStepID();
	}

	/** *************************************************************************
	 *                        Callbacks
	 ************************************************************************* */
		
	private class CallBack extends ApplicationCallBack {
		/**
		 * Host name passed to setStatus with each progress update.
		 */
		private String name;
	
		public CallBack(String name) {
			this.name = name;
		}
		
		/**
		 * Reports cancellation whenever the job context is cancelling.
		 */
		@Override
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		/**
		 * Forwards the remote status percentage as this host's progress.
		 */
		@Override
		public void statusUpdate(RemoteExecutionStatus status) {
			setStatus(name, status.getPercent());
		}	
		
		/**
		 * Fixed answers: status-file checking is always requested, and canBeTerminated always
		 * returns false.
		 */
		@Override
		public boolean isCheckStatusFile() {
			return true;
		}
			
		public boolean canBeTerminated() {
			return false;
		}
	}
}
