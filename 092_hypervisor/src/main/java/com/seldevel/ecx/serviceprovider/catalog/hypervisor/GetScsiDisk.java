/*
 * Catalogs the hypervisor's SCSI disks. The disk list comes from the provider, and each disk is
 * converted, together with the virtual disks stored in the task context, into a DTO with an RBAC
 * path id. The whole batch is persisted in one call, and a single stat is recorded. Cancellation
 * or a failed conversion marks the stat PARTIAL. The inherited condense has no lookup method for
 * "scsidisk", so a partial result prunes no old entries.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetScsiDisk extends GetHypervisorObjects {
    private static final Logger logger = LoggerFactory.getLogger(GetScsiDisk.class);
    private static final String PROVIDER_OBJECT_NAME = "scsidisk";
    /**
     * Message key written to the job log when a disk cannot be converted to a DTO.
     */
    private String DTO_Conversion_Failure = "DTO_Conversion_Failure";

    public GetScsiDisk(HypervisorCatClient session, HypervisorCatalogProviderContext catProv, EnumMessageSource msg,
            CatalogStatusUpdater statusUpdater, HypervisorResourceAssociationManager hypervisorAssociation) {
        super(session, catProv, msg, statusUpdater, hypervisorAssociation);
    }

    @Override
    public List<CatalogingStats> catalogProviderObject() {
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        this.objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);

        Collection<HypervisorScsiDisk> disks;
        // API time covers only the provider's getDisks call.
        long apistartTime = System.currentTimeMillis();
        disks = provider.getDisks();
        // A null disk list is treated as empty, which persists an empty batch and reports a count
        // of 0.
        disks = disks == null ? Collections.emptyList() : disks;
        long apiTime = System.currentTimeMillis() - apistartTime;
        // Process SCSI disks
        long catTimeStart = System.currentTimeMillis();
        // Read from the task context under "vDisks" and passed to every conversion.
        Collection<HypervisorVirtualDisk> vDisks = (Collection<HypervisorVirtualDisk>)statusUpdater.getTaskContext().getProperty("vDisks");

        TaskContext taskContext = statusUpdater.getTaskContext();
        List<DTOProviderBase> dpb = new ArrayList<DTOProviderBase>();
        for (HypervisorScsiDisk disk : disks) {
            // Cancellation is checked before each disk. Breaking out keeps the DTOs built so far,
            // and they are still persisted below.
            if (JobAndTaskContextUtils.isJobCancelRequested(statusUpdater.getTaskContext())) {
                objStat.setObjectResult(XSBStatus.PARTIAL);
                break;
            }
            try {
                HypervisorScsiDiskDTO hypervisorScsiDiskDTO = HypervisorScsiDiskDTO.from(disk,
                        session.getHypervisor(), provider, vDisks,session.getPathBuilder());
                hypervisorScsiDiskDTO.setRbacPathId(catProvider.getRBACIdForPath(hypervisorScsiDiskDTO.getProviderNodeId(), hypervisorScsiDiskDTO.getPrimaryKey(),
                        hypervisorScsiDiskDTO.getRbacPath()));
                dpb.add(hypervisorScsiDiskDTO);

            } catch (Exception e) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, DTO_Conversion_Failure, new Object[] {
                    "disk", disk.getName()});
                objStat.setObjectResult(XSBStatus.PARTIAL);
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                continue;
            }
        }

        // Runs even when cancelled or when the batch is empty.
        catProvider.persistProviderObjects(session.getCatProvId(), dpb.toArray(new DTOProviderBase[0]));

        // build stats
        long catTime = System.currentTimeMillis() - catTimeStart;
        // Counts converted DTOs, not the disks the provider returned.
        int itemsCount = dpb.size();
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_STATS, new Object[] {
                    PROVIDER_OBJECT_NAME, session.getCatProvId().getHostName(), itemsCount, apiTime, catTime }));
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(catTime);
        objStat.addObjectCount(itemsCount);
        objStats.add(objStat);

        status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_COMPLETED_WITH_COUNT,
                new Object[] { itemsCount });
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        return objStats;
    }


    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }
}
