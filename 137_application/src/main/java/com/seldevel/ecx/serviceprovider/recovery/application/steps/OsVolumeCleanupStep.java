/*
 * Unmounts the OS volumes that a recovery job left on application hosts and their cluster hosts,
 * by sending each host's stored cleanup metadata to a remote executor. run groups the volumes by
 * host. It goes on only if some host or cluster host still has cleanup metadata and its VM is not
 * missing. It then opens a session, builds one Cleanup task per qualifying host and runs them all
 * through Util.runAsync. Each task calls the per-host cleanup, which clears the metadata on
 * success and logs an error otherwise. The list-based cleanup counts failures and throws a
 * cleanup-failed exception unless the job allows best-effort cleanup.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.UnmountInput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.UnmountOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope matters because run stores per-job state in fields, and the inner Cleanup and
 * CallBack classes read that state.
 */
@Component("RECOVERY_APPLICATION_OsVolumeCleanupStep")
@Scope(value = "prototype")
public class OsVolumeCleanupStep extends ApplicationJobStep {

	private static final Logger logger = LoggerFactory.getLogger(OsVolumeCleanupStep.class);

	@Autowired
	private AuthService authService;
	private SessionIdentifier sessionId;
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Set only in run, and only when cleanup is needed; the per-host cleanup dereferences it, so
	 * it must not be called before run creates it.
	 */
	private CalRemoteExecutor remoteExecutor;

	private HypervisorJobContext hjc;
	private HypervisorContext vc;
	private StepLogger stepLogger;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_OSVOLUMECLEANUP;
	}

	/**
	 * Builds the unmount request from the job info and the host's cleanup metadata JSON, then
	 * calls the executor. Returns null if an exception is thrown. Errors are logged rather than
	 * rethrown, so one failing host does not stop the tasks for the other hosts.
	 */
	private UnmountOutput cleanup(AppHost host) {
		UnmountOutput output = null;
		try {
			CallBack callBack = new CallBack();
			UnmountInput input = new UnmountInput(AppUtil.getJobInfo(hjc), Util.objectFromJsonString(host.getCleanupMetadata()), false);
			host.setSessionId(AppUtil.getJobSessionId(hjc));
			output = remoteExecutor.unmount(host, input, callBack);
			if (null == output || !output.isSuccess()) {
				String msg = (null != output) ? output.getMessage() : null;
				if (null != msg && !msg.isEmpty()) {
					stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_CLEANUP_MSG, new Object[] { host.getName(), msg }).error().toLog();
				} else {
					stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_CLEANUP, new Object[] { host.getName() }).error().toLog();
				}
			} else {
				// Clearing the metadata makes isCleanupNeeded and getCleanup skip this host if the
				// step runs again.
				host.setCleanupMetadata(null);
			}
		} catch (NullPointerException e) {
			// A NullPointerException is also written to the class logger with its stack trace;
			// other exceptions go only to the step log.
			stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_CLEANUP, new Object[] { host.getName() }).error().exception(e).toLog()
					.toStatus();
			logger.info("Error cleanup OS volume.", e);
		} catch (Exception e) {
			stepLogger.getMessage(LogMessages.ERROR_OSVOLUME_CLEANUP, new Object[] { host.getName() }).error().exception(e).toLog()
					.toStatus();
		}
		return output;
	}

	/**
	 * Returns how many hosts were cleaned. For example, three tasks where one ends with a null
	 * output give a result of 2 under best-effort cleanup; otherwise the method throws.
	 */
	private int cleanup(List<Cleanup> cleanups, Collection<OsVolume> osVolumes) {
		stepLogger.getMessage(LogMessages.INFO_OSVOLUME_CLEANUP, new Object[] { OsVolumeRestoreUtil.getVolumeNewMountPoints(osVolumes) })
				.toLog().toStatus();

		// The loop below reads each task's output after this call returns. A task whose output is
		// null, including one that threw, counts as failed.
		Util.runAsync(cleanups);

		List<String> failedAppHosts = new ArrayList<String>();
		for (Cleanup cleanup : cleanups) {
			UnmountOutput output = cleanup.getOutput();
			if (null == output || !output.isSuccess()) {
				failedAppHosts.add(cleanup.getHost().getName());
			}
		}
		if (!failedAppHosts.isEmpty()) {
			stepLogger
					.getMessage(
							LogMessages.ERROR_OSVOLUME_CLEANUP_HOSTS,
							new Object[] { Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()])) })
					.error().toLog().toStatus();
			if (!hjc.isBestEffortCleanup()) {
				throw new RecoveryJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
			}
		}
		return cleanups.size() - failedAppHosts.size();
	}
	
	/**
	 * Uses the same test as getCleanup, so run does nothing (no session, no begin or end) when no
	 * task would be built.
	 */
	private boolean isCleanupNeeded(Collection<AppHost> hosts) {
		for (AppHost host : hosts) {
			if (null != host.getCleanupMetadata() && !host.isVmMissing(hjc,vc))
				return true;
			for (Host clusterHost : host.getClusterHosts(hjc)) {
				AppHost clusterAppHost = (AppHost) clusterHost;
				if (null != clusterAppHost.getCleanupMetadata() &&  !clusterAppHost.isVmMissing(hjc, vc)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for hosts that need no unmount; callers must check for null.
	 */
	private Cleanup getCleanup(AppHost host) {
		Cleanup cleanup = null;
		// Skip hosts whose VM is missing from the hypervisor
		if (null != host.getCleanupMetadata() && !host.isVmMissing(hjc, vc)) {
			cleanup = new Cleanup(host);
		}
		return cleanup;
	}

	/**
	 * Keyed by URI, so a volume listed under several hosts is reported once; for duplicates, the
	 * last one put wins.
	 */
	private Map<String, OsVolume> getVolumes(Collection<OsVolume> osVolumes) {
		Map<String, OsVolume> map = new HashMap<String, OsVolume>();
		for (OsVolume osVolume : osVolumes) {
			map.put(osVolume.getUri(), osVolume);
		}
		return map;
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		this.hjc = hjc;
		this.vc = HypervisorContext.get((jc));

		this.stepLogger = slf.createStepLogger(logger, getStepID());

		// Stays 0 when nothing needs cleanup or an exception escapes; the finally block still
		// reports it through exit.
		int objects = 0;
		try {
			Map<AppHost, List<OsVolume>> map = AppContextUtil.getOsVolumesByAppHost(AppHostContext.get(jc),
					OsVolumeRepositoryFactory.get(jc));
                         // Do not send any commands if NO clean up needed
                        if (isCleanupNeeded(map.keySet())) {
    			  stepLogger.begin();
			  // The session is created for the job's user and handed to the executor before any
			  // unmount is sent.
			  sessionId = Util.createSession(authService, hjc.getUserId());
			  this.remoteExecutor = new CalRemoteExecutor(this.remoteExecutorFactory);
			  this.remoteExecutor.setWebSessionId(sessionId);

			  List<OsVolumeCleanupStep.Cleanup> cleanups = new ArrayList<OsVolumeCleanupStep.Cleanup>();

			  Map<String, OsVolume> osVolumes = new HashMap<String, OsVolume>();
			  for (Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
				// Add the host and its cluster hosts to cleanup
				AppHost host = entry.getKey();
				Cleanup cleanup = getCleanup(host);
				if (null != cleanup) {
					cleanups.add(cleanup);
					osVolumes.putAll(getVolumes(entry.getValue()));
				}
				for (Host clusterHost : host.getClusterHosts(hjc)) {
					cleanup = getCleanup((AppHost) clusterHost);
					if (null != cleanup) {
						cleanups.add(cleanup);
						// A cluster host's task adds the volumes listed under its parent host's
						// entry.
						osVolumes.putAll(getVolumes(entry.getValue()));
					}
				}
			}
			// If this throws, end is skipped, but exit in the finally block still runs with 0.
			objects = cleanup(cleanups, osVolumes.values());
			stepLogger.end(objects);
                        }
		} finally {
			stepLogger.exit(objects);
		}
	}

	public class Cleanup implements Runnable {
		private AppHost host;
		private UnmountOutput output;
		/**
		 * Copied when the task is built, on the creating thread, and installed in run, so log
		 * lines from the worker thread keep the same diagnostic context.
		 */
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public Cleanup(AppHost host) {
			this.host = host;
		}

		@Override
		public void run() {
			MDC.setContextMap(contextMap);
			this.output = cleanup(this.host);
		}

		public AppHost getHost() {
			return this.host;
		}

		public UnmountOutput getOutput() {
			return this.output;
		}
	}

	/**
	 * Cancellation follows the job's cancelling flag. Status updates are ignored, and the remote
	 * execution is reported as not terminable.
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
			return false;
		}
	}

	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		return getStepID();
	}
}
