/*
 * Checks, for IA jobs, that no SAP HANA database on the application hosts is still running, and
 * fails the job if any host accepts a connection. run fills the shared context fields and status
 * manager, then returns unless the IA option is set. doVerifyShutdown groups databases by host,
 * drops those with failed dependencies and calls verifyShutdown for each host group.
 * verifyShutdown builds a connect-pre request and hands it, with the loaded hosts, to
 * SaphanaRestoreUtil.verifyConnection, passing this step as the connector. A successful connection
 * counts as a failure here, so the status values are the reverse of the connect result.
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

@Component("RECOVERY_APPLICATION_SaphanaVerifyShutdownStep")
@Scope("prototype")
public class SaphanaVerifyShutdownStep extends ApplicationJobStep implements SaphanaRestoreUtil.ApplicationConnect
{
    private static final Logger logger = LoggerFactory.getLogger(SaphanaVerifyShutdownStep.class);

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Created in doVerifyShutdown. applicationConnect uses it, so it must be set first.
     */
    private SaphanaRemoteExecutor remoteExecutor;

    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    private CommonsFactory commonsFactory;

    /**
     * Identifies this step to the status manager. It is also the message key posted when a
     * connection attempt throws.
     */
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_SAPHANAVERIFYSHUTDOWN;
    }

    /**
     * Synchronized because CallBack updates and applicationConnect share one status manager. -100
     * marks a host where the database answered or the call failed, and 100 marks one where it did
     * not answer.
     */
    private synchronized void setStatus(String name, int progress)
    {
        String substep =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_VERIFYSHUTDOWN_STATUS, new Object[] { name });        
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    /**
     * Returns 1 when the combined connect result shows the database is down, so the count equals
     * the number of host groups checked. A null output is treated like a failed connection,
     * meaning the database is not running. When a connection succeeds, the revert conditions are
     * marked unverified and NO_SOURCES is thrown, which ends the loop in doVerifyShutdown.
     */
    private int verifyShutdown(AppHost host, List<Database> databases, JSONObject restoreOutput)
    {
        recoveryStepStatusMsgMgr.LogStepProgressMessage("");

        // Only loaded hosts are probed; the group host and each cluster host are checked
        // separately.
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
        SaphanaRemoteExecutor.ConnectPreInput input = SaphanaRestoreUtil.getConnectPreInput(jc, vnajc, host, 
                databases, commonsFactory);
        
        // Passes this step as the ApplicationConnect implementation, so the probe for each host
        // runs through applicationConnect.
        SaphanaRemoteExecutor.ConnectPreOutput output = SaphanaRestoreUtil.verifyConnection(this, hosts, input);  
        if (output != null && output.isConnectSuccess()) 
        {
            LogUtil.jobLogError(logger, "The SAP HANA database is still running. " +
                     "Please shutdown the SAP HANA database and try running the job again.");
            // Cleared before throwing so that the job context shows the revert preconditions were
            // not met.
            vnajc.setRevertConditionsVerified(false);
            throw new RecoveryJobException(RecoveryJobException.Reason.NO_SOURCES);
        }
        else 
        {
            LogUtil.jobLog(logger,"The SAP HANA database is not running.");
            return 1;
        }
    }

    /**
     * Example: three host groups with the database down on all of them give a count of 3. If the
     * second still accepts connections, the end message is skipped and the finally block reports
     * 1.
     */
    private void doVerifyShutdown(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        int objects = 0;
        try
        {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();            
            remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);

            Map<AppHost,List<Database>> map = 
                    AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc), false, true);
                 
            for (Map.Entry<AppHost,List<Database>> entry : map.entrySet())
            {                              
                List<Database> databases = new ArrayList<Database>();                    
                for (Database database : entry.getValue())
                {
                    // Databases with a failed dependency are skipped, and the host is still
                    // checked even if its list ends up empty.
                    if (vnajc.isDependencyFailed(database))
                    {
                      continue;
                    }
                    databases.add(database);
                }
                objects += verifyShutdown(entry.getKey(), databases, null);
            }
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        }
        finally
        {
            // Always runs with the count reached so far, including when verifyShutdown throws.
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, this.messageSource);

        Options options = OptionsContext.get(jc);                
        // Unlike the shutdown step, this check runs only when the IA option is set.
        if (!options.isIA())
        {
            return;
        }
        
        doVerifyShutdown(jc, vnajc, statusUpdater);        
    }


    /**
     * Reports the job's cancelling state and forwards each percent update against the host name.
     */
    private class CallBack extends ApplicationCallBack
    {
        private String name;
        
        public CallBack(String name)
        {
            this.name = name;
        }
        
        public boolean isCancelled()
        {
            return vnajc.isCancelling();
        }
        
        public void statusUpdate(RemoteExecutionStatus status)
        {
            setStatus(name,status.getPercent());
        }
    }
    
    /**
     * Probes one host with connectToApp. A successful connection means the database is up, so the
     * host is shown as -100; a refused connection is shown as 100. If the call throws, the host is
     * marked -100, an error is posted without rethrowing and null is returned, which
     * verifyShutdown reads as not running.
     */
    @Override
    public SaphanaRemoteExecutor.ConnectPreOutput applicationConnect( AppHost host, SaphanaRemoteExecutor.ConnectPreInput input)
    {        
        SaphanaRemoteExecutor.ConnectPreOutput output = null;
        try
        {
            CallBack callBack = new CallBack(host.getName());            
            output = remoteExecutor.connectToApp(host, input, callBack);
            if (output.isConnectSuccess())
            {
                setStatus(host.getName(),-100);
            } 
            else
            {
                setStatus(host.getName(),100);
            }
        }
        catch(Exception e)
        {
            setStatus(host.getName(),-100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.INFO_STEP_SAPHANAVERIFYSHUTDOWN, new Object[] { host.getName(), "" });
        }        
        return output;
    }        
}
