/*
 * Restores the databases grouped under each destination instance and reports per-host progress,
 * success and failure. run sets up the shared state (job contexts, options, step loggers, an
 * authentication session and a remote executor), groups the repository's databases by destination
 * instance and calls restore for each group. The session is deleted in a finally block. For each
 * instance, databases whose dependencies failed or that are already skipped are dropped. The rest
 * go either to one command-strategy run or to the job-group path, which runs serially or through
 * DatabaseParallelRestoreStep. The strategy calls back into this class as a CalCommandExecutor:
 * getInput adds credentials per host, execute runs the remote restore and evaluates its output,
 * and subclasses supply messages, inputs, capability and post-restore handling.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobException;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationJobStep;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategy;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategyFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.Credential;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.UploadFile;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost.AppCredential;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance.Capability;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.InstanceRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.logger.RecoveryStepLogger;
import com.seldevel.ecx.serviceprovider.recovery.application.logger.impl.RecoveryStepLoggerFactoryImpl;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobCancelException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobException;
import com.seldevel.ecx.serviceprovider.recovery.common.TempFolder;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Restores the databases discovered in previous step and handles the stat
 * information to post processing logic.
 * 
 */
public abstract class DatabaseRestoreBaseStep extends ApplicationJobStep implements
        CalCommandExecutor<RestoreInput, RestoreOutput> {

    /**
     * Shared by every instance of the class; passed to the step logger factory and to
     * LogUtil.jobLog for folder errors.
     */
    private final static Logger logger = LoggerFactory.getLogger(DatabaseRestoreBaseStep.class);

    /**
     * Injected; run wraps it in a new CalRemoteExecutor on every call.
     */
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    /**
     * Created in run, so it is null until run has started; execute uses it for the remote restore
     * call.
     */
    private CalRemoteExecutor cal;    

    /**
     * Source of the stored backup documents that createTempBackupDocFiles writes out as temporary
     * files.
     */
    @Autowired
    private BlobDAO blobDAO;

    /**
     * Used to open and close the job's session and, in getInput, to resolve the application and
     * system credentials for a host.
     */
    @Autowired
    private AuthService authService;

    /**
     * Opened in run for the job's user and deleted in run's finally block; getInput and the remote
     * executor both rely on it.
     */
    private SessionIdentifier sessionId;

    /**
     * Assigned in run; read by the repository lookups here and exposed to subclasses directly and
     * through getJobsessionContext.
     */
    protected JobsessionContext jc;

    /**
     * Assigned in run; supplies the cancellation flag, the dependency-failure bookkeeping and the
     * current task status that execute updates.
     */
    private HypervisorJobContext hjc;

    /**
     * Built in run with this step's ID; every message hook below receives it.
     */
    private StepLogger stepLogger;

    /**
     * Built in run from the step ID, the policy subtype and the granular option; run uses it only
     * to begin the step.
     */
    protected RecoveryStepLogger recoveryLogger;

    /**
     * Read from OptionsContext in run and handed unchanged to the post-restore hooks.
     */
    private Options options;

    /**
     * Returns the per-host substep message; setStatus and execute both use it to report progress
     * keyed by host name.
     */
    public abstract StepMessage getSubstepName(StepLogger stepLogger, String applicationHost);

    public abstract StepMessage getPreRestoreMessage(StepLogger stepLogger, String databaseNames);

    /**
     * Used only when job groups run in a mode other than "serial".
     */
    public abstract StepMessage getParallelPreRestoreMessage(StepLogger stepLogger, String databaseNames);

    public abstract StepMessage getJobGroupRestoreMessage(StepLogger stepLogger, String jobGroupName,
            String databaseNames);

    public abstract StepMessage getPartialRestoreMessage(StepLogger stepLogger, String applicationHost);

    public abstract StepMessage getSkippedRestoreMessage(StepLogger stepLogger, String databaseNames);

    public abstract StepMessage getFailedRestoreMessage(StepLogger stepLogger, String applicationHost, String databaseNames,
            Exception e, String errorMessage);

    public abstract StepMessage getFailedRestoreMessage(StepLogger stepLogger, String databaseNames);

    public abstract StepMessage getFailedStartMessage(StepLogger stepLogger, String databaseNames);

    /**
     * Called from execute after skipped databases are recorded and before success is judged;
     * output may be null here.
     */
    public abstract void postRestore(Options options, AppHost host, RestoreOutput output);

    /**
     * Receives the job group name taken from the first database of the first input instance.
     */
    public abstract void postRestoreParallel(Options options, AppHost host, RestoreOutput output, String jobGroupName);

    /**
     * Builds one input for the whole filtered database list; getInput later fills in credentials
     * for each host and node.
     */
    public abstract RestoreInput getRestoreInput(JobsessionContext jc, HypervisorJobContext hjc, Instance instance,
            List<Database> databases);

    /**
     * Receives the databases whose IDs appear in the strategy's success set.
     */
    public abstract void reportSuccessDatabases(Collection<Database> databases);

    /**
     * Selects the command strategy; when the factory returns null for it, the instance restores
     * nothing and counts zero.
     */
    public abstract Capability getCapability(Instance instance);

    /**
     * When true, the databases' backup documents are written to temporary files before the
     * strategy runs, and a write failure aborts the instance.
     */
    public abstract boolean isBackupDocNeeded();

    /**
     * Passed by getInput into the per-host restore input.
     */
    public abstract Object getRestoreMetadata(Instance instance, AppHost host);

    /**
     * Sets the progress of the host's substep in status.
     * 
     * @param name
     * @param percent
     */
    synchronized private void setStatus(String name, int percent) {
        // Synchronized so that progress reports from several callbacks update substep status one
        // at a time.
        StepMessage substep = getSubstepName(stepLogger, name);
        substep.progress(percent).toStatus();
    }

    /**
     * To communicate with Access Manager/Credential Store(s).
     * 
     * @return Instance of {@link AuthService}
     */
    public AuthService getAuthService() {
        return this.authService;
    }
    
    /**
     * Gets session id to access authentication service.
     * 
     * @return SessionIdentifier
     */
    public SessionIdentifier getSessionId() {
        // Null until run has created the session.
        return this.sessionId;
    }

    @Override
    public RestoreOutput execute(AppHost host, RestoreInput input, List<UploadFile> backupDocs) {
        // Stays null if cal.restore throws; the catch block still reads it to name failed
        // databases.
        RestoreOutput output = null;
        // Created before the try so that the catch block can mark this host's substep as failed.
        StepMessage substep = getSubstepName(stepLogger, host.getName());
        try {
            // Bound to the host name so that remote progress goes to this host's substep and
            // cancellation is polled from the job context.
            CallBack callBack = new CallBack(host.getName());
            host.setSessionId(AppUtil.getJobSessionId(hjc));
            output = cal.restore(host, input, backupDocs, callBack);
            // Set when any returned instance lists related folders; only the failure branch reads
            // it, to add a folder error log.
            boolean hasFolders = false;
            // check for skipped objects and add those to the repository
            if (output != null && output.getInstances() != null) {
                // Each database the host reports as skipped is reloaded from the repository by
                // primary key, flagged skipped and stored again, so later steps see the flag.
                for (int i = 0; i < output.getInstances().size(); i++) {
                    if (output.getInstances().get(i).getDatabases() != null) {
                        List<RestoreOutput.Database> dbs = output.getInstances().get(i).getDatabases();
                        List<String> skippedDbs = new ArrayList<String>();
                        for (int j = 0; j < dbs.size(); j++) {
                            if (dbs.get(j).getSkipped() != null && dbs.get(j).getSkipped()) {
                                Database repoDb = DatabaseRepositoryFactory.get(jc).getDatabaseById(
                                        dbs.get(j).getPrimaryKey());
                                repoDb.setSkipped(true);
                                skippedDbs.add(repoDb.getName());
                                // delete the old entry and add this one
                                DatabaseRepositoryFactory.get(jc).removeDatabase(repoDb.getUri());
                                DatabaseRepositoryFactory.get(jc).addDatabase(repoDb);
                            }
                        }
                        // One warning per returned instance, naming all databases that the host
                        // skipped in it.
                        if (skippedDbs.size() > 0) {
                            // print out the skipped databases as a message as
                            // these are not failed but they were skipped.
                            getSkippedRestoreMessage(stepLogger, Util.createCommaSeperatedList(skippedDbs.toArray(new String[skippedDbs.size()])))
                            .warning().toLog();
                        }
                    }
                    if (output.getInstances().get(i).getRelatedFolders() != null
                            && output.getInstances().get(i).getRelatedFolders().size() > 0) {
                        hasFolders = true;
                    }
                }
            }
            // A parallel host gets the job group name of the first input database; the restore
            // input must therefore hold at least one instance with one database.
            if (host.isParallel()) {
                String jobGroupName = null;
                // all instances are the same
                jobGroupName = input.getInstances().get(0).getDatabases().get(0).getJobGroupName();
                postRestoreParallel(options, host, output, jobGroupName);
            } else {
                postRestore(options, host, output);
            }
            // Check if any database failed we need to mark the job partial or if the folders failed
            if (output != null && output.isSuccess() && !DatabaseRestoreUtil.isFailedDatabase(output) && !DatabaseRestoreUtil.isFailedFolder(output)) {
                // Reached only with a non-null output that reports success and has no failed
                // database or folder; a partial result still downgrades the task to PARTIAL with a
                // warning.
                if (output.isPartial()) {
                    hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
                    getPartialRestoreMessage(stepLogger, host.getName()).warning().toLog();
                } else {
                    substep.progressComplete().toStatus();
                }
            } else {
                // Covers a null output, an unsuccessful output, or any failed database or folder:
                // folder failures are logged first, then the databases, and the task becomes
                // PARTIAL.
                String msg = null;
                if (hasFolders) { 
                    msg = DatabaseRestoreUtil.getFolderErrorMessage(output);
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.ERROR_CONTAINER_FOLDER_RESTORE.toString(), new Object[] { DatabaseRestoreUtil.getFailedFolderNames(input, output), host.getName(), msg });
                }
                // Reassigned for the database error; the folder message has already been logged
                // above.
                msg = DatabaseRestoreUtil.getErrorMessage(output);
                getFailedRestoreMessage(stepLogger, host.getName(), DatabaseRestoreUtil.getFailedDatabaseNames(input, output), null, msg).error().toLog();
                substep.progressFailed().toStatus();
                hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
            }

        } catch (Exception e) {
            // Catches failures from the remote call, the repository updates and the post-restore
            // hooks alike; output is non-null if the remote call itself returned.
            substep.progressFailed().toStatus();
            // log any folder that failed to restore
            if (output != null && DatabaseRestoreUtil.isFailedFolder(output)) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.ERROR_CONTAINER_FOLDER_RESTORE.toString(), new Object[] {
                                DatabaseRestoreUtil.getFailedFolderNames(input, output), host.getName(),
                                e.toString() });
            }
            getFailedRestoreMessage(stepLogger, host.getName(),
                    DatabaseRestoreUtil.getFailedDatabaseNames(input, output), e, null).error().toLog();
            hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
        }
        // May be null; the strategy derives the successful IDs from this output through
        // getSuccessIds.
        return output;
    }

    @Override
    public RestoreInput getInput(RestoreInput input, int nodeId, Instance instance, AppHost host) {
        Credential systemCredential = null;
        // The system credential is resolved only for instances that need it and stays null
        // otherwise.
        if (instance.getNeedsSystemCredential()){
             systemCredential = Credential.toCal(authService, sessionId, host.getSystemCredentialUrl());
        }
        // Merges the base input with the host's application credentials, the optional system
        // credential, the node ID, subclass metadata and the host's maximum concurrency.
        return DatabaseRestoreUtil.getRestoreInput(input, AppCredential.toCal(authService,
                sessionId, host.getAppCredentials()), systemCredential, nodeId, getRestoreMetadata(instance, host), 
                host.getMaxConcurrency() );
    }

    @Override
    public int getInputCount(RestoreInput input) {
        // The strategy uses this count of databases in an input.
        return DatabaseRestoreUtil.getDatabasesCount(input);
    }

    @Override
    public Collection<String> getSuccessIds(RestoreOutput output) {
        // Database IDs that this host's output reports as restored; the strategy collects them
        // into the set it returns.
        return DatabaseRestoreUtil.getSuccessDbIds(output);
    }

    /**
     * Restore the databases based on preferred order.
     */

    private int restore(Instance instance, List<Database> databases, TaskContext tc) {
        // Remove any databases that have dependent tasks that failed
        List<Database> filteredDatabases = new ArrayList<Database>();
        // A database is dropped if a task it depends on has failed or if it is already flagged
        // skipped.
        for (Database database : databases) {
            if (!hjc.isDependencyFailed(database) && !database.getSkipped()) {
                filteredDatabases.add(database);
            }
        }
        
        // The hosts come from the job context in preferred order; the command strategy decides how
        // they are tried or shared.
        List<AppHost> hosts = instance.getHostsInPreferredOrder(jc);

        // we may have job groups 
        if (instance.getRestoreCapability().getCommandPerJobGroup() != null && instance.getRestoreCapability().getCommandPerJobGroup() ){
            // A null command-per-job-group flag counts as false and falls through to the
            // single-command path.
            return jobGroupRestore(hosts, instance, filteredDatabases, tc);
        }
        return restore(hosts, instance, filteredDatabases);
    }

    private int restore(List<AppHost> hosts, Instance instance, List<Database> databases) {
        // One strategy per instance capability; it calls back into execute and getInput for each
        // host it uses.
        CalCommandStrategy<RestoreInput, RestoreOutput> ccs = CalCommandStrategyFactory.create(getCapability(instance));
        if (ccs == null) {
            // no command strategy, nothing to restore
            return 0;
        }
        // Announced to both the job log and the status before any work starts.
        getPreRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(databases)).info().toLog().toStatus();

        List<UploadFile> backupDocs = new ArrayList<UploadFile>();
        if (isBackupDocNeeded()) {
            List<UploadFile> docs = createTempBackupDocFiles(databases);
            // The helper has already marked these databases as failed dependencies, so the
            // instance simply contributes zero.
            if (docs == null) {
                return 0;
            }
            backupDocs.addAll(docs);
        }
        // Built once for all the databases; per-host details are added later through getInput.
        RestoreInput input = getRestoreInput(jc, hjc, instance, databases);
        // The returned set holds the database IDs that some host reported as restored.
        Set<String> successDbIds = ccs.execute(this, instance, hosts, input, backupDocs);

        Collection<Database> succcessDatabases = DatabaseRestoreUtil.getSuccessDatabases(databases,
                successDbIds);
        reportSuccessDatabases(succcessDatabases);

        // Databases skipped by the host are not expected to succeed, so they are left out; any
        // shortfall against the remaining list is a real failure.
        List<Database> expectedDatabases = new ArrayList<Database>();
        for (Database db : databases) {
            if (!db.getSkipped()) {
                expectedDatabases.add(db);
            }
        }
        // Example: five databases, one skipped by the host, gives four expected; three success IDs
        // leave one failed database, whose dependents are disabled.
        if (successDbIds.size() < expectedDatabases.size()) {
            Collection<Database> failedDatabases = DatabaseRestoreUtil.getFailedDatabases(expectedDatabases, successDbIds);
            getFailedRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(failedDatabases)).error().toLog().toStatus();
            // Disable steps depending on the database that failed.
            hjc.setDependencyFailed(stepLogger, failedDatabases.toArray(new Database[failedDatabases.size()]),
                    hjc.isCancelling() ? new RecoveryJobCancelException() : new ApplicationJobException());
        }
        // This count is added to the object total that run passes to the step logger.
        return successDbIds.size();
    }

    private int jobGroupRestore(List<AppHost> hosts, Instance instance, List<Database> databases, TaskContext tc) {
        CalCommandStrategy<RestoreInput, RestoreOutput> ccs = CalCommandStrategyFactory.create(getCapability(instance));
        if (ccs == null) {
            // no command strategy, nothing to restore
            return 0;
        }

        // A set, so an ID reported twice is counted once.
        Set<String> successDbIds = new HashSet<String>();
        Map<String,Database> dbMap = new HashMap<String,Database>();

        for (Database db : databases ){
            // Keyed by source ID for the parallel helper; a repeated source ID keeps the last
            // database.
            dbMap.put(db.getSourceId(), db);
        }
        
        // Only the literal "serial" mode runs all databases in one strategy call; any other mode
        // takes the parallel path.
        if (instance.getRestoreCapability().getJobGroupExecutionMode().equals("serial")) {
            getPreRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(databases)).info().toLog()
                    .toStatus();

            List<UploadFile> backupDocs = new ArrayList<UploadFile>();

            if (isBackupDocNeeded()) {
                List<UploadFile> docs = createTempBackupDocFiles(databases);
                if (docs == null) {
                    return 0;
                }
                backupDocs.addAll(docs);
            }
            RestoreInput input = getRestoreInput(jc, hjc, instance, databases);
            successDbIds.addAll(ccs.execute(this, instance, hosts, input, backupDocs));
        } else {
            getParallelPreRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(databases)).info()
                    .toLog().toStatus();
            // The helper shares the contexts, the hosts in preferred order, the strategy and the
            // database map.
            DatabaseParallelRestoreStep drp = new DatabaseParallelRestoreStep(jc,hjc, hosts, ccs, instance, dbMap);
            // Example: A and C in group g1 and B with no group gives {g1: [A, C], default: [B]}.
            Map<String, List<String>> dbsByJobGroup = new HashMap<String, List<String>>();
            for (Database db : databases) {
                if ( db.getJobGroupName() == null ){
                    if ( dbsByJobGroup.containsKey("default"))
                        dbsByJobGroup.get("default").add(db.getSourceId());
                    else{
                        dbsByJobGroup.put("default", new ArrayList<String>());
                        dbsByJobGroup.get("default").add(db.getSourceId());
                    }
                }
                else {
                    if (dbsByJobGroup.containsKey(db.getJobGroupName())) {
                        dbsByJobGroup.get(db.getJobGroupName()).add(db.getSourceId());
                    } else {
                        dbsByJobGroup.put(db.getJobGroupName(), new ArrayList<String>());
                        dbsByJobGroup.get(db.getJobGroupName()).add(db.getSourceId());
                    }
                }
            }
            // The helper receives this step as the executor and the task context, and returns the
            // IDs restored across all job groups.
            successDbIds.addAll(drp.parallelRestore(stepLogger, dbsByJobGroup, databases, this, tc));
        }

        Collection<Database> succcessDatabases = DatabaseRestoreUtil.getSuccessDatabases(databases,
                successDbIds);
        reportSuccessDatabases(succcessDatabases);

        // Skipped databases are counted so they are not treated as failures.
        int skippedDbs = 0;
        for (Database db : databases) {
            if (db.getSkipped()) {
                skippedDbs++;
            }
        }
        // Example: six databases with two skipped need four successes; three successes trigger the
        // failure message and the dependency marking.
        if (successDbIds.size() < databases.size() - skippedDbs) {
            Collection<Database> failedDatabases = DatabaseRestoreUtil.getFailedDatabases(databases,
                    successDbIds);
            getFailedRestoreMessage(stepLogger, DatabaseRestoreUtil.getDatabaseNames(failedDatabases)).error()
                    .toLog().toStatus();
            // Disable steps depending on the database that failed.
            hjc.setDependencyFailed(stepLogger,
                    failedDatabases.toArray(new Database[failedDatabases.size()]),
                    hjc.isCancelling() ? new RecoveryJobCancelException() : new ApplicationJobException());
        } 
        // Feeds run's object total just as the single-command path does.
        return successDbIds.size();
    }
    
    /**
     * Method creates temporary files from blob documents and returns a list
     * of UploadFile
     * 
     * @param databases
     *            A list of databases
     * @return A list of uploadFiles, or null if the files could not be written
     */
    public List<UploadFile> createTempBackupDocFiles(List<Database> databases) {
        try {
            // The temporary folder is tied to the job session ID from the hypervisor context.
            TempFolder tempFolder = new TempFolder(hjc.getSessionId());
            List<UploadFile> files = DatabaseRestoreUtil.createTempBackupDocFiles(blobDAO,
                    databases, tempFolder.getPath());
            return files;
        } catch (IOException e) {
            // A write failure reports a failed start with the exception and disables every step
            // that depends on any of these databases.
            String databaseNames = DatabaseRestoreUtil.getDatabaseNames(databases);
            getFailedStartMessage(stepLogger, databaseNames).error().exception(e).toLog().toStatus();
            hjc.setDependencyFailed(stepLogger, databases.toArray(new Database[databases.size()]),
                    new RecoveryJobException());
        }
        // Null tells the callers to give up on the instance and count zero restored objects.
        return null;
    }

    /**
     * Gets job session context.
     * 
     * @return Instance of {@link JobsessionContext}
     */
    public final JobsessionContext getJobsessionContext() {
        return this.jc;
    }

    @Override
    public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater,
            StepLoggerFactory slf) {
        // These fields must be set before anything else, because every other method and the
        // callbacks read them.
        this.jc = jc;
        this.hjc = hjc;
        this.options = OptionsContext.get(jc);
        this.stepLogger = slf.createStepLogger(logger, getStepID());
        
        // Granular restores get their own logger flavour through the options flag.
        RecoveryStepLoggerFactoryImpl logFactory =
                new RecoveryStepLoggerFactoryImpl(getStepID(), jc.getPolicySnapshot().getSubType(), options.isGranular());
        this.recoveryLogger = logFactory.createRecoveryLogger(stepLogger);
        
        int objects = 0;
        try {
            recoveryLogger.getStepLogger().begin();
            // The session is for the job's user; the executor below uses it for status updates and
            // cancellation, and getInput uses it for credentials.
            this.sessionId = Util.createSession(authService, hjc.getUserId());
            // Set the sessionID for status update and cancellation
            cal = new CalRemoteExecutor(remoteExecutorFactory);
            cal.setWebSessionId( sessionId);
            // Databases are grouped by destination instance, and each group is restored in turn
            // with its counts summed.
            Map<Instance, List<Database>> map = AppUtil.getDatabasesByDestInstance(
                    InstanceRepositoryFactory.get(jc), DatabaseRepositoryFactory.get(jc));
            for (Map.Entry<Instance, List<Database>> entry : map.entrySet()) {
                // Only the job-group path uses the task context.
                objects += restore(entry.getKey(), entry.getValue(),  statusUpdater.getTaskContext());
            }
            // Called only when every instance finishes without an exception; exit in the finally
            // block runs in every case.
            stepLogger.end(objects);
        } finally {
            // The session is deleted whether the restores succeed or throw.
            Util.deleteSession(authService, sessionId);
            stepLogger.exit(objects);
        }
    }

    /**
     * Class that cancels remote execution when job is cancelled. Additionally
     * it sends all the status to StepLogger.
     */
    private class CallBack extends ApplicationCallBack {
        /**
         * Host name used to find the substep to update.
         */
        private String name;

        public CallBack(String name) {
            this.name = name;
        }

        @Override
        public boolean isCancelled() {
            // Polled during the remote execution; when the job is cancelling, it records when
            // cancellation started before reporting true.
            if (hjc.isCancelling()) {
                updateCancelStartTime();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void statusUpdate(RemoteExecutionStatus status) {
            // Forwards the remote percentage to this host's substep through the synchronized
            // setStatus.
            setStatus(name, status.getPercent());
        }

        @Override
        public boolean isCheckStatusFile() {
            // Always asks the remote executor to check the status file.
            return true;
        }
    }
}
