/*
 * Prepares the application hosts of a recovery job whose target volumes are backed by LUNs. For
 * each application host it checks that a virtual host's VM is powered on, fetches an app server
 * record when the host needs one, and turns the host's node credentials into session parameters.
 * Physical target hosts, and the physical members of their clusters, then have their iSCSI and FC
 * initiators fetched in parallel through the remote executor; hosts whose fetch fails are marked
 * dependency-failed rather than stopping the step. Storage hosts are then resolved for every
 * snapshot of every LUN-backed volume, and VM disks of clustered, loaded virtual hosts are flagged
 * as shared. The run method fills the job-context fields and the web session that every other
 * method reads.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageHostUtil;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHostContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadStorageDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmDisk;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, which matters because run keeps per-job state
 * in instance fields.
 */
@Component("RECOVERY_APPLICATION_OsVolumeLoadDataStep")
@Scope("prototype")
public class OsVolumeLoadDataStep extends ApplicationJobStep {
	private static final Logger logger = LoggerFactory.getLogger(OsVolumeLoadDataStep.class);
	
	@Autowired
	private AuthService authService;
	@Autowired
	private CommonsFactory commonsFactory;
	@Autowired
	private IdentityUserMisc identityUserMisc;
	@Autowired
	private IdentityKeyMisc identityKeyMisc;
	/**
	 * This field and the context, logger and executor fields below are assigned at the start of
	 * run and are null before it.
	 */
	private JobsessionContext jc;
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private StepLogger stepLogger;
	
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;
	
	private CalRemoteExecutor remoteExecutor;
	
	/**
	 * Created once per run and shared by getAppServer and the remote executor.
	 */
	private SessionIdentifier sessionId =null;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_OSVOLUMELOADDATA;
	}
	
	/**
	 * Collects the URIs that need initiators: a physical target host plus each physical host in
	 * its cluster; virtual target hosts add nothing, even when their cluster members are physical.
	 * Example: target A is physical with cluster members B (physical) and C (virtual), and target
	 * D is virtual, so the result is {A, B}.
	 */
	private Set<String> getPhysicalTargetHosts(Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {
		Set<String> physicalTargetHosts = new HashSet<String>();
		for (String key : targethostLuns.keySet()){
			AppHost host = (AppHost)hjc.getOtherHosts().get(key);
			if (host.isPhysical()) {
				physicalTargetHosts.add(key);
				for (Host clusterHost: host.getClusterHosts(hjc)){
					if (((AppHost) clusterHost).isPhysical()) {
						physicalTargetHosts.add(clusterHost.getUri());
					}
				} 
			}
		}
		return physicalTargetHosts;
	}

	private void getCredentials(AppHost host){
		try {
			// Credential lookup needs the hypervisor context and the injected identity services,
			// so it only works after run has set hc and hjc.
			Map<String, String> nodeInfo = host.getNodeInfo(hjc, hc, authService, commonsFactory, identityUserMisc, identityKeyMisc);
			VM vm = host.getVm(hjc);
			Map<String,String> params = AppUtil.sessionParamsFromNodeInfo(vm, nodeInfo);
			host.setSessionParams(params);
		} catch (Exception e) {
			// Failures are logged twice, a short status line and a detailed line with the
			// exception, then rethrown, which ends the step's run.
			stepLogger.getMessage(LogMessages.ERROR_LOADAPPHOST_OSVOLUME, new Object[]{host.getName(),e.getClass().getSimpleName()}).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_GET_HOST_CREDENTIALS_OSVOLUME, new Object[]{host.getName()}).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		}
	}
	
	private void getAppServer(AppHost host){
        // Get app server if necessary
        if (host.isAppServerNeeded()) {
            // Relies on sessionId, which run creates before any host is visited.
            Catalog.AppServer appServer = Util.getRestObject(sessionId, host.getUri(), Catalog.AppServer.class);
            host.setAppServer(appServer);
        }
	}	

	
	// Returns false when a virtual host has no VM.
	private boolean getHost(AppHost host) {	
	    // A virtual host with no VM is skipped by the caller, while one whose hypervisor VM is
	    // found but not powered on fails the whole step; a host whose hypervisor VM is not found
	    // passes this check.
	    if (host.isVirtual()) {
	        VM vm = host.getVm(hjc);
	        if (vm == null) {
	            return false;
	        }
	        HypervisorVirtualMachine hypVm = vm.getHypervisorVm(hc);
	        if (hypVm != null && (HypervisorVirtualMachine.VmPowerState.ON != hypVm.getPowerState())) {
	            stepLogger.getMessage(LogMessages.ERROR_LOADAPPHOST_VM_NOT_POWER_ON, new Object[]{hypVm.getName()}).error().toLog().toStatus();
	            throw new RecoveryJobException();
	        }
	    }
	    // App server, status message and credentials are handled in that order for both physical
	    // and virtual hosts.
	    getAppServer(host);
	    stepLogger.getMessage(LogMessages.INFO_LOADAPPHOST_OSVOLUME, new Object[]{host.getName()}).toLog().toStatus();
	    getCredentials(host);
	    return true;
	}
		
	
	/**
	 * Runs on a worker thread for one host and returns null on any failure, logging it without
	 * rethrowing so that the other parallel fetches continue; the caller treats null as failure.
	 */
	private CalObjects.GetInitiatorsOutput getInitiators(AppHost host){
		try{            
			Callback callBack = new Callback();
			CalObjects.GetInitiatorsInput input = new CalObjects.GetInitiatorsInput(AppUtil.getJobInfo(hjc));
            // The job session id is set on the host before the remote call.
            host.setSessionId(AppUtil.getJobSessionId(hjc));
			CalObjects.GetInitiatorsOutput output = remoteExecutor.getInitiators(host, input, callBack);
			if (output ==null || !output.isSuccess()){
				// Turns a null or unsuccessful result into an exception so that it reaches the
				// same log-and-return-null path.
				throw new Exception (LogUtil.getMessage(null, LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
			}
            host.setIscsiInitiators(output.getIscsiInitiators());

            // FC initiators are rewritten through StorageHostUtil.formatFcInit, while iSCSI
            // initiators are stored as returned.
            if (output.getFcInitiators() != null) {
                String[] fcInitiators = new String[output.getFcInitiators().length];
                for (int i = 0; i < output.getFcInitiators().length; i++) {
                    fcInitiators[i] = StorageHostUtil.formatFcInit(output.getFcInitiators()[i]);
                }
                host.setFcInitiators(fcInitiators);
            }
			String iScsiInitiatorList = Util.createCommaSeperatedList(host.getIscsiInitiators());
			String fcInitiatorList = Util.createCommaSeperatedList(host.getFcInitiators());
			LogUtil.jobLogDetail(logger, LogMessages.INFO_LOADAPPHOST_LOADED_OSVOLUME, new Object[]{host.getName(), fcInitiatorList, iScsiInitiatorList});
			return output;
		}catch (Exception e){
			stepLogger.getMessage(LogMessages.ERROR_GET_HOST_INITIATOR_OSVOLUME, new Object[]{host.getName()}).error().exception(e).toLog();
		}
		return null;
	}
	/**
	 * Runs every task through Util.runAsync and then reads each output, counting successes.
	 * Example: three hosts where one returns no output gives a result of 2, and that one host is
	 * marked dependency-failed.
	 */
	private int getInitiators(List<GetInitiators> getInitiatorsList){

		List<String> hostNames = new ArrayList<String>();
		for(GetInitiators getInitiators: getInitiatorsList){
			hostNames.add(getInitiators.getHost().getName());
		}
		stepLogger.getMessage(LogMessages.INFO_LOADAPPHOST_INITIATOR_OSVOLUME, new Object[]{Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))}).toLog().toStatus();			
		int objects = 0;
		Util.runAsync(getInitiatorsList);
		List<AppHost> failedAppHosts = new ArrayList<AppHost> ();
		for(GetInitiators getInitiators: getInitiatorsList){
			AppHost host = getInitiators.getHost();
			CalObjects.GetInitiatorsOutput output = getInitiators.getOutput();
			if (output == null || !output.isSuccess()){
				failedAppHosts.add(host);
			}
			else {
				objects++;
			}			
		}
		if (!failedAppHosts.isEmpty()) {
			List<String> failedAppHostsNames = new ArrayList<String>(failedAppHosts.size());
			for(AppHost host : failedAppHosts){
				failedAppHostsNames.add(host.getName());
			}
			stepLogger.getMessage(LogMessages.ERROR_GET_HOST_INITIATOR_SERVERS_OSVOLUME, new Object[]{Util.createCommaSeperatedList(failedAppHostsNames.toArray(new String[failedAppHostsNames.size()]))}).error().toLog().toStatus();
			// The failure cause recorded depends on whether the job is being cancelled at that
			// moment.
			hjc.setDependencyFailed(stepLogger, failedAppHosts.toArray(new AppHost[failedAppHosts.size()]), hjc.isCancelling() ?  new RecoveryJobCancelException() : new ApplicationJobException());
		}
		return objects;
	}

		
	/**
	 * Resolves a storage host for every snapshot of every volume mapped to each target host.
	 */
	private void getStorageHosts(Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns) {		
		for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> hostVolumeList : targethostLuns.entrySet()) {
			Host host = hjc.getOtherHosts().get(hostVolumeList.getKey());
			for (HypervisorJobContext.VolumeBacked volume : hostVolumeList.getValue()) {				 
					for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(hjc).values()) {
						// This break only leaves the snapshot loop; the outer loops carry on, but
						// every later snapshot loop breaks at once.
						if (hjc.isCancelling()) {
							break;
						}
						LoadStorageDataStep.getStorageHostForHost(jc, hjc, stepLogger, host, snapshot);
					} 
				}			
			}
	}
	
	
	/**
	 * Flags the target VM disks of a loaded virtual host as shared when at least one of its
	 * cluster hosts is also a loaded virtual host.
	 */
	private void setSharedVmDisks(){
    	AppHostContext ac = AppHostContext.get(jc);
    	Set<String> hostIds = new HashSet<String> ();
    	for (AppHost host : ac.getHosts()) {
    		// URIs recorded here are skipped, so in a cluster of loaded virtual hosts V1 and V2
    		// only the first one reached has its VM's disks flagged.
    		if  (hostIds.contains(host.getUri())) {
    			continue ;
    		}
    		if ( host.isVirtual() && host.isLoaded(hjc) ) {
    			boolean isShared = false;
    			for (AppHost clusterHost : host.getClusterHosts(hjc)) {
    				if (clusterHost.isVirtual() && clusterHost.isLoaded(hjc)) {
    					hostIds.add(clusterHost.getUri());
    					isShared=true;
    				}
    			}
    			if (isShared) {
    				hostIds.add(host.getUri());
    				VM vm = host.getVm(hjc);
    				List<VmDisk> vmdisks =  hjc.getVmDiskListsByTargetVM(vm.getUri()) ;
    				for (VmDisk vmdisk : vmdisks) {    					
    					vmdisk.setTargetShared(Boolean.TRUE);
    				}
    			}
    		}
    	}
    }
	
	/**
	 * One initiator fetch for one host, run in parallel with the others.
	 */
	public class GetInitiators implements Runnable{
		private AppHost host;
		private CalObjects.GetInitiatorsOutput output;
        @SuppressWarnings("unchecked")
		private Map<String, String> contextMap = MDC.getCopyOfContextMap();

		public GetInitiators(AppHost host){
			this.host = host;
		}
		@Override
        public void run() {
            MDC.setContextMap(contextMap);
			// Output stays null until run completes.
			output = getInitiators(host);
		}
		public AppHost getHost(){
			return host;
		}
		public CalObjects.GetInitiatorsOutput getOutput(){
			return output;
		}
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc,
			RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		this.jc = jc;
		this.hjc = hjc;
		this.hc = HypervisorContext.get(this.jc);
		this.stepLogger = slf.createStepLogger(logger, getStepID(), new Object[0]);
		this.remoteExecutor = new CalRemoteExecutor(this.remoteExecutorFactory);
		int objects = 0;
	    try {	    	
	        Collection<AppHost> hosts = hjc.getOtherHosts(AppHost.class).values();
	        // Returning here skips begin, but the finally block still calls exit with a count of
	        // zero.
	        if (hosts.isEmpty()) {
	            return;
	        }
			Map<String, List<HypervisorJobContext.VolumeBacked>> targethostLuns = hjc.getLunVolumeListsByOtherHost();
			Set<String> physcialTargetHosts = getPhysicalTargetHosts(targethostLuns);
	        stepLogger.begin();
	        sessionId = Util.createSession(authService, hjc.getUserId());
	        remoteExecutor.setWebSessionId(sessionId);
	        List<GetInitiators> getInitiatorsList = new ArrayList<GetInitiators>();
	        for (AppHost host : hosts) {
	            // Cancelling stops visiting further hosts; hosts already queued still have their
	            // initiators fetched unless the job is ending.
	            if (hjc.isCancelling()) {
	                break;
	            }
	            if (getHost(host)) { // Skip virtual hosts without a VM
		          //Get initiators for physical hosts and the cluster hosts of physical target Vms in parallel
		        	if(!hjc.isEnding() && physcialTargetHosts.contains(host.getUri())){
		        		getInitiatorsList.add(new GetInitiators(host));
		        	}else{
		                // Hosts that need no initiators count as done straight away.
		                objects++;
		        	}
	            }
	        }
	        // When the job is ending, the initiator, storage-host and shared-disk phases are all
	        // skipped and the count covers only hosts finished in the loop.
	        if (!hjc.isEnding()) {
	        	objects += getInitiators(getInitiatorsList);
	        	getStorageHosts(targethostLuns);
	        	setSharedVmDisks();
	        }
	        stepLogger.end(objects);
	    }
	    finally {
	        // Runs on normal completion, early return or exception.
	        stepLogger.exit(objects);
	    }
	}

	/**
	 * Lets the remote initiator call see job cancellation; it ignores status updates and reports
	 * that the call cannot be terminated.
	 */
	private class Callback extends ApplicationCallBack{
		public boolean isCancelled() {
			return hjc.isCancelling();
		}

		public void statusUpdate(RemoteExecutionStatus status) {}

		public boolean isCheckStatusFile() {
			return true;
		}

		public boolean canBeTerminated() {
			return false;
		}
		
	}

	@Override
	public LogMessages getStepID(JobsessionContext jc) {
		return getStepID();
	}
}
