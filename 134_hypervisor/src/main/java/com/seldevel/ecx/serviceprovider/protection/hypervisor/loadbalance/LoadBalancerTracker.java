/*
 * Keeps two in-memory load-balancing tables for this Spring component: storage id to number of
 * protected VMs, and storage id to remaining size. VM counts are built in two steps: a local
 * aggregate REST call finds the distinct storage ids that hold VM snapshots, then the recovery
 * catalog is queried once per id for its distinct committed VMs. Sizes come from LoadBalanceUtil.
 * Each load runs under a native admin session that is deleted afterwards. The tables load lazily
 * only when empty, are rebuilt by reload or emptied by clear, and are adjusted in between as VMs
 * are placed on or removed from storages.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class LoadBalancerTracker {

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private AuthService authService;

	@Autowired
	private SecurityHelper securityHelper;

	private DTOCatalogProvider catalogProvider;
	/**
	 * Storage id to VM count; both maps are replaced whole on load and reload, not refilled in
	 * place.
	 */
	private Map<String, Long> vsnapVmCounter = new ConcurrentHashMap<String, Long>();
	/**
	 * Storage id to remaining size, in whatever unit LoadBalanceUtil.getStorageSize and the
	 * callers' VM sizes share.
	 */
	private Map<String, Long> VsnapRemainingSizeMap = new ConcurrentHashMap<>();

	private static final Logger logger = LoggerFactory.getLogger(LoadBalancerTracker.class);

	private static final String PROTOCOL = "http";
	private static final String LOCALHOST = "localhost";
	private static final String PORT = "8082";
	private static final String BASE_URL = PROTOCOL + "://" + LOCALHOST + ":" + PORT + "/";
	/**
	 * Aggregate endpoint of the recovery catalog on this host; the query string is appended per
	 * request.
	 */
	private static final String HYPERVISORVM_AGGREGATE_URL = BASE_URL + "api/endeavour/catalog/recovery/hypervisorvm";

	@PostConstruct
	private void initialize() {
	}

	public void loadAllLoadBalanceTrackers(TaskContext taskContext) {
		// Each loader checks only its own map, so one table can be reloaded while the other keeps
		// its current values.
		loadStorageVmCounter();
		loadStorageSizetracker(taskContext);
	}

	public void loadStorageVmCounter() {
		// Counts are built once and then reused, so placements recorded in memory survive until
		// clear or reload empties or replaces the map.
		if (vsnapVmCounter.isEmpty()) {
			SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
			try {
				/**
				 * Build the VM count map from the catalog for all storages found there
				 */
				Map<String, Long> vmCountMap = generateStorageCountMap(adminSessionId);
				vsnapVmCounter = new ConcurrentHashMap<String, Long>(vmCountMap);

			} finally {
				// Runs even when building the map throws, so the admin session is never left open.
				authService.deleteSession(adminSessionId);
			}
		}
	}

	public void loadStorageSizetracker(TaskContext taskContext) {
		if (VsnapRemainingSizeMap.isEmpty()) {
			SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
			try {
				Map<String, Long> VsnapRemSizeMap = LoadBalanceUtil.getStorageSize(taskContext, adminSessionId);
				VsnapRemainingSizeMap = new ConcurrentHashMap<String, Long>(VsnapRemSizeMap);
			} finally {
				authService.deleteSession(adminSessionId);
			}
		}
	}

	public void reloadLoabBalance(TaskContext taskContext) {
		reloadLoabBalance(taskContext, true, true);
	}

	/**
	 * With a reset flag false, storages already tracked keep their in-memory values and only
	 * storages new to the catalog are added through putIfAbsent. With it true, the map is swapped
	 * for the fresh catalog values.
	 */
	public void reloadLoabBalance(TaskContext taskContext, boolean resetVmTracker, boolean resetSizeTracker) {
		SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
		try {
			Map<String, Long> vmCountMap = generateStorageCountMap(adminSessionId);
			if (!resetVmTracker) {
				vmCountMap.entrySet().stream().filter(v -> (v != null))
				.forEach(v -> {
					Long l = vsnapVmCounter.putIfAbsent(v.getKey(), v.getValue());
				});
			}

			Map<String, Long> VsnapRemSizeMap = LoadBalanceUtil.getStorageSize(taskContext, adminSessionId);
			if (!resetSizeTracker) {
				VsnapRemSizeMap.entrySet().stream().filter(s -> (s != null))
				.forEach(s -> {
					Long l = VsnapRemainingSizeMap.putIfAbsent(s.getKey(), s.getValue());
				});
			}

			// Full replacements wait until both fetches have returned, so a failure while fetching
			// sizes leaves a reset of the VM counter undone.
			if (resetVmTracker) {
				vsnapVmCounter = new ConcurrentHashMap<String, Long>(vmCountMap);
			}
			if (resetSizeTracker) {
				VsnapRemainingSizeMap = new ConcurrentHashMap<>(VsnapRemSizeMap);
			}
		} finally {
			authService.deleteSession(adminSessionId);
		}
	}

	public Long getStorageVmCount(String storageId) {
		// An unknown storage reads as 0 VMs rather than null.
		Long val = vsnapVmCounter.get(storageId) != null ? vsnapVmCounter.get(storageId) : 0L;
		return val;
	}

	public void addVmToVsnapByCount(String storageId) {
		// merge seeds an absent storage with the delta: absent gives 1, and 4 gives 5.
		vsnapVmCounter.merge(storageId, 1L, Long::sum);
	}

	public void addVmsToStorageByCount(Long vmsCount, String storageId) {
		vsnapVmCounter.merge(storageId, vmsCount, Long::sum);
	}

	/**
	 * Takes one VM off the count and adds its size back to the remaining space.
	 */
	public void removeVmFromStorage(String storageId, Long vmSize) {
		removeVmFromStorageCountTracker(storageId);
		removeVmFromStorageSizeTracker(vmSize, storageId);
	}

	/*
	 * Decrements the VM count of the given storage, never below 1
	 */
	public void removeVmFromStorageCountTracker(String storageId) {
		if (storageId == null) {
			return;
		}
		Long counter = vsnapVmCounter.get(storageId);
		if (counter != null) {
			if (counter > 1L) {
				vsnapVmCounter.put(storageId, counter - 1L);
			}
		}
	}

	/**
	 * After this, the next loadAllLoadBalanceTrackers rebuilds both maps, because each loader runs
	 * only on an empty map.
	 */
	public void clearLoadBalancerCounter() {
		vsnapVmCounter.clear();
		VsnapRemainingSizeMap.clear();
	}

	/*
	 * Storage ids of the VM counter sorted in ascending order
	 */
	public List<String> getDescendingOrderMaxVms() {
		return vsnapVmCounter.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(s -> s.getKey())
				.collect(Collectors.toList());
	}

	private DTOCatalogProvider getCatalogProvider() {
		if (catalogProvider != null) {
			return catalogProvider;
		}
		// Connected on first use and cached in the field for later queries.
		catalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);
		return catalogProvider;
	}

	/**
	 * Builds a map of storage id to committed VM count from the recovery catalog
	 * 
	 * @param adminSessionId
	 * @return
	 */
	private Map<String, Long> generateStorageCountMap(SessionIdentifier adminSessionId) {
		Set<String> storageIds = getUniquesStorageIdsFromHypervisorRecvoery(adminSessionId);
		// One catalog query per storage id; the ids come from a Set, so toMap never meets a
		// duplicate key.
		Map<String, Long> vmConuterMap = storageIds.stream()
				.collect(Collectors.toMap(id -> id, id -> getStorageAlreadyCommitedVmCount(id)));
		return vmConuterMap;
	}

	public Long getStorageAlreadyCommitedVmCount(String vsnapStorageId) {
		Set<String> uniquePk = new HashSet<>();
		DTOCatalogProvider catalogProvider = getCatalogProvider();
		List<Object> filter = new ArrayList<Object>();
		if (vsnapStorageId != null) {
			Map obj = new HashMap<String, Object>();
			// Every value is wrapped in literal quotes so that the List's toString yields the
			// filter text the catalog query receives.
			obj.put("property", "\"protectionInfo.storageSnapshots.storageId\"");
			obj.put("value", "\"" + vsnapStorageId + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}
		Map obj2 = new HashMap<String, Object>();
		obj2.put("property", "\"protectionInfo.storageInfo\"");
		obj2.put("op", "\"EXISTS\"");
		obj2.put("value", "\"\"");

		filter.add(obj2);
		// Fetches every matching version, from offset 0 up to Integer.MAX_VALUE, with no paging.
		List<HypervisorVirtualMachineDTO> vms = catalogProvider.query(new HypervisorVirtualMachineDTO(),
				filter.toString(), null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		// Versions are deduplicated on primary key plus storage info: three versions of one VM
		// with the same storage info count as 1.
		Long count = vms.stream()
				.filter(vm -> uniquePk.add(vm.getPrimaryKey() + ":" + vm.getProtectionInfo().getStorageInfo()))
				.collect(Collectors.counting());
		logger.info(" storage count :::: " + vsnapStorageId + " : " + count);
		return count;
	}

	public void addVmToStorageBySize(Long vmSize, String storageId) {
		// Not bounded below, so remaining size can go negative. A storage with no tracked size is
		// recorded as having 0 remaining, not its size minus the VM.
		VsnapRemainingSizeMap.compute(storageId, (k, remainingSize) -> remainingSize != null ? remainingSize - vmSize : 0L);
	}

	public void removeVmFromStorageSizeTracker(Long vmSize, String StroageId) {
		Long remainingSize = VsnapRemainingSizeMap.get(StroageId);
		if ((remainingSize != null) && vmSize >= 1L) {
			VsnapRemainingSizeMap.put(StroageId, (remainingSize + vmSize));
		}
	}

	public Long getStorageRemainingSize(String storageId) {
		return VsnapRemainingSizeMap.get(storageId);
	}

	private Set<String> getUniquesStorageIdsFromHypervisorRecvoery(SessionIdentifier UserSessionId) {
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		Set<String> storageIds = new HashSet<>();
		List<FilterWithOp> filterWithOps = new ArrayList<>();
		// Only VMs that have protection info, have storage snapshots and have a session id above 0
		// are grouped.
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.storageSnapshots", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
		// Encoded because the filter travels in the query string.
		filter = StringUtils.encodeURL(filter);
		String embed = "&embed=(children(properties))";
		// Asks for counts grouped by snapshot storage id; only the group keys are read back, not
		// the counts.
		String body = "{\"op\":[{\"operation\":\"count\",\"fieldname\":\"protectionInfo.storageSnapshots.storageId\",\"outputname\":\"count\"}],\"group\":[\"protectionInfo.storageSnapshots.storageId\"],\"copytype\":\"versiononly\"}";
		String path = "?action=aggregate&filter=" + filter + embed;
		JsonNode jBody = null;
		try {
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
		} catch (IOException e) {
		}
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(body, UserSessionId.getID());

			String HypervisorVmAggregateURL = HYPERVISORVM_AGGREGATE_URL + path;
			Map<String, Object> response = restTemplate
					.exchange(new URI(HypervisorVmAggregateURL), HttpMethod.POST, request, Map.class).getBody();
			ArrayNode array = null;
			JsonNode resultss = mapper.convertValue(response.get("results"), JsonNode.class);
			if (resultss.isArray()) {
				array = (ArrayNode) resultss;
			}
			Iterator<JsonNode> aggRes = array.iterator();
			aggRes.forEachRemaining(r -> {
				try {
					// Takes the first storageId in each group key. A missing node makes the next
					// get throw, and the catch logs and skips only that group.
					JsonNode storageidJ = r.get("_id").get("protectionInfo").get("storageSnapshots").get("storageId")
							.get(0);
					if (storageidJ != null) {
						storageIds.add(storageidJ.asText());
					}
				} catch (Exception e1) {
					logger.info("error :" + e1);
				}
			});
		} catch (Exception e) {
			// Any request or parse failure is logged, and the ids gathered so far, possibly none,
			// are returned.
			logger.info("error :" + e);
		}
		return storageIds;
	}
}
