/*
 * Catalogs the single management-server object. It reports progress, builds the DTO from the
 * provider and session, fills in object counts and total volume size, assigns the RBAC path id and
 * persists the DTO. It then reconciles associations, logs stats and version info, and reports
 * completion with a count of one. Condense is overridden as a no-op, so the base class's condense
 * and pruning never run for this type.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.OptionalLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetManagementServer extends GetHypervisorObjects {

    private static final Logger logger = LoggerFactory.getLogger(GetManagementServer.class);
    private static final String PROVIDER_OBJECT_NAME = "managementserver";
    private String hypervisor_Info = "Hypervisor_Info";


    public GetManagementServer(HypervisorCatClient session, HypervisorCatalogProviderContext catProv,
            EnumMessageSource msg, CatalogStatusUpdater statusUpdater,
            HypervisorResourceAssociationManager hypervisorAssociation) {
        super(session, catProv, msg, statusUpdater, hypervisorAssociation);
    }

    @Override
    public List<CatalogingStats> catalogProviderObject() {
        String status = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_IN_PROGRESS);
        statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
        statusUpdater.sendStatusUpdate();

        // Holds exactly one stat, whose result is never set here.
        objStats = new ArrayList<CatalogingStats>(1);
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_NAME, PROVIDER_OBJECT_NAME);
        // One timer covers DTO building, content counting, the RBAC lookup, persisting and
        // association processing. There is no separate API timing, which is why the stats message
        // passes 0 for API time.
        long catTimeStart = System.currentTimeMillis();

        HypervisorManagementServerDTO hypervisorManagementServerDTO = HypervisorManagementServerDTO.from(provider,
                session.getHypervisor(), session.getPathBuilder());
        // Counts are filled in before persisting so that the stored DTO carries them.
        setHypervisorManagementServerContent(hypervisorManagementServerDTO);
        hypervisorManagementServerDTO.setRbacPathId(catProvider.getRBACIdForPath(
                hypervisorManagementServerDTO.getProviderNodeId(),
                hypervisorManagementServerDTO.getPrimaryKey(),
                hypervisorManagementServerDTO.getRbacPath()));
                catProvider.persistProviderObjects(session.getCatProvId(), hypervisorManagementServerDTO);
                // Runs after persisting, so association updates see a DTO that is already in the
                // catalog.
                processDTOObjects(Arrays.asList(hypervisorManagementServerDTO));
                // build stats
                long catTime = System.currentTimeMillis() - catTimeStart;
                // Always 1, since there is exactly one management server per session.
                int itemsCount = 1;
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),LogMessages.CATALOG_STATS, new Object[] { PROVIDER_OBJECT_NAME,
                        session.getCatProvId().getHostName(), itemsCount, 0, catTime }));



        // For "awsec2" the versions go only to the service log with no host. Every other type is
        // written to the job log with host, version and build.
        if (hypervisorManagementServerDTO.getHypervisorType().equals("awsec2")) {
            logger.info("Platform/Plugin versions: " + hypervisorManagementServerDTO.getVersion() + " " + hypervisorManagementServerDTO.getBuild());
        } else {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.HYPERVISOR_MANAGEMENT_SERVER_INFO, new Object[] {
                hypervisorManagementServerDTO.getHost(), hypervisorManagementServerDTO.getVersion(), hypervisorManagementServerDTO.getBuild()});
        }



                objStat.addPersistTime(catTime);
                objStat.addObjectCount(itemsCount);
                objStats.add(objStat);
                status = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STATUS_COMPLETED_WITH_COUNT, new Object[] { itemsCount });
                statusUpdater.setStatus(PROVIDER_OBJECT_NAME, status);
                statusUpdater.sendStatusUpdate();

                return objStats;
    }

    /**
     * All seven collections are fetched before any setter runs, so a failure in any fetch leaves
     * every count unset. Exceptions are logged at info level and never reach
     * catalogProviderObject.
     */
    private void setHypervisorManagementServerContent(HypervisorManagementServerDTO hypervisorManagementServerDTO) {

        try {
                Collection<HypervisorCluster> clusters = provider.getClusters();
                Collection<HypervisorHost> hosts = provider.getHosts();
                Collection<HypervisorVirtualMachine> virtualMachines = provider.getVirtualMachines();
                Collection<HypervisorVolume> volumes = provider.getVolumes();
                Collection<HypervisorFolder> folders = provider.getFolders();
                Collection<HypervisorVirtualDatacenter> datacenters = provider.getDatacenters();
                Collection<HypervisorTag> tags = provider.getTags();


                // The same virtual-machine collection is counted twice, once keeping real machines
                // and once keeping templates.
                int numberOfVirtualMachines = HypervisorUtil.filterVirtualMachinesAndCount(virtualMachines);
                int numberOfTemplates = HypervisorUtil.filterTemplatesAndCount(virtualMachines);


                hypervisorManagementServerDTO.setNumberOfHosts(HypervisorUtil.safeSizeOfCollection(hosts));
                hypervisorManagementServerDTO.setNumberOfFolders(HypervisorUtil.safeSizeOfCollection(folders));
                hypervisorManagementServerDTO.setNumberOfVirtualMachines(numberOfVirtualMachines);
                hypervisorManagementServerDTO.setNumberOfVolumes(HypervisorUtil.safeSizeOfCollection(volumes));
                hypervisorManagementServerDTO.setNumberOfDatacenters(HypervisorUtil.safeSizeOfCollection(datacenters));
                hypervisorManagementServerDTO.setNumberOfTags(HypervisorUtil.safeSizeOfCollection(tags));
                hypervisorManagementServerDTO.setNumberOfTemplates(numberOfTemplates);
                hypervisorManagementServerDTO.setNumberOfClusters(HypervisorUtil.safeSizeOfCollection(clusters));

                // Volumes are fetched again here rather than reusing the volumes variable. For
                // example, sizes 100 and 250 reduce to 350, and with no volumes the empty
                // OptionalLong sets the size to null.
                OptionalLong serverStorageSize = provider.getVolumes().stream()
                        .mapToLong(HypervisorVolume::getSize)
                        .reduce((volume1, volume2) -> volume1 + volume2);
                hypervisorManagementServerDTO.setSize(serverStorageSize.isPresent() ? serverStorageSize.getAsLong() : null);


        } catch (Exception e) {
            logger.info("setHypervisorManagementServerContent", e);
        }

    }

    @Override
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_NAME;
    }

    @Override
    public void condenseProviderObject() {
        //ManagementServer is always complete.  There's never a case where it's partial or fail
    }

}
