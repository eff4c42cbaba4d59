/*
 * Fetches registered vadp proxies from a local REST service and adds to a proxy the details of the
 * virtual machine it runs on. initVadpProxiesRest must run first. It lazily builds the four REST
 * callers that the lookups share, and the search methods use those callers without checking for
 * null. getRegisteredProxiesFromSPP parses the "vadps" array, drops entries with a null id and
 * fills in defaults. addVirtualProxyMachineInfo finds the VM by MAC address, copies its host and
 * cluster, and collects datastore keys from the volumes mounted on that host. Each response is a
 * JSON string: json-lib extracts the wanted array and a shared Jackson mapper binds it.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.vadpproxy.impl.VadpProxyRestClient;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

public class VadpProxyVadpProxiesRestSpp {

	@Autowired
	private VadpProxyRestClient vadpProxyRestClient;

	private final static String VADP_API_SCHEME = "http";
	private final static String VADP_API_HOST = "localhost";
	private final static String VADP_API_PORT = "8082";
	private final static String VADP_API_ENDPOINT = "/api/vadp";
	private final static String SITE_API_ENDPOINT = "/api/site";
	
	private final static String HYPERVISORSEARCH_API_SCHEME = "http";
	private final static String HYPERVISORSEARCH_API_HOST = "localhost";
	private final static String HYPERVISORSEARCH_API_PORT = "8082";
	private final static String HYPERVISORSEARCH_API_ENDPOINT_VM = "/api/hypervisor/search?resourceType=vm&from=hlo";
	private final static String HYPERVISORSEARCH_API_ENDPOINT_VOLUME = "/api/hypervisor/search?resourceType=volume&from=hlo";
	
	private final static String PROXY_TYPE = "vadp";

	private static final Logger logger = LoggerFactory.getLogger(VadpProxyVadpProxiesRestSpp.class);
	/**
	 * Static, so the setting applied in init is shared by every instance and by every parse in
	 * this class.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Each caller stays null until initVadpProxiesRest creates it and is then reused for every
	 * request to its endpoint.
	 */
	VadpProxyRestClient.CallSPP restClientCallSppApiVadp = null;
	VadpProxyRestClient.CallSPP restClientCallSppApiSite = null;
	VadpProxyRestClient.CallSPP restClientCallSppHypervisorSearchVm = null;
	VadpProxyRestClient.CallSPP restClientCallSppHypervisorSearchVolume = null;
	
	
	/**
	 * Stops Jackson from failing on response fields that Vm, Volume or VadpProxyInfo do not model,
	 * so those fields are skipped instead.
	 */
	@PostConstruct
	public void init() {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	
	/**
	 * One entry of the "vms" array returned by the VM search; addVirtualProxyMachineInfo copies
	 * its host and cluster fields onto the proxy.
	 */
	public static class Vm {
		private String name;
		private String uniqueId;
		private String hypervisorManagementServerID;
		private String hypervisorHostKey;
		private String hypervisorHostname;
		private ObjectSummary cluster;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public String getHypervisorManagementServerID() {
			return hypervisorManagementServerID;
		}

		public void setHypervisorManagementServerID(String hypervisorManagementServerID) {
			this.hypervisorManagementServerID = hypervisorManagementServerID;
		}

		public String getHypervisorHostKey() {
			return hypervisorHostKey;
		}

		public void setHypervisorHostKey(String hypervisorHostKey) {
			this.hypervisorHostKey = hypervisorHostKey;
		}

		public String getHypervisorHostname() {
			return hypervisorHostname;
		}

		public void setHypervisorHostname(String hypervisorHostname) {
			this.hypervisorHostname = hypervisorHostname;
		}

		public ObjectSummary getCluster() {
			return cluster;
		}

		public void setCluster(ObjectSummary cluster) {
			this.cluster = cluster;
		}
		
	}
	

	
	/**
	 * Name and key pair; for a VM's cluster, the key becomes the proxy's cluster id and the name
	 * its cluster name.
	 */
	public static class ObjectSummary {
		private String name;
		private String key;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getKey() {
			return key;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
	}

	
	
	/**
	 * One entry of the "volumes" array; nativeKey is the value collected as a datastore key, and
	 * mountedHostKeys is matched against the VM's host key.
	 */
	public static class Volume {
		private String name;
		private String nativeKey;
		private String[] mountedHostKeys;
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}

		public String getNativeKey() {
			return nativeKey;
		}

		public void setNativeKey(String nativeKey) {
			this.nativeKey = nativeKey;
		}

		
		public String[] getMountedHostKeys() {
			return mountedHostKeys;
		}

		
		public void setMountedHostKeys(String[] mountedHostKeys) {
			this.mountedHostKeys = mountedHostKeys;
		}

	}
	
	
	
	
	
	/**
	 * A caller is built only while its field is null, so a repeated call keeps the existing
	 * callers. The two search callers differ only in the resourceType query string fixed into
	 * their endpoint.
	 */
	public void initVadpProxiesRest() {

		logger.info("initVadpProxies REST ...");
		if(restClientCallSppApiVadp == null) {
			restClientCallSppApiVadp = vadpProxyRestClient
					.createRestClientCallSPP(VADP_API_SCHEME, VADP_API_HOST, VADP_API_PORT, VADP_API_ENDPOINT);
		}
		if(restClientCallSppApiSite == null) {
			restClientCallSppApiSite = vadpProxyRestClient
					.createRestClientCallSPP(VADP_API_SCHEME, VADP_API_HOST, VADP_API_PORT, SITE_API_ENDPOINT);
		}
		if(restClientCallSppHypervisorSearchVm == null) {
			restClientCallSppHypervisorSearchVm = vadpProxyRestClient
					.createRestClientCallSPP(HYPERVISORSEARCH_API_SCHEME, HYPERVISORSEARCH_API_HOST, HYPERVISORSEARCH_API_PORT, HYPERVISORSEARCH_API_ENDPOINT_VM);
		}
		if(restClientCallSppHypervisorSearchVolume == null) {
			restClientCallSppHypervisorSearchVolume = vadpProxyRestClient
					.createRestClientCallSPP(HYPERVISORSEARCH_API_SCHEME, HYPERVISORSEARCH_API_HOST, HYPERVISORSEARCH_API_PORT, HYPERVISORSEARCH_API_ENDPOINT_VOLUME);
		}
}
	
	
	/**
	 * Returns an empty list when the caller is not built, the request fails or the response has no
	 * "vadps" key. Unparsable proxy JSON instead throws XSBException.
	 */
	public List<VadpProxyInfo> getRegisteredProxiesFromSPP() {
		List<VadpProxyInfo> vadps = null;
		if (restClientCallSppApiVadp == null) {
			logger.info("restClientCallSppApiVadp is null");
			return Collections.emptyList();
		}
		String url = restClientCallSppApiVadp.getUrl();
		String response;
		try {
			response = restClientCallSppApiVadp.execute(HttpMethod.GET, String.class).getBody();
		} catch (Exception e) {
			logger.info(String.format("unable to retrieve info from %s", url), e);
			return Collections.emptyList();
		}
		JSONObject jsonResponse = JSONObject.fromObject(response);
		if (! jsonResponse.containsKey("vadps")) {
			logger.info(String.format("response from %s has no vadps", url));
			return Collections.emptyList();
		}
		String vadpsStr = jsonResponse.getString("vadps");
		try {
			vadps = mapper.readValue(vadpsStr, new TypeReference<List<VadpProxyInfo>>() {});
		} catch (Exception e) {
			throw new XSBException(e.getMessage());
		}
		if (vadps == null) {
			vadps = Collections.emptyList();
		}
		// set name with provided displayName
		Iterator<VadpProxyInfo> iterator = vadps.iterator();
		// Removing through the iterator drops entries during the walk without a
		// ConcurrentModificationException; for example, ids [a, null, b] come back as two proxies.
		while (iterator.hasNext()) {
			VadpProxyInfo vadp = iterator.next();
			if (vadp.getId() != null) {
				vadp.setName(vadp.getDisplayName());
				vadp.setType(PROXY_TYPE);
				// Replacing null arrays with empty ones lets callers loop over them directly, as
				// addVirtualProxyMachineInfo does with the MAC addresses.
				if (vadp.getHypervisorHostDatastoreMorKeys() == null) 
					vadp.setHypervisorHostDatastoreMorKeys(new String[0]);
				if (vadp.getMacAddresses() == null)
					vadp.setMacAddresses(new String[0]);
				if (vadp.getIpv4Addresses() == null)
					vadp.setIpv4Addresses(new String[0]);
			} else {
				iterator.remove();
				logger.info(String.format("vadp %s has null id, ignored", vadp.getDisplayName()));
			}
		}
		return vadps;
	}
	
	
	/**
	 * Returns the first VM whose MAC matches, appliances included. It returns null on a request
	 * failure, on a response without "vms" or on an empty list. When more than one VM matches, the
	 * names are logged and the first still wins.
	 */
	private Vm searchVmByMacAddress(String macAddress) {
		Map<String, Object> searchRequestBody = new HashMap<>();
		searchRequestBody.put("searchVmByMacAddressIncludingAppliance", true);
		searchRequestBody.put("macAddress", macAddress);
		// The body is stored on the shared caller and only sent by the execute below, so these two
		// steps must stay in this order.
		restClientCallSppHypervisorSearchVm.requestBody(searchRequestBody);
		String response;
		try {
			response = restClientCallSppHypervisorSearchVm.execute(HttpMethod.POST, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from " + restClientCallSppHypervisorSearchVm.getUrl(), e);
			return null;
		}
		JSONObject jsonResponse = JSONObject.fromObject(response);
		if (! jsonResponse.containsKey("vms")) {
			return null;
		}
		String vmsStr = jsonResponse.getString("vms");
		List<Vm> vms = null;
		try {
			vms = mapper.readValue(vmsStr, new TypeReference<List<Vm>>() {});
		} catch (Exception e) {
			// Malformed JSON is treated as an error, not as "not found", so it propagates and also
			// ends addVirtualProxyMachineInfo.
			throw new XSBException(e.getMessage());
		}
		if (vms != null && vms.size() > 0) {
			if (vms.size() > 1) {
				List<String> vmNames = vms.stream().map(Vm::getName).collect(Collectors.toList());
				logger.info(String.format("more then one vm found in catalog with macAddress %s. VMs: %s", macAddress, vmNames));
			}
			return vms.get(0);
		}
		return null;
	}
	
	/**
	 * Filters the management server's full volume list here, keeping a volume only if its
	 * mountedHostKeys contains vmHostKey exactly. Volumes whose keys are null are skipped.
	 */
	private List<Volume> searchVolumesByHostKey(String vmMgmtServerId, String vmHostKey) {
		List<Volume> volumesMountedOnHost = new ArrayList<Volume>();
		List<Volume> allVolumesOnMgmtServer = searchVolumesByMgmtServer(vmMgmtServerId);
		for (Volume volume: allVolumesOnMgmtServer) {
			if (volume.getMountedHostKeys() != null && Arrays.stream(volume.getMountedHostKeys()).anyMatch(vmHostKey::equals)) {
				volumesMountedOnHost.add(volume);
			}
		}
		return volumesMountedOnHost;
	}
	
	/**
	 * Returns an empty list when the request fails or the response lacks "volumes"; bad JSON
	 * throws XSBException.
	 */
	private List<Volume> searchVolumesByMgmtServer(String vmMgmtServerId) {
		List<Volume> volumes = new ArrayList<Volume>();
		Map<String, Object> searchRequestBody = new HashMap<>();
		searchRequestBody.put("hypervisorManagementServerID", vmMgmtServerId);
		// As in the VM search, the body set on the shared caller is what the following execute
		// sends.
		restClientCallSppHypervisorSearchVolume.requestBody(searchRequestBody);
		String response;
		try {
			response = restClientCallSppHypervisorSearchVolume.execute(HttpMethod.POST, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from " + restClientCallSppHypervisorSearchVolume.getUrl(), e);
			return volumes;
		}
		JSONObject jsonResponse = JSONObject.fromObject(response);
		if (! jsonResponse.containsKey("volumes")) {
			return(volumes);
		}
		String volumesStr = jsonResponse.getString("volumes");
		try {
			volumes = mapper.readValue(volumesStr, new TypeReference<List<Volume>>() {});
		} catch (Exception e) {
			throw new XSBException(e.getMessage());
		}
		
		return volumes;
	}

	
	/**
	 * Tries the MAC addresses in order and stops at the first one that matches a VM. If none
	 * match, the proxy is left unchanged. getMacAddresses must not be null; proxies from
	 * getRegisteredProxiesFromSPP have at least an empty array.
	 */
	public void addVirtualProxyMachineInfo(VadpProxyInfo vadpProxyInfo) {
		Vm vm = null;
		for (String macAddress : vadpProxyInfo.getMacAddresses()) {
			vm = searchVmByMacAddress(macAddress);
			if (vm != null) {
				break;
			}
		}
		if (vm != null) {
			String uniqueId = vm.getUniqueId();
			if (uniqueId != null) {
				// only keep the part before the first ':' as the vm uuid
				String[] tmp = uniqueId.split(":");
				// For example "abc-123:7" yields "abc-123"; a value without ':' is kept whole.
				String vmUuid = tmp[0];
				vadpProxyInfo.setVmUuid(vmUuid);
			}
			String vmMgmtServerId = vm.getHypervisorManagementServerID();
			String vmHostKey = vm.getHypervisorHostKey();
			vadpProxyInfo.setHypervisorManagementServerId(vmMgmtServerId);
			vadpProxyInfo.setHypervisorHostId(vmHostKey);
			vadpProxyInfo.setHypervisorHostName(vm.getHypervisorHostname());
			ObjectSummary hypervisorCluster = vm.getCluster();
			if (hypervisorCluster != null) {
				vadpProxyInfo.setHypervisorClusterId(hypervisorCluster.getKey());
				vadpProxyInfo.setHypervisorClusterName(hypervisorCluster.getName());
			}
			// Datastore keys are replaced only when both ids are known; otherwise the proxy keeps
			// its earlier array.
			if (vmMgmtServerId != null && vmHostKey != null) {
				List<Volume> volumes = searchVolumesByHostKey(vmMgmtServerId, vmHostKey);
				List<String> datastoreKeys = new ArrayList<String>();
				for (Volume vol : volumes) {
					datastoreKeys.add(vol.getNativeKey());
				}
			
				// A host with no matching volumes gets an empty array, which overwrites any keys
				// set earlier.
				vadpProxyInfo.setHypervisorHostDatastoreMorKeys(datastoreKeys.toArray(new String[0]));
			}
		}
	}

	
}
