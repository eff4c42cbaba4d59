/*
 * Mounts volumes and then restores SAP HANA databases on their application hosts, as a
 * prototype-scoped recovery job step. run stores the job contexts and calls doMount, which runs
 * the OsVolumeHandler MOUNT operation and rethrows any restore exception the handler holds. It
 * then passes the mount result to doRestore, which groups databases by application host and calls
 * the private restore per host. That method builds a clone-type restore request carrying the mount
 * result and passes it, with this step as the ApplicationRestorer, to SaphanaRestoreUtil.restore.
 * The public restore runs one host's remote restore, with progress and cancellation routed through
 * the inner CallBack.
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
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.RecoveryStepStatusMsgMgr;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SaphanaRestoreStep")
@Scope("prototype")
public class SaphanaRestoreStep extends ApplicationJobStep implements SaphanaRestoreUtil.ApplicationRestorer {
   
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    /**
     * Created in doRestore; the public restore dereferences it, so it must exist before
     * SaphanaRestoreUtil reaches that method.
     */
    private SaphanaRemoteExecutor remoteExecutor;
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    /**
     * Set in doRestore, not in run, so neither exists while doMount runs; a mount failure leaves
     * the step without any status message begun.
     */
    private EnumMessageSource   messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    private CommonsFactory commonsFactory;
    
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_SAPHANARESTORE ;
    }

    /**
     * Formats the per-host substep text and sets its percentage; synchronized on the step so
     * updates from CallBack and the public restore for different hosts are applied one at a time.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_DB_RESTORE_STATUS, new Object[] {name});
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    @Override
    public SaphanaRemoteExecutor.RestoreOutput restore(AppHost host, SaphanaRemoteExecutor.RestoreInput requestInput) {
        // Returned whether or not the restore succeeded; it stays null only if restoreApp throws.
        SaphanaRemoteExecutor.RestoreOutput restoreOutput = null;
        try {
            CallBack callBack = new CallBack(host.getName());
            restoreOutput = this.remoteExecutor.restoreApp(host, requestInput, callBack);
            // Cleanup metadata is stored on the host before the success checks, so it is kept even
            // when this host's restore then fails.
            if (restoreOutput.getCleanupMetadata() != null)
                host.setAppCleanupMetadata(Util.jsonStringFromObject(restoreOutput.getCleanupMetadata()));
            // There are two failure cases, the whole remote call not succeeding and a success that
            // still holds a failed database, and both are routed to the catch.
            if (!restoreOutput.isSuccess()) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            if (SaphanaRestoreUtil.isFailedDatabase(restoreOutput)) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }
            setStatus(host.getName(), 100); // completed successfully
        } catch (Exception e) {
            setStatus(host.getName(), -100); // failed
            // The error names the databases that SaphanaRestoreUtil finds failed in the request
            // and output; the exception is not rethrown.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_RESTORE_SAPHANA_DB, new Object[] {host.getName(), SaphanaRestoreUtil.getFailedDatabaseNames(requestInput, restoreOutput)});
        }
        return restoreOutput;
    }

    private int restore(AppHost host, List<Database> databases, JSONObject restoreOutput) {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_DB_RESTORE, new Object[] {SaphanaRestoreUtil.getDatabaseNames(databases)}));

        // Only hosts loaded in this job take part: the database's own host first, then each loaded
        // cluster member, cast to AppHost because getClusterHosts yields Host.
        List<AppHost> hosts = new ArrayList<AppHost>();
        if (host.isLoaded(vnajc))
            hosts.add(host);
        for (Host clusterHost: host.getClusterHosts(vnajc)) {
            AppHost clusterAppHost = (AppHost)clusterHost;
            if (clusterAppHost.isLoaded(vnajc))
                hosts.add(clusterAppHost);
        }

        // Getting the RestoreInput values
        SaphanaRemoteExecutor.RestoreInput requestInput = SaphanaRestoreUtil.getRestoreInput(jc, vnajc, SaphanaRemoteExecutor.RestoreInput.TYPE_CLONE, host, databases, commonsFactory);
        // Attaches the mount result from doMount so the restore request carries it.
        requestInput.setRestoreOutput(restoreOutput);
        // The returned set holds the ids of the databases restored successfully.
        Set<String> successDbIds = SaphanaRestoreUtil.restore(this, hosts, requestInput);
        // Example: four databases with three ids back leave one failed database, which is reported
        // and marked dependency-failed so isDependencyFailed checks exclude it; 3 is returned.
        if (successDbIds.size() < databases.size()) {
            Collection<Database> failedDatabases = SaphanaRestoreUtil.getFailedDatabases(databases, successDbIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_RESTORESAPHANADB, new Object[] {SaphanaRestoreUtil.getDatabaseNames(failedDatabases)});
            vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
        }
        // The step count therefore totals successfully restored databases, not hosts.
        return successDbIds.size();
    }
    
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {
        // Stored first because restore and CallBack read these fields.
        this.jc = jc;
        this.vnajc = vnajc;

        //Perform Mount
        JSONObject restoreOutput = doMount(jc, vnajc, statusUpdater);
        doRestore(restoreOutput,jc,vnajc,statusUpdater);
    }
    
    private void doRestore(JSONObject restoreOutput, JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {
        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);

        // Outside the try so the finally can report the databases restored so far if a later call
        // throws.
        int objects = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);
            // Each map entry pairs an application host with its databases and becomes one restore
            // call.
            Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
            for (Map.Entry<AppHost, List<Database>> entry: map.entrySet()) {
                // Skip databases whose dependencies have already failed
                List<Database> databases = new ArrayList<Database>();
                for (Database database: entry.getValue()) {
                    if (vnajc.isDependencyFailed(database)) continue;
                    databases.add(database);
                }
                objects += restore(entry.getKey(), databases, restoreOutput);
            }
            // Skipped when an exception escapes; the finally then closes the step status with the
            // partial count.
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }    
    
    private JSONObject doMount(JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {

        OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);

        JSONObject jsonRet = volumeHandler.execute(OsVolumeHandler.STEPOPERATION.MOUNT, jc, vnajc, statusUpdater);
        
        // Any restore exception the handler holds after the mount is rethrown here, aborting run
        // before doRestore.
        HypervisorJobException restoreException =  null != volumeHandler ? volumeHandler.getRestoreException(): null;
        if(null != restoreException)
            throw restoreException;
        
        return jsonRet;
    }
    
    /**
     * Ties the progress and cancellation callbacks of one remote restore to the host's name;
     * isCancelled returns true while the job is cancelling, and statusUpdate forwards each
     * percentage to setStatus.
     */
    private class CallBack extends ApplicationCallBack {
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        public void statusUpdate(RemoteExecutionStatus status) {
            setStatus(name, status.getPercent());
        }
    }
}
