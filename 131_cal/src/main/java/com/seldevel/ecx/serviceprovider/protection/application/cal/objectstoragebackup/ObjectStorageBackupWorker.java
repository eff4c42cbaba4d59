/*
 * Runs object storage backups for the set of job entries given to the constructor, and returns
 * that same set from call with its source databases and folders updated in place. call runs init
 * first, which takes the task context from the first entry and reads the message helper, policy id
 * and sub-policy id from the job session; all later steps read session properties through that one
 * context. For each instance, performObjectStorageBackupOfInstance resolves the cloud destination,
 * builds a backup input from the eligible databases, folders and labels, and calls the application
 * protection helper. It then hands the output to processObjectStorageBackupResults, which writes
 * per-database and per-folder outcomes back onto the source objects. An exception on one instance
 * is logged and recorded on its databases without stopping the rest, and job progress is updated
 * after every entry.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.BackupInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.BackupOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.FolderOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceOutputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationCredentials;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupWorker;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.snapshotbackup.SnapshotBackupWorker;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * Prototype scope makes the container create a new instance on each lookup, so the per-run fields
 * assigned in init are not shared between runs.
 */
@Component("appProtectionObjectStorageBackupBean")
@Scope("prototype")
public class ObjectStorageBackupWorker implements Callable<Set<ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo>>
{
    /**
     * Entries processed in iteration order; the set is kept by reference and returned from call,
     * so the results written onto its source objects reach the caller.
     */
    private Set<ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo> objectStorageBackupJobInfos;

    /**
     * Taken from the first entry in init and used for every entry, for session property lookups,
     * the backup call and progress updates.
     */
    private TaskContext taskContext;

    private static final Logger logger = LoggerFactory.getLogger(ObjectStorageBackupWorker.class);

    /**
     * Set in init from the id of the job session's policy snapshot.
     */
    private long policyId;

    /**
     * Resolved in init from the VM copy sub-policy name, the same name used to read the
     * destination target and policy options.
     */
    private String subPolicyId;

    /**
     * Session-wide message helper read from the job session in init. It reports the selected
     * databases before the backup and the per-database and per-folder failures afterwards.
     */
    private ApplicationMessageUtils applicationMessageUtils;

    /**
     * Maps the provider key of a cloud registration to the service type placed on the backup
     * destination. A key not listed here gives a null type.
     */
    private static Map<String, String> cloudServiceTypes = new HashMap<>();

    /**
     * Maps the same provider keys to the service interface placed on the destination. A key not
     * listed here gives a null interface.
     */
    private static Map<String, String> cloudServiceInterfaces = new HashMap<>();

    @Autowired
    private ProtectionCommonUtils protectionCommonUtils;

    @Autowired
    private ApplicationProtectionHelper applicationProtectionHelper;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private Translator translator;

    @Autowired
    private RestApiUtils restApiUtils;

    @Autowired
    private ApplicationUtils applicationHelperUtils;

    static {
        // Both maps share the same six keys. The three cos keys all map to one service type, and
        // every key except azure uses the S3_COMPATIBLE interface.
        cloudServiceTypes.put("aws", "AWS_S3");
        cloudServiceTypes.put("cos_onprem", "IBM_COS");
        cloudServiceTypes.put("cos_offprem", "IBM_COS");
        cloudServiceTypes.put("cos", "IBM_COS");
        cloudServiceTypes.put("azure", "AZURE_BLOB");
        cloudServiceTypes.put("generic", "GEN_S3");
        cloudServiceInterfaces.put("aws", "S3_COMPATIBLE");
        cloudServiceInterfaces.put("cos_onprem", "S3_COMPATIBLE");
        cloudServiceInterfaces.put("cos_offprem", "S3_COMPATIBLE");
        cloudServiceInterfaces.put("cos", "S3_COMPATIBLE");
        cloudServiceInterfaces.put("azure", "AZURE_BLOB");
        cloudServiceInterfaces.put("generic", "S3_COMPATIBLE");
    }

    /**
     * Stores the set without copying it, so the objects updated during call are the caller's own.
     */
    public ObjectStorageBackupWorker(Set<ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo> objectStorageBackupJobInfos)
    {
        this.objectStorageBackupJobInfos = objectStorageBackupJobInfos;
    }

    @Override
    public Set<ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo> call() throws Exception
    {
        // init must run before the loop, because every per-instance method reads taskContext and
        // applicationMessageUtils, which are set there.
        init();
        for (ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo objectStorageBackupJobInfo : objectStorageBackupJobInfos) {
            // The try covers one instance only, so an exception from any backup step becomes an
            // error on that instance's databases and the loop moves on to the next entry.
            try {
                performObjectStorageBackupOfInstance(objectStorageBackupJobInfo);
            } catch (Exception e) {
                String errorMessage = e.getLocalizedMessage();
                String instanceName = objectStorageBackupJobInfo.getSourceInstance().getName();
                AppServerInfo appServerInfo = objectStorageBackupJobInfo.getAppServerInfo();
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                        LogMessages.FAILED_PERFORM_BACKUP_DB_INSTANCE_APPLICATION_SERVER.toString(),
                        instanceName, appServerInfo.getName(), errorMessage);
                logger.info(errorMessage, e);
                // Passes every source database of the instance, including any the job group filter
                // would have left out of the backup input.
                Utils.appendErrorMessageToAllDatabases(
                        objectStorageBackupJobInfo.getSourceInstance().getSourceDatabases(), errorMessage);
            }
            { // update job progress
                // Runs after every entry, whether its backup succeeded, failed or threw, so
                // progress advances once per instance.
                Utils.ProgressInfo progressInfo = Utils.getProgressInfo(
                        objectStorageBackupJobInfo.getSourceInstance().getSourceDatabases(),
                        objectStorageBackupJobInfo.getJobGroupToBackup());
                Utils.updateIncJobProgress(taskContext, progressInfo);
            }
        }
        return objectStorageBackupJobInfos;
    }

    private void init()
    {
        // Only the first entry is read here; its task context and job session markers stand for
        // the whole set.
        Iterator<ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo> iterator = objectStorageBackupJobInfos.iterator();
        if (iterator.hasNext()) {
            ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo snapshotBackupJobInfo = iterator.next();
            taskContext = snapshotBackupJobInfo.getTaskContext();
            Utils.setJobsessionMarkers(snapshotBackupJobInfo.getTaskContext());
        }
        // Session properties are fetched by fixed keys, and the casts assume the session stored
        // objects of these types under them.
        applicationMessageUtils = (ApplicationMessageUtils) taskContext.getJobsessionContext()
                .getProperty("APPLICATION_MESSAGE_UTILS");
        // Fetch the subpolicy id here.
        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        // Both ids are computed once per run and read from the policy snapshot and sub-policy info
        // of the shared session.
        policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
    }

    /**
     * Builds a cloud-service destination from the target of the VM copy sub-policy. It returns
     * null when the policy gives no destination target or the target's href is null or blank.
     * Otherwise it fetches the cloud registration through the REST helper as the run-as user, then
     * fills in the service URL, the backup bucket, an optional certificate, credentials resolved
     * from the access key link, and the service type and interface mapped from the provider key.
     * The result also carries the registration href and provider id for storing with each
     * database.
     */
    private BackupDestinationAndRegistartion getBackupDestination(AppServerInfo appServer)
    {
        DatabaseInputInfo.BackupDestination backupDestination = new DatabaseInputInfo.BackupDestination();
        ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();

        Map<String, Object> destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
        if (destinationTarget == null) {
            return null;
        }

        String cloudHRef = jobHelper.getHref(destinationTarget);

        // A whitespace-only href counts as missing, because trim leaves it empty.
        if (cloudHRef == null || cloudHRef.trim().isEmpty()) {
            logger.info("Cloud destination url is null/empty");
            return null;
        }

        backupDestination.setDestinationType("CLOUD_SERVICE");
        CloudProvider cloudRegistration = restApiUtils.getCloudRegistration(cloudHRef,
                taskContext.getJobsessionContext().getRunAsUserContext());

        // The URL comes from the regions file for provider "aws" and from the registration
        // endpoint otherwise, so it can be null when that lookup finds nothing.
        backupDestination.setCloudServiceUrl(getCloudServiceUrl(cloudRegistration));

        String bucket = cloudRegistration.getProperties().getBackupBucket();
        backupDestination.setBucket(bucket);

        String cloudProviderId = cloudRegistration.getId();

        CloudProvider.Link accessKey = cloudRegistration.getAccesskey();
        String accessKeyHRef = accessKey.getHref();

        CloudProvider.Link certificate = cloudRegistration.getProperties().getCertificate();
        // A certificate is attached only when the registration carries one with an href. It is
        // sent as that URL together with the current user's session id.
        if (certificate != null && certificate.getHref() != null)
        {
            String cerificateUrl = certificate.getHref();

            String sessionId = applicationHelperUtils.getUserSessionId(taskContext);

            DatabaseInputInfo.Certificate cert = new DatabaseInputInfo.Certificate();
            cert.setSessionId(sessionId);
            cert.setUrl(cerificateUrl);
            backupDestination.setCertificate(cert);
        }
        // Credentials are resolved from the registration's access key link in the context of the
        // target app server.
        ApplicationCredentials.Credentials credentials = applicationHelperUtils
                .getCredentialsFromHref(accessKeyHRef, appServer.getAppServer(), taskContext, 10);
        backupDestination.setCredential(credentials);
        // Both values are looked up by the exact provider key. For example "azure" gives
        // AZURE_BLOB for both, and an unlisted key leaves both null.
        backupDestination.setCloudServiceType(cloudServiceTypes.get(cloudRegistration.getProvider()));
        backupDestination.setCloudServiceInterface(cloudServiceInterfaces.get(cloudRegistration.getProvider()));

        BackupDestinationAndRegistartion backupDestinationAndRegistartion = new BackupDestinationAndRegistartion(
                backupDestination, cloudHRef, cloudProviderId);

        return backupDestinationAndRegistartion;
    }

    /**
     * Builds per-instance options from three independent sources, each left unset when its source
     * is absent. The parallel database limit comes from the app server's operational properties.
     * An encryption credential is added only when discovery flags the instance and the sub-policy
     * options hold an encPassphrase href. Any customOptions object found in the job session is
     * also added.
     */
    private BackupInput.ApplicationOptions getApplicationOptions(AppServerInfo appServer, SourceInstanceInfo instance)
    {
        BackupInput.ApplicationOptions applicationOptions = new BackupInput.ApplicationOptions();

        AppServer.Properties opProperties = appServer.getAppServer().getOpProperties();
        if (opProperties != null) {
            int maxConcurrency = opProperties.getMaxConcurrency();
            // The server's max concurrency becomes the maximum number of databases the backup may
            // process in parallel.
            applicationOptions.setMaxParallelDatabases(maxConcurrency);
        }

        InstanceInfo discoverInstance = instance.getDiscoverInstanceInfo();
        // The encryption credential is only looked for when discovery data exists and says the
        // instance needs one.
        if (discoverInstance != null && discoverInstance.isNeedsEncryptionCredential()) {
            ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
            SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
                    .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
            String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
            Map<String, Object> policyOptions = jobHelper.getOptions(subPolicyName);
            if (policyOptions != null && policyOptions.get("encPassphrase") != null) {
                // encPassphrase must be a map holding an href; a value of any other type fails
                // this cast with a ClassCastException.
                Map<String, Object> encPassphrase = (Map<String, Object>) policyOptions.get("encPassphrase");
                String encPassphraseUrl = (String) encPassphrase.get("href");
                if (encPassphraseUrl != null) {
                    ApplicationCredentials.Credentials encryptionCredential = applicationHelperUtils.getCredentialsFromHref(encPassphraseUrl,
                            appServer.getAppServer(), taskContext, 1);
                    applicationOptions.setEncryptionCredential(encryptionCredential);
                }
            }
        }

        JobsessionContext jobSessionContext = taskContext.getJobsessionContext();
        // customOptions is passed through unchanged, whatever its type.
        Object customOptions = jobSessionContext.getProperty("customOptions");
        if(customOptions != null) {
            applicationOptions.setCustomOptions(customOptions);
        }

        return applicationOptions;
    }

    /**
     * Backs up one instance. It builds the backup input from job info, options and document path,
     * turns each eligible source database into a database input carrying the shared destination
     * and earlier metadata, and adds the instance's folders and labels. It then calls the backup
     * helper and hands the output to processObjectStorageBackupResults. When no database qualifies
     * it logs an error and returns without calling the helper.
     */
    private void performObjectStorageBackupOfInstance(ObjectStorageBackupThreadPool.ObjectStorageBackupJobInfo snapshotBackupJobInfo)
    {
        AppServerInfo appServer = snapshotBackupJobInfo.getAppServerInfo();
        SourceInstanceInfo instance = snapshotBackupJobInfo.getSourceInstance();
        String jobGroupName = snapshotBackupJobInfo.getJobGroupToBackup();

        BackupInput backupInput = new BackupInput();

        // Job info combines the session's job id, the policy snapshot name, the operation "backup"
        // and the session id as a string.
        JobInfo jobInfo = new JobInfo(taskContext.getJobsessionContext().getJobId(),
                taskContext.getJobsessionContext().getPolicySnapshot().getName(), "backup",
                taskContext.getJobsessionContext().getSessionId().toString());
        backupInput.setJobInfo(jobInfo);
        BackupInput.ApplicationOptions applicationOptions = getApplicationOptions(appServer, instance);
        backupInput.setApplicationOptions(applicationOptions);

        // The backup document path is derived for the instance from the "backup" operation and its
        // createsBackupDocument option.
        String backupDocumentPath = protectionCommonUtils.getBackupDocumentPath(instance,
                "backup",
                "createsBackupDocument");
        backupInput.setBackupDocumentPath(backupDocumentPath);

        List<DatabaseInputInfo> databasesInputs = new ArrayList<>();
        Set<SourceDatabaseInfo> sourceDatabases = instance.getSourceDatabases();
        List<String> dbNames = new ArrayList<>();

        // Resolved once per instance before the loop and shared by all its databases. When it is
        // null, backupDestination stays null, every database input is sent with a null
        // destination, and the object storage info keeps no cloud fields.
        BackupDestinationAndRegistartion backupDestinationAndRegistartion = getBackupDestination(appServer);
        DatabaseInputInfo.BackupDestination backupDestination = null;
        
        for (SourceDatabaseInfo databaseInfo : sourceDatabases) {
            DatabaseInfo discoverDbInfo = databaseInfo.getDiscoverDatabaseInfo();
            // When job groups are honoured, databases outside the group are dropped without being
            // marked skipped or given an error. This check runs before the null discovery check.
            if (snapshotBackupJobInfo.isHonorJobGroup() && !Utils.isDatabaseInJobGroup(discoverDbInfo, jobGroupName)) {
                // Do not process the databases which are not in job group.
                continue;
            }
            // A database missing from discovery is marked skipped with an error message and left
            // out of the backup input.
            if (discoverDbInfo == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FIND_DATABASE_DISCOVERY_SKIPPED_PROTECTION.toString(),
                        databaseInfo.getName());
                databaseInfo.appendToLastErrorMessage("Failed to find the db from discovery output");
                databaseInfo.setSkipped(true);
                continue;
            }
            // The object storage info recorded here is read back in
            // processObjectStorageBackupResults, where the success flag, duration and size are
            // added.
            databaseInfo.setProtectedInstanceInfo(instance.getDiscoverInstanceInfo());
            SourceDatabaseInfo.ObjectStorageBackupInfo objectStorageBackupInfo = new SourceDatabaseInfo.ObjectStorageBackupInfo();
            ProtectionInfo.ObjectStorageInfo objectStorageInfo = new ProtectionInfo.ObjectStorageInfo();
            if (backupDestinationAndRegistartion != null) {
                objectStorageInfo.setCloudRegistrationUrl(backupDestinationAndRegistartion.getCloudRegistrationUrl());
                backupDestination = backupDestinationAndRegistartion.getBackupDestination();
                objectStorageInfo.setCloudServiceUrl(backupDestination.getCloudServiceUrl());
                objectStorageInfo.setCloudServiceType(backupDestination.getCloudServiceType());
                objectStorageInfo.setCloudServiceInterface(backupDestination.getCloudServiceInterface());
                objectStorageInfo.setBucket(backupDestination.getBucket());
                objectStorageInfo.setCloudProviderId(backupDestinationAndRegistartion.getCloudProviderId());
            }
            // The passphrase URL is recorded only when getApplicationOptions resolved an
            // encryption credential for this instance.
            if (applicationOptions.getEncryptionCredential() != null) {
                objectStorageInfo.setEncPassPhraseUrl(applicationOptions.getEncryptionCredential().getUrl());
            }
            objectStorageBackupInfo.setObjectStorageInfo(objectStorageInfo);
            databaseInfo.setObjectStorageBackupInfo(objectStorageBackupInfo);
            
            DatabaseInputInfo databaseInputInfo = new DatabaseInputInfo(databaseInfo.getName(), databaseInfo.getId());
            databaseInputInfo.setSubType(discoverDbInfo.getSubType());
            databaseInputInfo.setDiscoveryMetadata(databaseInfo.getDiscoveryMetadata());
            databaseInputInfo.setFolderPks(discoverDbInfo.getFolderPks());
            databaseInputInfo.setLabelPks(discoverDbInfo.getLabelPks());
            // Get the application metadata from previous job session.
            BackupMetaData backupMetaData = BliBackupWorker.getDatabaseBackupMetadata(databaseInfo,
                    taskContext, messageSource);
            if (backupMetaData != null) {
                Object prevDatabaseMetaData = BliBackupWorker.getDatabaseMetadataForAppServer(backupMetaData, appServer);
                // Set the application metadata
                databaseInputInfo.setAppMetadata(prevDatabaseMetaData);
            }
            // Set SLA selection
            if (databaseInfo.getSlaSelections().size() > 0) {
                databaseInputInfo.setSlaSelections(databaseInfo.getSlaSelections().stream().collect(Collectors.toList()));
            }
            // Earlier snapshot metadata is added only when the instance needs it for the "backup"
            // operation, and only when some exists for this database.
            if (Utils.isSnapshotBackupMetadataRequired(instance, "backup")) {
                BackupMetaData snapshotBackupMetaData = SnapshotBackupWorker.getSnapshotBackupMetadataForDatabase(databaseInfo,
                        taskContext, messageSource);
                if (snapshotBackupMetaData != null) {
                    Object prevSnapshotMetadata = SnapshotBackupWorker.getDatabaseMetadataForAppServer(snapshotBackupMetaData, appServer);
                    databaseInputInfo.setSnapshotBackupMetadata(prevSnapshotMetadata);
                }
            }
            databaseInputInfo.setBackupDestination(backupDestination);
            databasesInputs.add(databaseInputInfo);
            // Names are collected only for databases that made it into the input; the list's
            // toString gives a message such as "[db1, db2]".
            dbNames.add(databaseInfo.getName());
        }

        // Reached when every database was filtered or skipped. Progress is still updated by call,
        // and skipped databases keep the errors set above.
        if (databasesInputs.size() == 0) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DATABASES_PROTECT_INSTANCE.toString(), instance.getName());
            return;
        }

        InstanceInputInfo instanceInputInfo = new InstanceInputInfo(instance.getType(), instance.getName(), instance.getId(),
                databasesInputs);
        instanceInputInfo.setDiscoveryMetadata(instance.getDiscoveryMetadata());

        // folder props
        ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<InstanceInputInfo.RelatedFolder>();

        // Every folder of the instance is sent, with no job group filtering.
        instance.getDatabaseFolders().forEach(folder -> {
        	InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
        	relatedFolder.setName(folder.getName());
        	// The folder's subtype is null when it has no discovery info.
        	String subType = null == folder.getDiscoverDatabaseFolderInfo()?null:folder.getDiscoverDatabaseFolderInfo().getSubType();
            relatedFolder.setSubType(subType);
            relatedFolder.setPrimaryKey(folder.getId());
            relatedFolder.setDiscoveryMetadata(folder.getDiscoveryMetadata());
            relatedFolders.add(relatedFolder);
        });

        instanceInputInfo.setRelatedFolders(relatedFolders);

        //label props
        ArrayList<InstanceInputInfo.RelatedLabel> relatedLabels = new ArrayList<InstanceInputInfo.RelatedLabel>();

        // Every label of the instance is sent with its name, key and discovery metadata.
        instance.getDatabaseLabels().forEach(label -> {
        	InstanceInputInfo.RelatedLabel relatedLabel = new InstanceInputInfo.RelatedLabel();
        	relatedLabel.setName(label.getName());
        	relatedLabel.setPrimaryKey(label.getId());
        	relatedLabel.setDiscoveryMetadata(label.getDiscoveryMetadata());
        	relatedLabels.add(relatedLabel);
        });

        instanceInputInfo.setRelatedLabels(relatedLabels);

        // The input always holds exactly one instance.
        List<InstanceInputInfo> instancesInputInfo = new ArrayList<>();
        instancesInputInfo.add(instanceInputInfo);
        backupInput.setInstances(instancesInputInfo);

        // The selected databases are reported before the backup call, so the message lists what
        // was requested, not what succeeded.
        applicationMessageUtils.backupSelectedDatabases(dbNames.toString(), appServer.getName());

        // Perform Application Backup
        BackupOutput backupOutput = applicationProtectionHelper.backup(appServer.getAppServer(), backupInput, taskContext);

        // Results are applied only when the helper returns; an exception from the backup call
        // propagates to the handler in call.
        processObjectStorageBackupResults(appServer, instance, backupOutput);
    }

    /**
     * Applies the backup output to the source objects of the instance. Database and folder outputs
     * are matched to source objects by primary key, and keys with no match are logged and ignored.
     * Partial and overall failure are recorded at task and database level, then each reported
     * database and folder is updated on success or given an error message on failure.
     */
    private void processObjectStorageBackupResults(AppServerInfo appServer, SourceInstanceInfo sourceInstanceInfo,
            BackupOutput backupOutput)
    {
        Set<SourceDatabaseInfo> databases = sourceInstanceInfo.getSourceDatabases();
        InstanceInfo discoverInstanceInfo = sourceInstanceInfo.getDiscoverInstanceInfo();

        String backupMetataDataType = null;
        // The metadata type is the "metadataType" option of the "snapshot" command from discovery,
        // kept only when it is a String. It is stored on each database that succeeded.
        Object objBackupMetataDataType = discoverInstanceInfo == null ? null
                : discoverInstanceInfo.GetSupportedCommandOption("snapshot", "metadataType");
        if (objBackupMetataDataType != null && objBackupMetataDataType instanceof String) {
            backupMetataDataType = (String) objBackupMetataDataType;
        }
        // Keyed by database id; if two source databases share an id, the later one in iteration
        // order replaces the earlier.
        Map<String, SourceDatabaseInfo> databasesMap = new HashMap<>();
        for (SourceDatabaseInfo sourceDatabase : databases) {
            databasesMap.put(sourceDatabase.getId(), sourceDatabase);
        }
        // A partial result adds a partial reason to the task and flags it partial, and the
        // per-database outputs are still processed.
        if (backupOutput.isPartial()) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                    LogMessages.BACKUP_STATUS_REPORTED.toString());
            String message = messageSource
                    .getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_BACKUP_PARTIAL);
            Utils.addToTaskPartialResonsMessages(taskContext, message);
            taskContext.setProperty("TASK_STATUS_PARTIAL", true);
        }
        // On overall failure the translated message is appended to every source database.
        // Per-database outputs are still processed afterwards, so a database reported as
        // successful gets its success fields as well as this error.
        if (!backupOutput.isIssuccess()) {
            String agentMessage = ProtectionServiceProviderUtils.getTranslatedMessage(translator, "en_US",
                    backupOutput.getMessage());
            String message = "Backup to object storage failed: " + agentMessage;
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.BACKUP_DATABASES_FAILED.toString(), agentMessage);
            Utils.appendErrorMessageToAllDatabases(databases, message);
        }
        List<InstanceOutputInfo> instancesOp = backupOutput.getInstances();
        for (InstanceOutputInfo instanceOp : instancesOp) {
            List<DatabaseOutputInfo> databaseOutputs = instanceOp.getDatabases();
            for (DatabaseOutputInfo databaseOp : databaseOutputs) {
                String dbKey = databaseOp.getPrimaryKey();
                SourceDatabaseInfo sourceDb = databasesMap.get(dbKey);
                if (sourceDb == null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.FAILED_FIND_DATABASE_KEY_BACKUP_OUTPUT.toString(), dbKey);
                    continue;
                }
                SourceDatabaseInfo.ObjectStorageBackupInfo objectStorageBackupInfo = sourceDb.getObjectStorageBackupInfo();
                // A failed database is reported and given the error, and its success flag,
                // duration and size are not set.
                if (!databaseOp.isIssuccess()) {
                    String databaseOpMessage = ProtectionServiceProviderUtils
                            .getTranslatedMessage(translator, "en_US", databaseOp.getMessage());
                    String message = "Backup to object storage failed: " + databaseOpMessage;
                    applicationMessageUtils.backupOfDatabaseFailed(sourceDb, databaseOpMessage);
                    sourceDb.appendToLastErrorMessage(message);
                    continue;
                }
                // Failures were skipped above, so this always records true.
                objectStorageBackupInfo.setObjectStorageBackupSuccess(databaseOp.isIssuccess());
                objectStorageBackupInfo.setTransferDuration(databaseOp.getTransferDuration());
                objectStorageBackupInfo.setTransferSize(databaseOp.getTransferSize());
                // Every successful database receives the same backup document file from the whole
                // output.
                sourceDb.setBackupDocumentFile(backupOutput.getBackupDocumetFile());
                AppServer server = appServer.getAppServer();
                // Application metadata is stored under the app server's id and host address, so
                // the next run can pick out the metadata for that server.
                sourceDb.addToAppMetadata(server.getId(), server.getHostAddress(), databaseOp.getAppMetadata());
                sourceDb.setAppMetadataType(backupMetataDataType);
                sourceDb.setRecoveryTransactionId(databaseOp.getRecoveryTransactionId());
                sourceDb.setBackupPaths(databaseOp.getBackupPaths());

                String recoveryTimeStamp = databaseOp.getRecoveryTimestamp();
                String downloadFilePath = databaseOp.getDownloadFilePath();

                // set download path
                if(downloadFilePath != null)
                    sourceDb.setDownloadFilePath(downloadFilePath);

                // set recovery timestamp
                if (recoveryTimeStamp != null) {
                    try {
                        // The value is scaled by 1000, so "1600000000" becomes 1600000000000. A
                        // non-numeric string throws, and the error is logged while the timestamp
                        // stays unset.
                        long timeStamp = Long.parseLong(recoveryTimeStamp) * 1000;
                        sourceDb.setRecoveryTimeStamp(timeStamp);
                    } catch (Exception e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                                LogMessages.FAILED_CONVERT_RECOVERY_TIME_STAMP_DATABASE.toString(),
                                recoveryTimeStamp, sourceDb.getName());
                    }
                }
            }
            
            // process folder output
            List<FolderOutputInfo> folderOutputs = instanceOp.getRelatedFolders();
            // The folder map is rebuilt for each output instance, from the source folders of the
            // single instance that was sent.
            Set<SourceDatabaseFolderInfo> dbFolders = sourceInstanceInfo.getDatabaseFolders();
            Map<String, SourceDatabaseFolderInfo> foldersMap = new HashMap<String, SourceDatabaseFolderInfo>();
            
            // With no folder outputs the map stays empty and the loop below runs zero times.
            if(folderOutputs == null){
            	folderOutputs = Collections.emptyList();
            }else {
            	for(SourceDatabaseFolderInfo dbFolder : dbFolders) {
            		foldersMap.put(dbFolder.getId(), dbFolder);
            	}
            }
            
            for(FolderOutputInfo folderOp : folderOutputs) {
            	String folderKey = folderOp.getPrimaryKey();
            	// Output folders with no matching source folder id are logged and ignored.
            	SourceDatabaseFolderInfo sourceFolder = foldersMap.get(folderKey);
            	if(null == sourceFolder) {
            		LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                            LogMessages.FAILED_FIND_FOLDER_KEY_BACKUP_OUTPUT.toString(), folderKey);
            		continue;
            	}

            	// A failed folder gets the translated message, with no "Backup to object storage
            	// failed" prefix.
            	if(!folderOp.isIssuccess()) {
            		String folderOpMessage = ProtectionServiceProviderUtils
                            .getTranslatedMessage(translator, "en_US", folderOp.getMessage());
                    applicationMessageUtils.backupOfFolderFailed(sourceFolder, folderOpMessage);
                    sourceFolder.appendToLastErrorMessage(folderOpMessage);
                    continue;	
            	}
            	sourceFolder.setTransferDuration(folderOp.getTransferDuration());
            	sourceFolder.setTransferSize(folderOp.getTransferSize());
            	// Failures were skipped above, so this always records true.
            	sourceFolder.setObjectStorageBackupSuccess(folderOp.isIssuccess());
            	sourceFolder.setBackupMetadata(folderOp.getAppMetadata());
            }
        }
    }

    /**
     * For provider "aws", in any letter case, the URL comes from the regions file lookup for the
     * registration's region. Every other provider, including a null one, uses the endpoint from
     * the registration properties.
     */
    private String getCloudServiceUrl(CloudProvider cloudRegistration)
    {
        String cloudServiceUrl = null;
        String cloudProvider = cloudRegistration.getProvider();
        logger.info("Cloud service provider:" + cloudProvider);

        if(cloudProvider != null && cloudProvider.equalsIgnoreCase("aws")) {
            String region = cloudRegistration.getProperties().getRegion();

            logger.info("Cloud service region:" + region);

            cloudServiceUrl = getAWSCloudServiceUrlFromRegion(region);
        }
        else
            cloudServiceUrl =  cloudRegistration.getProperties().getEndpoint();

        return cloudServiceUrl;
    }

    /**
     * Reads the regions JSON file from a path relative to the working directory and finds the
     * first region whose display or system name matches the given region, ignoring case. It
     * returns the endpoint of that region's first service named S3. Returns null when the file is
     * missing, when nothing matches, or when reading or parsing throws; the exception is only
     * logged. A null region matches nothing, since equalsIgnoreCase(null) is false.
     */
    private String getAWSCloudServiceUrlFromRegion(String region)
    {
        try
        {
            File awsRegionsConfigFile = new File("repository/usr/com.seldevel.ecx.cloud.aws.impl.regions.json");
            ObjectMapper mapper = new ObjectMapper();

            if(!awsRegionsConfigFile.exists()) {
                logger.info("Config file does not exists...");
                return null;
            }

            // This placeholder is replaced by the parsed result on the next line.
            AWSRegionList awsRegionList = new AWSRegionList();

            awsRegionList = mapper.readValue(awsRegionsConfigFile, AWSRegionList.class);

            if(awsRegionList != null) {
                for (AWSRegionList.AWSRegions.AWSRegion awsRegion : awsRegionList.getRegions().getRegion()) {
                    // Only the first matching region is searched for a service; if it has no S3
                    // service, the loop goes on to any later region that also matches.
                    if ((awsRegion.getDisplayName().equalsIgnoreCase(region) || awsRegion.getSystemName().equalsIgnoreCase(region))) {
                        for (AWSRegionList.AWSRegions.AWSRegion.Service service : awsRegion.getService()) {
                            if(service.getName().equalsIgnoreCase("S3")) {
                                return service.getEndPoint();
                            }
                        }
                    }
                }
            } else {
                logger.info("Config file does not exists...");
                return null;
            }
        } catch(Exception e) {
            logger.info("Failed to get endpoint:" + e);
            return null;
        }
        return null;
    }

    /**
     * Pairs the resolved destination with the registration href and provider id, so
     * getBackupDestination can return all three together. It has no setters, so the values are
     * fixed at construction.
     */
    public static class BackupDestinationAndRegistartion
    {
        private DatabaseInputInfo.BackupDestination backupDestination;
        private String cloudRegistrationUrl;
        private String cloudProviderId;

        public BackupDestinationAndRegistartion(DatabaseInputInfo.BackupDestination backupDestination, String cloudRegistrationUrl,
                String cloudProviderId)
        {
            this.backupDestination = backupDestination;
            this.cloudRegistrationUrl = cloudRegistrationUrl;
            this.cloudProviderId = cloudProviderId;
        }

        public DatabaseInputInfo.BackupDestination getBackupDestination()
        {
            return backupDestination;
        }

        public String getCloudRegistrationUrl()
        {
            return cloudRegistrationUrl;
        }

        public String getCloudProviderId()
        {
            return cloudProviderId;
        }
    }
}
