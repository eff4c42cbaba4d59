/*
 * Runs the recovery step that mounts OS volumes on application hosts and reports progress and
 * failures for each host. run fills the job contexts, message source, status manager and remote
 * executor fields, groups volumes by AppHost, drops volumes whose dependencies already failed, and
 * calls restore(host, volumes) for each host. That method collects the host and its loaded cluster
 * members and hands them, with a built RestoreInput, to OsVolumeRestoreUtil.restore, passing this
 * step as the OsVolumeRestorer. The inner CallBack turns remote progress into status messages and
 * answers cancellation checks from the job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.osvolume;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, which matters because run keeps per-job
 * contexts and the status manager in fields.
 */
@Component("RECOVERY_APPLICATION_OsVolumeMountStep")
@Scope("prototype")
public class OsVolumeMountStep extends ApplicationJobStep implements OsVolumeRestoreUtil.OsVolumeRestorer {
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeMountStep.class);
	
	@Autowired
	protected RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Assigned in run, so it is null until run has started.
	 */
	protected OsVolumeRemoteExecutor remoteExecutor;
	protected JobsessionContext jc;
	protected HypervisorJobContext vnajc;
	protected EnumMessageSource messageSource;
    protected RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr; 
	/**
	 * Holds the exception from the last failed restore(host, input) call; this class never resets
	 * it to null once it is set.
	 */
	private HypervisorJobException restoreException = null; 
	
	public HypervisorJobException getRestoreException() {
		return restoreException;
	}

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_OSVOLUMEMOUNT;
	}

	/**
	 * The substep text names the host and carries a percentage, where -100 marks failure. It is
	 * synchronized on the step, so updates from CallBack and from restore are serialized.
	 */
	private synchronized void setStatus(String name, int progress) {
		String substep = messageSource.getMessage(XSBEnv.getLogLocale(), 
				LogMessages.INFO_OSVOLUME_MOUNT_STATUS, new Object[] { name } );
		recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
	}	
	
	/**
	 * Runs one remote mount on a host and returns the executor output, even when the mount failed.
	 * Failures are not thrown to the caller: they are posted as status errors and kept in
	 * restoreException.
	 */
	public OsVolumeRemoteExecutor.RestoreOutput restore(AppHost host, OsVolumeRemoteExecutor.RestoreInput input) {
		OsVolumeRemoteExecutor.RestoreOutput output = null;
		try {
			CallBack callBack = new CallBack(host.getName());
			output = remoteExecutor.restore(host, input, callBack);
			// Cleanup metadata is stored on the host before the success check, so whatever a
			// failed or partial mount left behind is still recorded.
			if (output != null && output.getCleanupMetadata() != null) {
				host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupMetadata()));
			}
			if (output != null && output.isSuccess()) {
				// Overall success with at least one failed volume still counts as an error, but
				// with a different message than a run that failed outright.
				if (!OsVolumeRestoreUtil.isFailedVolume(output)) {
					setStatus(host.getName(), 100);
				} else {
					throw new Exception(messageSource.getMessage(
							XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
				}
			} else {
				throw new Exception(messageSource.getMessage(
						XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
			}
		} catch (Exception e) {
			// Any exception from the executor call or from the two checks ends up here, including
			// a null output. input and output are both passed on so the message can list the
			// failed mount points.
			setStatus(host.getName(), -100);
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_OSVOLUME_MOUNT, 
					new Object[] { 
						host.getName(), 
						OsVolumeRestoreUtil.getFailedVolumeMountPoints(input, output)
					});
			restoreException = new HypervisorJobException(e);
		}
		// May be null if the executor threw or returned nothing.
		return output;
	}
	
	/**
	 * Returns how many of osVolumes were mounted successfully on this host or its cluster.
	 */
	public int restore(AppHost host, List<OsVolume> osVolumes) {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(
				messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_OSVOLUME_MOUNT, 
						new Object[] { OsVolumeRestoreUtil.getVolumeMountPoints(osVolumes) } ) );
		
		List<AppHost> hosts = new ArrayList<AppHost>();
		// Hosts that are not loaded in the job context are left out, whether it is the named host
		// or a cluster member.
		if (host.isLoaded(vnajc)) {
			hosts.add(host);
		}
		for (Host h : host.getClusterHosts(vnajc)) {
			AppHost hst = (AppHost) h;
			if (hst.isLoaded(vnajc)) {
				hosts.add(hst);
			}
		}

		// This only logs. OsVolumeRestoreUtil.restore is still called, with an empty host list.
		if (hosts.size() == 0) {
			LogUtil.jobLogError(logger,
					messageSource.getMessage(
							XSBEnv.getLogLocale(), LogMessages.ERROR_NO_LOADED_APPHOST, new Object[] { host.getName() } ));
		}
		
		OsVolumeRemoteExecutor.RestoreInput input = OsVolumeRestoreUtil.getRestoreInput(jc, vnajc, null, osVolumes);

		Set<String> successVolumeIds = OsVolumeRestoreUtil.restore(this, hosts, input, osVolumes); 
		
		// Example: with 3 volumes and 2 success IDs, the one remaining volume is reported by mount
		// point, marked as dependency-failed, and the method returns 2.
		if (successVolumeIds.size() < osVolumes.size()) {
			Collection<OsVolume> failedVolumes = OsVolumeRestoreUtil.getFailedVolumes(osVolumes, successVolumeIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, 
					LogMessages.ERROR_OSVOLUMEMOUNT, 
					new Object[] { OsVolumeRestoreUtil.getVolumeMountPoints(failedVolumes) });
            // Marking the volumes lets dependency checks such as the one in run skip them later.
            vnajc.setDependencyFailed(null, failedVolumes.toArray(new OsVolume[failedVolumes.size()]), new RecoveryJobException());
		}
		return (successVolumeIds.size());
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// These fields must be set before anything else, because restore, setStatus and CallBack
		// all read them.
		this.jc = jc;
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
		int objects = 0;
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			remoteExecutor = new OsVolumeRemoteExecutor(remoteExecutorFactory);
			Map<AppHost, List<OsVolume>> map = AppContextUtil.getOsVolumesByAppHost(
					AppHostContext.get(jc), OsVolumeRepositoryFactory.get(jc));
			for(Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
				List<OsVolume> osVolumes = new ArrayList<OsVolume>();
				for (OsVolume osVolume : entry.getValue()) {
					// Volumes already marked as failed by an earlier step are skipped and are not
					// counted.
					if (vnajc.isDependencyFailed(osVolume)) {
						continue;
					}
					osVolumes.add(osVolume);
				}
				objects += restore(entry.getKey(), osVolumes);
			}
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
		} finally {
			// Runs even if an exception escapes the loop, and reports the count of volumes mounted
			// so far.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}
	
	/**
	 * An inner, non-static class, so it reads vnajc and calls setStatus on the step that created
	 * it; name ties each progress report to one host.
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
		public void statusUpdate(RemoteExecutionStatus status) {
			setStatus(name, status.getPercent());
		}
		
	}
	
}
