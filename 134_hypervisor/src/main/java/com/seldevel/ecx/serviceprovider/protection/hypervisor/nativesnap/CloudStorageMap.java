/*
 * Maps a hypervisor id to the id of the cloud storage behind it, for CloudDatastoreResolver. On a
 * lookup miss, getStorageId logs in as the native admin user, refresh rebuilds the map from two
 * local REST endpoints, and the session is deleted in a finally block. Failures are logged and
 * swallowed, and the lookup then returns null.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class CloudStorageMap
{
	private static final Logger logger = LoggerFactory.getLogger(CloudStorageMap.class);

	/**
	 * Filled by refresh. A hypervisor with no cloud is stored with a null value, so it counts as
	 * known and does not trigger another refresh.
	 */
	private final Map<String, String> map = new HashMap<String, String>();
	private final RestClientFactory restClientFactory;
	/**
	 * Static, so every instance shares it: the first refresh passes the current value to the
	 * builder, and later refreshes reuse the template the created client returns.
	 */
	private static RestTemplate restTemplate;
	private final AuthService authService;
	
	public CloudStorageMap(AuthService authService, RestClientFactory restClientFactory)
	{
		super();
		this.authService = authService;
		this.restClientFactory = restClientFactory;
	}
	
	public String getStorageId(String hypervisorId)
	{
		// Null or empty ids return null without any login.
		if((hypervisorId == null) || (hypervisorId.isEmpty()))
		{
			return null;
		}
		// Locking on the map lets only one refresh or lookup run at a time for each instance.
		synchronized (this.map)
		{
			SessionIdentifier sessionId = null;
			try
			{
				// An id that neither endpoint lists stays absent, so every lookup of it logs in
				// and refreshes again.
				if(!this.map.containsKey(hypervisorId))
				{
					// A failed login returns null, so refresh is skipped and the lookup returns
					// null unless the id is already cached.
					sessionId = createSession();
					if(sessionId != null)
					{
						refresh(sessionId.getID());
					}
				}
				final String storageId = this.map.get(hypervisorId);
				return storageId;
			}
			finally
			{
				deleteSession(sessionId);
			}
		}
	}

	/**
	 * Returns null instead of throwing when the login fails.
	 */
	public SessionIdentifier createSession()
	{
		try
		{
			return this.authService.loginAsNativeAdminUser();
		}
		catch (Exception e)
		{
			logger.info("Failed to login to get cloud info", e);
			return null;
		}
	}
	
	/**
	 * Accepts null, and ignores any error while deleting.
	 */
	public void deleteSession(SessionIdentifier sessionId)
	{
		try
		{
			if(sessionId != null)
			{
				this.authService.deleteSession(sessionId);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	private void refresh(final String session)
	{
		try
		{
			// Calls the local service over plain HTTP on port 8082, with a 120-second timeout.
			final RestClient hypervisorClient = this.restClientFactory.createRestClient("localhost").ignoreCert(true).timeout(120000).ssl(false).port(8082).restTemplate(restTemplate).create();
			restTemplate = hypervisorClient.getRestTemplate();
			final Clouds clouds = hypervisorClient.call("/api/cloud").header("X-Endeavour-Sessionid", session).executeFailNot2XX(HttpMethod.GET, Clouds.class);
			if((clouds != null) && (clouds.getClouds() != null))
			{
				for(final Cloud cloud : clouds.getClouds())
				{
					// Entries whose id lists are missing or differ in length are skipped, because
					// ids are paired by index.
					if((cloud == null) || (cloud.getHypervisorIds() == null) || (cloud.getStorageIds() == null) || (cloud.getHypervisorIds().size() != cloud.getStorageIds().size()))
					{
						continue;
					}
					//There should be an equal number of hypervisorId and storageId
					for(int i=0; i<cloud.getHypervisorIds().size(); i++)
					{
						// Integer ids become decimal strings; for example, hypervisorIds [3, 7]
						// with storageIds [10, 12] map "3" to "10" and "7" to "12".
						this.map.put(cloud.getHypervisorIds().get(i).toString(), cloud.getStorageIds().get(i).toString());
					}
				}
			}

			//Add the hypervisor IDs that do not have a cloud, so that they are known and not looked up again.
			final Hypervisors hypervisors = hypervisorClient.call("/api/hypervisor").header("X-Endeavour-Sessionid", session).executeFailNot2XX(HttpMethod.GET, Hypervisors.class);
			if((hypervisors != null) && (hypervisors.getHypervisors() != null))
			{
				for(final Hypervisor hypervisor : hypervisors.getHypervisors())
				{
					if((hypervisor == null) || (hypervisor.getId() == null) || (this.map.containsKey(hypervisor.getId())))
					{
						continue;
					}
					this.map.put(hypervisor.getId(), null);
				}
			}
		}
		catch (Exception e)
		{
			// A failure part-way keeps whatever was already added to the map.
			logger.info("Failed to get cloud info for hypervisor to storage map", e);
		}
	}
	
	/**
	 * Response body of /api/cloud.
	 */
	public static class Clouds
	{
		private List<Cloud> clouds;

		public List<Cloud> getClouds()
		{
			return this.clouds;
		}
	}

	public static class Cloud
	{
		private List<Integer> hypervisorIds;
		private List<Integer> storageIds;

		public List<Integer> getHypervisorIds()
		{
			return this.hypervisorIds;
		}

		public List<Integer> getStorageIds()
		{
			return this.storageIds;
		}
	}
	
	/**
	 * Response body of /api/hypervisor; only the id is read.
	 */
	public static class Hypervisors
	{
		private List<Hypervisor> hypervisors;

		public List<Hypervisor> getHypervisors()
		{
			return this.hypervisors;
		}
	}

	public static class Hypervisor
	{
		private String id;

		public String getId()
		{
			return this.id;
		}
	}
}
