/*
 * Builds a JSON report of virtual machine backup runs from catalog data. toResource first loads
 * matching VM versions, a map from storage id to name and a map from hypervisor key to name into
 * instance fields. It then turns each version into one history entry and serializes the list.
 * Those fields are shared between the two steps and between calls on the single Spring bean, which
 * is why toResource is synchronized and why the generation step depends on loadCatalogData having
 * run first.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VmBackupHistories;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VmBackupHistory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VmBackupHistoryBackupDetails;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VmBackupHistoryResourceAssembler {



    public VmBackupHistoryResourceAssembler(){

    }

    private static final Logger logger;

    static {
        logger = LoggerFactory.getLogger(VmBackupHistoryResourceAssembler.class);
    }

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;


    /**
     * Results of the most recent load. Each toResource call overwrites them, and they stay on the
     * bean between calls.
     */
    private List<HypervisorVirtualMachineDTO> vmVersions;
    private Map<String,String> storageNameMap;
    private Map<String, String> hypervisorNameMap;




    /**
     * The lock keeps one call's load and generate steps from interleaving with another call's over
     * the shared fields.
     */
    public synchronized JsonNode toResource(String sessionId,String hvId, String vmId, String startTime) {
      ObjectMapper mapper;
        loadCatalogData(sessionId,hvId,vmId,startTime);

        List<VmBackupHistory> vmHistory = generateVmBackupHistories();
        VmBackupHistories vmBackupHistories = new VmBackupHistories();
        vmBackupHistories.setVmBackupHistories(vmHistory);

        mapper = new ObjectMapper();
        // Fields left null on the history objects are omitted from the JSON instead of being
        // written as null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      return mapper.valueToTree(vmBackupHistories);

    }


    /**
     * A null argument adds no filter, so a call with vmId, hvId and startTime all null still
     * matches every VMware and Hyper-V version. The startTime filter is strict, so versions
     * protected exactly at startTime are excluded. sessionId does not filter versions; it only
     * selects the storage names.
     */
    private void loadCatalogData(String sessionId,String hvId, String vmId, String startTime){
        ArrayList<JsonFilterWithOp> versionFilterWithOps = new ArrayList<JsonFilterWithOp>();

        if(vmId !=  null){
            versionFilterWithOps.add(new JsonFilterWithOp("pk","=",vmId));
        }

        if(hvId != null){
            versionFilterWithOps.add(new JsonFilterWithOp("hypervisorKey","=",hvId));
        }

        if(startTime !=  null){
            versionFilterWithOps.add(new JsonFilterWithOp("protectionInfo.protectionTime",">",startTime));
        }

        //Adding a filter to fetch VMware and HyperV only
        versionFilterWithOps.add(new JsonFilterWithOp("hypervisorType","IN",Arrays.asList("vmware","hyperv")));

        Map<String, String> filterParam = new HashMap<String, String>();

        Sorter sort = new Sorter();
        // Versions come back with the highest sessionId first, and the report keeps that order
        // because entries are emitted in list order.
        sort.setDirection("DESC");
        sort.setProperty("sessionId");
        Sorter[] sortArray = {sort};
        String sortString = Sorter.toString(sortArray);

        filterParam.put("sort",sortString);

        logger.info("VMHistory : loading versions");
        vmVersions = hypervisorProviderCatalog.getVmVersionsForResidency(versionFilterWithOps,filterParam);
        logger.info("VMHistory : loading storage names");
        storageNameMap = hypervisorProviderCatalog.getStoragesNameMapForResidency(sessionId);
        logger.info("VMHistory : loading hypervisor names");
        hypervisorNameMap = getHypervisorNames();

    }

    /**
     * Maps each management server's hypervisor key to its name. If two servers share a key, the
     * later one in the list wins.
     */
    private Map<String,String> getHypervisorNames(){
        Map<String, String> hypervisorNames = new HashMap<String, String>();
        List<HypervisorManagementServerDTO> hypervisorManagementServerDTOs = hypervisorProviderCatalog.getHypervisorManagementServers(null, false);
        Iterator<HypervisorManagementServerDTO> hypervis = hypervisorManagementServerDTOs.iterator();
        while (hypervis.hasNext()) {
            HypervisorManagementServerDTO hv = hypervis.next();
            hypervisorNames.put(hv.getHypervisorKey(), hv.getName());
        }
        return hypervisorNames;
    }



    private List<VmBackupHistory> generateVmBackupHistories(){


        // Counts versions per primary key, so every entry for the same VM reports the same total.
        // Example: versions with keys A, A, B give A=2 and B=1, and both A entries carry totalRuns
        // 2.
        Map<String,Integer> totalRunsMap = new HashMap<String,Integer>();
        List<VmBackupHistory> vmBackupHistoryList = new ArrayList<VmBackupHistory>();

        // First locate the total runs for each VM
        for(HypervisorVirtualMachineDTO vmVersion: vmVersions){
            if(totalRunsMap.containsKey(vmVersion.getPrimaryKey())){
                Integer curCount = totalRunsMap.get(vmVersion.getPrimaryKey());
                totalRunsMap.put(vmVersion.getPrimaryKey(),curCount+1);
            } else {
                totalRunsMap.put(vmVersion.getPrimaryKey(),1);
            }
        }

        // Now generate VmBackupHistory entries.
        for(HypervisorVirtualMachineDTO vmVersion: vmVersions){
            VmBackupHistory vmHistory = new VmBackupHistory();

            vmHistory.setVm(vmVersion.getName());
            vmHistory.setPk(vmVersion.getPrimaryKey());
            vmHistory.setTotalRuns(totalRunsMap.get(vmVersion.getPrimaryKey()));
            vmHistory.setProtectionTime(vmVersion.getProtectionInfo().getProtectionTime());
            vmHistory.setSlaPolicy(vmVersion.getProtectionInfo().getStorageProfileName());
            vmHistory.setTags(vmVersion.getTags());
            vmHistory.setHypervisorType(vmVersion.getHypervisorType());
            // A version whose hypervisor key is not in the map gets a null hypervisor name.
            vmHistory.setHypervisor(hypervisorNameMap.get(vmVersion.getHypervisorKey()));

            VmBackupHistoryBackupDetails backupDetails = new VmBackupHistoryBackupDetails();
            String backupStorageName = "";
            // Success or failure is decided only by whether the catalog recorded an error message;
            // no other field is checked.
            if(vmVersion.getProtectionInfo().getLastErrorMessage() == null){
                //Backup was a success

                //We get the first storageID from the Array (can there be more than one?)
                backupStorageName = storageNameMap.get(vmVersion.getProtectionInfo().getStorageSnapshots()[0].getStorageId());
                // The name is null when the storage id is not in the map loaded for this session.
                vmHistory.setBackupStorage(backupStorageName);
                vmHistory.setStatus("Success");
                // Duration and size are reported only for successful runs. Failed runs carry just
                // the failure reason.
                backupDetails.setBackupDuration(vmVersion.getProtectionInfo().getTransferDuration());
                backupDetails.setBackupData(vmVersion.getProtectionInfo().getTransferSize());

            } else {
                //Backup Failed
                vmHistory.setBackupStorage(backupStorageName);
                // Failed runs keep the empty string set above as their backup storage, not a
                // storage name.
                vmHistory.setStatus("Failed");
                backupDetails.setFailureReason(vmVersion.getProtectionInfo().getLastErrorMessage());
            }
            vmHistory.setBackupDetails(backupDetails);

            // Add this VM histoy to the list
            vmBackupHistoryList.add(vmHistory);


        }
        return vmBackupHistoryList;
    }






}
