/*
 * Mounts cache databases as a recovery job step. run hands the whole mount to an OsVolumeHandler
 * with the MOUNT operation. The two restore methods work per host. The list form gathers the
 * loaded source and cluster hosts, builds one restore input and passes this step as the restorer
 * to CacheRestoreUtil. The host form runs the remote restore, records cleanup metadata, logs each
 * mounted database and reports 100 or -100 percent, and all progress goes through the synchronized
 * setStatus into the step's message manager.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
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
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the context and message fields belong to
 * a single step run.
 */
@Component("RECOVERY_APPLICATION_IsCacheMountStep")
@Scope("prototype")
public class CacheMountStep extends ApplicationJobStep implements CacheRestoreUtil.ApplicationRestorer {
	private static final Logger logger = LoggerFactory.getLogger(CacheMountStep.class);
	@Autowired private RemoteExecutorFactory remoteExecutorFactory;
	private CacheRemoteExecutor remoteExecutor;
	private JobsessionContext jc;
	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_ISCACHEMOUNT;
	}

	/**
	 * Ties the remote call to the job: it reports cancelled once the job context is cancelling,
	 * and forwards each progress percentage under the host name it was built with.
	 */
	private class CallBack extends ApplicationCallBack {
		private String name;

		public CallBack(String name) {
			this.name = name;
		}
		@Override
		public boolean isCancelled() {
			return vnajc.isCancelling();
		}

		@Override
		public void statusUpdate(RemoteExecutionStatus remoteExecutionStatus) {
			setStatus(name, remoteExecutionStatus.getPercent());
		}
	}

	/**
	 * Synchronized on the step, so progress from callbacks and the final 100 or -100 reach the
	 * message manager one at a time; the substep text names the host.
	 */
	private synchronized void setStatus(String name, int percentage) {
		String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISCACHE_MOUNT_STATUS, new Object[] { name });
		recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, percentage);
	}

	/**
	 * Never throws: every failure, including the two raised here, lands in the catch, which marks
	 * the host at -100 and posts an error naming the failed databases; the returned output is null
	 * when the remote call itself threw.
	 */
	@Override
	public com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreOutput restore(AppHost host, com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreInput restoreInput) {
		com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreOutput restoreOutput = null;
		try {
			CallBack callBack = new CallBack(host.getName());
			restoreOutput = remoteExecutor.restore(host, restoreInput, callBack);
			// Cleanup metadata is saved before the success checks, so it is kept even when the
			// restore then counts as failed.
			if (restoreOutput.getCleanupMetadata() != null) {
				host.addCleanupMetadata(Util.jsonStringFromObject(restoreOutput.getCleanupMetadata()));
			}
			if (!restoreOutput.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
			}
			// Each successful output database is matched to its input by primary key, ignoring
			// case, to log its RMAN tag; the first match wins.
			for (com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreOutput.Database database : restoreOutput.getDatabases()) {
				if (database.isSuccess()) {
					for (com.seldevel.ecx.serviceprovider.recovery.application.iscache.CacheRemoteExecutor.RestoreInput.Database id : restoreInput.getDatabases()) {
						if (id.getPrimaryKey().equalsIgnoreCase(database.getPrimaryKey())) {
							recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISCACHE_MOUNT, new Object[] { database.getName(), host.getName(), id.getRmanTag() }));
							break;
						}
					}
				}
			}
			// Reached only when the run as a whole succeeded and after the successes are logged,
			// so one failed database still fails the host.
			if (CacheRestoreUtil.isFailedDatabase(restoreOutput)) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}
			setStatus(host.getName(), 100);
		} catch (Exception e) {
			setStatus(host.getName(), -100);
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ISCACHE_MOUNT, new Object[] { host.getName(), CacheRestoreUtil.getFailedDatabaseNames(restoreInput, restoreOutput) });
		}
		return restoreOutput;
	}

	/**
	 * Returns how many databases succeeded; failures are reported here and passed on as dependency
	 * failures rather than thrown.
	 */
	private int restore(AppHost appHost, List<Database> databases) {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ISCACHE_MOUNT, new Object[] { CacheRestoreUtil.getDatabaseNames(databases) }));
		List<AppHost> hosts = new ArrayList<AppHost>();
        // Only hosts loaded in the job context are used, the given host first, then its cluster
        // hosts.
        if (appHost.isLoaded(vnajc)) {
            hosts.add(appHost);
        }
        for (Host h : appHost.getClusterHosts(vnajc)) {
            // Cluster hosts are cast to AppHost, so any other Host type throws ClassCastException.
            AppHost cHost = ((AppHost) (h));
            if (cHost.isLoaded(vnajc)) {
                hosts.add(cHost);
            }
        }
		CacheRemoteExecutor.RestoreInput restoreInput = CacheRestoreUtil.getRestoreInput(jc, vnajc, CacheRemoteExecutor.RestoreInput.TYPE_IA, appHost, databases);
		Set<String> successdbids = CacheRestoreUtil.restore(this, hosts, restoreInput);
		// For example 3 databases with 2 success ids leaves 1 failed database, which gets one
		// error message and is marked as a failed dependency in the job context.
		if (successdbids.size() < databases.size()) {
			Collection<Database> failedDatabases = CacheRestoreUtil.getFailedDatabases(databases, successdbids);
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_ISCACHE_MOUNT, new Object[] { CacheRestoreUtil.getDatabaseNames(failedDatabases) });
			vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
		}
		return successdbids.size();
	}

	@Override
    public void run(JobsessionContext ctx, HypervisorJobContext jctx, RecoveryStatusUpdater progressUpdater) {
		OsVolumeHandler handler = new OsVolumeHandler(remoteExecutorFactory);
		handler.execute(OsVolumeHandler.STEPOPERATION.MOUNT,ctx,jctx,progressUpdater);
    }
}
