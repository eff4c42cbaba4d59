/*
 * Restores a job's Oracle databases onto their target hosts and reports progress and failures for
 * the recovery job step. run() groups the session's databases by AppHost, drops those already
 * marked dependency-failed, and for each host calls the private restore, which builds the list of
 * loaded hosts and a clone RestoreInput. It hands both to OracleRestoreUtil.restore, which calls
 * back into the public restore(AppHost, RestoreInput) once per host. That method drives the remote
 * executor, records cleanup metadata and the last error, and updates the step status. run() must
 * set the context fields, message source and executor before any restore call uses them.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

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
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.oracle.OracleRemoteExecutor.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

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
 * Prototype scope gives each job step its own instance, so the per-run fields set in run() are not
 * shared between jobs.
 */
@Component("RECOVERY_APPLICATION_OracleRestoreStep")
@Scope("prototype")
public class OracleRestoreStep extends ApplicationJobStep implements OracleRestoreUtil.OracleRestorer
{
    private final static Logger logger = LoggerFactory.getLogger(OracleRestoreStep.class);

    /**
     * Holds the message of the exception caught in the most recent public restore call, or null
     * after a call that succeeded; OracleRestoreUtil reads it to decide whether to fail over to
     * the next host.
     */
    private String lastRestoreError;

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Assigned in run(); the public restore dereferences it, so it must not be called before
     * run().
     */
    private OracleRemoteExecutor oracle;

    private JobsessionContext jc;
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;

    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

    @Override
    public LogMessages getStepID()
    {
        return LogMessages.INFO_STEP_ORACLERESTORE;
    }

    @Override
    public String getLastRestoreError() {
        return lastRestoreError;
    }

    public void setLastRestoreError(String lastRestoreError) {
        this.lastRestoreError = lastRestoreError;
    }

    /**
     * Turns a host name and percent into a localized sub-step status line. Success posts 100 and
     * failure posts -100. Progress callbacks arrive through CallBack, and the method is
     * synchronized so those updates are serialized.
     */
    private synchronized void setStatus(String name, int progress)
    {
        String substep =  messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ORACLE_DB_RESTORE_STATUS, new Object[] {name});
        recoveryStepStatusMsgMgr.SetStepPercentageMessage(substep, progress);
    }

    @Override
    public RestoreOutput restore(AppHost host, RestoreInput input)
    {
        // Stays null if oracle.restore throws, which getFailedDatabaseNames later treats as every
        // input database having failed.
        RestoreOutput output = null;
        setLastRestoreError(null);
        try
        {
            String logMsg = "";
            CallBack callBack = new CallBack(host.getName());
            output = oracle.restore(host, input, callBack);

            // add cleanup data to AppHost
            if (output != null && output.getCleanupMetadata() != null)
            {
                host.addCleanupMetadata(Util.jsonStringFromObject(output.getCleanupMetadata()));
                logMsg = String.format("Saved restore cleanup data for Oracle host (%s).", null != host.getName() ? host.getName() : "");
        	    LogUtil.jobLog(logger, logMsg);
            }
            else if (null == output)
            {
                logMsg = String.format("Failed to save restore cleanup data for Oracle host (%s). There was no restore output.", null != host.getName() ? host.getName() : "");
        	    LogUtil.jobLogError(logger, logMsg);
            }
            else if (null == output.getCleanupMetadata())
            {
                logMsg = String.format("Failed to save restore cleanup data for Oracle host (%s). There was no cleanup data in restore output.", null != host.getName() ? host.getName() : "");
        	    LogUtil.jobLogError(logger, logMsg);
            }

        	// These checks come after the cleanup metadata is saved, so a restore that partly
        	// failed still leaves cleanup data on the host. A null or overall-unsuccessful output
        	// fails the whole host, and any single failed database fails it too.
        	if (output == null || !output.isSuccess())
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_ALL_NOT_SUCCESS));
            if (OracleRestoreUtil.isFailedDatabase(output))
                throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            setStatus(host.getName(), 100);
        }
        catch (Exception e)
        {
            // The failure is not rethrown: the task is marked PARTIAL and the output, possibly
            // null or partial, is still returned so the caller can count the databases that did
            // succeed.
            setLastRestoreError(e.getMessage());
            setStatus(host.getName(), -100);
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
        		    	   false,true,e,
        		    	   LogMessages.ERROR_RESTORE_ORACLE_DB, new Object[] {host.getName(), OracleRestoreUtil.getFailedDatabaseNames(input, output)});
            
            vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
        return output;
    }
    /**
     * Returns how many of the given databases succeeded, judged by the ids that
     * OracleRestoreUtil.restore collects. Every database missing from that set is reported in one
     * error and marked dependency-failed, so later steps skip it.
     */
    private int restore(AppHost host, List<Database> databases)
    {
        recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(),
                     LogMessages.INFO_ORACLE_DB_RESTORE, new Object[] {OracleRestoreUtil.getDatabaseNames(databases)}));
        List<AppHost> hosts = new ArrayList<AppHost>();
        // The primary host is only a candidate if it is loaded; cluster hosts are added under the
        // same rule, so the list can end up empty.
        if (host.isLoaded(vnajc))
            hosts.add(host);
        for (Host clusterHost : host.getClusterHosts(vnajc))
        {
        	AppHost clusterAppHost = (AppHost) clusterHost;
        	if (clusterAppHost.isLoaded(vnajc))
                hosts.add(clusterAppHost);
        }
        // Sorting by name fixes the order in which hosts are tried, and the first name in order is
        // tried as node 1.
        hosts = OracleRestoreUtil.sortHosts(hosts);

        RestoreInput input = OracleRestoreUtil.getRestoreInput(jc, vnajc, RestoreInput.TYPE_CLONE, host, databases);

        Set<String> successDbIds = OracleRestoreUtil.restore(this, hosts, input);

        // Example: with 3 databases and 2 succeeded ids, the one database whose id is missing is
        // posted as an error and marked dependency-failed.
        if (successDbIds.size() < databases.size())
        {
            Collection<Database> failedDatabases = OracleRestoreUtil.getFailedDatabases(databases, successDbIds);
            recoveryStepStatusMsgMgr.PostErrorMessage(true,true,null, LogMessages.ERROR_RESTOREORACLEDB,
                        new Object[]{OracleRestoreUtil.getDatabaseNames(failedDatabases)}
            );
            vnajc.setDependencyFailed(null, failedDatabases.toArray(new Database[failedDatabases.size()]), new RecoveryJobException());
        }
        return successDbIds.size();
    }

    /**
     * Sets the job context, message source and status manager for the whole step, then restores
     * host by host and posts the total count of restored databases.
     */
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater)
    {
        this.jc = jc;
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);

        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),getStepID(),statusUpdater,messageSource);

        int objects = 0;
        try
        {
	        recoveryStepStatusMsgMgr.BeginStepStatusMessage();
	        oracle = new OracleRemoteExecutor(remoteExecutorFactory);
	        Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
	        for (Map.Entry<AppHost, List<Database>> entry : map.entrySet())
	        {
	            List<Database> databases = new ArrayList<Database>();
	            for (Database database : entry.getValue())
	            {
	                // Databases already failed in an earlier step are left out, so a host can be
	                // processed with an empty list.
	                if (vnajc.isDependencyFailed(database))
	                    continue;
	                databases.add(database);
	            }
	            // Adds up the success counts from each host to give the total posted when the step
	            // ends.
	            objects += restore(entry.getKey(), databases);
	        }
	        recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
        }
        finally
        {
        	// Runs even when an exception escapes the loop, posting the count reached so far.
        	recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
        }
    }

    /**
     * Passes remote progress through to this step's status under the host name, and reports
     * cancellation whenever the job is cancelling.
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
            setStatus(name, status.getPercent());
        }
    }
}
