package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class LoadBalanceUtil {

	private static final Logger logger = LoggerFactory.getLogger(LoadBalanceUtil.class);

	private static final String STORAGE_URL = "http://localhost:8082/api/storage";
	private static final String STORAGES = "storages";
	private static final String CAPACITY = "capacity";
	private static final String TOTAL = "total";
	private static final String FREE = "free";
	private static final String STORAGEID = "id";
	
	public static final String USER_SESSION_ID = "userSessionId";
	public static final String LOAD_BALANCE_SELECTOR = "appLoadBalanceSelector";
	public static final String LOAD_BALANCER_TRACKER = "appLoadBalancerTracker";
	public static final String FREESPACELOADBALANCE = "freeSpaceLoadBalance";
	public static final String DBCOUNTLOADBALANCE = "dbCountLoadBalance";
	public static final String PERCENTAGEUTILIZATIONLOADBALANCE = "percentageUtilizationLoadBalance";
	public static final String RANDOMLOADBALANCE = "randomLoadBalance";
	public static final String RATIOLOADBALANCE = "ratioLoadBalance";	

	/**
	 * Get the Vsnap strage information from storage server API call and put the value in Map. iterate
	 * and get the free size for each storage.
	 */

	public static synchronized Map<String, Long> getStorageSize(TaskContext taskContext, SessionIdentifier userSessionId) {

		// Synchronized on the class, so concurrent calls run one at a time. getTotalStorageSize is
		// not synchronized and can run alongside. Any failure is only logged, including a null
		// session or bad response, and returns whatever the map holds by then, possibly empty.
		RestTemplate restTemplate = new RestTemplate();
		List<Map<String, Object>> storages = null;
		Map<String, Long> storageSizeMap = new HashMap<String, Long>();

		try {
			/** Create HDP Request Entity with proper headers for request authentication  **/
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

			/** http://localhost:8082/api/storage?value=vsnap **/
			String jobSessionsURL = STORAGE_URL + "?value=vsnap";

			logger.info("Get available Storage  :::" + jobSessionsURL);

			Map<String, Object> response = (Map<String, Object>) restTemplate.exchange(
					new URI(jobSessionsURL), HttpMethod.GET, request, Map.class).getBody();

			// A response without "storages" yields an empty map.
			storages = (List<Map<String, Object>>) response.get(STORAGES);

			if(storages == null || storages.isEmpty()) {
				return storageSizeMap;      		
			}
			storages.forEach(s -> {
				String id = getStorageIdFromStorageSpec(s);
				Long free = getFreeSpaceFromStorageSpec(s);
				// Entries without a String id are skipped. Free space is 0 when capacity is
				// missing or "free" is not a number.
				if(id != null) {
					storageSizeMap.put(id, free);
				}
			});			
		}
		catch(Exception e) {
			logger.info("LoadBalance:  Unable to get the storages size info.");
		}
		return storageSizeMap;
	}

	/**
	 * Get the Vsnap storage information from storage server API call and put the value in Map. iterate
	 * and get the total size for each storage.
	 */

	public static Map<String, Long> getTotalStorageSize(TaskContext taskContext, SessionIdentifier userSessionId) {

		// Same request and failure handling as getStorageSize, but collects the "total" capacity.
		RestTemplate restTemplate = new RestTemplate();
		List<Map<String, Object>> storages = null;
		Map<String, Long> storageSizeMap = new HashMap<String, Long>();

		try {
			/** Create HDP Request Entity with proper headers for request authentication  **/
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

			/** http://localhost:8082/api/storage?value=vsnap **/
			String jobSessionsURL = STORAGE_URL + "?value=vsnap";

			logger.info("Get available Storage  :::" + jobSessionsURL);

			Map<String, Object> response = (Map<String, Object>) restTemplate.exchange(
					new URI(jobSessionsURL), HttpMethod.GET, request, Map.class).getBody();

			storages = (List<Map<String, Object>>) response.get(STORAGES);

			if(storages == null || storages.isEmpty()) {
				return storageSizeMap;      		
			}
			storages.forEach(s -> {
				String id = getStorageIdFromStorageSpec(s);
				Long total = getTotalSpaceFromStorageSpec(s);
				if(id != null) {
					storageSizeMap.put(id, total);
				}
			});			
		}
		catch(Exception e) {
			logger.error("LoadBalance:  Unable to get the storages total size info.", e);
		}
		return storageSizeMap;
	}

	/**
	 * Extract the free space size from Storage Spec
	 */
	private static Long getFreeSpaceFromStorageSpec(Map<String, Object> storage) {
		try {
			Map<String, Object> capacity = (Map<String, Object>) storage.get(CAPACITY);
			// Any non-numeric "free" value throws ClassCastException here and
			// yields 0.
			Long free = capacity != null ?((Number) capacity.get(FREE)).longValue() : 0L;
			return free;
		}
		catch(Exception e) {
			return 0L;
		}
	}

	/**
	 * Extract the Id from Storage Spec
	 */
	private static String getStorageIdFromStorageSpec(Map<String, Object> storage) {
		try {
			// A non-String id throws ClassCastException and yields null, so the entry is skipped.
			String id = (String) storage.get(STORAGEID);
			return id;
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Extract the total space size from Storage Spec
	 */
	private static Long getTotalSpaceFromStorageSpec(Map<String, Object> storage) {
		try {
			Map<String, Object> capacity = (Map<String, Object>) storage.get(CAPACITY);
			Long total = capacity != null ?((Number) capacity.get(TOTAL)).longValue() : 0L;
			return total;
		}
		catch(Exception e) {
			return 0L;
		}
	}

	/**
	 * Calculate the Percentage utilization of Vsnap server i.e Remaining size/ Total size
	 */
	public static Float calculatePercentageUtilizationForVsnap(Long storageRemainingSize,
			Long totalVsnapSpace) {
		// A zero in either value returns 0 before dividing. The result is remaining over total,
		// for example 250 of 1000 gives 0.25. Both arguments must be non-null.
		if( (storageRemainingSize == 0L) || (totalVsnapSpace == 0L)){ 
			return 0f;
		}

		Float val =  (float) storageRemainingSize / (float) totalVsnapSpace ;
		return val;
	}

	/**
	 * Calculate the Ratio for Ration value load balance i.e weight by count / DB count on Vsnap + remaining space ratio * weight by size
	 */
	public static Float calculateRatioLoadBalance(Long dbCountOnVsnap,
			Float wtByCount, Float remainingSpaceRatioForVsnap, Float wtBySize) {
		// A lower DB count and more remaining space both raise the score. Example: count 4,
		// wtByCount 1, ratio 0.5, wtBySize 2 gives 0.25 + 1.0 = 1.25. A count of 0 gives Infinity,
		// since float division does not throw.
		Float val =  (1 *  wtByCount/((float) dbCountOnVsnap)) +   (remainingSpaceRatioForVsnap * wtBySize) ;
		return val;
	}

	/**
	 * Calculate the ratio for remaining space for each Vsnap
	 */
	public static Float calculateRemainingSpaceRatioForVsnap(
			Long remainingSpaceForVsnap, Long totalRemainingSpace) {
		// Zero remaining space returns 0 even when the total is also 0. A nonzero remaining space
		// over a zero total returns Float.MAX_VALUE. Example: 300 of 1200 gives 0.25.
		if(remainingSpaceForVsnap == 0L) {
			return 0f;
		}
		if(totalRemainingSpace == 0L) {
			return Float.MAX_VALUE;
		}
		Float val =  (float) remainingSpaceForVsnap / (float) totalRemainingSpace ;
		return val;

	}
}
