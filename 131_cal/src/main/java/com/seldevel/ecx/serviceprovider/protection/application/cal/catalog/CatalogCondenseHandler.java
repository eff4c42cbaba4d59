/*
 * Removes from the recovery catalog the storage-snapshot entries whose snapshots no longer exist
 * on storage. It covers each volume that holds a block-level or log backup target of the job's
 * source databases. condenseCatalog stores the task context and both catalog contexts as fields,
 * then gathers the distinct target volumes. For each volume it lists the snapshots cataloged for
 * this job, subtracts those the volume still reports, and hands each leftover to CatalogCondense.
 * The private helpers read those fields, so they work only after condenseCatalog has set them; the
 * prototype scope gives each run its own instance.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.catalog;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for condensing the portion of the recovery catalog that indexes the
 * storage snapshots which no longer exist on the storage.
 */
@Component
@Scope("prototype")
public class CatalogCondenseHandler
{

    @Autowired
    private CatalogFactory catalogFactory;

    @Autowired
    private EnumMessageSource messageSource;

    private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
    private TaskContext taskContext;
    private AppCatalogProviderContext appCatalogProviderContext;
    /**
     * Created here rather than injected; it performs the removal of each snapshot and receives
     * both catalog contexts, the task context, the factory and the message source on every call.
     */
    private CatalogCondense catCondense = new CatalogCondense();

    private static final Logger logger = LoggerFactory.getLogger(CatalogCondenseHandler.class);

    /**
     * An XSBException from reading a volume's snapshot list ends the whole run, so later volumes
     * are skipped while snapshots already condensed on earlier volumes stay condensed.
     */
    public void condenseCatalog(final SourceObjects sourceObjects, final TaskContext taskContext)
    {
        LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, LogMessages.CONDENSING_CATALOG.toString(), new Object[0]);
        this.taskContext = taskContext;

        // A new application catalog connection is made for each run, but the recovery catalog
        // context is only looked up, so the job session must already hold it under
        // RECOVERY_CATALOG_PROVIDER.
        appCatalogProviderContext =
            new AppCatalogProviderContext((ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null),
                taskContext.getJobsessionContext(), null);

        recoveryCatalogProviderContext =
            (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");

        // Deduplicated by volume name, so a volume shared by several databases is condensed once.
        Collection<StorageVolume> protectedVolumes = getSnapshottedVolumes(sourceObjects);

        for (StorageVolume storageVolume : protectedVolumes)
        {
            Collection<StorageCatalogSnapshot> snapshotsNotInStorage = getStorageCatalogSnapshotsNotInStorage(storageVolume);
            for (StorageCatalogSnapshot storageCatalogSnapshot : snapshotsNotInStorage)
            {
                catCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext,
                    appCatalogProviderContext, true, taskContext, catalogFactory, messageSource);
            }
        }
    }

    /**
     * The first StorageVolume seen for a name is kept and later ones with the same name are
     * ignored; a target counts only when it carries a storage snapshot.
     */
    private Collection<StorageVolume> getSnapshottedVolumes(final SourceObjects sourceObjects)
    {
        Map<String, StorageVolume> protectedVolumes = new HashMap<String, StorageVolume>();
        Set<SourceDatabaseInfo> allSourceDatabases = sourceObjects.getDatabases();
        for (SourceDatabaseInfo sourceDatabase : allSourceDatabases)
        {

            SourceDatabaseInfo.BliBackupInfo bliBackupInfo = sourceDatabase.getBliBackupInfo();
            // Each check skips the rest of this database, so its log target is examined only when
            // the block-level target exists and has a snapshot. Example: a database with no
            // block-level target but a log target with a snapshot adds no volume.
            if (bliBackupInfo == null) continue;
            BliBackupTargetInfo bliBackupTargetInfo = bliBackupInfo.getBliBackupTargetInfo();
            if (bliBackupTargetInfo == null || bliBackupTargetInfo.getStorageSnapshot() == null) continue;

            StorageVolume destVolume = bliBackupTargetInfo.getStorageVolume();
            String volumeName = destVolume.getName();
            if (protectedVolumes.get(volumeName) == null)
            {
                protectedVolumes.put(volumeName, destVolume);
            }

            SourceDatabaseInfo.LogBackupInfo logBackupInfo = sourceDatabase.getLogBackupInfo();
            if (logBackupInfo == null) continue;
            // The log target is read into the same variable and goes through the same snapshot
            // check as the block-level one.
            bliBackupTargetInfo = logBackupInfo.getLogBackupTargetInfo();
            if (bliBackupTargetInfo == null || bliBackupTargetInfo.getStorageSnapshot() == null) continue;

            destVolume = bliBackupTargetInfo.getStorageVolume();
            volumeName = destVolume.getName();
            if (protectedVolumes.get(volumeName) == null)
            {
                protectedVolumes.put(volumeName, destVolume);
            }

        }

        return protectedVolumes.values();
    }

    /**
     * Returns catalog snapshots minus storage snapshots, matching catalog primary keys against
     * storage snapshot keys. Example: the catalog holds A, B and C, and the volume reports B and
     * D; removing D does nothing, so A and C are returned.
     */
    private Collection<StorageCatalogSnapshot> getStorageCatalogSnapshotsNotInStorage(
        final StorageVolume storageVolume)
    {
        // Get all the storage catalog snapshots for the specified storage volume for the policy,
        // and filter out the one that are still present on the storage.
        Map<String, StorageCatalogSnapshot> result = new HashMap<String, StorageCatalogSnapshot>();

        // To condense the catalog on source consider only the specific copy, e.g. CBT or non-CBT
        String subPolicyName = null;
        SWFPolicyInfo swfPolicyInfo =
            (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty(
                "JOB_CONTEXT_SWF_POLICY_INFO");
        // For a CBT backup the query is narrowed to the VM copy sub-policy; otherwise null is
        // passed. The job session must hold an SWFPolicyInfo under JOB_CONTEXT_SWF_POLICY_INFO.
        if (swfPolicyInfo.isCbtBackup()) {
           subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        }

        List<StorageCatalogSnapshot> snapshotsInCatalog =
            recoveryCatalogProviderContext.getStorageCatalogSnapshotCopies(storageVolume.getId(),
                storageVolume.getStorageServerId(),
                taskContext.getJobsessionContext().getJobId(), subPolicyName);

        // With no cataloged copies there is nothing to condense, so storage is never queried.
        if (snapshotsInCatalog == null) return result.values();

        // Add the missing snapshots.
        for (DTOBase dtoCatalogSnapShot : snapshotsInCatalog)
        {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CATALOGED_SNAPSHOT, new Object[]
                { dtoCatalogSnapShot.getName() }));
            // Entries sharing a primary key overwrite each other, so the last one is kept.
            StorageCatalogSnapshot catalogSnapshot = (StorageCatalogSnapshot) dtoCatalogSnapShot;
            result.put(catalogSnapshot.getPrimaryKey(), catalogSnapshot);
        }

        // Remove the snapshots that are still present on the storage
        StorageSnapshot[] snapshotsInStorage = null;
        try
        {
            snapshotsInStorage = storageVolume.getSnapshots();
        }
        catch (StorageConnectionException | StorageSnapshotGetException e)
        {
            // Both storage failures become an XSBException, which needs no throws clause here and
            // so propagates out of condenseCatalog.
            throw new XSBException("Failed to get snapshots from storage volume " +
                storageVolume.getName());
        }

        // A null array is treated as a failure rather than as an empty volume; otherwise every
        // cataloged snapshot of the volume would be condensed.
        if (snapshotsInStorage == null)
            throw new XSBException("Failed to get snapshots from storage volume " +
                storageVolume.getName());

        for (StorageSnapshot storageSnapshot : snapshotsInStorage)
        {
            String key = storageSnapshot.getKey();
            result.remove(key);
        }

        return result.values();
    }

    // Condense the cataog for all objects that are associated with the snapshot.
    private void condenseCatalogForSnapshot(final StorageCatalogSnapshot storageCatalogSnapshot)
    {
        List<Object> filter = new ArrayList<>();
        Map<String, Object> filterObj = new HashMap<>();
        filterObj.put("property", "\"protectionInfo.storageSnapshots.storageSnapshotId\"");
        filterObj.put("value", "\"" + storageCatalogSnapshot.getPrimaryKey() + "\"");
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);

        recoveryCatalogProviderContext.delete(new DatabaseInfo(), filter.toString(),
            FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
            LogMessages.DELETED_DATABASE_OBJECTS_SNAPSHOT, new Object[]
                { storageCatalogSnapshot.getPrimaryKey() }));
    }
}
