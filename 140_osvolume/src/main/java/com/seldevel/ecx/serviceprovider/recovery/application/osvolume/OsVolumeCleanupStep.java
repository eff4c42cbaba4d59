/*
 * Removes leftover remote state for OS-volume recovery by running one remote cleanup per
 * qualifying application host, in parallel. A host qualifies, whether listed directly or as a
 * cluster host, when it still holds cleanup metadata and its VM is not missing. run first stores
 * the job context, message source, VMware context and status manager in fields that every helper
 * reads, and it creates the remote executor only once cleanup is known to be needed. Each Cleanup
 * runnable keeps its own output, which the list-level cleanup reads after Util.runAsync to collect
 * failed host names. Failures end the step with RecoveryJobException unless the job allows
 * best-effort cleanup.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_OsVolumeCleanupStep")
@Scope("prototype")
public class OsVolumeCleanupStep extends ApplicationJobStep 
{
    /**
     * Injected by Spring; the setter further down lets it be supplied by hand as well.
     */
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
	/**
	 * Left null until run finds cleanup is needed; the per-host cleanup threads share it.
	 */
	private OsVolumeRemoteExecutor remoteExecutor;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private VMwareContext vc;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    
    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_OSVOLUMECLEANUP;
    }
	
    /**
     * Lets the remote executor poll the job's cancel flag; progress updates are ignored.
     */
    private class CallBack extends ApplicationCallBack
    {  	
        @Override
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }
        
        @Override
        public void statusUpdate(RemoteExecutionStatus status) {
        }
    }
	
	/**
	 * Wraps one host's cleanup so it can run through Util.runAsync; output stays null until run
	 * finishes, and also when the cleanup fails.
	 */
	public class Cleanup implements Runnable
    {
        private AppHost host;
        private OsVolumeRemoteExecutor.CleanupOutput output;
        
        public Cleanup(AppHost host)
        {
            this.host = host;
        }
        
        @Override
        public void run()
        {
            this.output = cleanup(host);
        }
        
        public AppHost getHost()
        {
            return this.host;
        }
        
        public OsVolumeRemoteExecutor.CleanupOutput getOutput()
        {
            return this.output;
        }
    }
	
    /**
     * Sends each stored metadata JSON string as a separate remote cleanup and keeps going after a
     * failure, so every entry is tried. For example, with three entries where the second fails and
     * the third succeeds, the last output reports success, but isFailed is true, so the exception
     * path posts an error and null is returned.
     */
    private OsVolumeRemoteExecutor.CleanupOutput cleanup(AppHost host)
    {
        OsVolumeRemoteExecutor.CleanupOutput output = null;
        try
        {
            CallBack callBack = new CallBack();
            boolean isFailed = false;
            
            // An empty list leaves output null, which also ends in the exception and a null
            // result; getCleanup only builds a Cleanup for non-empty lists.
            List<String> cleanupMetadatastrings = host.getCleanupMetadatas();
            for (String cleanupMetadatastring : cleanupMetadatastrings)
            {
                OsVolumeRemoteExecutor.CleanupInput input = new OsVolumeRemoteExecutor.CleanupInput(Util.objectFromJsonString(cleanupMetadatastring));
                        
                output = remoteExecutor.cleanup(host, input, callBack);
                if (output == null || !output.isSuccess())
                {
                    isFailed = true;
                }
            }
            // Metadata is cleared only when every entry succeeded; otherwise it is kept on the
            // host.
            if (output != null && output.isSuccess() && !isFailed)
            {
                host.clearCleanupMetadata(); 
            }
            else
            {
                // Thrown only so the catch blocks below post the error and null the output.
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
        }
        catch(NullPointerException npe)
        {
            // Handled the same way as other exceptions, except the stack trace is also printed.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, npe, LogMessages.ERROR_OSVOLUME_CLEANUP, new Object[]{host.getName()});
            npe.printStackTrace();
            output = null;
        }
        catch (Exception e)
        {
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_OSVOLUME_CLEANUP, new Object[]{host.getName()});
            output = null;
        }
        
        return output;
    }
	
    /**
     * Returns the number of hosts whose cleanup succeeded; the progress message lists the new
     * mount points of all affected volumes.
     */
    private int cleanup(List<Cleanup> cleanups, Collection<OsVolume> osVolumes)
    {
    	recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_OSVOLUME_CLEANUP,
                new Object[] {OsVolumeRestoreUtil.getVolumeNewMountPoints(osVolumes)}));
    	
        // The loop below reads each Cleanup's output right after this call, so the count depends
        // on every runnable having finished by then.
        Util.runAsync(cleanups);
        
        List<String> failedAppHosts = new ArrayList<String>();
        for (Cleanup cleanup : cleanups)
        {
            OsVolumeRemoteExecutor.CleanupOutput output = cleanup.getOutput();
            if (output == null || !output.isSuccess())
            {
                failedAppHosts.add(cleanup.getHost().getName());
            }
        }
        
        if (!failedAppHosts.isEmpty())
        {
            // For example, with four cleanups and one failed host, the error names that host; with
            // best-effort cleanup the method returns 3, otherwise it throws.
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_OSVOLUME_CLEANUP_HOSTS, new Object[]{Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()]))});
            if (!vnajc.isBestEffortCleanup())
            {
                throw new RecoveryJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
            }
        }
        
        return cleanups.size() - failedAppHosts.size();
    }
	
	/**
	 * Uses the same test as getCleanup, so it returns true exactly when run would build at least
	 * one Cleanup.
	 */
	private boolean isCleanupNeeded(Collection<AppHost> hosts)
    {
        for (AppHost host : hosts)
        {
            if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc))
            {
                return true;
            }
            else
            {
                for (Host clusterHost :  host.getClusterHosts(vnajc))
                {
                    // Assumes every cluster host is an AppHost; any other type fails with
                    // ClassCastException.
                    AppHost clusterAppHost = (AppHost) clusterHost;
                    if (!clusterAppHost.getCleanupMetadatas().isEmpty() && !clusterAppHost.isVmMissing(vnajc, vc))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	
	/**
	 * Returns null when the host has nothing to clean or its VM is missing.
	 */
	private Cleanup getCleanup(AppHost host)
    {
        Cleanup cleanup = null;
        if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc))
        {
            cleanup = new Cleanup(host);
        }
        return cleanup;
    }
	
    /**
     * Keyed by URI, so volumes sharing a URI collapse to the last one seen.
     */
    private Map<String, OsVolume> getVolumes(Collection<OsVolume> osVolumes)
    {
    	Map<String, OsVolume> map = new HashMap<String, OsVolume>();
    	for (OsVolume osVolume : osVolumes)
    	{
    		map.put(osVolume.getUri(), osVolume);
    	}
    	return map;
    }

	public void setRemoteExecutorFactory(
	        RemoteExecutorFactory remoteExecutorFactory) {
	    this.remoteExecutorFactory = remoteExecutorFactory;
	}

	@Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater msgUpdater) 
    {
        // These fields must be set before any helper runs, because CallBack and both cleanup
        // methods read them.
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        this.vc = VMwareContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), msgUpdater, messageSource);
        
        int objects = 0;
        try
        {
	        Map<AppHost, List<OsVolume>> map =
	                AppContextUtil.getOsVolumesByAppHost(AppHostContext.get(jc), OsVolumeRepositoryFactory.get(jc));
	        // When no host qualifies, no begin or end message is posted and objects stays 0 for
	        // the finally block.
	        if (isCleanupNeeded(map.keySet()))
	        {	        
	            recoveryStepStatusMsgMgr.BeginStepStatusMessage(); // enter (begin) message appropriately

	            remoteExecutor = new OsVolumeRemoteExecutor(remoteExecutorFactory);
	          
	            List<Cleanup> cleanups = new ArrayList<Cleanup>();
	            // Merging by URI keeps a volume listed once even when it is added for both a host
	            // and its cluster hosts.
	            Map<String, OsVolume> osVolumes = new HashMap<String, OsVolume>();
	            for (Map.Entry<AppHost, List<OsVolume>> entry : map.entrySet())
	            {
	                AppHost host = entry.getKey();
	        
	                Cleanup cleanup = getCleanup(host);
	                if (cleanup != null)
	                {
	                    cleanups.add(cleanup);
	                    osVolumes.putAll(getVolumes(entry.getValue()));
	                }
	                
	                for (Host clusterHost :  host.getClusterHosts(vnajc))
	                {
	                    cleanup = getCleanup((AppHost) clusterHost);
	                    if (cleanup != null)
	                    {
	                        cleanups.add(cleanup);
	                        // Cluster hosts have no volume entry of their own here, so the parent
	                        // host's volumes are added.
	                        osVolumes.putAll(getVolumes(entry.getValue()));
	                    }
	                }
	            }
	            
	            objects = cleanup(cleanups, osVolumes.values());
	            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects); // exit (end) message with added amount string
	        }
        }
        finally
        {
        	// Runs on success, on skip and on a thrown RecoveryJobException; in the last case
        	// objects is still 0.
        	recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }
}
