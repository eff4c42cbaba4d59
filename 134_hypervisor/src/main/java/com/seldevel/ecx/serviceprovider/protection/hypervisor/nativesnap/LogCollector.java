package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.log.retriever.storage.StorageLogRetriever;
import com.seldevel.ecx.log.retriever.vadp.VadpLogRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The Class LogCollector. It encapsulates logic to download logs from remote services.
 */
@Service
public class LogCollector {

	@Autowired
	private VadpLogRetriever vadpLogRetriever;

	@Autowired
	private StorageLogRetriever storageLogRetriever;

	/**
	 * Collect logs that have been created in current job session.
	 *
	 * @param sourceVms the source vms are map of hypervisor information and its VMs.
	 * @param catalogedVolumes : all the volumes that are catalogued.
	 * @param jobSessionId the job session id, used as key to describe current job session.
	 * @param session the session, used to connect to storage.
	 * @param status the status, the status of current job session.
	 */
	public void collectLogs(Map<HypervisorInfo, Set<HypervisorVmInfo>> sourceVms, List<StorageCatalogVolume> catalogedVolumes, long jobSessionId, StorageSession session, XSBStatus status) {
		// VADP logs are fetched before storage logs, so a failure in the first skips the second.
		// Every exception is caught and printed, so log collection never fails the caller.
		try {
			downloadVadpLogs(sourceVms, jobSessionId);
			downloadStorageLogs(catalogedVolumes, jobSessionId, session, status);
		} catch (UnsupportedOperationException e) {
			System.out.println(" log download is unsupported " + e);
		} catch (Exception e) {
			System.out.println(" reson " + e );
		}
	}

	private void downloadVadpLogs(Map<HypervisorInfo, Set<HypervisorVmInfo>> sourceVms, long jobSessionId) {
		// Proxy addresses of all VMs on all hypervisors are gathered into one set, so each proxy
		// is asked once even when it serves many VMs.
		Set<String> ips = sourceVms.entrySet().stream().map(Map.Entry::getValue).flatMap(Collection::stream).map(HypervisorVmInfo::getProxyIpAddress).distinct().collect(Collectors.toSet());
		vadpLogRetriever.downloadLogsFor(ips, jobSessionId);
	}

	private void downloadStorageLogs(List<StorageCatalogVolume> catalogedVolumes, long jobSessionId, StorageSession session, XSBStatus status) {
		storageLogRetriever.downloadLogsFor(toStorageIds(catalogedVolumes), jobSessionId, session, status);
	}
	
	private Set<String> toStorageIds(List<StorageCatalogVolume> catalogedVolumes) {
		// Volumes on the same storage collapse to one storage id, so each storage system is asked
		// for logs once.
		return catalogedVolumes.stream().map(StorageCatalogObject::getStorageId).collect(Collectors.toSet());
	}

}
