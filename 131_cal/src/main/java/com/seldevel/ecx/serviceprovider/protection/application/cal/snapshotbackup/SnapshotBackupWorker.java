/*
 * Runs a snapshot backup for a batch of database instances as a Spring prototype bean submitted as
 * a Callable, returning the same job-info set it was built with after recording results on each
 * instance's source databases. call first runs init, which reads shared job-session state (task
 * context, message helper, policy and sub-policy ids, snapshot label) from the first job info,
 * then processes each instance in turn. For each instance it filters databases by job group,
 * discovery presence and snapshot eligibility, builds a SnapshotInput with any prior backup
 * metadata from the recovery catalog, and calls the application helper's snapshot.
 * processSnapshotResults then maps the agent's per-database and per-folder outputs back onto the
 * source objects by primary key. Progress is pushed to the task context after each instance,
 * whether it succeeded or threw.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.BackupInput.ApplicationOptions;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FolderOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo.RelatedFolder;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo.RelatedLabel;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.SnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.SnapshotOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo.DatabaseEligilities;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo.DatabaseEligility;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo.SnapshotBackupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.ProgressInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupThreadPool.SnapshotBackupJobInfo;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo.AgentSnapshotInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData.MetaData;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.appendErrorMessageToAllDatabases;
import static com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.getProgressInfo;
import static com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.setJobsessionMarkers;
import static com.seldevel.ecx.serviceprovider.protection.application.cal.Utils.updateIncJobProgress;

@Component("appProtectionSnapshotBackupBean")
@Scope("prototype")
public class SnapshotBackupWorker implements Callable<Set<SnapshotBackupJobInfo>>  {

    /**
     * The batch handed in at construction; call mutates the contained source databases and returns
     * this same set.
     */
    private Set<SnapshotBackupJobInfo> snapshotBackupJobInfos;
    /**
     * Taken from the first job info in init and shared by every instance in the batch, so all
     * entries are expected to belong to one task.
     */
    private TaskContext taskContext;
    private static final Logger logger = LoggerFactory.getLogger(SnapshotBackupWorker.class);
    /**
     * Id of the policy snapshot in the job session, set in init.
     */
    private long policyId;
    /**
     * Resolved in init from the snapshot sub-policy name and fed into each snapshot name.
     */
    private String subPolicyId;
    /**
     * Optional "label" option of the snapshot sub-policy; stays null unless the job helper
     * supplies a String value.
     */
    private String snapshotLabel;

    /**
     * Job-session message helper fetched in init; it reports selected databases and per-database
     * or per-folder failures.
     */
    private ApplicationMessageUtils applicationMessageUtils;

    @Autowired
    private ProtectionCommonUtils protectionCommonUtils;
    @Autowired
    private ApplicationProtectionHelper applicationProtectionHelper;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private Translator translator;

    /**
     * Only stores the set; the autowired fields are filled by Spring and the rest waits for init,
     * so call must run before any other method.
     */
    public SnapshotBackupWorker(Set<SnapshotBackupJobInfo> snapshotBackupJobInfos) {
        this.snapshotBackupJobInfos = snapshotBackupJobInfos;
    }

    @Override
    public Set<SnapshotBackupJobInfo> call() throws Exception {

        // Must precede the loop because performSnapshotBackupOfInstance and progress updates
        // depend on taskContext, messages and snapshot naming fields.
        init();
        for (SnapshotBackupJobInfo snapshotBackupJobInfo : snapshotBackupJobInfos) {
            // An exception for one instance is caught here so the remaining instances in the batch
            // still run.
            try {
                performSnapshotBackupOfInstance(snapshotBackupJobInfo);
            } catch (Exception e) {
                String errorMessage = e.getLocalizedMessage();
                String instanceName = snapshotBackupJobInfo.getSourceInstance().getName();
                AppServerInfo appServerInfo = snapshotBackupJobInfo.getAppServerInfo();
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_PERFORM_BACKUP_DB_INSTANCE_APPLICATION_SERVER.toString(), new Object[]{instanceName, appServerInfo.getName(), errorMessage});
                logger.info(errorMessage, e);
                // Marks every database of the failed instance with the exception message so the
                // failure shows per database, not only in the log.
                appendErrorMessageToAllDatabases(snapshotBackupJobInfo.getSourceInstance().getSourceDatabases(), errorMessage);
            }
            // Runs after both success and failure, so progress advances once per instance.
            ProgressInfo progressInfo = getProgressInfo(snapshotBackupJobInfo.getSourceInstance().getSourceDatabases(),
                    snapshotBackupJobInfo.getJobGroupToBackup());
            updateIncJobProgress(taskContext, progressInfo);
        }
        return snapshotBackupJobInfos;
    }

    /**
     * Copies session-wide settings into fields; it needs a non-empty set, since taskContext is
     * only assigned inside the loop and is dereferenced right after it.
     */
    private void init() {

        // Loop with an immediate break: only the first entry's task context is used and its
        // job-session markers set.
        for (SnapshotBackupJobInfo snapshotBackupJobInfo :snapshotBackupJobInfos) {
            taskContext = snapshotBackupJobInfo.getTaskContext();
            setJobsessionMarkers(snapshotBackupJobInfo.getTaskContext());
            break;
        }

        applicationMessageUtils = (ApplicationMessageUtils) taskContext.getJobsessionContext().getProperty("APPLICATION_MESSAGE_UTILS");

        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        this.policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        // The sub-policy id is looked up by the snapshot sub-policy's name from the SWF policy
        // info in the session.
        String subPolicyName = swfPolicyInfo.getSnapshotSubPolicyName();
        this.subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
        ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        // The label is optional at each step: a missing job helper, missing options or a
        // non-String label all leave snapshotLabel null.
        if (jobHelper != null) {
            Map<String, Object> subPolicyOptions = jobHelper.getOptions(subPolicyName);
            if (subPolicyOptions != null) {
                Object objLabel = subPolicyOptions.get("label");
                if (objLabel != null && objLabel instanceof String) {
                    this.snapshotLabel = (String) objLabel;
                }
            }
        }
    }

    /**
     * Builds one SnapshotInput for a single instance, sends it to the app server and hands the
     * output to processSnapshotResults; returns early without calling the agent when no database
     * qualifies.
     */
    private void performSnapshotBackupOfInstance(SnapshotBackupJobInfo snapshotBackupJobInfo) {

        AppServerInfo appServer = snapshotBackupJobInfo.getAppServerInfo();
        SourceInstanceInfo instance = snapshotBackupJobInfo.getSourceInstance();
        String jobGroupName = snapshotBackupJobInfo.getJobGroupToBackup();
        SnapshotInput snapshotInput = new SnapshotInput();

        // The job info sent to the agent carries the job id, policy name, the fixed operation
        // "backup" and the session id as text.
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(),
                taskContext.getJobsessionContext().getPolicySnapshot().getName(),
                "backup",
                taskContext.getJobsessionContext().getSessionId().toString());
        snapshotInput.setJobInfo(jobInfo);
        String backupDocumentPath = protectionCommonUtils.getBackupDocumentPath(instance, "backup", "createsBackupDocument");
        snapshotInput.setBackupDocumentPath(backupDocumentPath);
        List<DatabaseInputInfo> databasesInputs = new ArrayList<>();
        Set<SourceDatabaseInfo> sourceDatabases = instance.getSourceDatabases();
        List<String> dbNames = new ArrayList<>();
        // Skipped databases are flagged and given an error text here, while databases left out
        // only by job-group filtering stay untouched.
        for (SourceDatabaseInfo databaseInfo : sourceDatabases) {
           DatabaseInfo discoverDbInfo = databaseInfo.getDiscoverDatabaseInfo();
            // With job-group honoring on, databases outside the requested group are passed over
            // silently, before the discovery check runs.
            if (snapshotBackupJobInfo.isHonorJobGroup() && !Utils.isDatabaseInJobGroup(discoverDbInfo, jobGroupName)) {
                continue;
            }

            // A database with no discovery record cannot supply subtype, folders or eligibility,
            // so it is marked skipped.
            if (discoverDbInfo == null) {
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_DISCOVERY_SKIPPED_PROTECTION.toString(), new Object[]{databaseInfo.getName()});
                databaseInfo.appendToLastErrorMessage("Failed to find the db from discovery output");
                databaseInfo.setSkipped(true);
                continue;
            }

            // Eligibility comes from the discovery record's snapshot entry; a missing entry counts
            // as not eligible.
            if (!isDatabaseEligibleForSnapshot(discoverDbInfo)) {
                LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.DATABASE_ELIGIBLE_SKIPPED_PROTECTION.toString(), new Object[]{databaseInfo.getName()});
                databaseInfo.appendToLastErrorMessage("Not eligible for backup");
                databaseInfo.setSkipped(true);
                continue;
            }
            // A fresh SnapshotBackupInfo is attached before the call so processSnapshotResults can
            // later fill it for this database.
            databaseInfo.setProtectedInstanceInfo(instance.getDiscoverInstanceInfo());
            SnapshotBackupInfo snapshotBackupInfo = new SnapshotBackupInfo();
            databaseInfo.setSnapshotBackupInfo(snapshotBackupInfo);
            DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(), databaseInfo.getId());
            databaseInputInfo.setSubType(discoverDbInfo.getSubType());
            databaseInputInfo.setDiscoveryMetadata(databaseInfo.getDiscoveryMetadata());
            databaseInputInfo.setFolderPks(discoverDbInfo.getFolderPks());
            databaseInputInfo.setLabelPks(discoverDbInfo.getLabelPks());
            // Earlier snapshot metadata from the recovery catalog for this job and database, if
            // any, is passed back to the agent as app metadata.
            BackupMetaData backupMetaData = getSnapshotBackupMetadataForDatabase(databaseInfo, taskContext, messageSource);
            if (backupMetaData != null) {
                Object prevDatabaseMetaData = getDatabaseMetadataForAppServer(backupMetaData, appServer);
                databaseInputInfo.setAppMetadata(prevDatabaseMetaData);
            }
            // SLA selections are copied into a list only when there are any; otherwise the input
            // keeps its default.
            if (databaseInfo.getSlaSelections().size() > 0 )
                databaseInputInfo.setSlaSelections(databaseInfo.getSlaSelections().stream().collect(Collectors.toList()));

            String jobId = taskContext.getJobsessionContext().getJobId();
            // Every database in the instance gets a name built from the same sub-policy id, label
            // and job id, so they share one snapshot name.
            String snapshotName = ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, this.snapshotLabel, jobId);
            databaseInputInfo.setSnapshotName(snapshotName);
            databasesInputs.add(databaseInputInfo);
            dbNames.add(databaseInfo.getName());
        }

        // When every database was filtered out, an error is logged and the agent is not called, so
        // processSnapshotResults does not run for this instance.
        if (databasesInputs.size() == 0 ) {
            LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.DATABASES_PROTECT_INSTANCE.toString(), new Object[]{instance.getName()});
            return;
        }
        InstanceInputInfo instanceInputInfo = new InstanceInputInfo(instance.getType(), instance.getName(), instance.getId(), databasesInputs);
        instanceInputInfo.setDiscoveryMetadata(instance.getDiscoveryMetadata());

        // All of the instance's folders are sent as related folders, not only those used by the
        // selected databases; a folder without a discovery record gets a null subtype.
        ArrayList<RelatedFolder> relatedFolders = new ArrayList<>();
        instance.getDatabaseFolders().forEach(folder -> {
            RelatedFolder relatedFolder = new RelatedFolder();
            relatedFolder.setName(folder.getName());
            String subType = folder.getDiscoverDatabaseFolderInfo() == null ? null :
                folder.getDiscoverDatabaseFolderInfo().getSubType();
            relatedFolder.setSubType(subType);
            relatedFolder.setPrimaryKey(folder.getId());
            relatedFolder.setDiscoveryMetadata(folder.getDiscoveryMetadata());
            relatedFolders.add(relatedFolder);
        });
        instanceInputInfo.setRelatedFolders(relatedFolders);

        // Labels are sent the same way, with name, primary key and discovery metadata.
        ArrayList<RelatedLabel> relatedLabels = new ArrayList<>();
        instance.getDatabaseLabels().forEach(label -> {
            RelatedLabel relatedLabel = new RelatedLabel();
            relatedLabel.setName(label.getName());
            relatedLabel.setPrimaryKey(label.getId());
            relatedLabel.setDiscoveryMetadata(label.getDiscoveryMetadata());
            relatedLabels.add(relatedLabel);
        });
        instanceInputInfo.setRelatedLabels(relatedLabels);

        // The snapshot input always carries exactly one instance.
        List<InstanceInputInfo> instancesInputInfo = new ArrayList<>();
        instancesInputInfo.add(instanceInputInfo);
        snapshotInput.setInstances(instancesInputInfo);


        JobsessionContext jobSessionContext = taskContext.getJobsessionContext();
        // Application options are attached only when the job session has a "customOptions"
        // property.
        Object customOptions = jobSessionContext.getProperty("customOptions");
        if ( customOptions != null) {
            ApplicationOptions applicationOptions = new ApplicationOptions();
            applicationOptions.setCustomOptions(customOptions);
            snapshotInput.setApplicationOptions(applicationOptions);
        }
        // dbNames.toString() gives the list form, e.g. "[db1, db2]", for the user message.
        applicationMessageUtils.snapshotSelectedDatabases(dbNames.toString(), appServer.getName());
        // The agent call; an exception here reaches the catch in call, which marks all of this
        // instance's databases with the message.
        SnapshotOutput snapshotOutput = applicationProtectionHelper.snapshot(appServer.getAppServer(), snapshotInput, taskContext);
        processSnapshotResults(appServer, instance, snapshotOutput);
    }

    /**
     * Finds the most recent backup metadata record for this job and database that has snapshot
     * metadata, or null when none or more than one record comes back.
     */
    public static   BackupMetaData getSnapshotBackupMetadataForDatabase(SourceDatabaseInfo database ,
                                                                        TaskContext taskContext, EnumMessageSource messageSource) {

       ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext)taskContext.
               getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
       // Each filter value is wrapped in double quotes because the list is sent as its toString
       // text, not as objects.
       List<Object> filter = new ArrayList<>();
       Map<String, Object> filterObj = new HashMap<>();
       filterObj.put("property", "\"jobId\"");
       filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
       filterObj.put("op", "\"=\"");
       filter.add(filterObj);

       filterObj = new HashMap<>();
       // The property name "databseId" is used as it stands; it must match the catalog field
       // exactly or the filter finds nothing.
       filterObj.put("property", "\"databseId\"");
       filterObj.put("value", "\"" + database.getId() + "\"");
       filterObj.put("op", "\"=\"");
       filter.add(filterObj);

       filterObj = new HashMap<>();
       filterObj.put("property", "\"snapshotBackupMetadata\"");
       filterObj.put("op", "\"EXISTS\"");
       filter.add(filterObj);

       // Sorting by sessionId descending puts the newest session's record first.
       List<Object> sortKeys = new ArrayList<>();
       Map<String, Object> sortKey = new HashMap<>();
       sortKey.put("property", "\"sessionId\"");
       sortKey.put("direction", "\"DESC\"");
       sortKeys.add(sortKey);

       // Called with the arguments 0 and 1 and base-only collection criteria.
       List<? extends DTOBase> databaseBackupMetadatas = recoveryCatalogProviderContext.query(new BackupMetaData(),
               filter.toString(), sortKeys.toString(), 0, 1, CollectionCriteria.BASEONLY.toString());
       if (databaseBackupMetadatas == null || databaseBackupMetadatas.size() == 0) {
           logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                   LogMessages.PREVIOUS_BACKUP_METADATA_FOUND_DATABASE,
                   new Object[]{database.getName()}
           ));
           return null;
       }

       // More than one record is treated like no record: a message is logged and null returned, so
       // the caller sends no previous metadata.
       if (databaseBackupMetadatas.size() > 1) {
           logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                   LogMessages.ONE_BACKUP_METADATA_FOUND_DATABASE,
                   new Object[] {database.getName()}
           ));
           return null;
       }

        return (BackupMetaData) databaseBackupMetadatas.get(0);
    }

    /**
     * Extracts the metadata meant for one app server from a catalog record, depending on its
     * version and metadata type.
     */
    public static Object getDatabaseMetadataForAppServer(BackupMetaData backupMetaData , AppServerInfo appServerInfo) {

        Object dbMetaData = null;
        // For versions below 2 the stored snapshot metadata is returned unchanged.
        dbMetaData = backupMetaData.getSnapshotBackupMetadata();
        // From version 2 the metadata is a map of MetaData entries keyed by app server id.
        if (backupMetaData.getVersion() >= 2) {
            @SuppressWarnings("unchecked")
            Map<String, Object> appServersMetadata = backupMetaData.getSnapshotBackupMetadata();
            String appMetaDataType  = backupMetaData.getSnapshotBackupMetadataType();
            // "MULTIPLE" (any case) selects this server's own entry by id; a missing entry yields
            // null.
            if (appMetaDataType != null && appMetaDataType.equalsIgnoreCase("MULTIPLE")) {
                MetaData serverMetaData = (MetaData) appServersMetadata.get(appServerInfo.getId());
                dbMetaData = serverMetaData == null ? null : serverMetaData.getMetadata();
            } else {
                // Otherwise the loop keeps the last value seen, so with one entry that entry's
                // metadata is returned and an empty map yields null.
                Collection<Object> allMetaDatas = appServersMetadata.values();
                for (Object objMetaData : allMetaDatas) {
                    MetaData metaData = (MetaData)objMetaData;
                    dbMetaData = metaData.getMetadata();
                }
            }
        }
        return dbMetaData;
    }

    /**
     * Returns true only when both the eligibility set and its snapshot entry exist and report
     * eligible.
     */
    private boolean isDatabaseEligibleForSnapshot(DatabaseInfo databaseInfo) {
        DatabaseEligilities eligibilities = databaseInfo.getEligibility();
        if (eligibilities != null) {
            DatabaseEligility eligibility = eligibilities.getSnapshot();
            if (eligibility != null) {
                return eligibility.isEligible();
            }
        }
        return false;
    }

    /**
     * Applies the agent's output to the source databases and folders of one instance, matching
     * them by primary key.
     */
    private void processSnapshotResults(AppServerInfo appServer, SourceInstanceInfo sourceInstanceInfo,  SnapshotOutput snapshotOutput) {

        Set<SourceDatabaseInfo> databases = sourceInstanceInfo.getSourceDatabases();
        InstanceInfo discoverInstanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();
        String backupMetataDataType = null;
        // The metadata type comes from the discovered instance's "snapshot" command option and is
        // kept only when it is a String; it is later stored on each successful database.
        Object objBackupMetataDataType = discoverInstanceInfo.GetSupportedCommandOption("snapshot", "metadataType");
        if (objBackupMetataDataType != null && objBackupMetataDataType instanceof String) {
            backupMetataDataType = (String)objBackupMetataDataType;
        }
        // Keyed by database id so output entries can be matched by primary key.
        Map<String, SourceDatabaseInfo> databasesMap = new HashMap<>();
        for (SourceDatabaseInfo sourceDatabase : databases) {
            databasesMap.put(sourceDatabase.getId(), sourceDatabase);
        }

        // A partial result does not stop processing; it adds a partial reason to the task and sets
        // the TASK_STATUS_PARTIAL flag.
        if(snapshotOutput.isPartial()) {
            LogUtil.jobLog(logger,  LogType.WARN, null,
                LogMessages.BACKUP_STATUS_REPORTED.toString(), new Object[0]);

            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_BACKUP_PARTIAL);
            Utils.addToTaskPartialResonsMessages(taskContext, message);
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }

        // An overall failure marks every database of the instance but does not return, so
        // per-database successes in the output are still recorded.
        if (!snapshotOutput.isIssuccess()) {
            String agentMessage  = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", snapshotOutput.getMessage());
            String message = "Snapshot failed: "+ agentMessage;
            LogUtil.jobLog(logger, LogType.ERROR, null,
                    LogMessages.BACKUP_DATABASES_FAILED.toString(), new Object[] {agentMessage});
            appendErrorMessageToAllDatabases(databases, message);
        }

        List<InstanceOutputInfo> instancesOp = snapshotOutput.getInstances();
        for (InstanceOutputInfo instanceOp : instancesOp) {

            for (DatabaseOutputInfo databaseOp : instanceOp.getDatabases()) {
                String dbKey = databaseOp.getPrimaryKey();
                SourceDatabaseInfo sourceDb = databasesMap.get(dbKey);
                // Output for a key not among this instance's databases is logged and ignored.
                if (sourceDb == null) {
                	LogUtil.jobLog(logger,  LogType.ERROR, null,
                            LogMessages.FAILED_FIND_DATABASE_KEY_BACKUP_OUTPUT.toString(), new Object[] {dbKey});
                    continue;
                }
                SnapshotBackupInfo snapshotBackupInfo = sourceDb.getSnapshotBackupInfo();
                // A failed database gets a user message and a "Snapshot failed: " error text, and
                // none of its snapshot info is filled in.
                if (!databaseOp.isIssuccess()) {
                    String databaseOpMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", databaseOp.getMessage());
                    String message = "Snapshot failed: "+ databaseOpMessage;
                    applicationMessageUtils.backupOfDatabaseFailed(sourceDb, databaseOpMessage);
                    sourceDb.appendToLastErrorMessage(message);
                    continue;
                }
                // Only reached on success, so this always records true.
                snapshotBackupInfo.setAgentSnapshotBackupSuccess(databaseOp.isIssuccess());
                // The backup document file is a single value from the overall output, set on each
                // successful database.
                sourceDb.setBackupDocumentFile(snapshotOutput.getBackupDocumetFile());
                AppServer server = appServer.getAppServer();
                // Metadata is stored under this app server's id and host address, which matches
                // the per-server lookup used with "MULTIPLE" metadata.
                sourceDb.addToSnapshotBackupMetadata(server.getId(),
                        server.getHostAddress(), databaseOp.getAppMetadata());
                sourceDb.setSnapshotBackupMetadataType(backupMetataDataType);
                sourceDb.setRecoveryTransactionId(databaseOp.getRecoveryTransactionId());
                sourceDb.setBackupPaths(databaseOp.getBackupPaths());
                String recoveryTimeStamp = databaseOp.getRecoveryTimestamp();
                
                //If the application sets the download path set it 
                String downloadFilePath = databaseOp.getDownloadFilePath();
                // Left unchanged when the agent reports no download path.
                if (downloadFilePath != null)
                	sourceDb.setDownloadFilePath(downloadFilePath);
                
                // keep only the first snapshot reported for the database
                List<AgentSnapshotInfo> snapshots = databaseOp.getSnapshots();
                // An empty or null snapshot list leaves the agent snapshot info unset.
                if (snapshots != null && snapshots.size() >= 1) {
	                AgentSnapshotInfo recentSnapshotInfo = snapshots.get(0);
	                snapshotBackupInfo.setAgentSnapshotInfo(recentSnapshotInfo);
                }

                if (recoveryTimeStamp != null) {
                    try {
                        // The agent reports seconds; multiplying by 1000 gives milliseconds, e.g.
                        // "1500" becomes 1500000.
                        long timeStamp = Long.parseLong(recoveryTimeStamp) * 1000;
                        sourceDb.setRecoveryTimeStamp(timeStamp);
                    } catch (Exception e) {
                        LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_CONVERT_RECOVERY_TIME_STAMP_DATABASE.toString(), new Object[] {recoveryTimeStamp, sourceDb.getName()});
                    }
                }
            }

            List<FolderOutputInfo> folderOutputs = instanceOp.getRelatedFolders();
            Set<SourceDatabaseFolderInfo> dbFolders = sourceInstanceInfo.getDatabaseFolders();
            Map<String, SourceDatabaseFolderInfo> foldersMap = new HashMap<>();
            // With no folder output the map is never built and the loop below does nothing.
            if (folderOutputs == null) {
                folderOutputs = Collections.emptyList();
            } else {
                for (SourceDatabaseFolderInfo dbFolder : dbFolders) {
                    foldersMap.put(dbFolder.getId(), dbFolder);
                }
            }
            for (FolderOutputInfo folderOp : folderOutputs) {
                String folderKey = folderOp.getPrimaryKey();
                SourceDatabaseFolderInfo sourceFolder = foldersMap.get(folderKey);
                if (sourceFolder == null) {
                	LogUtil.jobLog(logger,  LogType.ERROR, null,
                            LogMessages.FAILED_FIND_FOLDER_KEY_BACKUP_OUTPUT.toString(), new Object[] {folderKey});
                    continue;
                }
                // Folder failures store the translated agent message without the "Snapshot failed:
                // " prefix used for databases.
                if (!folderOp.isIssuccess()) {
                    String folderOpMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US", folderOp.getMessage());
                    applicationMessageUtils.backupOfFolderFailed(sourceFolder, folderOpMessage);
                    sourceFolder.appendToLastErrorMessage(folderOpMessage);
                    continue;
                }
                // As with databases, reached only on success, so the flag is always true here.
                sourceFolder.setSnapshotBackupSuccess(folderOp.isIssuccess());
                sourceFolder.setSnapshotBackupMetadata(folderOp.getAppMetadata());
            }
        }
    }

 }
