/*
 * Works out what a protection job run must cover: the databases, their instances or database
 * groups, folders, labels, storage classes and application servers, read from the task context and
 * the catalog. getSourceObjectsToProtect uses ad hoc selections when present and otherwise the
 * databases associated through the policy. It drops each database that is not eligible for the
 * policy's snapshot or backup mode and files the rest under their group or instance. It then asks
 * ApplicationCalUtils for log backups to disable, settles the job type and tags each database with
 * the SLA selection paths that cover it.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each container lookup its own instance, so the appServersMap cache below
 * lives only as long as the collector that filled it.
 */
@Component
@Scope("prototype")
public class SourceObjectsCollector {
    private static final Logger logger = LoggerFactory.getLogger(SourceObjectsCollector.class);

    /**
     * Caches application servers fetched over REST so that instances or groups sharing a server
     * cause only one request per collector.
     */
    private Map<String, AppServerInfo>      appServersMap = new HashMap<>();

    @Autowired
    private EnumMessageSource               messageSource;

    @Autowired
    private RestApiUtils             restApiUtils;

    @Autowired
    private ApplicationCalUtils      applicationUtils;

    /**
     * Returns the hrefs of the application servers selected for cataloguing, as resolved by
     * PolicyUtils from the task context.
     */
    public List<String> getAppServersToCatalog (
        TaskContext  taskContext) {

        List<String> appServerHrefs =  new ArrayList<>();

        try {
            appServerHrefs = PolicyUtils.getSelectedAppServers(applicationUtils, taskContext, messageSource);
        } catch (Exception e) {
           // Any failure is logged to the job log and swallowed, so callers get an empty list
           // rather than an exception.
           LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
               LogMessages.FAILED_TO_GET_APPLICATION_SERVERS.toString(), new Object[0]);
        }

        return appServerHrefs;
    }

    public int getTotalDatabasesToProtect (
         TaskContext  taskContext) {

         // A rerun flag is passed on so PolicyUtils can resolve the database set that applies to a
         // rerun of the job.
         boolean rerun = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext);

         List<PolicyUtils.DatabaseAndOptions>  associatedDbsAndOptions = 
             PolicyUtils.getAssociatedDB(applicationUtils, taskContext, messageSource, rerun);

         // A null result from PolicyUtils counts as zero databases.
         if (associatedDbsAndOptions == null) {
             return 0;
         }

         return associatedDbsAndOptions.size();
     }

    /**
     * Builds the SourceObjects for this run. A failure on one database is logged and skipped, so
     * the result may hold fewer databases than were associated.
     */
    public SourceObjects getSourceObjectsToProtect (
        TaskContext  taskContext) {

        DTOCatalogProvider         catalogprovider = applicationUtils.getCatalogProvider();
        SourceObjects              sourceObjects = new SourceObjects();
        List<com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection>
                                   policySelections = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.getSourceSelections(taskContext);
        UserContext                userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        boolean                    rerun = com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext);

        //
        //Determine Adhoc database selections or databases inherited from policy
        //
        List<PolicyUtils.DatabaseAndOptions>  associatedDbsAndOptions = Collections.emptyList();
        // Explicit source selections in the task context take precedence and mark the job "adhoc";
        // the policy associations are used only when there are none.
        if ((policySelections != null) && (!policySelections.isEmpty())) {
            associatedDbsAndOptions = PolicyUtils.getSelectedDB(applicationUtils, taskContext, policySelections, messageSource);
            sourceObjects.setJobType("adhoc");
        } else {
            associatedDbsAndOptions = PolicyUtils.getAssociatedDB(applicationUtils, taskContext, messageSource, rerun);
            if (rerun) {
                // On a rerun the recovery catalog provider stored in the job session is queried,
                // so it must be present there or this cast result is dereferenced as null.
                ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext)
                    taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");

                String         jsonFilterData =
                    ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("sessionId",
                        "=", taskContext.getJobsessionContext().getSessionId()));

                // Counts the database records the recovery catalog holds for this same session id,
                // which gives the number protected by the earlier attempt.
                int            prevProtectedDbsCount = recoveryCatalogProviderContext.query(new DatabaseInfo(), jsonFilterData, 
                                                                                   null, 0, 0, FilterCriteria.CollectionCriteria.BASEANDVERSION.name()).size();
                sourceObjects.setPreviousProtectedDbsCount(prevProtectedDbsCount);
                sourceObjects.setJobType("rerun");
            }
        }

        // Each database is handled inside its own try block, so one failing lookup does not stop
        // the others.
        for (PolicyUtils.DatabaseAndOptions dbAndOptions : associatedDbsAndOptions) {

            DatabaseInfo           associatedDBInfo = dbAndOptions.getDatabaseInfo();

            //
            //Skip database not eligible for protection
            //
            try {
                // Eligibility is judged against the policy's primary mode (snapshot or backup),
                // and a skip message naming the reason goes to the job log.
                if (!isDatabaseEligibleForSelectedProtection(taskContext, associatedDBInfo)) {
                    printProtectionSkipMessage(associatedDBInfo,  catalogprovider);
                    continue;
                }

                SourceDatabaseInfo    sourceDatabaseInfo = new SourceDatabaseInfo(associatedDBInfo);

                //
                //Set Options
                //
                Map<String, Object>   options = dbAndOptions.getAssocOptions();
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.OPTIONS_DATABASE ,
                                                     new Object[] {associatedDBInfo.getName(), options }));

                sourceDatabaseInfo.setAssocOptions(options);

                // Databases in a database group are filed under the group and its application
                // servers; all others are filed under their parent instance with folders, labels
                // and storage class.
                if (isDatabaseGroupDb(associatedDBInfo)) {
                    DatabaseGroupInfo  databaseGroup = 
                        PolicyUtils.getDatabaseGroupInfo(associatedDBInfo.getDatabaseGroupPk(), catalogprovider);

                    SourceDbGroupInfo  sourceDbGroup = new SourceDbGroupInfo(databaseGroup.getName(),
                                                                             databaseGroup.getPrimaryKey(),
                                                                             databaseGroup.getApplicationType());

                    Set<AppServerInfo> appServers = getAppServers(databaseGroup.getAppServerVmInfos(), userContext);
                    sourceDbGroup.setAppServers(appServers);

                    sourceObjects.addDatabaseGroupAndDatabase(sourceDbGroup, sourceDatabaseInfo);

                    // For a group member the URL prefix carries the group id and no instance id;
                    // the instance branch below does the reverse.
                    sourceDatabaseInfo.setUrlPrefix(sourceDatabaseInfo.getId(),
                                                    databaseGroup.getApplicationType(),
                                                    null,
                                                    sourceDbGroup.getId());
                } else {
                    
                    //add the DB instance, folders, labels and storage class to the source objects
                    InstanceInfo       appInstance = PolicyUtils.getInstanceInfo(associatedDBInfo.getParentPrimaryKey(),
                                                                                 catalogprovider);
                    
                    SourceInstanceInfo sourceInstanceInfo = new SourceInstanceInfo(appInstance);
                    Set<AppServerInfo> appServers = getAppServers(appInstance.getAppServerVmInfos(), userContext);
                    sourceInstanceInfo.setAppServers(appServers);

                    // The instance and database are recorded before folders, labels and storage
                    // class are read, so if a later lookup throws, the database stays in the
                    // result without them.
                    sourceObjects.addInstanceAndDatabase(sourceInstanceInfo, sourceDatabaseInfo);

                    //
                     //Traverse the Database Folders 
                     //
                     List<String>       folderPks = associatedDBInfo.getFolderPks();
                     List<String>       labelPks = associatedDBInfo.getLabelPks();
                    //Set the URL prefix for the source database
                    sourceDatabaseInfo.setUrlPrefix(sourceDatabaseInfo.getId(),
                                                    appInstance.getApplicationType(),
                                                    sourceInstanceInfo.getId(),
                                                    null);

                     if ((folderPks != null) && (folderPks.size() != 0)) {
                         for (String folderPk : folderPks) {
                             String folderToRead = folderPk;
                             // Walks up the folder chain from the database's folder, recording
                             // each level, for at most ten levels; a chain of twelve folders would
                             // record only the ten nearest the database.
                             for (int i = 0; i < 10; i++) {
                                 DatabaseFolderInfo dbFolderInfo =
                                     PolicyUtils.getDatabaseFolderInfo(folderToRead, catalogprovider);
                                 if (dbFolderInfo == null)
                                     break;
                                 SourceDatabaseFolderInfo sourceDbFolderInfo = 
                                     new SourceDatabaseFolderInfo(dbFolderInfo);
                                sourceObjects.updateDatabaseFolderInfo(sourceInstanceInfo, sourceDbFolderInfo);
                                 folderToRead = dbFolderInfo.getParentPrimaryKey(); //traverse to parent folder.
                                 // The walk stops when a folder has no parent or its parent is the
                                 // instance itself, meaning the top folder under the instance has
                                 // been reached.
                                 if ((folderToRead == null) || (folderToRead.equals(appInstance.getPrimaryKey()))) {
                                     break; // This is root folder, exit the loop
                                 }
                             }
                         }
                     }
                     //collect the labels associated with the database
                     if ((labelPks != null) && (labelPks.size() != 0)) {
                         for (String labelPk : labelPks) {
                             DatabaseLabelInfo labelInfo =
                                 PolicyUtils.getDatabaseLabelInfo(labelPk, catalogprovider);
                             // A label that cannot be found in the catalog is skipped rather than
                             // failing the whole database.
                             if (labelInfo == null)
                                 continue;
                            SourceDatabaseLabelInfo sourceDbLabelInfo = new SourceDatabaseLabelInfo(labelInfo);
                            sourceObjects.updateDatabaseLabelInfo(sourceInstanceInfo, sourceDbLabelInfo);
                         }
                     }

                     //collect the storage class associated with the database
                     String               storageClassPk = associatedDBInfo.getStorageClassPk();
                     // The storage class is optional; it is recorded only when the database names
                     // one and the catalog returns it.
                     if (storageClassPk != null ) {
                         StorageClass storageClass = PolicyUtils.getDatabaseStorageClass(storageClassPk, catalogprovider);
                         if (storageClass != null ){
                             SourceStorageClassInfo   sourceStorageClassInfo = new SourceStorageClassInfo(storageClass);
                             sourceObjects.updateStorageClassInfo(sourceInstanceInfo, sourceStorageClassInfo);
                         }
                    }
                }
            } catch(Exception e) {
                // The name is looked up again here only to label the warning; the full stack trace
                // goes to the info log.
                String dbName = associatedDBInfo != null ? associatedDBInfo.getName() : "None";
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                    LogMessages.FAILED_TO_GET_ASSOCIATION_OR_OPTION.toString(), new Object[]{dbName});

                logger.info("Exception stack trace:", e);
            }
        }

        // Runs after all databases are collected so it sees the complete set.
        applicationUtils.getLogbackupsToDisable(sourceObjects, taskContext);

        // Neither the "adhoc" nor the "rerun" branch set a type, so this is a plain policy run.
        if (sourceObjects.getJobType() == null) {
            sourceObjects.setJobType("regular");
        }
        
        // SLA tagging is done last because it iterates over every database recorded in
        // sourceObjects.
        updateSLASelectionInformation(sourceObjects, taskContext);
        return sourceObjects;
    }
    
    //SLA Association information
    private void updateSLASelectionInformation(SourceObjects sourceObjects, TaskContext taskContext) {
        //
        //Get SLA selections
        //

        EndeavourPolicyDTO         policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();

        // Only the first storage workflow of the policy snapshot is used; its id and the policy
        // subtype select the SLA association metadata paths.
        Map<String, Object>        policySpec = policyDTO.getSpec();
        // A spec with no "storageworkflow" entry, or an empty one, makes this throw, and nothing
        // here catches it.
        Map<String, Object>        storageProfile = ((List<Map<String, Object>>)policySpec.get("storageworkflow")).get(0);
        Long                       profileId = Long.parseLong(storageProfile.get("id").toString());
        String                     policySubType = policyDTO.getSubType();
        Collection<String>         slaSelectionPaths = applicationUtils.getSlaAssociationMetadataPaths(profileId, policySubType);

        for (SourceDatabaseInfo sourceDatabaseInfo : sourceObjects.getDatabases()) {

            DatabaseInfo           catalogDatabaseInfo = sourceDatabaseInfo.getCatalogDatabaseInfo();
            // Databases without a catalog record have no metadata path to compare and get no SLA
            // selections.
            if (catalogDatabaseInfo == null) {
                continue;
            }

            //
            //Construct the database metadata path
            //
            Set<String>            dbMetadatPaths = new HashSet<String>();
            // A database can be reached through its main metadata path and any alternate paths;
            // the set removes duplicates between them.
            if (catalogDatabaseInfo.getMetadataPath() != null) {
                dbMetadatPaths.add(catalogDatabaseInfo.getMetadataPath());
            }

            List<String>               alternatePaths = catalogDatabaseInfo.getAlternatePaths();
            if ((alternatePaths != null) && (alternatePaths.size() > 0)) {
                dbMetadatPaths.addAll(alternatePaths);
            }

            for (String slaSelectionPath : slaSelectionPaths) {
                // Appending "/" to both sides keeps the prefix test on whole path segments:
                // "/a/5/" matches "/a/5/b/7/" but not "/a/50/b/7/", and a path equal to the
                // selection also matches.
                String      slaSelectionPathWithSlash = slaSelectionPath + "/";

                for (String dbMetadatPath : dbMetadatPaths) {
                    String      dbMetadatPathWithSlash = dbMetadatPath + "/";

                    if (dbMetadatPathWithSlash.startsWith(slaSelectionPathWithSlash)) {
                        // Order matters: the longer tokens are replaced before the bare "DB",
                        // otherwise "DBINST" would become "DatabaseINST". The reassignment changes
                        // only this loop iteration's copy of the path.
                        slaSelectionPath = slaSelectionPath.replaceAll("DBINST", "Instance");
                        slaSelectionPath = slaSelectionPath.replaceAll("DBFLDR", "Folder");
                        slaSelectionPath = slaSelectionPath.replaceAll("DBLABEL", "Label");
                        slaSelectionPath = slaSelectionPath.replaceAll("DBGROUP", "DatabaseGroup");
                        slaSelectionPath = slaSelectionPath.replaceAll("DB", "Database");

                        sourceDatabaseInfo.addToSlaSelections(slaSelectionPath);
                        // One matching metadata path is enough, so each SLA selection path is
                        // added at most once per database.
                        break;
                    }
                }
            }
        }
    }

    private boolean isDatabaseEligibleForSelectedProtection(TaskContext  taskContext,
                                                            DatabaseInfo dbInfo) {
        SWFPolicyInfo          swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
                                                                          .getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        // Snapshot policies test snapshot eligibility and every other policy tests backup
        // eligibility; missing eligibility data counts as ineligible in both cases.
        if (swfPolicyInfo.isPrimarySnapshotBackup()) {
            if (!isDatabaseSnapshotEligible(dbInfo)) {
                return false;
            }
        } else {
            if (!isDatabaseBackupEligible(dbInfo)) {
                return false;
            }
        }

        return true;
    }

    private void printProtectionSkipMessage(DatabaseInfo            dbInfo,
                                            DTOCatalogProvider      catalogprovider) {
        // A backup-eligible database was skipped for snapshot eligibility, so the reason comes
        // from the snapshot eligibility; otherwise it comes from the backup eligibility.
        String                 reason = isDatabaseBackupEligible(dbInfo) ?
                                            getDatabaseSnapshotIneligibilityReason(dbInfo) :
                                            getDatabaseBackupIneligibilityReason(dbInfo);

        // A reason containing "|" is a message reference: in "a|b|x|y" the key becomes "a.b" and
        // "x","y" are its parameters, and "a|b" yields the key with no parameters. Any other text
        // is logged as given.
        if (reason.matches(".*\\|.*")) {
            String[]                   messageProps = reason.split("\\|");
            Object[]                   params;
            if (messageProps.length > 2) {
                params = Arrays.copyOfRange(messageProps, 2, messageProps.length);
            } else {
                params = new Object[]{};
            }

            reason = LogUtil.getLogMessage(null,
                                           messageProps[0] + "." + messageProps[1],
                                           params);
        }

        // The skip message names the database group or the parent instance, matching where the
        // database would have been filed.
        if (isDatabaseGroupDb(dbInfo)) {
            DatabaseGroupInfo      databaseGroup =
                PolicyUtils.getDatabaseGroupInfo(dbInfo.getDatabaseGroupPk(),catalogprovider);

            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                       LogMessages.SKIPPING_IA_DATABASES_INSTANCE_OR_DBGROUP_MESSAGE.toString(),
                       new Object[]{ databaseGroup.getName(), dbInfo.getName(), reason});
        } else {
            InstanceInfo      appInstance =
                PolicyUtils.getInstanceInfo(dbInfo.getParentPrimaryKey(), catalogprovider);

            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                       LogMessages.SKIPPING_IA_DATABASES_INSTANCE_OR_DBGROUP_MESSAGE.toString(),
                       new Object[]{ appInstance.getName(), dbInfo.getName(), reason});
        }
    }

    /**
     * A group key that is null, empty or only whitespace means the database is not in a group.
     */
    private boolean isDatabaseGroupDb(DatabaseInfo databaseInfo) {
        String                 dbGroupPk = databaseInfo.getDatabaseGroupPk();

        if (dbGroupPk == null) {
            return false;
        }

        if (dbGroupPk.trim().isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * Returns false when the eligibility block or its backup entry is absent, so unknown status is
     * treated as not eligible.
     */
    private boolean isDatabaseBackupEligible(DatabaseInfo dbInfo) {
        DatabaseInfo.DatabaseEligilities    eligiblities = dbInfo.getEligibility();
        if (eligiblities == null) {
            return false;
        }

        DatabaseInfo.DatabaseEligility      eligibity = eligiblities.getBackup();
        if (eligibity == null) {
            return false;
        }

        return eligibity.isEligible();
    }

    /**
     * Same rule as the backup check, applied to the snapshot entry.
     */
    private boolean isDatabaseSnapshotEligible(DatabaseInfo dbInfo) {
        DatabaseInfo.DatabaseEligilities    eligiblities = dbInfo.getEligibility();
        if (eligiblities == null) {
            return false;
        }

        DatabaseInfo.DatabaseEligility      eligibity = eligiblities.getSnapshot();
        if (eligibity == null) {
            return false;
        }

        return eligibity.isEligible();
    }

    /**
     * Gives a fixed text when the eligibility data is missing, and an empty string when the entry
     * exists but has no reason.
     */
    private String getDatabaseBackupIneligibilityReason(DatabaseInfo dbInfo) {
        DatabaseInfo.DatabaseEligilities    eligiblities = dbInfo.getEligibility();
        if (eligiblities == null) {
            return "No eligibilities specified for database";
        }

        DatabaseInfo.DatabaseEligility      eligibility = eligiblities.getBackup();
        if (eligibility == null) {
            return "No backup eligibility specified for database";
        }

        return (eligibility.getReason() == null)? "" : eligibility.getReason();
    }

    private String getDatabaseSnapshotIneligibilityReason(DatabaseInfo dbInfo) {
        DatabaseInfo.DatabaseEligilities    eligiblities = dbInfo.getEligibility();
        if (eligiblities == null) {
            return "No eligibilities specified for database";
        }

        DatabaseInfo.DatabaseEligility      eligibility = eligiblities.getSnapshot();
        if (eligibility == null) {
            return "No snapshot eligibility specified for database";
        }

        return (eligibility.getReason() == null)? "" : eligibility.getReason();
    }

    /**
     * Resolves the application servers for a list of VM infos, using appServersMap first and the
     * REST API otherwise. A null list gives an empty set.
     */
    private Set<AppServerInfo> getAppServers(List<AppServerVmInfo> appServerVmInfos, UserContext userContext) {
        Set<AppServerInfo> appServers = new HashSet<>();
        
        if (appServerVmInfos == null) {
            return appServers;
        }

        for (AppServerVmInfo appServerVmInfo : appServerVmInfos) {
            try {
                // The cache is read by the VM info's server id and written under the fetched
                // server's own id, so a hit on later calls relies on the two ids being equal.
                AppServerInfo appServerInfo = appServersMap.get(appServerVmInfo.getAppServerId());
                if ( appServerInfo == null) {
                    String uriString = "http://localhost:8082/api/appserver/" + appServerVmInfo.getAppServerId();
                    AppServer appServer = restApiUtils.getAppServer(uriString, userContext);
                    appServerInfo = new AppServerInfo(appServer);
                    appServersMap.put(appServerInfo.getId(), appServerInfo);
                }

                appServers.add(appServerInfo);
            } catch (Exception e) {
                // A server that cannot be fetched is logged by name and left out, so the returned
                // set may be smaller than the input list.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                    LogMessages.FAILED_TO_GET_APPLICATION_SERVER.toString(), new Object[]{appServerVmInfo.getAppServerName()});

            }
        }

        return appServers;
    }
}
