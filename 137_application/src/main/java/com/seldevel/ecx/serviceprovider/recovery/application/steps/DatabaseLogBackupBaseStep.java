/*
 * Template for recovery steps that run a log-backup command against application instances. run
 * stores the job contexts and repositories in fields, then groups databases by instance with
 * getInstanceDatabases. It opens an auth session and remote executor, calls logBackup per
 * instance, and adds up the successes. The session is deleted in finally. Subclasses supply the
 * capability, request, messages, selection rule, post-processing and whether a partial failure
 * fails the job. The private helpers read the fields that run assigns, so they only work once run
 * has set them.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategy;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategyFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroup;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseGroupRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.LogBackupCommandExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.cache.RestoreInProgressDatabasesTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class DatabaseLogBackupBaseStep extends ApplicationJobStep {
    private static final Logger logger = LoggerFactory.getLogger(DatabaseLogBackupBaseStep.class);

    @Autowired
    private AuthService authService;
    /**
     * Created in run for the job's user and deleted in its finally block; it is also handed to the
     * command executor.
     */
    private SessionIdentifier sessionId;
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    /**
     * Built in run after the session exists, and bound to that session.
     */
    private CalRemoteExecutor cal;

    /**
     * Set at the start of run; the helpers and the CallBack inner class read these.
     */
    private JobsessionContext jc;
    private HypervisorJobContext hjc;
    private InstanceRepository ir;
    private DatabaseGroupRepository gr;
    private StepLogger stepLogger;

    public abstract StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames);
    public abstract StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames);
    public abstract void postRestore(Collection<Database> failedDatabases, Collection<Database> successDatabases);
    public abstract CalObjects.LogBackupInput getLogBackupInput(JobsessionContext jc, HypervisorJobContext hjc,
            Instance instance, List<Database> databases);
    public abstract Instance.Capability getCapability(Instance instance);
    public abstract boolean isFailJob();
    public abstract boolean isLogBackupNeeded(HypervisorJobContext hjc, Database database);

    private int logBackup(String instanceId, List<Database> databases) {
        // Hosts come back in the instance's preferred order for this job, and the strategy
        // receives them in that order.
        Instance instance = ir.getInstance(instanceId);
        List<AppHost> hosts = instance.getHostsInPreferredOrder(jc);
        return logBackup(hosts, instance, databases);
    }

    private int logBackup(List<AppHost> hosts, Instance instance, List<Database> databases) {
        // The strategy depends on the capability the subclass picks. Null means no command exists,
        // so the step adds 0 successes for this instance.
        CalCommandStrategy<CalObjects.LogBackupInput, CalObjects.LogBackupOutput> ccs = CalCommandStrategyFactory.create(getCapability(instance));
        if (ccs == null) {
            //if there is no log backup command then skip the step
            return 0;
        }

        String sessionIdFromHypervisor = AppUtil.getJobSessionId(hjc);
        // Every host is stamped with the hypervisor job's session id before the command runs.
        hosts.forEach(host -> {
            host.setSessionId(sessionIdFromHypervisor);
        });

        getPreRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(databases)).toLog().toStatus();

        CalObjects.LogBackupInput input = getLogBackupInput(jc, hjc, instance, databases);
        // The CallBack lets the executor poll for cancellation during the run.
        LogBackupCommandExecutor lbce = new LogBackupCommandExecutor(authService, hjc, stepLogger, sessionId, cal, new CallBack() , false);
        // The result is the set of database ids that succeeded. It is used to split the input list
        // into failed and successful databases.
        Set<String> successDbIds = ccs.execute(lbce, instance, hosts, input, null);
        Collection<Database> failedDatabases = DatabaseRestoreUtil.getFailedDatabases(databases, successDbIds);
        Collection<Database> successDatabases = DatabaseRestoreUtil.getSuccessDatabases(databases, successDbIds);
        postRestore(failedDatabases, successDatabases);

        // Example: 3 databases with 2 ids returned gives a warning naming the single failed
        // database.
        if (successDbIds.size() < databases.size()) {
            getFailedRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(failedDatabases)).warning().toLog().toStatus();
            if (isFailJob()) {
                // The failure cause is a cancel exception if the job is cancelling, otherwise an
                // ApplicationJobException.
                hjc.setDependencyFailed(stepLogger, failedDatabases.toArray(new Database[failedDatabases.size()]),
                        hjc.isCancelling() ? (RecoveryJobException) new RecoveryJobCancelException() : new ApplicationJobException());
            }
        }

        // This count feeds the running total in run.
        return successDbIds.size();
    }
    
    private Map<String, List<Database>> getInstanceDatabases(Collection<Database> databases, LogMessages stepName) {
        
        Map<String, List<Database>> map = new HashMap<String, List<Database>>();
        // Set by the first pass whenever any database uses the LOG_BACKUP method. If set, the
        // second pass is skipped entirely.
        Boolean skipLogBackup = false;
        for (Database db : databases) {
            String backupMethod = db.getLogBackupMethod();
            
            //on enable, a database using the log backup method is removed from the restore in progress tracker
            if(backupMethod != null && backupMethod.equals("LOG_BACKUP") && stepName.equals(LogMessages.INFO_STEP_DB_ENABLE_LOG)) {
                skipLogBackup = true;
                // The tracker is keyed by the database's source id.
                RestoreInProgressDatabasesTracker.removeFromRestoreInProgressDatabasesTracker(db.getSourceId());
            } else if(backupMethod != null && backupMethod.equals("LOG_BACKUP") && stepName.equals(LogMessages.INFO_STEP_DB_DISABLE_LOG)) {
            		//on disable, a database using the log backup method is added to the restore in progress tracker
                    skipLogBackup = true;
                    // A disabled database is tracked together with this job's session id.
                    RestoreInProgressDatabasesTracker.RestoreInProgressDatabase trackedDb = new RestoreInProgressDatabasesTracker.RestoreInProgressDatabase(db.getSourceId(), jc.getSessionId().toString());
                    RestoreInProgressDatabasesTracker.addToRestoreInProgressDatabasesTracker(trackedDb);
            } 
        }
        
        if(skipLogBackup) {
        	//if any database uses the log backup method, return an empty map and skip the step
        	return map;
        } else {
            // Second pass: only runs when no database uses LOG_BACKUP.
            for (Database database : databases) {
                if (!isLogBackupNeeded(hjc, database)) {
                    continue;
                }
                Instance destInstance = ir.getInstance(database.getDestInstanceId());
                Instance.DisableLogCapability capability = destInstance.getDisableLogBackupCapability();
                // The destination instance's disable capability decides eligibility, even for the
                // enable step. A database is skipped when that capability is missing or has
                // neither before-restore flag set.
                if (capability == null || (!capability.isDisableBeforeRestoreAlternate() && !capability.isDisableBeforeRestoreOriginal())) {
                    continue;
                }
                
                // A restore counts as original when source and destination instance match, or when
                // both are in the same non-null group.
                boolean isRestoreOriginal = database.getSourceInstanceId().equals(database.getDestInstanceId()) ||
                        (database.getSourceDatabaseGroupId() != null &&
                        database.getSourceDatabaseGroupId().equals(database.getDestDatabaseGroupId()));
                // Example: an original restore whose capability only allows alternate is skipped.
                if ((isRestoreOriginal && capability.isDisableBeforeRestoreOriginal()) ||
                    (!isRestoreOriginal && capability.isDisableBeforeRestoreAlternate())) {
                    // A grouped database is listed under the primary and every secondary instance,
                    // so one database can appear under several instance keys.
                    List<String> instanceIds = new ArrayList<String>();
                    DatabaseGroup srcGroup = gr.getDatabaseGroup(database.getSourceDatabaseGroupId());
                    if (srcGroup != null) {
                        instanceIds.add(srcGroup.getPrimaryInstanceId());
                        instanceIds.addAll(srcGroup.getSecondaryInstanceIds());
                    } else {
                        instanceIds.add(database.getSourceInstanceId());
                    }

                    for (String instanceId : instanceIds) {
                        // The map is keyed by instance id; a list is created the first time an id
                        // is seen.
                        List<Database> list = map.get(instanceId);
                        if (list == null) {
                            list = new ArrayList<Database>();
                            map.put(instanceId, list);
                        }
                        list.add(database);
                    }
                }
            }
        }
        return map;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
        this.jc = jc;
        this.hjc = hjc;

        this.ir = InstanceRepositoryFactory.get(jc);
        this.gr = DatabaseGroupRepositoryFactory.get(jc);
        // The logger is created before try because the finally block uses it.
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        int objects = 0;
        try {
            Map<String, List<Database>> map = getInstanceDatabases(DatabaseRepositoryFactory.get(jc).getDatabases(), getStepID());
            // With nothing to do, the step returns without begin. The finally block still runs,
            // with objects at 0.
            if (map.isEmpty()) {
                return;
            }
            stepLogger.begin();
            sessionId = Util.createSession(authService, hjc.getUserId());
            cal = new CalRemoteExecutor(remoteExecutorFactory);
            cal.setWebSessionId(sessionId);

            for (Map.Entry<String, List<Database>> entry : map.entrySet()) {
                // Successes are summed per instance, so a grouped database that succeeds on
                // several instances can count more than once.
                objects += logBackup(entry.getKey(), entry.getValue());
            }
            stepLogger.end(objects);
        } finally {
            Util.deleteSession(authService, sessionId);
            stepLogger.exit(objects);
        }
    }

    /**
     * Reads hjc from the enclosing step, so it reflects the current run's job context.
     */
    private class CallBack extends ApplicationCallBack {
        @Override
        public boolean isCancelled() {
            if (hjc.isCancelling()) {
                // The cancel start time is recorded before cancellation is reported.
                updateCancelStartTime();
                return true;
            }
            return false;
        }

        @Override
        public void statusUpdate(RemoteExecutionStatus status) {}
        
        @Override
        public boolean isCheckStatusFile() { return true; }
    }
}
