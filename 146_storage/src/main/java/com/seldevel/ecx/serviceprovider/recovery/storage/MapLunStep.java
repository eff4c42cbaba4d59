/*
 * Maps the LUNs of each volume's cloned snapshot to that volume's storage hosts, then records in
 * the recovery catalog which hosts each clone volume was mapped to. run walks the volumes and
 * calls mapLun(Volume) for each one, which calls the host-level mapLun once per storage host. The
 * host-level method brings each LUN online, logs it, maps it, and then adds the host's primary key
 * to catalogMappings under the clone volume's id. The first storage error posts two error messages
 * and ends the step with StorageJobException. catalog() still runs in run's finally block, so
 * mappings made before a failure are still written.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogHost;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostLunMapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunOnlineException;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryCatalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.RecoveryStepStatusMsgMgr;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("mapLunStep")
@Scope("prototype")
public class MapLunStep extends StorageJobStep {
    private static final Logger logger = LoggerFactory.getLogger(MapLunStep.class);

    private StorageRecoveryRepositories srr;
    private JobsessionContext           jc;
    private StorageContext              sc;
    private RecoveryStepStatusMsgMgr    recoveryStepStatusMsgMgr;
    private boolean                     isPartial = false;
    private EnumMessageSource messageSource;
    @Autowired
    private CatalogFactory catalogFactory;

    private Map<String,StorageCatalogHost> catalogHosts = new HashMap<String,StorageCatalogHost>();
    /**
     * Keyed by clone volume id; each value lists one host primary key per successful host-level
     * mapLun call, so a host met twice for a volume is listed twice.
     */
    private Map<String,List<String>> catalogMappings = new HashMap<String,List<String>>();

    @Override
    public LogMessages getStepID() {
        return LogMessages.INFO_STEP_MAPLUN;
    }

    /**
     * Works through every LUN for this one host before it records anything, so a failure part way
     * through leaves the host out of catalogMappings.
     */
    private void mapLun(StorageHost host, RecoveryPoint.Snapshot.Mounted snapshot, StorageVolume volume, StorageLun[] luns)
            throws StorageConnectionException, StorageLunOnlineException, StorageHostLunMapException {
        for (StorageLun lun : luns) {
            // The LUN is brought online before its progress message and mapping, so an online
            // failure stops before that LUN is logged or mapped.
            lun.online();
            this.recoveryStepStatusMsgMgr.LogStepProgressMessage(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_MAPPING_LUN, new Object[]{lun.getName(), volume.getName(), host.getName()}));
            host.mapLun(lun, null);
        }
        // The host's catalog object is converted only after all LUNs are mapped, and that is why
        // only fully mapped hosts are recorded.
        StorageCatalogHost catalogHost = ObjectMappingUtil.convert(host.getCatalogObject(), StorageCatalogHost.class);
        catalogHosts.put(catalogHost.getPrimaryKey(), catalogHost);
        // Creates the host list the first time a volume id is seen and appends to it after that.
        List<String> hostPks = catalogMappings.get(volume.getId());
        if (hostPks == null) {
            hostPks = new ArrayList<String>();
            catalogMappings.put(volume.getId(), hostPks);
        }
        hostPks.add(catalogHost.getPrimaryKey());
    }

    private int mapLun(Volume volume) {
        RecoveryPoint.Snapshot snapshot = volume.getSnapshot(this.srr,messageSource);
        // A volume with no snapshot, or whose snapshot is not mounted, is skipped and adds 0 to
        // the step's LUN count.
        RecoveryPoint.Snapshot.Mounted mounted = snapshot == null ? null : snapshot.getMounted();
        if (mounted == null) {
            return 0;
        }
        StorageVolume storageVolume = mounted.getVolumeClone(sc);
        try {
            // The LUN list is fetched once per volume and reused for every host.
            StorageLun[] luns = storageVolume.getLuns();
            for (StorageHost host : volume.getStorageHosts(this.sc)) {
                mapLun(host, mounted, storageVolume, luns);
            }
            // Counts LUNs per volume, not per mapping: with 2 LUNs and 3 hosts there are 6 map
            // calls, but this returns 2.
            return luns.length;
        } catch (StorageConnectionException e) {
            // Each catch posts the generic map-LUN error with the exception class name, then a
            // message for that exception type that names the storage, volume or LUN it carries. It
            // then wraps the exception so the volume loop in run stops.
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
            throw new StorageJobException(e);
        } catch (StorageLunGetException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_GETLUN, volume.getName());
            throw new StorageJobException(e);
        } catch (StorageHostLunMapException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MAPLUN, e.getLunName());
            throw new StorageJobException(e);
        } catch (StorageLunOnlineException e) {
            this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MAPLUN, volume.getName(), e.getClass().getSimpleName());
            this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_ONLINELUN, e.getLunName());
            throw new StorageJobException(e);
        }
    }

    /**
     * With no recorded mappings, the method returns before a RecoveryCatalog is created.
     */
    private void catalog() {
        if (this.catalogMappings.isEmpty()) {
            return;
        }
        try {
            // Uses jc, which only run sets, so this must not be called before run.
            RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, this.jc);
            for (Map.Entry<String, List<String>> catalogMapping : catalogMappings.entrySet()) {
                // Each volume is sent as a StorageCatalogVolume with only its primary key set to
                // the clone volume id, together with the host keys collected for it.
                StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
                catalogVolume.setPrimaryKey(catalogMapping.getKey());
                rc.updateMappedHostPks(catalogVolume, catalogMapping.getValue());
            }
        } catch (Exception e) {
            // Catalog update failures are logged and do not fail the step
            logger.error("Failed to update mapped hosts in the recovery catalog", e);
        }
    }

    @Override
    public void run(JobsessionContext jc,
                    StorageRecoveryRepositories srr, EnumMessageSource messageSource,
                    RecoveryStatusUpdater statusUpdater) {
        this.srr = srr;
        this.jc = jc;
        this.messageSource =messageSource;
        // These fields must be set before the volume loop, because mapLun and catalog read them.
        this.sc = StorageContext.get(jc);
        recoveryStepStatusMsgMgr=new RecoveryStepStatusMsgMgr(getStepID(), statusUpdater,this.messageSource);
        int nLuns = 0;
        try {
            recoveryStepStatusMsgMgr.BeginStepStatusMessage();
            // A StorageJobException from any volume ends the loop, so later volumes are not
            // mapped.
            for (Volume volume : srr.getVolumes()) {
                nLuns += mapLun(volume);
            }

            recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nLuns);
            if(this.isPartial){
                throw new StorageJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
            }
        } finally {
            // Runs on both success and failure, so partial mappings still reach the catalog before
            // the final status message reports the LUN count so far.
            catalog();
           recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nLuns);
        }

    }
}
