/*
 * Restarts SAP HANA applications on their hosts after a volume revert, as a prototype-scoped
 * recovery job step. run puts the job contexts, message source and status manager into fields. It
 * then ends the step for IA options, logs a placeholder in debug-revert testing, or calls
 * doRestore. doRestore groups the job's databases by application host and calls the private
 * restore once per host, which gathers the loaded hosts, builds a rescan-post request and passes
 * it, with this step as the ApplicationRestart, to SaphanaRestoreUtil.startApp. startApp and the
 * inner CallBack report per-host progress through the shared status manager, so run must set those
 * fields first.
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

@Component("RECOVERY_APPLICATION_SaphanaRestoreAfterRevertStep")
@Scope("prototype")
public class SaphanaRestoreAfterRevertStep extends ApplicationJobStep implements SaphanaRestoreUtil.ApplicationRestart {
   
	private static final Logger logger = LoggerFactory.getLogger(SaphanaRestoreAfterRevertStep.class); 
	
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    /**
     * Created in doRestore; startApp dereferences it, so it must exist before startApp is reached.
     */
    private SaphanaRemoteExecutor remoteExecutor;
    /**
     * Job contexts captured by run; restore reads both to build the request and pick hosts, and
     * CallBack reads vnajc for cancellation.
     */
    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    /**
     * Both are set at the start of run, before the IA early return, and every status and error
     * message uses them, including those from CallBack.
     */
    private EnumMessageSource   messageSource;
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Autowired
    private CommonsFactory commonsFactory;
    
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_SAPHANARESTORE_AFTER_REVERT ;
    }

    /**
     * Formats the per-host substep text and sets its percentage; synchronized on the step so
     * updates from CallBack and startApp for different hosts reach the status manager one at a
     * time.
     */
    private synchronized void setStatus(String name, int progress) {
        String substep = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SAPHANA_DB_RESTORE_STATUS, new Object[] {name});
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    @Override
    public SaphanaRemoteExecutor.RescanPostOutput startApp(AppHost host, SaphanaRemoteExecutor.RescanPostInput requestInput) {
    	// Returned whether or not the rescan succeeded; it stays null only when rescanPostApp
    	// itself throws.
    	SaphanaRemoteExecutor.RescanPostOutput rescanOutput = null;
        try {
            CallBack callBack = new CallBack(host.getName());
            rescanOutput = this.remoteExecutor.rescanPostApp(host, requestInput, callBack);
            // A result that does not report success is turned into an exception, so the catch
            // handles it the same way as a thrown error.
            if (!rescanOutput.isSuccess()) {
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            }
            setStatus(host.getName(), 100); // completed successfully
        } catch (Exception e) {
            setStatus(host.getName(), -100); // failed
            // The error is posted and swallowed here, with the database-name slot left empty; the
            // caller learns of the failure only through the returned output.
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_RESTORE_SAPHANA_DB, new Object[] {host.getName(), ""});
        }
        return rescanOutput;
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

        // Getting the RescanPostInput values
        SaphanaRemoteExecutor.RescanPostInput requestInput = SaphanaRestoreUtil.getRescanPostInput(jc, vnajc, SaphanaRemoteExecutor.RestoreInput.TYPE_CLONE, host, databases, commonsFactory);
        // One shared request goes with all collected hosts, and this step is passed as the
        // ApplicationRestart.
        SaphanaRemoteExecutor.RescanPostOutput rescanOutput = SaphanaRestoreUtil.startApp(this, hosts, requestInput);
        // Each host entry counts as one object on success, so three entries that all succeed give
        // a step count of 3; a failed rescan aborts the step with RESOURCE_NOT_FOUND, and
        // doRestore's finally reports the count reached so far.
        if (rescanOutput.isSuccess())
        	return 1; // job success
        else
			throw new RecoveryJobException(RecoveryJobException.Reason.RESOURCE_NOT_FOUND);
    }
    
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
        // Set before anything else because restore, setStatus and CallBack read these fields
        // later.
        this.jc = jc;
        this.vnajc = vnajc;
        //We need to restart the application. Attach a message source and the status message manager
        messageSource = ApplicationMessageSourceContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, messageSource);
   
        Options options = OptionsContext.get(jc);
        // For IA options the step ends here without beginning any status message.
        if(options.isIA())
        	return;
        
        boolean testing = vnajc.isDebugRevertTesting();

      	// In debug-revert testing the step only logs a placeholder, waits two seconds and ends
      	// with a count of zero; an interrupt during the wait is ignored.
      	if (testing) {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + ": Checking for production databases to restore after volume revert - TBD");
            try {Thread.sleep(2000);} catch (InterruptedException e) {}
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(0);
        } else {
        	JSONObject restoreOutput = null;
        	doRestore(restoreOutput,jc,vnajc,statusUpdater);
        }
    }
    
    private void doRestore(JSONObject restoreOutput, JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {

        // Declared outside the try so the finally can report how many hosts were handled even when
        // restore throws part way.
        int objects = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            boolean testing = vnajc.isDebugRevertTesting();
            // Checked again here, so doRestore also acts as a placeholder if it is entered while
            // debug-revert testing is on.
            if (testing) {
                LogUtil.jobLog(logger, recoveryStepStatusMsgMgr.getStepName() + ": Checking for production databases(s) to restore after volume revert - TBD");
                try {Thread.sleep(2000);} catch (InterruptedException e) {}
            } else {
                remoteExecutor = new SaphanaRemoteExecutor(remoteExecutorFactory);
                // Each map entry pairs an application host with its databases and becomes one
                // restore call.
                Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc),false,true);
                for (Map.Entry<AppHost, List<Database>> entry: map.entrySet()) {
                    List<Database> databases = new ArrayList<Database>();
                    for (Database database: entry.getValue()) {
                        // Databases whose dependencies already failed are left out, but the host
                        // is still processed even if this leaves its list empty.
                        if (vnajc.isDependencyFailed(database)) continue;
                        databases.add(database);
                    }
                    objects += restore(entry.getKey(), databases, restoreOutput);
                }
            }
            // Reached only when every host succeeds; an exception skips it and leaves the finally
            // to close the step status.
            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        } finally {
            recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }    
    
    private JSONObject doMount(JobsessionContext jc, HypervisorJobContext vnajc,
            RecoveryStatusUpdater statusUpdater) {

        OsVolumeHandler volumeHandler = new OsVolumeHandler(remoteExecutorFactory);

        JSONObject jsonRet = volumeHandler.execute(OsVolumeHandler.STEPOPERATION.MOUNT, jc, vnajc, statusUpdater);
        
        return jsonRet;
    }
    
    /**
     * Ties the progress and cancellation callbacks of one remote rescan to the host's name.
     */
    private class CallBack extends ApplicationCallBack {
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        /**
         * Returns true while the job is cancelling.
         */
        public boolean isCancelled() {
            return vnajc.isCancelling();
        }

        /**
         * Forwards each remote percentage to the synchronized setStatus under this host's name.
         */
        public void statusUpdate(RemoteExecutionStatus status) {
            setStatus(name, status.getPercent());
        }
    }
}
