/*
 * Job step that undoes what an Oracle restore left on each application host and on that host's
 * cluster peers. run groups databases by host from the job context and calls isCleanupNeeded. It
 * then builds one Cleanup runnable for each host that has cleanup metadata and whose VM is
 * present, runs them through Util.runAsync, and counts the failures. Each Cleanup sends every
 * stored metadata JSON string to the Oracle remote executor and clears the host's metadata only
 * when all of them succeed. The fields are filled at the start of run and read by the helpers and
 * inner classes. Failed hosts are reported, and unless cleanup is best effort the step throws a
 * RecoveryJobException.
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
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.VMwareContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.syncsort.dp.xsb.commons.LogUtil;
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

/**
 * Prototype scope gives a new instance on each lookup, so the per-run fields below belong to one
 * step run.
 */
@Component("RECOVERY_APPLICATION_OracleCleanupStep")
@Scope("prototype")
public class OracleCleanupStep extends ApplicationJobStep {
    private static final Logger logger = LoggerFactory.getLogger(OracleCleanupStep.class);
	
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Created in run only after isCleanupNeeded returns true; cleanup(AppHost) relies on it.
     */
    private OracleRemoteExecutor oracle;
    /**
     * Assigned in run and read by isCleanupNeeded, getCleanup, cleanup(List, Collection) and
     * CallBack.isCancelled.
     */
    private HypervisorJobContext vnajc;
    private EnumMessageSource messageSource;
    private VMwareContext vc;
    /**
     * Built in run from the job's status style, this step's id and the status updater; every
     * progress and error message goes through it.
     */
    private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
        
    @Override
    public LogMessages getStepID()
    {
      return LogMessages.INFO_STEP_ORACLECLEANUP;
    }
        
    // OracleRemoteExecutor cleanup() on single host.
    private OracleRemoteExecutor.CleanupOutput cleanup(AppHost host) {
        // Holds the result of the last metadata entry only, so isFailed records failures in
        // earlier entries.
        OracleRemoteExecutor.CleanupOutput output = null;
        try {
            CallBack callBack = new CallBack();
       
            // Loop through all cleanup metadatas for a host and cleanup.
            boolean isFailed = false;
            // With an empty list the loop never runs and output stays null, which ends in the
            // exception path; getCleanup avoids this by creating a Cleanup only for hosts with
            // metadata.
            List<String> cleanupMetadatastrings = host.getCleanupMetadatas();
            
            for (String cleanupMetadatastring : cleanupMetadatastrings) {
                OracleRemoteExecutor.CleanupInput input = new OracleRemoteExecutor.CleanupInput(Util.objectFromJsonString(cleanupMetadatastring));
                output = oracle.cleanup(host, input, callBack);
                if(output == null || !output.isSuccess()) {
                    isFailed = true;

                    String logMsg = String.format("Failed to cleanup Oracle host (%s).", 
                            (null != host.getName()) ? host.getName() : "");
                    logger.info(logMsg);
                }
            }
        
            if (output != null && output.isSuccess() && !isFailed) {
                // Metadata is cleared only after every entry succeeded; on any failure it stays on
                // the host.
                host.clearCleanupMetadata();
            } else {
               throw new Exception(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_REMOTEEXECUTOR_NOT_SUCCESS));
            }                        
        }
        catch (Exception e)
        {
          // Any failure, including the one thrown just above, is posted with the host name, and a
          // null result is returned so the caller counts this host as failed.
          recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ORACLE_CLEANUP, new Object[]{host.getName()});
          output = null;
        }
        
        return output;
    }
        
    /**
     * Returns the number of hosts cleaned up. For example, with 4 cleanups and 1 failure it
     * returns 3, and it throws instead when any host fails and best-effort cleanup is off.
     */
    private int cleanup(List<Cleanup> cleanups, Collection<Database> databases) {
            recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_ORACLE_CLEANUP, new Object[]{OracleRestoreUtil.getDatabaseNewNames(databases)}));
	// Each Cleanup.run stores the output of cleanup(host), and the loop below reads those stored
	// outputs.
	Util.runAsync(cleanups);

        List<String> failedAppHosts = new ArrayList<String>();
        for (Cleanup cleanup : cleanups) {
            OracleRemoteExecutor.CleanupOutput output = cleanup.getOutput();
            if (output == null || !output.isSuccess()) {
                failedAppHosts.add(cleanup.getHost().getName());
                String logMsg = String.format("Failed to cleanup Oracle host (%s).", 
                        (null != cleanup && null != cleanup.getHost().getName()) ? cleanup.getHost().getName() : "");
                logger.info(logMsg);
            }
        }
        if (!failedAppHosts.isEmpty()) {
            recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null, LogMessages.ERROR_ORACLE_CLEANUP_HOSTS, new Object[]{Util.createCommaSeperatedList(failedAppHosts.toArray(new String[failedAppHosts.size()]))});
                // The best-effort setting decides whether failed hosts only get an error message
                // or abort the step.
                if (!vnajc.isBestEffortCleanup()) {

                        throw new RecoveryJobException(RecoveryJobException.Reason.CLEANUP_FAILED);
                }
        }
        
        return cleanups.size() - failedAppHosts.size();
    }
	
    /**
     * Returns true at the first host, or cluster peer of a host, that has cleanup metadata and
     * whose VM is present. A host's peers are checked only when that host does not qualify, and
     * every host or peer that does not qualify is job-logged with its reason before the method
     * falls through to false.
     */
    private boolean isCleanupNeeded(final Collection<AppHost> hosts) {
      String logMsg = "";
        for (AppHost host : hosts) {
            if(!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {
                    return true;
            } else {
                if (host.getCleanupMetadatas().isEmpty()) {
                    logMsg = String.format("There is no restore cleanup data for Oracle host (%s).", 
                            (null != host.getName()) ? host.getName() : "");
                    LogUtil.jobLog(logger, logMsg);
                } else if (host.isVmMissing(vnajc, vc)) {
                    logMsg = String.format("There is no restore cleanup data for Oracle host (%s) because host VM is missing.", 
                            (null != host.getName()) ? host.getName() : "");
                    LogUtil.jobLog(logger, logMsg);
                }
          
                for (Host clusterHost : host.getClusterHosts(vnajc)) {
                    
                    // Peers come from getClusterHosts, which builds a list of AppHost, so this
                    // cast holds for the hosts it returns.
                    AppHost clusterAppHost = (AppHost)clusterHost;
                    
                    if (!clusterAppHost.getCleanupMetadatas().isEmpty() && !clusterAppHost.isVmMissing(vnajc, vc)) {
                        return true;
                    } else {
                        if (clusterAppHost.getCleanupMetadatas().isEmpty()) {
                            logMsg = String.format("There is no restore cleanup data for cluster Oracle host (%s).", 
                                    (null != clusterHost.getName()) ? clusterHost.getName() : "");
                            LogUtil.jobLog(logger, logMsg);
                        } else if (clusterAppHost.isVmMissing(vnajc, vc)) {
                            logMsg = String.format("There is no restore cleanup data for cluster Oracle host (%s) because host VM is missing.", 
                                    (null != clusterHost.getName()) ? clusterHost.getName() : "");
                            LogUtil.jobLog(logger, logMsg);
                        }
                    }
                }   
            }
        }
        logMsg = String.format("Restore cleanup is not required for any Oracle host.");
        LogUtil.jobLog(logger, logMsg);
        
        return false;
    }
    
    /**
     * Returns null when the host has no metadata or its VM is missing. The empty check comes
     * first, so a host with both problems is logged as having no data.
     */
    private Cleanup getCleanup(AppHost host) {
      Cleanup cleanup = null;
       String logMsg = "";
        if (!host.getCleanupMetadatas().isEmpty() && !host.isVmMissing(vnajc, vc)) {          
            cleanup = new Cleanup(host);            
        } else if (host.getCleanupMetadatas().isEmpty()) {
            logMsg = String.format("There is no restore cleanup data for Oracle host (%s).", 
                    (null != host.getName()) ? host.getName() : "");
            logger.info(logMsg);
        } else if (host.isVmMissing(vnajc, vc)) {
            logMsg = String.format("There is no restore cleanup data for Oracle host (%s) because host VM is missing.", 
                    (null != host.getName()) ? host.getName() : "");
            logger.info(logMsg);
        }
        
        return cleanup;
    }
    
    /**
     * Keyed by URI, so the same database reached through a host and its peers is kept once, with
     * later entries replacing earlier ones.
     */
    private Map<String, Database> getDatabases(Collection<Database> databases) {
        Map<String, Database> map = new HashMap<String, Database>();
        
        for (Database database : databases) {
            map.put(database.getUri(), database);
        }
        
        return map;
    }
        
    @Override
    public void run(JobsessionContext jc, HypervisorJobContext vnajc, RecoveryStatusUpdater statusUpdater) {  
        this.vnajc = vnajc;
        this.messageSource = ApplicationMessageSourceContext.get(jc);
        vc = VMwareContext.get(jc);
        recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, this.messageSource);    
 
      // Stays 0 when no cleanup is needed or an exception escapes, and it is the count the finally
      // block reports.
      int objects = 0;
      try
      {
        Map<AppHost, List<Database>> map = AppContextUtil.getDatabasesByAppHost(AppHostContext.get(jc), DatabaseContext.get(jc));
        if (isCleanupNeeded(map.keySet()))
            {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();

            oracle = new OracleRemoteExecutor(remoteExecutorFactory);

            List<Cleanup> cleanups = new ArrayList<Cleanup>();
            // Collects databases by URI across all hosts, so the progress message names each
            // database once.
            Map<String, Database> databases = new HashMap<String, Database>();
            Cleanup cleanup;
            String logMsg = "";
            for (Map.Entry<AppHost, List<Database>> entry : map.entrySet()) {

                AppHost host = entry.getKey();            
                cleanup = getCleanup(host);
               
                if (cleanup != null) {
                    cleanups.add(cleanup);
                    databases.putAll(getDatabases(entry.getValue()));
                } else {
                    logMsg = String.format("Skip cleanup for Oracle host (%s). There was no restore cleanup data. The Oracle inventory may be out of data so please run Oracle Inventory prior to your next Oracle restore job.", 
                            (null != host.getName()) ? host.getName() : "");
                    LogUtil.jobLogWarn(logger, logMsg);
                }
            
                // Attach cleanups for all cluster hosts.
                for (Host clusterHost : host.getClusterHosts(vnajc)) {
                                       
                    cleanup = getCleanup((AppHost)clusterHost);
                    if (cleanup != null) {
                        cleanups.add(cleanup);
                        // A peer's cleanup adds the databases of the host it was reached from,
                        // since peers have no database list of their own here.
                        databases.putAll(getDatabases(entry.getValue()));
                    } else {
                        logMsg = String.format("Skip cleanup for Oracle cluster host (%s). There was no restore cleanup data. The Oracle inventory may be out of data so please run Oracle Inventory prior to your next Oracle restore job.", 
                                (null != clusterHost.getName()) ? clusterHost.getName() : "");
                        LogUtil.jobLogWarn(logger, logMsg);
                    }
                }
            }
        
             // If this throws, the end message below is skipped and only the finally block
             // reports, with a count of 0.
             objects = cleanup(cleanups, databases.values());
        
          recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(objects);
          }
      }
      finally
      {
        recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(objects);
      }
    }
        
    /**
     * Inner class so that run can call the step's cleanup(AppHost) with its fields; getOutput
     * stays null until run has finished.
     */
    public class Cleanup implements Runnable {
        private AppHost host;
        private OracleRemoteExecutor.CleanupOutput output;
        
        public Cleanup(AppHost host) {
            this.host = host;
        }
        
        @Override
        public void run() {
            output = cleanup(host);
        }
        
        public AppHost getHost() {
            return host;
        }
        
        public OracleRemoteExecutor.CleanupOutput getOutput() {
            return output;
        }                
    }
    
    /**
     * isCancelled follows the job's cancelling state, and status updates from the remote executor
     * are ignored.
     */
    private class CallBack extends ApplicationCallBack {
      @Override
      public boolean isCancelled() {
        return vnajc.isCancelling();
      }

      @Override
      public void statusUpdate(RemoteExecutionStatus status) {
      }
    }
}
