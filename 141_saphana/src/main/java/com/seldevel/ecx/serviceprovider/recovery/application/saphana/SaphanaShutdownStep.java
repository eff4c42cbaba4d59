/*
 * Shuts down the SAP HANA databases on each application host before a recovery that does not use
 * the IA option continues, and reports progress per host. run stores the job contexts and a status
 * manager in fields that every later method reads, so it must run first, and it skips the work
 * when the IA option is set. doShutdown groups databases by host and drops those whose
 * dependencies failed. For each host group it builds a clone-type rescan-pre request and hands it,
 * with the loaded hosts, to SaphanaRestoreUtil.shutdown, passing this step as the per-host
 * callback. Each host group that succeeds adds one to the count reported at the end.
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
import com.seldevel.ecx.serviceprovider.recovery.application.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.DatabaseContext;
import com.seldevel.ecx.serviceprovider.recovery.application.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SaphanaShutdownStep")
@Scope("prototype")
public class SaphanaShutdownStep extends ApplicationJobStep implements SaphanaRestoreUtil.ApplicationShutdown
{
    private static final Logger logger = LoggerFactory.getLogger(SaphanaShutdownStep.class);

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Created fresh in doShutdown from the injected factory. The public shutdown method uses it,
     * so it is null until doShutdown has started.
     */
    private SaphanaRemoteExecutor remoteExecutor;

    /**
     * The job contexts and status manager are set by run and shared by every other method and by
     * CallBack.
     */
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    private CommonsFactory commonsFactory;

    /**
     * Identifies this step to the status manager created in run.
     */
    public LogMessages getStepID()
    {
       return LogMessages.INFO_STEP_SAPHANASHUTDOWN;
    }

    /**
     * Formats the per-host substep message and sets its percentage. It is synchronized so that
     * updates from CallBack and from shutdown reach the shared status manager one at a time.
     * Progress is 100 after a host succeeds and -100 after it fails.
     */
    private synchronized void setStatus(String name, int progress)
    {
        String substep =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_SHUTDOWN_STATUS, new Object[] { name });        
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Runs the rescan-pre call on one host with a CallBack tied to that host's name. An
     * unsuccessful result is turned into an exception so both failure paths share the catch block,
     * which sets status -100 and posts an error with the host name without rethrowing. Returns the
     * executor output, which is unsuccessful on a reported failure and null when the remote call
     * throws.
     */
    public SaphanaRemoteExecutor.RescanPreOutput shutdown(AppHost host, 
            SaphanaRemoteExecutor.RescanPreInput input)
    {        
        SaphanaRemoteExecutor.RescanPreOutput output = null;
        try
        {
            CallBack callBack = new CallBack(host.getName());            
            LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName());
            output = remoteExecutor.rescanPreApp(host, input, callBack);
            LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + " Result:" + output.isSuccess());
            if (!output.isSuccess())
            {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            setStatus(host.getName(),100);            
        }
        catch(Exception e)
        {
            setStatus(host.getName(),-100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_RESTORE_SAPHANA_DB, new Object[] { host.getName(), "" });
        }        
        return output;
    }
    /**
     * Shuts down one host group and returns 1 for the step's count. The host and each cluster host
     * are included only when isLoaded says so, so the list may be empty. An unsuccessful combined
     * output becomes a RecoveryJobException with RESOURCE_NOT_FOUND, which ends the loop in
     * doShutdown.
     */
    private int shutdown(AppHost host, List<Database> databases, JSONObject restoreOutput)
    {
        recoveryStepStatusMsgMgr.LogStepProgressMessage("");
        List<AppHost> hosts = new ArrayList<AppHost>();
        if (host.isLoaded(vnajc))
        {
            hosts.add(host);
        } 
        for (Host clusterHost : host.getClusterHosts(vnajc))
        {
            AppHost clusterAppHost = (AppHost)clusterHost;
            if (clusterAppHost.isLoaded(vnajc))
            {
                hosts.add(clusterAppHost);
            }
        }
        // The request always uses the clone restore type and is built from the group's primary
        // host and its filtered databases.
        SaphanaRemoteExecutor.RescanPreInput input = SaphanaRestoreUtil.getRescanPreInput(jc, vnajc, 
                SaphanaRemoteExecutor.RestoreInput.TYPE_CLONE, host, databases, commonsFactory);
        // Passes this step as the ApplicationShutdown implementation, so the work for each host
        // comes back through the public shutdown method.
        SaphanaRemoteExecutor.RescanPreOutput output = SaphanaRestoreUtil.shutdown(this, hosts, input);          
        if (output.isSuccess())
        {
            return 1;
        }

        throw new RecoveryJobException(RecoveryJobException.Reason.RESOURCE_NOT_FOUND);
    }
    
    /**
     * The fields must be set before doShutdown runs, because setStatus, CallBack and the helpers
     * read them.
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, this.messageSource);

        Options options = OptionsContext.get(jc);
        // With the IA option set, the step does nothing and posts neither a begin nor an end
        // status message.
        if (options.isIA())
        {
            return;
        }
        
        doShutdown(jc, vnajc, statusUpdater);
    }
    
    /**
     * Example: two host groups that both succeed give objects = 2 for
     * EndStepStatusMessageWithCount. If the second throws, the end message is skipped and the
     * finally block reports 1 instead.
     */
    private void doShutdown(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        int objects = 0;
        try
        {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            
            // In debug revert testing the step only logs, waits two seconds and skips every host,
            // so it reports a count of 0.
            boolean testing = (vnajc.isDebugRevertTesting());
            if (testing)
            {
                LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName()+": Checking for production databases(s) to shutdown before volume revert - TBD");
                try
                {
                    Thread.sleep(2*1000);
                }
                catch (InterruptedException exception)
                {
                    // Restores the interrupt flag, because the exception is swallowed and the step
                    // carries on.
                    Thread.currentThread().interrupt();
                }
            }
            remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);
            
            // Groups the job's databases under the application host they belong to.
            Map<AppHost,List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc), false, true);
            for (Map.Entry<AppHost,List<Database>> entry : map.entrySet())
            {
                List<Database> databases = new ArrayList<Database>();
                for (Database database : entry.getValue())
                {
                    // Databases whose dependency has failed are left out of the host's list. A
                    // host whose databases were all removed is still shut down, with an empty
                    // list.
                    if (vnajc.isDependencyFailed(database))
                    {
                      continue;
                    }
                    databases.add(database);
                }
                AppHost appHost = entry.getKey();
                if (!testing)
                {
                    objects += shutdown(entry.getKey(), databases, null); 
                }
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        }
        finally
        {
            // Runs whether the loop finished or threw, using the count reached so far.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }
    
    /**
     * Binds remote progress and cancellation to one host. Cancellation follows the job's
     * cancelling state, and every percent update is shown against the host name.
     */
    private class CallBack extends ApplicationCallBack
    {
        private String name;
        
        public CallBack(String name)
        {
            this.name = name;
        }
        
        @Override        
        public boolean isCancelled()
        {
            return vnajc.isCancelling();
        }
        
        @Override
        public void statusUpdate(RemoteExecutionStatus status)
        {
            setStatus(name,status.getPercent());
        }
    }
}
