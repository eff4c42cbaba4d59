/*
 * Runs the remote application cleanup for cache hosts during recovery, and reports which hosts
 * succeeded. run first stores the job contexts in fields, then groups volumes by app host. It
 * returns early unless some host or cluster peer still has cleanup metadata and an existing VM. It
 * then builds one Cleanup runnable per qualifying host and runs them together through
 * Util.runAsync. Each runnable calls the single-host cleanup, which reads the shared fields and
 * the shared remote executor, so run must set them first. Failed hosts are reported, and the job
 * aborts unless cleanup is best-effort.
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
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_IsCacheAppCleanupStep")
@Scope("prototype")
public class CacheAppCleanupStep extends ApplicationJobStep {
	
	private static final Logger logger = LoggerFactory.getLogger(CacheAppCleanupStep.class);
	@Autowired private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Created once per run and shared by every Cleanup runnable; it stays null until run gets past
	 * the early return.
	 */
	private CacheRemoteExecutor remoteExecutor;
	/**
	 * These fields are assigned at the start of run and read by the cleanup methods, getCleanup,
	 * isCleanupNeeded and CallBack, so none of those can work before run has started.
	 */
	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private VMwareContext vc;	
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_ISCACHEAPPCLEANUP;
	}	
	
	/**
	 * Cleans one host and never throws: any failure is posted as a non-fatal step message and the
	 * output is returned as it stands. An exception from the remote call leaves the output null. A
	 * remote result that is not successful is kept and returned after the message is posted. In
	 * both cases the caller counts the host as failed.
	 */
	private CacheRemoteExecutor.CleanupOutput cleanup(AppHost appHost) {
		CacheRemoteExecutor.CleanupOutput output = null;
		try {
			CallBack callback = new CallBack();
			String metadata = appHost.getAppCleanupMetadata();				
			// A host without app cleanup metadata counts as a success and makes no remote call.
			if (metadata != null) {
				// The metadata is stored as a JSON string and parsed into an object before it
				// becomes the cleanup input.
				CacheRemoteExecutor.CleanupInput input = new CacheRemoteExecutor.CleanupInput(Util.objectFromJsonString(metadata));				
				output = remoteExecutor.cleanupApp(appHost, input, callback);  
				if (!output.isSuccess()) {
					throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
				}
			} else
				output = new CacheRemoteExecutor.CleanupOutput(true);
		}
		catch(java.lang.NullPointerException npe) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, npe, LogMessages.ERROR_OSVOLUME_CLEANUP, appHost.getName());
			npe.printStackTrace();
		}
		catch (Exception ex) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, ex, LogMessages.ERROR_OSVOLUME_CLEANUP, appHost.getName());
		}
		
		return output;
	}
	
	/**
	 * Logs the new mount points of the affected volumes, runs all cleanups and then reads each
	 * runnable's stored output. A null or unsuccessful output marks that host as failed. It
	 * returns the number of hosts that succeeded.
	 */
	private int cleanup(List<Cleanup> cleanups, Collection<OsVolume> osVolumes) {
		recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_OSVOLUME_CLEANUP,OsVolumeRestoreUtil.getVolumeNewMountPoints(osVolumes)));
		
		Util.runAsync(cleanups);

		List<String> failedAppHosts = new ArrayList<String>();
		for (Cleanup cleanup : cleanups) {			
			CacheRemoteExecutor.CleanupOutput output = cleanup.getOutput();
			if (output == null || ! output.isSuccess()) {
				failedAppHosts.add(cleanup.getHost().getName());
			}
		}
		
		if (!failedAppHosts.isEmpty()) {
			// All failed host names go into one comma-separated error message.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true,  null,LogMessages.ERROR_OSVOLUME_CLEANUP_HOSTS,Util.createCommaSeperatedList(failedAppHosts.toArray(new String[0]))); 
			// When best-effort cleanup is off, any single failed host aborts the step with
			// CLEANUP_FAILED, and the count is never returned.
			if (!vnajc.isBestEffortCleanup()) {
				throw new RecoveryJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
			}
		}

		// For example, 4 cleanups with 1 failed host in best-effort mode return 3.
		return cleanups.size() - failedAppHosts.size();
	}
	
	/**
	 * Returns null for a host with no cleanup metadata or whose VM is missing. The test is the
	 * same one isCleanupNeeded uses.
	 */
	private Cleanup getCleanup(AppHost appHost) {
		Cleanup cleanup = null;
		if (!appHost.getCleanupMetadatas().isEmpty() && !appHost.isVmMissing(vnajc, vc)) {			
			cleanup = new Cleanup(appHost);
		}		
		return cleanup;
	}

	/**
	 * Holds one host and stores its cleanup result on the instance, so the result can be read
	 * after Util.runAsync has run it.
	 */
	public class Cleanup implements Runnable {
		private AppHost appHost;
		private CacheRemoteExecutor.CleanupOutput output;
		
		public Cleanup(AppHost appHost) {
			super();
			this.appHost = appHost;
		}
		
		@Override
		public void run() {
			output = cleanup(appHost);
		}

		public AppHost getHost() {
			return appHost;
		}

		public CacheRemoteExecutor.CleanupOutput getOutput() {
			return output;
		}
	}
	
	/**
	 * Ties remote-execution cancellation to the job's cancelling state and ignores progress
	 * updates.
	 */
	private class CallBack extends ApplicationCallBack {

		public boolean isCancelled() {
			return vnajc.isCancelling();
		}

		public void statusUpdate(RemoteExecutionStatus status) {
		}
	}

	/**
	 * Keys volumes by URI, so a volume with a repeated URI replaces the earlier one. run relies on
	 * this to merge the volume lists of several hosts without duplicates.
	 */
	private Map<String, OsVolume> getVolumes(Collection<OsVolume> entry) {
		Map<String, OsVolume> map = new HashMap<String, OsVolume>();
		
		for (OsVolume vol : entry) {
			map.put(vol.getUri(), vol);
		}
		
		return map;
	}	
	
	/**
	 * Returns true as soon as any host, or any of its cluster hosts, has cleanup metadata and a VM
	 * that is not missing. Cluster hosts are cast to AppHost, so they must be AppHost instances.
	 */
	private boolean isCleanupNeeded(Collection<AppHost> appHosts) {
		for (AppHost appHost : appHosts) {
			if (!appHost.getCleanupMetadatas().isEmpty() && !appHost.isVmMissing(vnajc, vc)) {
				return true;				
			}
			for (Host clusterAppHost : appHost.getClusterHosts(vnajc)) {
				if (!((AppHost)clusterAppHost).getCleanupMetadatas().isEmpty()  && !((AppHost)clusterAppHost).isVmMissing(vnajc, vc)) {
					return true;				
				}
			} 					
		}
        return false;
	}

	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	@Override
	public void run(JobsessionContext jsCtx, HypervisorJobContext vnajc, RecoveryStatusUpdater recoveryStatusUpdater) {
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jsCtx);
		vc = VMwareContext.get(jsCtx);
		// The status manager is created before anything can fail, because the finally block below
		// always uses it.
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), recoveryStatusUpdater, messageSource);		
		
		int madeChange = 0;
		try {
		Map<AppHost, List<OsVolume>> appHostMap = AppContextUtil.getOsVolumesByAppHost(
				AppHostContext.get(jsCtx), OsVolumeRepositoryFactory.get(jsCtx));
		// An early return still runs the finally block, which then reports a count of 0 even
		// though no begin message was posted.
		if (!isCleanupNeeded(appHostMap.keySet())) {
			return;
		}
		
		recoveryStepStatusMsgMgr.BeginStepStatusMessage();	
		
		remoteExecutor = new CacheRemoteExecutor(remoteExecutorFactory);			
		
		List<Cleanup> cleanups = new ArrayList<Cleanup>();
		Map<String,OsVolume> osVolumes = new HashMap<String,OsVolume>();
		for (Map.Entry<AppHost, List<OsVolume>> entry : appHostMap.entrySet()) {			
			AppHost appHost = entry.getKey();
			Cleanup cleanup = getCleanup(appHost);
			if (cleanup != null) {
				cleanups.add(cleanup);
				osVolumes.putAll(getVolumes(entry.getValue()));
			}
            
            // Cluster hosts do not have entries of their own here, so each qualifying cluster host
            // adds the primary host's volumes to the mount points that get logged.
            for (Host clusterAppHost : appHost.getClusterHosts(vnajc)) {
	            cleanup = getCleanup((AppHost)clusterAppHost);
				if (cleanup != null) {
					cleanups.add(cleanup);
					osVolumes.putAll(getVolumes(entry.getValue()));
				}
            }
		}
		// madeChange stays 0 if anything above throws, and that is the count the finally block
		// reports.
		madeChange = cleanup(cleanups, osVolumes.values());
		recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(madeChange);
		}
		finally {
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(madeChange);
		}
	}
}
