/*
 * Keeps an in-memory map from hypervisor id to cloud storage id, filled from the local REST API.
 * getStorageId reads the map under a lock on it and, on a miss, refreshes by calling /api/cloud
 * and then /api/hypervisor with the caller's session before reading again. Cloud entries pair
 * hypervisor and storage ids by position; hypervisors with no cloud are stored with a null value,
 * so looking them up again does not trigger another refresh.
 */
package com.seldevel.ecx.api.hypervisor.domain;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class CloudStorageMap {
	private static final Logger logger = LoggerFactory.getLogger(CloudStorageMap.class);

	private final Map<String, String> map = new HashMap<>();

	@Autowired
	private RestClientFactory restClientFactory;
	
	/**
	 * Static and shared by every instance: the first refresh passes null, and later ones hand back
	 * the template from the previous client.
	 */
	private static RestTemplate restTemplate;
	
	public String getStorageId(String session, String hypervisorId) {
		if (hypervisorId == null || hypervisorId.isEmpty())
			return null;
		
		synchronized (map) {
			// The check uses containsKey rather than a non-null value, so hypervisors recorded
			// with null storage still count as known.
			if (! map.containsKey(hypervisorId))
				refresh(session);
			
			return map.get(hypervisorId);
		}
	}
	
	private void refresh(String session) {
		try {
			// The client targets port 8082 on localhost without SSL, with a 120000 ms (two minute)
			// timeout.
			RestClient hypervisorClient = restClientFactory.createRestClient("localhost")
					.ignoreCert(true).timeout(120000).ssl(false).port(8082).restTemplate(restTemplate).create();
			restTemplate = hypervisorClient.getRestTemplate();

			Clouds clouds = hypervisorClient.call("/api/cloud").header("X-Endeavour-Sessionid", session).executeFailNot2XX(HttpMethod.GET, Clouds.class);
			
			if (clouds != null && clouds.getClouds() != null) {
				for (Cloud cloud : clouds.getClouds()) {
					if (cloud != null && cloud.getHypervisorIds() != null && cloud.getStorageIds() != null &&
							cloud.getHypervisorIds().size() == cloud.getStorageIds().size()) {
						for (int i = 0; i < cloud.getHypervisorIds().size(); i++)
							map.put(cloud.getHypervisorIds().get(i).toString(), cloud.getStorageIds().get(i).toString());
					}
				}				
			}

			Hypervisors hypervisors = hypervisorClient.call("/api/hypervisor").header("X-Endeavour-Sessionid", session).executeFailNot2XX(HttpMethod.GET, Hypervisors.class);
			
			if (hypervisors != null && hypervisors.getHypervisors() != null) {
				for (Hypervisor hypervisor : hypervisors.getHypervisors()) {
					// An id already set from a cloud keeps its storage id; only unseen hypervisors
					// are added with null.
					if (hypervisor != null && hypervisor.getId() != null && ! map.containsKey(hypervisor.getId()))
							map.put(hypervisor.getId(), null);
				}				
			}
		} catch (Exception e) {
			// Any failure is only logged, so the map keeps whatever was added before it and the
			// lookup returns that value or null.
			logger.info("Failed to get cloud info for hypervisor to storage map", e);
		}
	}
	
	public static class Clouds {
		private List<Cloud> clouds;

		public List<Cloud> getClouds() {
			return clouds;
		}
	}
	
	public static class Cloud {
		private List<Integer> hypervisorIds;
		private List<Integer> storageIds;
		
		public List<Integer> getHypervisorIds() {
			return hypervisorIds;
		}
		
		public List<Integer> getStorageIds() {
			return storageIds;
		}
	}
	
	public static class Hypervisors {
		private List<Hypervisor> hypervisors;

		public List<Hypervisor> getHypervisors() {
			return hypervisors;
		}
	}
	
	public static class Hypervisor {
		private String id;
		
		public String getId() {
			return id;
		}
	}
}
