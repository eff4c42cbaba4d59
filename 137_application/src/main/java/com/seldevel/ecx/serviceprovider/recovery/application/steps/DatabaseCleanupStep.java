/*
 * Runs the application cleanup step after a recovery. It groups databases by app host, and if any
 * host still has cleanup metadata it opens an auth session and a CAL remote executor. It then
 * builds one Cleanup runnable per host that needs work and runs them through Util.runAsync. Each
 * runnable sends one remote cleanup call per metadata entry and clears entries that succeed. The
 * caller counts hosts whose output is missing or unsuccessful. Failures end the job with
 * CLEANUP_FAILED unless best-effort cleanup is on. The fields hjc, options, ir, sessionId and cal
 * are set in run before any Cleanup runs and are shared by every runnable.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_DatabaseCleanupStep")
@Scope(value = "prototype")
public class DatabaseCleanupStep extends ApplicationJobStep {
	private final static Logger logger = LoggerFactory.getLogger(DatabaseCleanupStep.class);
	@Autowired private RemoteExecutorFactory remoteExecutorFactory;
	private CalRemoteExecutor cal;
	@Autowired
	private AuthService authService;
	private SessionIdentifier sessionId;
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private InstanceRepository ir;
	private Options options;
	private StepLogger stepLogger;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_DATABASECLEANUP;
	}
	
	/**
	 * Returns the output of the last remote call for this host. Any exception, including a null or
	 * unsuccessful output turned into one, stops the remaining entries for this host and logs
	 * ERROR_DATABASE_CLEANUP. The caller then treats a null or unsuccessful result as a failed
	 * host.
	 */
	private CalObjects.CleanupOutput cleanup(AppHost host) {
		CalObjects.CleanupOutput output = null;
		try {
			CallBack callBack = new CallBack();
			String recoveryMode = CalObjects.RestoreInput.RECOVERYMODE_IN_PLACE;
			boolean forceCancel = false;
			// With best-effort cleanup, forceCancel is passed as true in every cleanup input for
			// this host.
			if (hjc.isBestEffortCleanup()) {
				forceCancel = true;
			}
			// Precedence is snapshot, then granular, then production (copy), else in place. For
			// example, options that are both snapshot and granular give
			// RECOVERYMODE_AGENT_SNAPSHOT_COPY.
			if (options.isSnapshot()) {
				recoveryMode = CalObjects.RestoreInput.RECOVERYMODE_AGENT_SNAPSHOT_COPY;
			} else if (options.isGranular()) {
				recoveryMode = CalObjects.RestoreInput.RECOVERYMODE_GRANULAR;
			} else if (options.isProductionMode()) {
				recoveryMode = CalObjects.RestoreInput.RECOVERYMODE_COPY;
			} else {
				recoveryMode = CalObjects.RestoreInput.RECOVERYMODE_IN_PLACE;
			}
			// Parallel hosts keep metadata per instance and then per inner key, and each inner
			// entry gets its own remote call.
			if (host.isParallel()) {
				for (Map.Entry<String, Map<String, String>> entry : host.getParallelInstanceAppCleanupMetadata().entrySet()) {
					// An instance whose metadata map is null has nothing left to clean and is
					// skipped.
					if (entry.getValue() == null) {
						continue;
					}
					Instance instance = ir.getInstance(entry.getKey());
					for (Map.Entry<String, String> cleanupdata : entry.getValue().entrySet()) {
						CalObjects.CleanupInput input = new CalObjects.CleanupInput(AppUtil.getJobInfo(hjc), AppHost.AppCredential.toCal(authService, sessionId, host.getAppCredentials()), Util.objectFromJsonString(cleanupdata.getValue()), instance.getAppType(), recoveryMode, forceCancel);
						// A system credential is attached only when the instance needs one and the
						// host has a system credential URL.
						if (instance.getNeedsSystemCredential() && host.getSystemCredentialUrl() != null) {
							CalObjects.Credential systemCredential = CalObjects.Credential.toCal(authService, sessionId, host.getSystemCredentialUrl());
							input.setSystemCredential(systemCredential);
						}
						// The job session id is set on the host before each call, not just once
						// per host.
						host.setSessionId(AppUtil.getJobSessionId(hjc));
						output = cal.cleanup(host, input, callBack);
						if (output == null || !output.isSuccess()) {
							throw new Exception(LogUtil.getMessage(null, LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
						}
						// Once an entry succeeds, null is recorded for it, so isCleanupNeeded
						// stops counting it if the step runs again.
						host.addParallelAppCleanupMetadata(entry.getKey(), null, cleanupdata.getKey());
					}
				}
			} else {			
				for (Map.Entry<String, String> entry : host.getInstanceAppCleanupMetadata().entrySet()) {
					if (entry.getValue() == null) {
						continue;
					}
					Instance instance = ir.getInstance(entry.getKey());
					CalObjects.CleanupInput input = new CalObjects.CleanupInput(AppUtil.getJobInfo(hjc), AppHost.AppCredential.toCal(authService, sessionId, host.getAppCredentials()), Util.objectFromJsonString(entry.getValue()), instance.getAppType(), recoveryMode, forceCancel);
					host.setSessionId(AppUtil.getJobSessionId(hjc));
					output = cal.cleanup(host, input, callBack);
					if (output == null || !output.isSuccess()) {
						throw new Exception(LogUtil.getMessage(null, LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
					}
					// Records null for this instance after success, which isCleanupNeeded reads as
					// already cleaned.
					host.addAppCleanupMetadata(entry.getKey(), null);
				}
			}
		} catch (Exception e) {
			// A success from an earlier entry is dropped, so a host that fails part way is counted
			// as failed rather than successful.
			if (output != null && output.isSuccess()) {
				output = null;
			}
			stepLogger.getMessage(LogMessages.ERROR_DATABASE_CLEANUP, host.getName()).error().exception(e).toLog();
		}
		return output;
	}
	
	/**
	 * Returns the number of hosts that succeeded. For example, 3 cleanups with 1 failure return 2,
	 * but only under best-effort cleanup; without it the failure throws.
	 */
	private int cleanup(List<Cleanup> cleanups, Collection<Database> databases, JobsessionContext jc) {
		
		// The policy subtype "file" switches only the status message text; the cleanup itself is
		// the same.
		if(jc.getPolicySnapshot().getSubType().equals("file")) {
			stepLogger.getMessage(LogMessages.INFO_FILESYSTEM_CLEANUP, DatabaseRestoreUtil.getDatabaseNewNames(databases)).toLog().toStatus();
		} else {
			stepLogger.getMessage(LogMessages.INFO_DATABASE_CLEANUP, DatabaseRestoreUtil.getDatabaseNewNames(databases)).toLog().toStatus();
		}
		// Outputs are read right after this call. A Cleanup whose run has not set its output
		// counts as a failed host.
		Util.runAsync(cleanups);
		List<String> failedAppHosts = new ArrayList<String>();
		for (Cleanup cleanup : cleanups) {
			CalObjects.CleanupOutput output = cleanup.getOutput();
			if (output == null || !output.isSuccess()) {
				failedAppHosts.add(cleanup.getHost().getName());
			}
		}
		if (!failedAppHosts.isEmpty()) {
			stepLogger.getMessage(LogMessages.ERROR_DATABASE_CLEANUP_HOSTS, Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()]))).error().toLog().toStatus();
			// Without best-effort cleanup, any failed host aborts the job after the list of failed
			// hosts has been logged.
			if (!hjc.isBestEffortCleanup()) {
				throw new RecoveryJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
			}
		}
		return cleanups.size() - failedAppHosts.size();
	}
	
	/**
	 * True as soon as any metadata value is non-null. Null or empty maps, and maps holding only
	 * null values, mean nothing remains to clean.
	 */
	public static boolean isCleanupNeeded(AppHost host) {
		if (host.isParallel()) {
			Map<String, Map<String, String>> map = host.getParallelInstanceAppCleanupMetadata();
			if (map == null || map.isEmpty()) {
				return false;
			}
			for (Map.Entry<String, Map<String, String>> entry : map.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				for (Map.Entry<String, String> metadata : entry.getValue().entrySet()) {
					if (metadata.getValue() != null) {
						return true;
					}
				}
			}
		} else {
			Map<String, String> map = host.getInstanceAppCleanupMetadata();
			if (map == null || map.isEmpty()) {
				return false;
			}
			for (String metadata : map.values()) {
				if (metadata != null) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True if at least one host needs cleanup; an empty collection gives false.
	 */
	public static boolean isCleanupNeeded(Collection<AppHost> hosts) {
		for (AppHost host : hosts) {
			if (isCleanupNeeded(host)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for hosts with nothing to clean, so run adds neither a runnable nor that host's
	 * databases.
	 */
	private Cleanup getCleanup(AppHost host) {
		if (isCleanupNeeded(host)) {
			return new Cleanup(host);
		}
		return null;
	}
	
	/**
	 * The MDC map is copied when the runnable is built on the step's thread and restored in run.
	 * Log lines from the worker thread then keep the job's logging context.
	 */
	public class Cleanup implements Runnable {
		private AppHost host;
		private CalObjects.CleanupOutput output;
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();
		
		public Cleanup(AppHost host) {
			this.host = host;
		}
		
		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			output = DatabaseCleanupStep.this.cleanup(host);
		}
		
		public AppHost getHost() {
			return host;
		}
		
		public CalObjects.CleanupOutput getOutput() {
			return output;
		}
	}
	
	/**
	 * Keys databases by URI, so a database listed under two hosts appears once in the cleanup
	 * message.
	 */
	private Map<String, Database> getDatabases(Collection<Database> databases) {
		Map<String, Database> map = new HashMap<String, Database>();
		for (Database database : databases) {
			map.put(database.getUri(), database);
		}
		return map;
	}
	
	/**
	 * Cancellation follows the job's cancelling state, and remote status updates and wait-time
	 * updates are ignored.
	 */
	private class CallBack extends ApplicationCallBack {

		@Override
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {
		}

		@Override
		public boolean isCheckStatusFile() {
			return true;
		}

		@Override
		public boolean canBeTerminated() {
			// terminations during cleanup is not allowed
			return false;
		}
		
		@Override
		public void updateWaitBeforeTerminateInMinutes(Long value) {
		}
		
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		this.hjc = hjc;
		// These contexts must be loaded before any Cleanup runs, because cleanup(AppHost) reads
		// ir, options and hjc from the fields.
		hc = HypervisorContext.get(jc);
		ir = InstanceRepositoryFactory.get(jc);
		options = OptionsContext.get(jc);
		stepLogger = slf.createStepLogger(logger, getStepID(jc));
		int objects = 0;
		try {
			Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), ir, DatabaseRepositoryFactory.get(jc));
			// begin and end are logged only when cleanup is needed, while exit is always logged in
			// the finally block with the number of hosts that succeeded.
			if (isCleanupNeeded(map.keySet())) {
				stepLogger.begin();
				// The session and executor are created once and shared by all Cleanup runnables.
				// The finally block deletes the session even if a cleanup throws.
				sessionId = Util.createSession(authService, hjc.getUserId());
				cal = new CalRemoteExecutor(remoteExecutorFactory);
				cal.setWebSessionId(sessionId);
				List<Cleanup> cleanups = new ArrayList<Cleanup>();
				Map<String, Database> databases = new HashMap<String, Database>();
				for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
					AppHost host = entry.getKey();
					Cleanup cleanup = getCleanup(host);
					if (cleanup != null) {
						cleanups.add(cleanup);
						databases.putAll(getDatabases(entry.getValue()));
					}
				}
				objects = cleanup(cleanups, databases.values(), jc);
				stepLogger.end(objects);
			}
		} finally {
			Util.deleteSession(authService, sessionId);
			stepLogger.exit(objects);
		}
	}

	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		// File and k8s subtypes report their own step IDs; every other subtype uses
		// INFO_STEP_DATABASECLEANUP.
		if (jc.getPolicySnapshot().getSubType().equals("file")) {
			return LogMessages.INFO_STEP_FILE_RESTORE;
		}else if (jc.getPolicySnapshot().getSubType().equals("k8s")) {
			return LogMessages.INFO_STEP_K8S_PVC_RESTORE;
		}
		return getStepID();
	}
}
