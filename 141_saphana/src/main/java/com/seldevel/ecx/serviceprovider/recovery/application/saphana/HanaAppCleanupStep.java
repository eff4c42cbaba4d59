/*
 * Prototype-scoped job step that runs SAP HANA application cleanup on each app host, and each of
 * its cluster hosts, that has cleanup metadata and whose VM is not missing. run() must come first,
 * because it fills the per-run fields that the private helpers and the inner classes read: job
 * context, message source, VMware context and status manager. It groups OS volumes by app host and
 * builds one Cleanup runnable per qualifying host. It runs them through Util.runAsync, then counts
 * the hosts whose output is null or unsuccessful. Failures are always reported, and they raise
 * RecoveryJobException unless best-effort cleanup is enabled.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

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
import com.seldevel.ecx.serviceprovider.recovery.application.saphana.SaphanaRemoteExecutor.CleanupInput;
import com.seldevel.ecx.serviceprovider.recovery.application.saphana.SaphanaRemoteExecutor.CleanupOutput;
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
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(SaphanaAppConstants.SAPHANA_APPCLEANUP_STEP_BEAN_NAME)
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class HanaAppCleanupStep extends ApplicationJobStep {

	private static final Logger logger = LoggerFactory.getLogger(HanaAppCleanupStep.class);

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Created in run only when cleanup is needed; each Cleanup runnable reads it through
	 * cleanup(AppHost).
	 */
	private SaphanaRemoteExecutor remoteExecutor;
	/**
	 * Set at the start of run and shared with the helpers, the Cleanup runnables and CallBack's
	 * cancellation check.
	 */
	private HypervisorJobContext vnajc;
	private EnumMessageSource messageSource;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	@Override
	public LogMessages getStepID() {
		// Used as the step id when run builds the RecoveryStepStatusMsgMgr.
		return LogMessages.INFO_STEP_ISCACHEAPPCLEANUP;
	}
	
	/**
	 * Returns the output as it stood when the method ended. That is null if an exception came
	 * before cleanupApp returned, or the unsuccessful output if the remote call failed. The caller
	 * counts both as a failed host.
	 */
	private CleanupOutput cleanup(AppHost host) {
		CleanupOutput output = null;
		
		try {
			
			
			
			// Lets the remote executor learn about job cancellation through vnajc.isCancelling.
			CallBack callBack = new CallBack();

			String metadata = host.getAppCleanupMetadata();

			// Without app cleanup metadata there is nothing to clean up.
			if (metadata == null) {
				// A host with no app cleanup metadata counts as a success and makes no remote
				// call.
				output = new CleanupOutput(true);
				return output;
			}
			
			CleanupInput input = new CleanupInput(Util.objectFromJsonString(metadata));
			output = remoteExecutor.cleanupApp(host, input, callBack);

			// Turning an unsuccessful result into an exception sends it through the same error
			// posting as other failures, and output still holds the result.
			if (!output.isSuccess()) {
				throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}
			
	
		} catch (NullPointerException e) {
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_OSVOLUME_CLEANUP,
					new Object[] { host.getName() });
			e.printStackTrace();
		} catch (Exception e)
		{
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_OSVOLUME_CLEANUP,
					new Object[] { host.getName() });
		
		}
		
		return output;
		
	}
	
	/**
	 * Returns the number of successful cleanups; for example, 3 runnables with 1 failed return 2.
	 * Outputs are read as soon as Util.runAsync returns, and a runnable whose output is still null
	 * counts as failed.
	 */
	private int cleanup(List<Cleanup> cleanups,	Collection<OsVolume> osVolumes) {

		recoveryStepStatusMsgMgr
				.LogStepProgressMessage(messageSource.getMessage(
						XSBEnv.getLogLocale(),
						LogMessages.INFO_OSVOLUME_CLEANUP,
						new Object[] { OsVolumeRestoreUtil
								.getVolumeNewMountPoints(osVolumes) }));

		Util.runAsync(cleanups);

		List<String> failedAppHosts = new ArrayList<String>();

		for (Cleanup cleanup : cleanups) {
			CleanupOutput output = cleanup.getOutput();

			if ((null == output) || (!output.isSuccess())) {
				failedAppHosts.add(cleanup.getHost().getName());
			}

		}

		if (!failedAppHosts.isEmpty()) {

			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
					LogMessages.ERROR_OSVOLUME_CLEANUP_HOSTS,
					new Object[] { Util.createCommaSeperatedList(failedAppHosts
							.toArray(new String[failedAppHosts.size()])) });

			// With best-effort cleanup, failures are only posted and the job goes on, with failed
			// hosts left out of the count.
			if (!vnajc.isBestEffortCleanup()) {
				throw new RecoveryJobException(
						RecoveryJobException.Reason.CLEANUP_FAILED);
			}
		}

		return cleanups.size() - failedAppHosts.size();
	}

	/**
	 * Uses the same test as isCleanupNeeded, so run builds runnables only for hosts that method
	 * would count. Returns null otherwise.
	 */
	private Cleanup getCleanup(AppHost host) {
		Cleanup cleanup = null;
		
		if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {
			cleanup = new Cleanup(host);
		}
		
		return cleanup;
	}
	
	/**
	 * Keys volumes by URI, so a later volume with the same URI replaces an earlier one. This lets
	 * run merge volumes from several hosts without duplicates.
	 */
	private Map<String, OsVolume> getVolumes(Collection<OsVolume> osVolumes) {

		Map<String, OsVolume> map = new HashMap<String, OsVolume>();
		
		for (OsVolume osVolume : osVolumes) {
			map.put(osVolume.getUri(), osVolume);
		}

		
		return map;
	}

	/**
	 * Returns true at the first qualifying host or cluster host, and false for an empty
	 * collection. The cast below expects every cluster host to be an AppHost.
	 */
	private boolean isCleanupNeeded(Collection<AppHost> hosts) {
		for (AppHost host : hosts) {

			if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {
				return true;
			}
	
			
			for (Host clusterHost  : host.getClusterHosts(vnajc)) {
				
				AppHost ch = (AppHost) clusterHost;
				if (!ch.getCleanupMetadatas().isEmpty() && !ch.isVmMissing(vnajc, vc)){
					return true;
				}

			}

		}

		return false;
	}	
	
	/**
	 * Supplies the factory when the step is created with new instead of by Spring, as
	 * OsVolumeHandler does.
	 */
	public void setRemoteExecutorFactory(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}
	
	
	/**
	 * When no cleanup is needed, the begin and end messages are skipped, but the finally block
	 * still posts with a count of 0.
	 */
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		messageSource = ApplicationMessageSourceContext.get(jc);
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
		
		int objects = 0;
		try {

			
			Map<AppHost, List<OsVolume>> map = AppContextUtil.getOsVolumesByAppHost(
					AppHostContext.get(jc), OsVolumeRepositoryFactory.get(jc));

			if (isCleanupNeeded(map.keySet())) {

				recoveryStepStatusMsgMgr.BeginStepStatusMessage();

				// The executor exists only on this path, which is the only one that runs Cleanup
				// runnables.
				remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);
				
				List<Cleanup> cleanups = new ArrayList<Cleanup>();
				// Merged by URI so that a volume shared by several hosts appears once in the
				// progress message.
				Map<String, OsVolume> osVolumes = new HashMap<String, OsVolume>();
				
				for (Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet()) {
					
					
					AppHost host = entry.getKey();
					Cleanup cleanup = getCleanup(host);
					
					if (cleanup != null) {
						cleanups.add(cleanup);
						osVolumes.putAll(getVolumes(entry.getValue()));
					}
					
					// Each cluster host gets its own Cleanup, and the volumes added for it are the
					// key host's own volumes.
					for (Host clusterHost : host.getClusterHosts(vnajc)) {

						cleanup = getCleanup((AppHost) clusterHost);
						if (cleanup != null) {
							cleanups.add(cleanup);
							osVolumes.putAll(getVolumes(entry.getValue()));
						}
					}

				}
			

				// If this throws RecoveryJobException, EndStepStatusMessageWithCount is skipped
				// and the finally block posts with objects still 0.
				objects = cleanup(cleanups, osVolumes.values());
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
			}
			

			
		} 		
		finally {
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
		}
			
	}

	 /**
	  * Holds one host's result. output stays null until run completes, and it also stays null if
	  * cleanup returned null. As a non-static inner class, it calls the enclosing step's cleanup
	  * and fields.
	  */
	 public class Cleanup implements Runnable {
		  
		  private AppHost host;
		  private CleanupOutput output;
		  
		  public Cleanup(AppHost host) {
		    this.host = host;
		  }
		  
		  @Override
		  public void run() {
		    this.output = cleanup(host);
		  }
		  
		  public AppHost getHost() {
		    return host;
		  }
		  
		  public CleanupOutput getOutput() {
		    return output;
		  }
		}
	 
	 /**
	  * Ignores progress updates and reports cancellation from vnajc, read each time it is called.
	  */
	 private class CallBack extends ApplicationCallBack {

			public void statusUpdate(RemoteExecutionStatus status) {
			}

			public boolean isCancelled() {
				
				return vnajc.isCancelling();

			}

		}

}
