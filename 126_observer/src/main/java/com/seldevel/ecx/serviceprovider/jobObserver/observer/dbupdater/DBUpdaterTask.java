/*
 * Writes each resource summary held by a job's ResourceSummaryObserver to the catalog as a
 * ResourceSummaryDTO, one pass per run() call. The first pass derives the job and session ids from
 * the job key and creates a generic "Performance" catalog. For each resource it inserts a record
 * unless the observer marks the resource as stored, then updates it if the resource is in the
 * observer's change set. Those two observer sets are the shared state: a successful insert adds
 * the key to the stored set, and a successful insert or update removes it from the change set.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.jobUpdaterUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.XSBLogMarker;
import com.syncsort.dp.xsb.persistence.dto.CatalogDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DBUpdaterTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(DBUpdaterTask.class);
    private DBUpdaterInfo dbUpdaterInfo = null;
    private String jobPK = null;
    private String jobSessionId = null;
    private String jobId = null;
    private DTOCatalogProvider catalogProvider;

    public DBUpdaterTask(DBUpdaterInfo dbUpdateInfo) {
    	dbUpdaterInfo = dbUpdateInfo;
        if(dbUpdateInfo != null && dbUpdaterInfo == null) {
            jobPK = dbUpdateInfo.getJobKey();
            jobSessionId = jobUpdaterUtils.getJobSessionIdFromJobPk(jobPK);
            jobId = jobUpdaterUtils.getJobIdFromJobPk(jobPK);
            catalogProvider = dbUpdateInfo.getCatalogProvider();
        }
    }

    @Override
    public void run() {
        try {
            // Both ids start null, so the first pass fills them and the provider; a later pass
            // skips this once either id is non-null.
            if(jobId == null && jobSessionId == null) {
                jobPK = dbUpdaterInfo.getJobKey();
                jobSessionId = jobUpdaterUtils.getJobSessionIdFromJobPk(jobPK);
                jobId = jobUpdaterUtils.getJobIdFromJobPk(jobPK);
                catalogProvider = dbUpdaterInfo.getCatalogProvider();

				// This runs inside the outer try, so a provider of another type or a failed create
				// ends the pass with one info log.
				BaseCatalogProvider baseCatalogProvider = (BaseCatalogProvider) catalogProvider;
				baseCatalogProvider.createCatalog("Performance", CatalogDTO.CatalogType.GENERIC);
				
            }

            // Tags this thread's log lines with the session and job id.
            MDC.put(XSBLogMarker.JOBSESSIONID.name(), jobSessionId);
            MDC.put(XSBLogMarker.JOBID.name(), jobId);

            ResourceSummaryObserver vmSummaryObserver = dbUpdaterInfo.getResourceSummaryObserver();
            Map<String,ResourceSummaryInfo> vmsSummaryObserver = vmSummaryObserver.getResourcesSummaryObserver();
            // A runtime exception for one resource, e.g. from Long.parseLong, leaves the forEach,
            // so the remaining resources wait for the next run.
            vmsSummaryObserver.forEach((vmPk, vmSummaryInfo) -> dbUpdateAction(vmPk, vmSummaryInfo, vmSummaryObserver));
        } catch(Exception e) {
            logger.info("unable to update db " + e);
        }
    }

    /**
     * Insert and update failures are caught and logged here, so they do not stop the pass.
     */
    private void dbUpdateAction(String vmPk, ResourceSummaryInfo vmSummaryInfo, ResourceSummaryObserver vmSummaryObserver) {
        // Joins the session and resource keys, e.g. "42" and "vm-7" give "42.vm-7"; the result is
        // used as primary key, UUID and the update filter value.
        String pk = getVmSummaryPk(jobSessionId, vmPk);
        ResourceSummaryDTO vmSummaryDTO = new ResourceSummaryDTO();

        vmSummaryDTO.setBase(vmSummaryInfo.isBase());
        vmSummaryDTO.setVmdkCount(vmSummaryInfo.getVmdkCount());
        vmSummaryDTO.setProtectedVmdkCount(vmSummaryInfo.getProtectedVmdkCount());
        vmSummaryDTO.setVmdkIds(vmSummaryInfo.getVmdkIds() != null ? new ArrayList<String>(vmSummaryInfo.getVmdkIds()) : null);
        vmSummaryDTO.setVmdkName(vmSummaryInfo.getVmdkName() != null ? new ArrayList<String>(vmSummaryInfo.getVmdkName()) : null);
        vmSummaryDTO.setProxyUsed(vmSummaryInfo.getProxyUsed());
        vmSummaryDTO.setProxyUsedId(vmSummaryInfo.getProxyUsedId());
        vmSummaryDTO.setvSnapUsed(vmSummaryInfo.getvSnapUsed());
        vmSummaryDTO.setvSnapUsedId(vmSummaryInfo.getvSnapUsedId());
        vmSummaryDTO.setSuccess(vmSummaryInfo.isSuccess());
        vmSummaryDTO.setProtected(vmSummaryInfo.isSuccess());

        // A null status is stored as the PENDING name.
        vmSummaryDTO.setSummaryStatus(vmSummaryInfo.getSummaryStatus() != null ?
        vmSummaryInfo.getSummaryStatus().toString() : ResourceSummaryInfo.ResourceStatusType.PENDING.name());

        vmSummaryDTO.setTotalDataTransferred(vmSummaryInfo.getTotalDataTransferred());
        vmSummaryDTO.setTotal(vmSummaryInfo.getTotal());
        vmSummaryDTO.setThroughput(vmSummaryInfo.getThroughPut());
        vmSummaryDTO.setTransportMethod(vmSummaryInfo.getTransportMethod());
        vmSummaryDTO.setQueueTimeEnd(vmSummaryInfo.getQueueTimeEnd());
        vmSummaryDTO.setResourceName(vmSummaryInfo.getResourceName());
        vmSummaryDTO.setName(vmSummaryInfo.getResourceName());
        vmSummaryDTO.setQueueTimeStart(vmSummaryInfo.getQueueTimeStart());
        vmSummaryDTO.setPercentageCompleted(vmSummaryInfo.getPercentageCompleted());
        vmSummaryDTO.setResourcePk(vmPk);
        vmSummaryDTO.setJobId(jobId);
        vmSummaryDTO.setJobPK(jobPK);
        // Throws NumberFormatException unless the session id parses as a long: "42" works, while
        // "abc" ends this resource and the rest of the pass.
        vmSummaryDTO.setSessionId(Long.parseLong(jobSessionId));
        vmSummaryDTO.setJobId(jobId);
        vmSummaryDTO.setJobPK(jobPK);
        vmSummaryDTO.setSessionId(Long.parseLong(jobSessionId));
        vmSummaryDTO.setPrimaryKey(pk);
        vmSummaryDTO.setUUID(pk);
        vmSummaryDTO.setObjectType(dbUpdaterInfo.getJobType());
        vmSummaryDTO.setVsnapVolumes(vmSummaryInfo.getVsnapVolumes());
        vmSummaryDTO.setHost(vmSummaryInfo.getHost());
        vmSummaryDTO.setLocation(vmSummaryInfo.getLocation());
        vmSummaryDTO.setType(vmSummaryInfo.getType());
        vmSummaryDTO.setResourcePhaseName(vmSummaryInfo.getResourcePhaseName());
        vmSummaryDTO.setPhaseNumber(vmSummaryInfo.getPhaseNumber());
        vmSummaryDTO.setResourcePhaseProgressPercentage(vmSummaryInfo.getResourcePhaseProgressPercentage());
        // Replaces the job type set above with the resource's own type.
        vmSummaryDTO.setObjectType(vmSummaryInfo.getObjectType());
        vmSummaryDTO.setSiteId(vmSummaryInfo.getSetId());
        vmSummaryDTO.setPartitionId(vmSummaryInfo.getPartitionId());
        vmSummaryDTO.setBackupStartTime(vmSummaryInfo.getStartTime());
        vmSummaryDTO.setBackupEndTime(vmSummaryInfo.getEndTime());
        vmSummaryDTO.setErrorCode(vmSummaryInfo.getErrorCode());
        vmSummaryDTO.setMessage(vmSummaryInfo.getMessage());
        vmSummaryDTO.setElapsedTime(vmSummaryInfo.getElapsedTime());

        //Create each vm summary filter criteria in the JSON format.
        List<Object> filter = new ArrayList<>();
        // With a null vmPk the list stays empty and the filter text is "[]". Values carry their
        // own quotes because the text comes from toString, not from a JSON writer.
        if (vmPk != null) {
            Map<String, Object> obj = new HashMap<>();
            obj.put("property", "\"pk\"");
            obj.put("value", "\"" + pk + "\"");
            obj.put("op", "\"=\"");
            filter.add(obj);
        }
        String jsonFilterData = filter.toString();

        // Success marks the resource as stored and clears it from the change set, so the update
        // below skips a record just written; a failed insert changes neither set, so the next run
        // retries it.
        if (vmSummaryObserver.isVmSummaryInfoInDB(vmPk) == false) {
            try {
                catalogProvider.create(vmSummaryDTO,FilterCriteria.CollectionCriteria.BASEONLY.name());
                vmSummaryObserver.getDbResourceSummaryObserverSet().add(vmPk);
                vmSummaryObserver.getResourcesSummaryChangeObserverSet().remove(vmPk);
            } catch (Exception e) {
                logger.info("Exception occured while inserting DB in Mongo." + e);
            }
        }

		Set<String> changedVmSet = vmSummaryObserver.getResourcesSummaryChangeObserverSet();
        try {
            // Jackson turns the DTO into a property map that replaces the fields of the record
            // matching the pk filter; a failed update leaves the key in the change set for the
            // next run.
            if (changedVmSet.contains(vmPk)){
                ObjectMapper objectMapper = new ObjectMapper();
                @SuppressWarnings("unchecked")
				Map<String, Object> mapObj = objectMapper.convertValue(vmSummaryDTO, Map.class);
                catalogProvider.update(new ResourceSummaryDTO(), jsonFilterData,
                        mapObj, FilterCriteria.CollectionCriteria.BASEONLY.name());
                vmSummaryObserver.getResourcesSummaryChangeObserverSet().remove(vmPk);
            }
        } catch (Exception e) {
            logger.info("Unable to update the Vm enrty " + e);
        }
    }

    private String getVmSummaryPk(String jobSessionId, String vmPk) {
        return jobSessionId + "." + vmPk ;
    }
}
