/*
 * Job step for the cache rescan phase: run stores the job context, message source and a status
 * message manager in fields, then hands the RESCAN operation to an OsVolumeHandler. The other
 * members rescan hosts through CacheRemoteExecutor, one Rescan task per host run through
 * Util.runAsync, and count the successful replies; they read the fields run sets, so run must be
 * called first. CallBack ties remote execution to the job's cancelling state.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup its own instance, so the per-run fields set in run are not
 * shared between jobs.
 */
@Component("RECOVERY_APPLICATION_IsCacheRescanStep")
@Scope("prototype")
public class CacheRescanStep extends ApplicationJobStep
{
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    private CacheRemoteExecutor remoteExecutor;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
    
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_ISCACHERESCAN;
    }
    
    /**
     * Marks the host rescanned only when the reply reports success. An unsuccessful reply is
     * turned into an exception so it takes the same path as a transport failure: both are posted
     * as an ISCACHE_RESCAN error naming the host and nothing is rethrown. Returns null if the
     * remote call threw, otherwise the reply.
     */
    private CacheRemoteExecutor.RescanOutput rescan(AppHost host)
    {
        CacheRemoteExecutor.RescanOutput output = null;
        try
        {
            CacheRemoteExecutor.RescanInput input = new CacheRemoteExecutor.RescanInput();
            CallBack callBack = new CallBack();
            output = remoteExecutor.rescan(host, input, callBack);
            if(!output.isSuccess())
            {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            host.setRescanned();
        }
        catch(Exception e)
        {
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ISCACHE_RESCAN, new Object[]{host.getName()});
        }
        return output;
    }



    /**
     * Logs the comma-separated host names, runs the Rescan tasks through Util.runAsync, then
     * counts non-null successful replies. Example: three hosts where one call threw and one
     * replied issuccess false give 1.
     */
    private int rescan(List<Rescan> rescans)
    {
        List<String> hostNames = new ArrayList<String>();
        
        for(Rescan rescan : rescans)
        {
            hostNames.add(rescan.getHost().getName());
        }
        
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_ISCACHE_RESCAN,new Object[]{Util.createCommaSeperatedList(hostNames.toArray(new String[hostNames.size()]))}));        
        
        Util.runAsync(rescans);
        
        int success = 0;
        
        for(Rescan rescan : rescans)
        {
            CacheRemoteExecutor.RescanOutput output = rescan.getOutput();
            if(output != null && output.isSuccess()){success++;}
        }
            
        return success;
    }
    
    /**
     * Returns true as soon as any host, or any cluster host of any host, needs a rescan; an empty
     * collection gives false. Cluster hosts are cast to AppHost, so each must be one.
     */
    private boolean isRescanNeeded(Collection<AppHost> hosts){
        for(AppHost host : hosts)
        {
            if(host.isRescanNeeded()){
                return true;
            }
            
            for(Host clusterHost : host.getClusterHosts(vnajc)){
                AppHost clusterAppHost = (AppHost)clusterHost;
                if(clusterAppHost.isRescanNeeded()){
                    return true;
                }
            }
            
        }
        return false;
    }
    
    /**
     * Sets the fields the other members depend on, then delegates the work to OsVolumeHandler with
     * the RESCAN operation and the same factory.
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.vnajc = vnajc;
        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);        
        OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);
        volumeHandler.execute(OsVolumeHandler.STEPOPERATION.RESCAN, jc, vnajc, statusUpdater);
    }
    
    /**
     * Wraps one host so it can be handed to Util.runAsync; output stays null until run finishes
     * and is read afterwards by rescan(List).
     */
    public class Rescan implements Runnable{
        
        private AppHost host;
        private CacheRemoteExecutor.RescanOutput output;

        public Rescan(AppHost host){
            this.host = host;
        }
        
        @Override
        public void run(){
            output = rescan(host);
        }
        
        public AppHost getHost(){
            return host;
        }
        
        public CacheRemoteExecutor.RescanOutput getOutput(){
            return output;
        }
    }

    /**
     * Ignores status updates and answers isCancelled from vnajc, the field run sets.
     */
    private class CallBack extends ApplicationCallBack
    {
        @Override
        public void statusUpdate(RemoteExecutionStatus status)
        {
        }
        
        @Override
        public boolean isCancelled()
        {
            return vnajc.isCancelling();
        }
    }
}
