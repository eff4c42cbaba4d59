package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * This class provides services for load balanced storage context node selection
 */
@Component("appLoadBalancerTracker")
public class LoadBalancerTracker {

	/**
	 * Remaining size per storage id. Load and reload assign a new map instead of clearing this
	 * one, so a reader sees either the old contents or the new ones.
	 */
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private AuthService authService;

	private DTOCatalogProvider catalogProvider;
	private Map<String, Long> VsnapRemainingSizeMap = new ConcurrentHashMap<>();
	// [K: storage id, V: database count]
	private Map<String, Long> vsnapDbCounter = new ConcurrentHashMap<>();

	private static final Logger logger = LoggerFactory.getLogger(LoadBalancerTracker.class);
	private static final String PROTOCOL = "http";
	private static final String LOCALHOST = "localhost";
	private static final String PORT = "8082";
	private static final String BASE_URL = PROTOCOL + "://" + LOCALHOST + ":" + PORT + "/";
	private static final String APPLICATIONDATABASE_AGGREGATE_URL = BASE_URL
			+ "api/endeavour/catalog/recovery/applicationdatabase";

	
	
	
	/*
	 *  =================================================================
	 *  ============== Application Database Load Balance Aggregate ============ 
	 *  =================================================================
	 */
	/**
	 * This method maintains map VsnapDbCounter - does this using the Catalog Database
	 */
	public void loadStorageDbCounter() {
		/*
		 * [K: storage id, V: database count]
		 */
		if (vsnapDbCounter.isEmpty()) {
			// The admin session is deleted in the finally block, even when building the count map
			// throws.
			SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
			try {
				Map<String, Long> dbCountMap = generateStorageCountMap(adminSessionId);
				// This runs only while the counter is empty. Counts added later through
				// addDbsToStorageByCount are kept until reloadLoabBalance runs.
				vsnapDbCounter = new ConcurrentHashMap<>(dbCountMap);
			} finally {
				authService.deleteSession(adminSessionId);
			}
		}
	}

	private Map<String, Long> generateStorageCountMap(SessionIdentifier adminSessionId) {
		/*
		 * [K: storage id, V: database count]
		 */
		// Fetch Catalog Storage ID's
		Set<String> storageIds = getUniqueStorageIdsFromDatabaseRecovery(adminSessionId);
		// Runs one catalog query per storage id. The ids come from a Set, so toMap never meets a
		// duplicate key.
		Map<String, Long> vmConuterMap = storageIds.stream()
				.collect(Collectors.toMap(id -> id, id -> getStorageAlreadyCommitedDbCount(id)));

		return vmConuterMap;
	}

	/**
	 * This method is used to calculate the Database Count for a storageId
	 * 
	 * @param vsnapStorageId
	 * @return number of databases in the recovery catalog on the storage
	 */
	public Long getStorageAlreadyCommitedDbCount(String vsnapStorageId) {
		/*
		 * [K: storage id, V: database count]
		 */
		DTOCatalogProvider catalogProvider = getCatalogProvider();

		// With a null storage id the filter list stays empty, and the query counts databases
		// across all storages.
		List<Object> filter = new ArrayList<>();
		if (vsnapStorageId != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			// The values carry their own quotes because the list is passed to the query as text
			// through toString.
			obj.put("property", "\"protectionInfo.storageSnapshots.storageId\"");
			obj.put("value", "\"" + vsnapStorageId + "\"");
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		// Offset 0 with a limit of Integer.MAX_VALUE fetches every matching version-only record in
		// one call.
		List<DatabaseInfo> vms = catalogProvider.query(new DatabaseInfo(), filter.toString(), null, 0,
				Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		/*
		 * Calculate Database Count For a Vsnap
		 */
		Long count = vms.stream().filter(vm -> !vm.getName().isEmpty()).collect(Collectors.counting());

		logger.info(" database count :::: " + vsnapStorageId + " : " + count);

		return count;
	}

	/**
	 * This method is used get catalog provider object Returns Active Instance of
	 * Catalog Provider
	 * 
	 * @return the recovery catalog provider
	 */
	private DTOCatalogProvider getCatalogProvider() {
		// The provider is connected once and reused for every later count query.
		if (catalogProvider != null) {
			return catalogProvider;
		}

		catalogProvider = catalogFactory.getCatalog("recovery", null).connect(null);

		return catalogProvider;
	}

	/**
	 * 
	 * return the aggregate query result for unique storage ids present in 
	 * recovery catalog
	 * @param UserSessionId
	 * @return unique storage ids
	 */
	private Set<String> getUniqueStorageIdsFromDatabaseRecovery(SessionIdentifier UserSessionId) {
		RestTemplate restTemplate = new RestTemplate();
		ObjectMapper mapper = new ObjectMapper();
		Set<String> storageIds = new HashSet<String>();

		List<FilterWithOp> filterWithOps = new ArrayList<>();
		filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filterWithOps.add(new FilterWithOp("protectionInfo.storageSnapshots", "EXISTS", null));
		// Only catalog records that have storage snapshots and a session id above 0 are
		// aggregated.
		filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));
		String filter = FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0]));
		filter = StringUtils.encodeURL(filter);
		String embed = "&embed=(children(properties))";
		// Groups the records by storage id and counts each group. Each result row carries the
		// storage id array under _id.
		String body = "{\"op\":[{\"operation\":\"count\",\"fieldname\":\"protectionInfo.storageSnapshots.storageId\",\"outputname\":\"count\"}],\"group\":[\"protectionInfo.storageSnapshots.storageId\"],\"copytype\":\"versiononly\"}";
		String path = "?action=aggregate&filter=" + filter + embed;
		JsonNode jBody = null;
		try {
			jBody = mapper.readTree(body);
		} catch (JsonProcessingException e) {
		} catch (IOException e) {
		}
		// Any failure of the request or the response handling is logged, and the set collected so
		// far is returned. That set is empty if the call itself failed.
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(body, UserSessionId.getID());
			String ApplicationDatabaseAggregateURL = APPLICATIONDATABASE_AGGREGATE_URL + path;
			Map<String, Object> response = restTemplate
					.exchange(new URI(ApplicationDatabaseAggregateURL), HttpMethod.POST, request, Map.class).getBody();
			ArrayNode array = null;
			JsonNode results = mapper.convertValue(response.get("results"), JsonNode.class);

			if (results.isArray()) {
				array = (ArrayNode) results;
			}
			Iterator<JsonNode> aggRes = array.iterator();
			aggRes.forEachRemaining(r -> {
				try {
					// A result row missing any part of this path fails alone. It is logged and
					// skipped, and the other rows are still read.
					JsonNode storageidJ = r.get("_id").get("protectionInfo").get("storageSnapshots").get("storageId")
							.get(0);
					if (storageidJ != null)
						storageIds.add(storageidJ.asText());
				} catch (Exception e) {
					logger.info("error :" + e);
				}
			});
		} catch (Exception e) {
			logger.info("error :" + e);
		}
		return storageIds;
	}

	/**
	 * This method is used to load Vsnap rem Size Map
	 * 
	 * @param taskContext
	 */
	public void loadStorageSizetracker(TaskContext taskContext) {
		// Loads only while the map is empty, so sizes already reduced by earlier selections are
		// not overwritten.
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

	/**
	 * This method is used to fetch remaining size of a given vSnapServer
	 * 
	 * @param storageId
	 * @return tracked remaining size, or null if the storage is not tracked
	 */
	public Long getStorageRemainingSize(String storageId) {
		// Returns null for a storage id that has never been loaded or updated.
		return VsnapRemainingSizeMap.get(storageId);
	}

	/**
	 * This method is used to update vSnapServer Size using vm size
	 * 
	 * @param vmSize
	 * @param storageId
	 */
	public void addVmToStorageBySize(Long vmSize, String storageId) {
		// Example: 500 remaining and a VM of 120 leaves 380. The value can go below zero. An
		// untracked storage is recorded with 0.
		VsnapRemainingSizeMap.compute(storageId,
				(k, remainingSize) -> remainingSize != null ? remainingSize - vmSize : 0l);
	}

	/**
	 * this method is used to reload the load balance Vsnap Map
	 * 
	 * @param taskContext
	 */
	public void reloadLoabBalance(TaskContext taskContext) {
		// Replaces both trackers with fresh catalog and storage data.
		reloadLoabBalance(taskContext, true, true);
	}

	/**
	 * this method is used to reload the load balance Vsnap Map
	 * 
	 * @param taskContext
	 * @param resetDbTracker
	 *            : replace the map tracking database count instead of only adding missing entries
	 * @param resetSizeTracker
	 *            : replace the map tracking remaining size of storage Id instead of only adding missing entries
	 */
	public void reloadLoabBalance(TaskContext taskContext, boolean resetDbTracker, boolean resetSizeTracker) {
		// The admin session is deleted in the finally block whatever happens during the reload.
		SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
		try {
			// load database count tracker
			Map<String, Long> dbCountMap = generateStorageCountMap(adminSessionId);
			// Without a reset, only storages not yet tracked are added. Existing counts, including
			// in-memory increments, are kept.
			if (!resetDbTracker) {
				dbCountMap.entrySet().stream().filter(v -> v != null).forEach(v -> {
					Long l = vsnapDbCounter.putIfAbsent(v.getKey(), v.getValue());
				});
			}
			// load space tracker
			Map<String, Long> VsnapRemSizeMap = LoadBalanceUtil.getStorageSize(taskContext, adminSessionId);
			if (!resetSizeTracker) {
				VsnapRemSizeMap.entrySet().stream().filter(s -> s != null).forEach(s -> {
					Long l = VsnapRemainingSizeMap.putIfAbsent(s.getKey(), s.getValue());
				});
			}

			// Both fetches have finished before either map is replaced. If either fetch throws,
			// neither map is replaced.
			if (resetDbTracker) {
				vsnapDbCounter = new ConcurrentHashMap<>(dbCountMap);
			}
			if (resetSizeTracker) {
				VsnapRemainingSizeMap = new ConcurrentHashMap<String, Long>(VsnapRemSizeMap);
			}
		} finally {
			authService.deleteSession(adminSessionId);
		}
	}

	/**
	 * This method is used to get a vsnap Database count
	 * 
	 * @param storageId
	 * @return tracked database count, 0 if the storage is not tracked
	 */
	public Long getStorageDbCount(String storageId) {
		// An untracked storage counts as 0 databases.
		Long val = vsnapDbCounter.get(storageId) != null ? vsnapDbCounter.get(storageId) : 0L;
		return val;
	}

	/**
	 * this method is used to add databases to the tracked count of a storage
	 * 
	 * @param dbsCount
	 * @param storageId
	 */
	public void addDbsToStorageByCount(Long dbsCount, String storageId) {
		// Example: a tracked count of 4 plus 2 gives 6. An untracked storage starts at dbsCount.
		vsnapDbCounter.merge(storageId, dbsCount, Long::sum);
	}

	/**
	 * This method loads both database count and remaining size maps
	 * 
	 * @param taskContext
	 */
	public void loadAllLoadBalanceTrackers(TaskContext taskContext) {
		// Each tracker loads only if it is still empty.
		loadStorageDbCounter();
		loadStorageSizetracker(taskContext);
	}

}
