/*
 * Runs the InterSystems Caché database restore step of a recovery job. `run` mounts the OS volumes
 * first and passes the JSON output of the mount into every restore request. It then groups the
 * job's databases by application host and skips any that are already marked dependency-failed.
 * Each host is restored together with its loaded cluster nodes through `CacheRestoreUtil`.
 * `CacheRestoreUtil` calls back into the public `restore` once per node, which runs the remote
 * executor and reports per-host progress.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRestoreUtil.ApplicationRestorer;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each job its own instance, which matters because the job contexts,
 * executor and status manager are kept in fields between calls.
 */
@Component("RECOVERY_APPLICATION_IsCacheRestoreStep")
@Scope("prototype")
public class CacheRestoreStep extends ApplicationJobStep implements ApplicationRestorer {

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Created in `doRestore`, so the public `restore` can only be used after `doRestore` has set
	 * it.
	 */
	private CacheRemoteExecutor remoteExecutor;
	private JobsessionContext jc;
	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	public CacheRestoreStep() {
		super();
	}

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_ISCACHERESTORE;
	}

	/**
	 * Ties one host's remote execution to the job: it stops when the job is cancelling and
	 * forwards percent progress under that host's name.
	 */
	private class CallBack
	extends ApplicationCallBack {

		private String name;

		public CallBack(String name) {
			this.name = name;
		}

		@Override
		public boolean isCancelled() {
			return vnajc.isCancelling();
		}

		@Override
		public void statusUpdate(RemoteExecutionStatus status) {
			setStatus(name, status.getPercent());
		}
	}

	/**
	 * Synchronized because `restore` may run inside the `Runnable`s that `CacheRestoreUtil` hands
	 * to `Util.runAsync`. A progress of 100 marks a host as finished and -100 marks a failure.
	 */
	private synchronized void setStatus(String name, int progress) {
		String substep = messageSource.getMessage(XSBEnv.getLogLocale(),
				LogMessages.INFO_ISCACHE_DB_RESTORE_STATUS, new Object[] { name });
		recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
	}

	@Override
	public RestoreOutput restore(AppHost host, RestoreInput input) {
		// Stays null if `restoreApp` throws, and `getFailedDatabaseNames` then names every
		// requested database.
		RestoreOutput output = null;

		try {
			CallBack callBack = new CallBack(host.getName());
			output = remoteExecutor.restoreApp(host, input, callBack);

			// Cleanup metadata is stored on the host even when the restore then fails, so later
			// cleanup can still act on it.
			if (output.getCleanupMetadata() != null) {
				host.setAppCleanupMetadata(Util.jsonStringFromObject(output.getCleanupMetadata()));
			}
			// An overall failure and a single failed database are both turned into exceptions, so
			// that one catch block reports the error and sets the -100 status.
			if (!output.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
			}

			if (CacheRestoreUtil.isFailedDatabase(output)) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}
			setStatus(host.getName(), 100);
		} catch (Exception e) {
			setStatus(host.getName(), -100);
			// The error is posted but not rethrown, so the caller still gets the output, or null,
			// and decides success per database from it.
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_RESTORE_ISCACHE_DB, new Object[] { host.getName(),
							CacheRestoreUtil.getFailedDatabaseNames(input, output) });
		}
		return output;
	}

	/**
	 * Restores the given databases onto one application host and its loaded cluster nodes, and
	 * returns how many databases succeeded. The primary host is tried first, and hosts that are
	 * not loaded are left out.
	 */
	private int restore(AppHost host, List<Database> databases, JSONObject restoreOutput) {
		recoveryStepStatusMsgMgr.LogStepProgressMessage( messageSource.getMessage(XSBEnv.getLogLocale(), 
			LogMessages.INFO_ISCACHE_DB_RESTORE, new Object[] {CacheRestoreUtil.getDatabaseNames(databases)}));
		List<AppHost> hosts = new ArrayList<AppHost>();
		if (host.isLoaded(vnajc)) {
			hosts.add(host);
		}
		for (Host clusterHost : host.getClusterHosts(vnajc)) {
			AppHost clusterAppHost = (AppHost) clusterHost;
			if (clusterAppHost.isLoaded(vnajc)) {
				hosts.add(clusterAppHost);
			}
		}
		RestoreInput input;
		input = CacheRestoreUtil.getRestoreInput(jc, vnajc, RestoreInput.TYPE_CLONE, host, databases);
		input.setRestoreOutput(restoreOutput);
		// Node numbers start at 1 in host order; for example, a primary host plus two loaded
		// cluster nodes get nodes 1, 2 and 3.
		Set<String> successDbIds = CacheRestoreUtil.restore(this, hosts, input);
		// With three databases and two successful IDs, the one database missing from the set is
		// reported and marked dependency-failed, so later steps can skip it.
		if (successDbIds.size() < databases.size()) {
			Collection<Database> failedDatabases = CacheRestoreUtil.getFailedDatabases(databases, successDbIds);
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_RESTOREISCACHEDB,
					new Object[] { CacheRestoreUtil.getDatabaseNames(failedDatabases) });
			vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]),
					new RecoveryJobException());
		}
		return successDbIds.size();
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// Both contexts are kept in fields because `CallBack` and the private `restore` read them
		// later.
		this.jc = jc;
		this.vnajc = vnajc;
		// The mount must finish first, since its output becomes part of every restore input.
		JSONObject restoreOutput = doMount(jc, vnajc, statusUpdater);
		doRestore(restoreOutput,jc, vnajc, statusUpdater);
	}

	private void doRestore(JSONObject restoreOutput,JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// The message source and status manager are set before the try block, because the finally
		// block uses the status manager.
		messageSource = ApplicationMessageSourceContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater,
				messageSource);

		// Counts successful databases over all hosts. The finally message reports however many
		// were counted, even when an exception cuts the loop short.
		int objects = 0;
		try {
			// Log Step 'begin' message
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			remoteExecutor = new CacheRemoteExecutor(remoteExecutorFactory);

			Map<AppHost, List<Database>> map;
			map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
			for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {
				List<Database> databases = new ArrayList<Database>();
				for (Database database : entry.getValue()) {
					// Databases that an earlier step already marked as failed are not sent to the
					// host again.
					if (vnajc.isDependencyFailed(database)) {
						continue;
					}
					databases.add(database);
				}
				objects += restore(entry.getKey(), databases, restoreOutput);
			}

			// Log Step 'end' message
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);

		} finally {
			// Log Step 'final' message
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}

	private JSONObject doMount(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// A fresh handler is built with this step's factory, and `MOUNT` runs the mount step
		// synchronously.
		OsVolumeHandler volumeHandler=new OsVolumeHandler(remoteExecutorFactory);
		return volumeHandler.execute(OsVolumeHandler.STEPOPERATION.MOUNT, jc, vnajc, statusUpdater);
	}
}
