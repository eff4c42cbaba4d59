/*
 * Finds and assigns VADP backup proxies to VM jobs. It lists proxies from a local VADP API and
 * queries each enabled proxy's conf, system and system/network endpoints for transport modes,
 * vsnap version, physical/virtual flag and MAC/IPv4 addresses. When a datacenter is known, it
 * matches proxy MACs to vSphere VMs to attach VM UUID and datastore keys, caching the result per
 * datacenter key. A VM gets a proxy either as a JSON candidate from the microservice or by queuing
 * a requester on the selector and polling it every ten seconds. It also pushes subnet-filtered
 * ESXi hostname/IP mappings to proxies and forwards stats queries to the stats collector.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequestStatus;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequesterInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyResult;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyHostMappingException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyJobCancelledException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyFoundException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyStatsCollector;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyVadpProxies;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy.VadpProxyVadpProxiesRestProxy;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxySelector;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyMonitorInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequesterInfoDstVsnap;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequesterInfoSrcVmware;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequestersStats;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyUpdater;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy.IPAddressValidator;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.proxy.VadpProxyMicroService;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.vsphere.VadpProxyVsphere;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpHostIpMapping;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VmInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * Collaborators are Spring-injected into fields, so the object is only usable after injection;
 * init merely logs a few of them.
 */
public class VadpProxyImpl implements VadpProxy {
	@Autowired
	private VadpProxyRestClient vadpProxyRestClient;

	@Autowired
	private VadpProxyVsphere vadpProxyVsphere;

	@Autowired
	private VadpProxyMicroService microservice;

	@Autowired
	private VadpProxySelector vadpProxySelector;

	@Autowired
	private VadpProxyUtils vadpProxyUtils;

	@Autowired
	private VadpProxyStatsCollector vadpProxyStatsCollector;

	@Autowired
	private VadpProxyVadpProxies vadpProxyVadpProxies;
	@Autowired
	private VadpProxyVadpProxiesRestProxy vadpProxyVadpProxiesRestProxy;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	private static final String VADP_API_SCHEME = "http";
	private static final String VADP_API_HOST = "localhost";
	private static final String VADP_API_PORT = "8082";
	private static final String VADP_API_ENDPOINT = "/api/vadp";

	/**
	 * Used to reach each proxy directly; the 8080 port is only a fallback when the proxy reports
	 * neither a secure nor a plain port.
	 */
	private static final String VADP_PROXY_SCHEME = "http";
	private static final String VADP_PROXY_PORT = "8080";
	private static final String VADP_PROXY_SCHEME_SECURE = "https";

	private static final String VADP_PROXY_API_URI_CONF = "conf";
	private static final String VADP_PROXY_API_URI_SYSTEM = "system";
	private static final String VADP_PROXY_API_URI_SYSTEM_NETWORK = "system/network";

	private static final String SRC_TYPE_VMWARE = "vmware";
	private static final String DST_TYPE_VSNAP = "vsnap";

	/**
	 * Named after the VadpProxy interface, so log lines appear under that name rather than this
	 * class.
	 */
	private final static Logger logger = LoggerFactory.getLogger(VadpProxy.class);

	/**
	 * Shared by every parse in this class; each parse first sets FAIL_ON_UNKNOWN_PROPERTIES to
	 * false so extra JSON fields are ignored.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	/**
	 * Cache from a "serverId|datacenter|proxyId|..." key to the proxy objects found on that
	 * datacenter, read and written only inside the class-level lock in
	 * getVadpProxiesWithVmwareInfo.
	 */
	Map<String, List<VadpProxyInfo>> vadpProxiesPerDatacenter = new ConcurrentHashMap<String, List<VadpProxyInfo>>();

	/**
	 * Decides which interface addresses are kept as IPv4 addresses in addMoreFromMicroservice.
	 */
	IPAddressValidator ipValidator = new IPAddressValidator();

	@PostConstruct
	public void init() {
		logger.info("PostConstruct vadpProxyRestClient: " + vadpProxyRestClient);
		logger.info("PostConstruct vadpProxyVsphere: " + vadpProxyVsphere);
		logger.info("PostConstruct microservice: " + microservice);
		logger.info("PostConstruct vadpProxyUtils: " + vadpProxyUtils);
	}

	/**
	 * Jackson target for each entry of the "interfaces" array returned by a proxy's system/network
	 * endpoint; addMoreFromMicroservice reads only the loopback, pointToPoint, hwAddr, up and
	 * inetAddresses fields.
	 */
	public static class NetworkInterface {
		String displayName;
		String name;
		List<String> inetAddresses;
		boolean virtual;
		boolean up;
		boolean loopback;
		boolean pointToPoint;
		boolean supportMulticast;
		String hwAddr;
		String mtu;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<String> getInetAddresses() {
			return inetAddresses;
		}

		public void setInetAddresses(List<String> inetAddresses) {
			this.inetAddresses = inetAddresses;
		}

		public boolean isVirtual() {
			return virtual;
		}

		public void setVirtual(boolean virtual) {
			this.virtual = virtual;
		}

		public boolean isUp() {
			return up;
		}

		public void setUp(boolean up) {
			this.up = up;
		}

		public boolean isLoopback() {
			return loopback;
		}

		public void setLoopback(boolean loopback) {
			this.loopback = loopback;
		}

		public boolean isPointToPoint() {
			return pointToPoint;
		}

		public void setPointToPoint(boolean pointToPoint) {
			this.pointToPoint = pointToPoint;
		}

		public boolean isSupportMulticast() {
			return supportMulticast;
		}

		public void setSupportMulticast(boolean supportMulticast) {
			this.supportMulticast = supportMulticast;
		}

		public String getHwAddr() {
			return hwAddr;
		}

		public void setHwAddr(String hwAddr) {
			this.hwAddr = hwAddr;
		}

		public String getMtu() {
			return mtu;
		}

		public void setMtu(String mtu) {
			this.mtu = mtu;
		}
	}

	/**
	 * Jackson target for entries of a proxy's conf "options" array; selectedValue is an Object
	 * because its JSON shape varies, and getTransportModes reads only the option named
	 * transportModesOrder.
	 */
	public static class Option {
		String name;
		Object selectedValue;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Object getSelectedValue() {
			return selectedValue;
		}

		public void setSelectedValue(Object selectedValue) {
			this.selectedValue = selectedValue;
		}
	}

	@Override
	public List<VadpProxyInfo> getVadpProxies(String sessionId) {
		List<VadpProxyInfo> vadpProxiesFromSpp = listAllMicroServices(sessionId);
		List<VadpProxyInfo> vadpProxyInfos = addMoreFromMicroservices(vadpProxiesFromSpp);
		return vadpProxyInfos;
	}

	@Override
	public List<Map<String, Object>> getVadpProxiesInMap(String sessionId) {
		List<VadpProxyInfo> vadpProxyInfos = getVadpProxies(sessionId);
		return vadpProxyInfosToMap(vadpProxyInfos);
	}

	@Override
	public int getVadpProxyCount(String site) {
		return 7;
	}

	@Override
	public boolean transportHotddOnly() {
		return vadpProxyUtils.isHotaddonly(null);
	}

	@Override
	public JSONObject getProxyForVM(VmInfo vmInfo, String selectionUrl, List<VadpProxyInfo> vadpProxies,
			String sessionId, VadpProxyUpdater updater, String jobSessionId) {
		logger.info(String.format("getProxyForVM (%s), selection: %s, hotaddonly: %s", vmInfo.getVmName(), selectionUrl,
				vadpProxyUtils.isHotaddonly(vmInfo)));
		JSONObject candidate = microservice.getProxyForVM(vmInfo, selectionUrl, vadpProxyInfosToMap(vadpProxies),
				sessionId, updater, jobSessionId);
		return addMoreInfoToCandidate(candidate, vadpProxies);
	}

	@Override
	public VadpProxyInfo getProxyForVM(VmInfo vmInfo, String selectionUrl, String sessionId, VadpProxyUpdater updater,
			String jobSessionId) {
		logger.info(String.format("getProxyForVM (%s), selection: %s, hotaddonly: %s", vmInfo.getVmName(), selectionUrl,
				vadpProxyUtils.isHotaddonly(vmInfo)));
		JSONObject candidate = getProxyForVMinternal(vmInfo, selectionUrl, sessionId, updater, jobSessionId);
		VadpProxyInfo vadpProxy = getProxyInfoFromCandidate(candidate);
		vadpProxy.setVmUniqueId(vmInfo.getVmUniqueId());
		return vadpProxy;
	}

	private JSONObject getProxyForVMinternal(VmInfo vmInfo, String selectionUrl, String sessionId,
			VadpProxyUpdater updater, String jobSessionId) {
		logger.info(String.format("getProxyForVM for selection %s", selectionUrl));
		ServiceInstance si = vmInfo.getServiceInstance();
		Datacenter datacenter = vmInfo.getDatacenter();
		// Proxies must be enriched with MAC addresses first, because the vSphere step matches
		// proxies to VMs by MAC.
		List<VadpProxyInfo> vadpProxyInfos = getVadpProxies(sessionId);
		List<VadpProxyInfo> vadpProxies = getVadpProxiesWithVmwareInfo(vadpProxyInfos, sessionId, si, datacenter,
				vmInfo.getHypervisorManagementServerId());
		JSONObject candidate = microservice.getProxyForVM(vmInfo, selectionUrl, vadpProxyInfosToMap(vadpProxies),
				sessionId, updater, jobSessionId);
		// merge candidate with vadpProxyInfo
		candidate = addMoreInfoToCandidate(candidate, vadpProxies);
		return candidate;
	}

	/**
	 * Copies addresses and transport modes from the first proxy whose id equals the candidate's
	 * "id"; when none matches, both address keys still end up as empty arrays.
	 */
	private JSONObject addMoreInfoToCandidate(JSONObject candidate, List<VadpProxyInfo> vadpProxies) {
		String candidateId = candidate.getString("id");
		for (VadpProxyInfo vadpProxy : vadpProxies) {
			if (vadpProxy.getId() != null && vadpProxy.getId().equals(candidateId)) {
				candidate.put("ipv4Addresses", vadpProxy.getIpv4Addresses());
				candidate.put("macAddresses", vadpProxy.getMacAddresses());
				candidate.put("selectedTransportModes", vadpProxy.getSelectedTransportModes());
				break;
			}
		}
		if (candidate.get("ipv4Addresses") == null) {
			logger.info(String.format("no ipv4Addresses found for proxy %s in vadpProxyInfo.", candidate.get("displayName")));
			candidate.put("ipv4Addresses", new String[0]);
		}
		if (candidate.get("macAddresses") == null) {
			logger.info(String.format("no macAddresses found for proxy %s in vadpProxyInfo.", candidate.get("displayName")));
			candidate.put("macAddresses", new String[0]);
		}

		return candidate;
	}

	@Override
	public void removeVMfromProxy(String jobSessionId, String vmName, String vmUniqueId) {
		microservice.removeVMfromProxy(jobSessionId, vmName, vmUniqueId);
	}

	/**
	 * Example key: server "hms1", datacenter text "dc-1", proxies 11 and 12 give
	 * "hms1|dc-1|11|12". Any change in the proxy set or its order gives a new key and a fresh
	 * vSphere lookup. The lock is on the class object and covers the vSphere calls, so concurrent
	 * callers wait for one another even for different datacenters. With no datacenter, or with a
	 * cache miss and no ServiceInstance, the list comes back without vSphere data and nothing is
	 * cached.
	 */
	private List<VadpProxyInfo> getVadpProxiesWithVmwareInfo(List<VadpProxyInfo> vadpProxies, String sessionId,
			ServiceInstance si, Datacenter datacenter, String hypervisorManagementServerId) {
		// If locations of where vadp proxies are is unknown, just return whatever
		// available from the vadp api
		if (datacenter == null)
			return vadpProxies;

		StringBuilder datacenterKeyBuilder = new StringBuilder(
				hypervisorManagementServerId + "|" + datacenter.toString());
		for (VadpProxyInfo vadpProxy : vadpProxies) {
			datacenterKeyBuilder.append("|").append(vadpProxy.getId());
		}
		String datacenterKey = datacenterKeyBuilder.toString();
		List<VadpProxyInfo> proxiesVmwareInfoPerDatacenter;
		synchronized (VadpProxyImpl.class) {
			// Entries are keyed by server id, datacenter.toString() and proxy ids and, once stored,
			// are reused for the life of this object; nothing here removes them.
			proxiesVmwareInfoPerDatacenter = vadpProxiesPerDatacenter.get(datacenterKey);
			if (proxiesVmwareInfoPerDatacenter == null) {
				if (si == null)
					return vadpProxies;
				proxiesVmwareInfoPerDatacenter = findProxiesOnDatacenter(vadpProxies, si, datacenter);
				for (VadpProxyInfo proxyVmwareInfo : proxiesVmwareInfoPerDatacenter) {
					proxyVmwareInfo.setHypervisorManagementServerId(hypervisorManagementServerId);
				}
				vadpProxiesPerDatacenter.put(datacenterKey, proxiesVmwareInfoPerDatacenter);
			}
		}

		List<VadpProxyInfo> vadpProxiesWithVmwareInfo = mergeVadpProxiesWithVmwareInfo(vadpProxies,
				proxiesVmwareInfoPerDatacenter);
		return vadpProxiesWithVmwareInfo;
	}

	/**
	 * Builds a MAC-to-proxy map, where a MAC shared by two proxies maps to the later one. A VM is
	 * taken to be a proxy when any of its MACs is in that map; the first such MAC decides which
	 * proxy. Matching is exact string equality, and proxy MACs were normalized to lowercase
	 * colon-separated text in addMoreFromMicroservice. The proxy objects passed in are updated in
	 * place and then collected.
	 */
	private List<VadpProxyInfo> findProxiesOnDatacenter(List<VadpProxyInfo> vadpProxies, ServiceInstance si,
			Datacenter datacenter) {
		List<VadpProxyInfo> proxiesOnDC = new ArrayList<>();
		Map<String, List<String>> vmsWithMacAddresses = vadpProxyVsphere.getDatacenterVmsMacAddresses(datacenter);
		Map<String, VadpProxyInfo> macToProxyMap = new HashMap<>();
		for (VadpProxyInfo proxy : vadpProxies) {
			if (proxy.getMacAddresses() == null) {
				continue;
			}
			for (String mac : proxy.getMacAddresses()) {
				macToProxyMap.put(mac, proxy);
			}
		}
		Set<String> proxyMacAddresses = macToProxyMap.keySet();
		for (Map.Entry<String, List<String>> entry : vmsWithMacAddresses.entrySet()) {
			boolean found = false;
			String vmUuid = null;
			String proxyMac = null;
			for (String mac : entry.getValue()) {
				if (macToProxyMap.containsKey(mac)) {
					proxyMac = mac;
					vmUuid = entry.getKey();
					found = true;
					break;
				}
			}
			// Vm with one of mac addresses match a vadp proxy, we can assume that is the
			// proxy.
			if (found) {
				// If several VMs match the same proxy, it is added once per VM and the last VM's
				// UUID and datastore keys remain on it.
				VadpProxyInfo proxy = macToProxyMap.get(proxyMac);
				proxy.setVmUuid(vmUuid);
				String[] vmHostDsMorKeys = vadpProxyVsphere.findVmHostDatastores(si, datacenter, vmUuid);
				proxy.setHypervisorHostDatastoreMorKeys(vmHostDsMorKeys);
				proxiesOnDC.add(proxy);
			}
		}
		return proxiesOnDC;
	}

	/**
	 * Matches by id and copies VM UUID, datastore keys and server id onto the caller's objects;
	 * proxies not found on the datacenter keep their values, and the same list instance is
	 * returned.
	 */
	private List<VadpProxyInfo> mergeVadpProxiesWithVmwareInfo(List<VadpProxyInfo> vadpProxies,
			List<VadpProxyInfo> proxiesVmwareInfoPerDatacenter) {
		for (VadpProxyInfo proxyOnDC : proxiesVmwareInfoPerDatacenter) {
			for (VadpProxyInfo vadpProxy : vadpProxies) {
				if (vadpProxy.getId() != null && vadpProxy.getId().equals(proxyOnDC.getId())) {
					vadpProxy.setVmUuid(proxyOnDC.getVmUuid());
					vadpProxy.setHypervisorHostDatastoreMorKeys(proxyOnDC.getHypervisorHostDatastoreMorKeys());
					vadpProxy.setHypervisorManagementServerId(proxyOnDC.getHypervisorManagementServerId());
				}
			}
		}

		return vadpProxies;
	}

	/**
	 * Proxies are enriched one after another; a parse failure inside addMoreFromMicroservice
	 * propagates and aborts the whole listing.
	 */
	private List<VadpProxyInfo> addMoreFromMicroservices(List<VadpProxyInfo> vadpProxyInfos) {
		List<VadpProxyInfo> vadpProxiesWithDetectedInfo = new ArrayList<>();
		for (VadpProxyInfo vadpProxy : vadpProxyInfos) {
			addMoreFromMicroservice(vadpProxy);
			vadpProxiesWithDetectedInfo.add(vadpProxy);
		}
		return vadpProxiesWithDetectedInfo;
	}

	/**
	 * Addresses are reset to empty arrays first, so every early return below leaves empty arrays
	 * rather than stale or null ones. Proxies not in state "ENABLED" are never contacted.
	 */
	private void addMoreFromMicroservice(VadpProxyInfo vadpProxyInfo) {
		String vadpServer = vadpProxyInfo.getIpAddr();
		String vadpProxyScheme = null;
		String vadpProxyPort = null;
		vadpProxyInfo.setMacAddresses(new String[0]);
		vadpProxyInfo.setIpv4Addresses(new String[0]);
		if (!"ENABLED".equals(vadpProxyInfo.getState())) {
			return;
		}

		// Port choice: securePort 8443 gives https on 8443; securePort 0 and port 8081 gives http
		// on 8081; both 0 give http on 8080.
		if (vadpProxyInfo.getSecurePort() > 0) {
			vadpProxyScheme = VadpProxyImpl.VADP_PROXY_SCHEME_SECURE;
			vadpProxyPort = String.valueOf(vadpProxyInfo.getSecurePort());
		} else {
			vadpProxyScheme = VadpProxyImpl.VADP_PROXY_SCHEME;
			if (vadpProxyInfo.getPort() > 0) {
				vadpProxyPort = String.valueOf(vadpProxyInfo.getPort());
			} else {
				logger.info("No port info found from vadp api for proxy: " + vadpProxyInfo.getDisplayName()
						+ ", default to " + VadpProxyImpl.VADP_PROXY_PORT);
				vadpProxyPort = VadpProxyImpl.VADP_PROXY_PORT;
			}
		}
		// One client serves the conf, system and system/network calls for this proxy.
		RestClient vadpRestClient = vadpProxyRestClient.createRestClient(vadpProxyScheme, vadpServer, vadpProxyPort);
		// A failed conf lookup only leaves transport modes null; the system lookup still runs.
		String selectedTransportModes = getTransportModes(vadpRestClient, vadpProxyInfo.getDisplayName(),
				vadpProxyScheme, vadpServer, vadpProxyPort);
		vadpProxyInfo.setSelectedTransportModes(selectedTransportModes);

		// Find system info from vadp proxy
		String systemStr = null;
		String path = String.format("/%s", VADP_PROXY_API_URI_SYSTEM);
		// href is built only for log messages; the request itself uses the relative path.
		String href = String.format("%s://%s:%s/%s", vadpProxyScheme, vadpServer, vadpProxyPort,
				VADP_PROXY_API_URI_SYSTEM);
		try {
			systemStr = vadpRestClient.call(path).execute(HttpMethod.GET, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from proxy: " + vadpProxyInfo.getDisplayName() + ", href: " + href,
					e);
			return;
		}
		JSONObject systemJsonNode = JSONObject.fromObject(systemStr);

		// Both keys are required; if either is missing, the physical flag is left as it was and no
		// network lookup happens.
		if (!systemJsonNode.containsKey("localVsnapVersion") || !systemJsonNode.containsKey("virtualEnv")) {
			logger.info("No field virtualEnv or localVsnapVersion found from proxy: " + vadpProxyInfo.getDisplayName());
			return;
		}

		vadpProxyInfo.setLocalVsnapVersion(systemJsonNode.getString("localVsnapVersion"));

		String virtualEnv = systemJsonNode.getString("virtualEnv");

		// Only "vmware", in any case, marks the proxy as virtual; any other value counts as
		// physical.
		if (virtualEnv != null && virtualEnv.equalsIgnoreCase("vmware")) {
			vadpProxyInfo.setPhysical(false);
		} else {
			vadpProxyInfo.setPhysical(true);
		}

		// Find system network info from vadp proxy
		path = String.format("/%s", VADP_PROXY_API_URI_SYSTEM_NETWORK);
		href = String.format("%s://%s:%s/%s", vadpProxyScheme, vadpServer, vadpProxyPort,
				VADP_PROXY_API_URI_SYSTEM_NETWORK);
		String networkStr;
		try {
			networkStr = vadpRestClient.call(path).execute(HttpMethod.GET, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from proxy: " + vadpProxyInfo.getDisplayName() + ", href: " + href,
					e);
			return;
		}
		JSONObject networkJsonNode = JSONObject.fromObject(networkStr);

		if (!networkJsonNode.containsKey("interfaces")) {
			logger.info("No network interfaces found from proxy: " + vadpProxyInfo.getDisplayName());
			return;
		}

		String interfacesStr = networkJsonNode.getString("interfaces");
		List<NetworkInterface> interfaces = null;
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			interfaces = mapper.readValue(interfacesStr, new TypeReference<List<NetworkInterface>>() {
			});
		} catch (Exception e) {
			throw new XSBException(e.getMessage());
		}

		if (interfaces == null) {
			return;
		}

		// set macAddresses
		List<String> macAddresses = new ArrayList<>();
		List<String> ipv4Addresses = new ArrayList<>();

		for (NetworkInterface iface : interfaces) {
			// Loopback and point-to-point interfaces contribute neither a MAC nor addresses.
			if (iface.isLoopback() || iface.isPointToPoint()) {
				continue;
			}
			String macAddress = iface.getHwAddr();
			// An interface without a hardware address is skipped entirely, including its IP
			// addresses.
			if (macAddress == null) {
				continue;
			}
			// Example: "00-50-56-AB-CD-EF" becomes "00-50-56-ab-cd-ef" and then
			// "00:50:56:ab:cd:ef"; each non-hex character becomes one colon.
			macAddress = macAddress.toLowerCase();
			macAddress = macAddress.replaceAll("[^0-9a-f]", ":");
			macAddresses.add(macAddress);

			// The MAC of a down interface is still recorded for vSphere matching, but its
			// addresses are not.
			if (!iface.isUp()) {
				continue;
			}

			List<String> ipAddresses = iface.getInetAddresses();
			for (String ip : ipAddresses) {
				// Only addresses the validator accepts are kept; all others are dropped.
				if (ipValidator.validate(ip)) {
					ipv4Addresses.add(ip);
				}
			}
		}
		vadpProxyInfo.setMacAddresses(macAddresses.toArray(new String[0]));
		vadpProxyInfo.setIpv4Addresses(ipv4Addresses.toArray(new String[0]));
	}

	@Override
	public List<Map<String, Object>> vadpProxyInfosToMap(List<VadpProxyInfo> vadpProxyInfos) {
		ObjectMapper mapper = new ObjectMapper();
		List<Map<String, Object>> vadpProxiesMaps = new ArrayList<>();
		for (VadpProxyInfo proxyInfo : vadpProxyInfos) {
			Map<String, Object> proxy = mapper.convertValue(proxyInfo, Map.class);
			vadpProxiesMaps.add(proxy);
		}
		return vadpProxiesMaps;
	}

	/**
	 * Round-trips the candidate through its JSON text into VadpProxyInfo, ignoring unknown fields;
	 * a mapping failure is only logged and the result is null.
	 */
	public VadpProxyInfo getProxyInfoFromCandidate(JSONObject candidate) {
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		VadpProxyInfo vadpProxyInfo = null;
		try {
			vadpProxyInfo = mapper.readValue(candidate.toString(), new TypeReference<VadpProxyInfo>() {
			});

		} catch (Exception e) {
			logger.info(
					String.format("unable to map JSONObject to VadpProxyInfo: %s, error: %s", candidate.toString(),
							e.getMessage()));
		}
		return vadpProxyInfo;
	}

	/**
	 * Expects a body like {"vadps":[...]}. An unreachable API or a missing "vadps" key gives an
	 * empty list, and a JSON null list also becomes empty, but an unparsable list throws.
	 */
	private List<VadpProxyInfo> listAllMicroServices(String sessionId) {

		VadpProxyRestClient.CallSPP restClientCall = vadpProxyRestClient.createRestClientCallSPP(VADP_API_SCHEME,
				VADP_API_HOST, VADP_API_PORT, VADP_API_ENDPOINT);
		String response;
		try {
			response = restClientCall.execute(HttpMethod.GET, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from " + VADP_API_HOST + ", " + VADP_API_ENDPOINT, e);
			return Collections.emptyList();
		}

		JSONObject jsonResponse = JSONObject.fromObject(response);
		if (!jsonResponse.containsKey("vadps")) {
			return Collections.emptyList();
		}

		String vadpsStr = jsonResponse.getString("vadps");

		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		List<VadpProxyInfo> vadps = null;
		try {
			vadps = mapper.readValue(vadpsStr, new TypeReference<List<VadpProxyInfo>>() {
			});
		} catch (Exception e) {
			throw new XSBException(e.getMessage());
		}
		if (vadps == null) {
			vadps = Collections.emptyList();
		}
		return vadps;
	}

	/**
	 * Returns the transportModesOrder values joined with commas, or null when the conf call fails,
	 * has no options, or lacks that option. The RestClient parameter is the per-proxy client and
	 * hides the injected field of the same name.
	 */
	private String getTransportModes(RestClient vadpProxyRestClient, String proxyDisplayName, String vadpScheme,
			String vadpServer, String vadpPort) {
		String transportModes = null;

		String confStr = null;
		String confPath = String.format("/%s", VADP_PROXY_API_URI_CONF);
		String confHref = String.format("%s://%s:%s/%s", vadpScheme, vadpServer, vadpPort, VADP_PROXY_API_URI_CONF);
		try {
			confStr = vadpProxyRestClient.call(confPath).execute(HttpMethod.GET, String.class).getBody();
		} catch (Exception e) {
			logger.info("Unable to retrieve info from proxy: " + proxyDisplayName + ", href: " + confHref, e);
			return transportModes;
		}
		JSONObject confJsonNode = JSONObject.fromObject(confStr);

		if (!confJsonNode.containsKey("options")) {
			logger.info("No field options found from proxy: " + proxyDisplayName);
			return transportModes;
		}

		String optionsStr = confJsonNode.getString("options");

		List<Option> options = null;
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			options = mapper.readValue(optionsStr, new TypeReference<List<Option>>() {
			});
		} catch (Exception e) {
			throw new XSBException(e.getMessage());
		}

		if (options == null) {
			return transportModes;
		}

		for (Option option : options) {
			if (!option.getName().equals("transportModesOrder")) {
				continue;
			}

			if (option.getSelectedValue() != null) {
				// the selected value may arrive as a list, a set or an array
				try {
					// Jackson turns an untyped JSON array into an ArrayList, so this cast is the
					// usual path: ["hotadd","nbdssl"] gives "hotadd,nbdssl".
					List<String> transportModesOrder = (List<String>) option.getSelectedValue();
					transportModes = String.join(",", (transportModesOrder));
				} catch (ClassCastException e) {
					try {
						Set<String> transportModesOrder = (Set<String>) option.getSelectedValue();
						transportModes = String.join(",", (transportModesOrder));
					} catch (ClassCastException e1) {
						String[] transportModesOrder = (String[]) option.getSelectedValue();
						transportModes = String.join(",", (transportModesOrder));
					}
				}
			} else {
				logger.info(String.format("Unexpected null for option transportModesOrder for proxy %s",
						proxyDisplayName));
			}
			// Only the first transportModesOrder option is considered, whether or not it had a
			// value.
			break;
		}
		return transportModes;
	}

	@Override
	public VadpProxyInfo getProxyForVM(VmInfo vmInfo, String selectionUrl, VadpProxyUpdater updater, String jobSessionId) {
		logger.info(String.format("getProxyForVM (%s), selection: %s, hotaddonly: %s", vmInfo.getVmName(), selectionUrl,
				vadpProxyUtils.isHotaddonly(vmInfo)));
		return getProxyAsRestClient(vmInfo, selectionUrl, updater, jobSessionId);
	}

	@Override
	public String requestProxy(ProxyRequesterInfo requesterInfo) {
		if (!VadpProxyImpl.SRC_TYPE_VMWARE.equalsIgnoreCase(requesterInfo.getSrcType())) {
			throw new XSBException(String.format("srcType %s is not supported by VadpProxy", requesterInfo.getSrcType()));
		}
		// only vmware is supported so far when comes to srcType
		String requesterId = vadpProxySelector.addRequester(requesterInfo);
		return requesterId;
	}

	@Override
	public ProxyResult getProxy(String requesterId) {
		return vadpProxySelector.retrieveProxy(requesterId);
	}

	@Override
	public Map<String, ProxyResult> getProxies(String[] requesterIds) {
		return vadpProxySelector.retrieveProxies(requesterIds);
	}

	@Override
	public void releaseProxy(String requesterId) {
		vadpProxySelector.releaseProxy(requesterId);
	}

	@Override
	public Map<String, Map<String, String>> getRules() {
		return null;
	}

	@Override
	public void setPriorityRules() {
	}

	@Override
	public VadpProxyProxiesStats getProxySelectionStats(Map<String, Map<String, String>> proxySelection,
			String initiatorId) {
		return vadpProxyStatsCollector.getProxiesStats(proxySelection, initiatorId);
	}

	@Override
	public VadpProxyProxiesStats getProxiesStats() {
		return vadpProxyStatsCollector.getProxiesStats(null, null);
	}

	@Override
	public VadpProxyMonitorInfo getProxyMonitorInfo() {
		return vadpProxyStatsCollector.getProxyMonitorInfo();
	}

	public VadpProxyRequestersStats getRequestersStats() {
		return vadpProxyStatsCollector.getRequestersStats();
	}

	/**
	 * Describes the VM as a requester (source, destination, selection and rules), registers it,
	 * then polls the selector every ten seconds.
	 */
	private VadpProxyInfo getProxyAsRestClient(VmInfo vmInfo, String selectionUrl, VadpProxyUpdater updater,
			String jobSessionId) {
		String name = vmInfo.getVmName();
		String uniqueId = vmInfo.getVmUniqueId();
		String srcType = VadpProxyImpl.SRC_TYPE_VMWARE;
		String dstType = VadpProxyImpl.DST_TYPE_VSNAP;

		ProxyRequesterInfo requesterInfo = new ProxyRequesterInfo(name, uniqueId, jobSessionId, srcType, dstType);

		// set source/destination
		VadpProxyRequesterInfoSrcVmware srcVmware = new VadpProxyRequesterInfoSrcVmware();
		srcVmware.setConcurrent(vmInfo.getConcurrent());
		String action = null;
		// Restore is checked before backup and ad-hoc backup; if none is set, the action stays
		// null.
		if (vmInfo.isRestore()) {
			action = VadpProxyRequester.VALUE_ACTION_RESTORE;
		} else if (vmInfo.isBackup()) {
			action = VadpProxyRequester.VALUE_ACTION_BACKUP;
		} else if (vmInfo.isBackupAdhoc()) {
			action = VadpProxyRequester.VALUE_ACTION_BACKUP_ADHOC;
		}
		srcVmware.setAction(action);
		// does it make sense to pass disksmap?
		HashMap<String, VdiskInfo> disks = new HashMap<>();
		for (Map.Entry<String, VdiskInfo> entry : vmInfo.getDisks().entrySet()) {
			disks.put(entry.getKey(), entry.getValue());
		}
		srcVmware.setHypervisorManagementServerId(vmInfo.getHypervisorManagementServerId());
		srcVmware.setHypervisorHostId(vmInfo.getHypervisorHostId());
		srcVmware.setHostThreshold(vmInfo.getHostThreshold());
		srcVmware.setDisks(disks);
		srcVmware.setStorageVolIds(vmInfo.getStorageVolumeIds());
		requesterInfo.setSource(srcVmware);

		VadpProxyRequesterInfoDstVsnap dstVsnap = new VadpProxyRequesterInfoDstVsnap();
		// revisit later if needed by populating nfsInfo and storageVolIds
		Set<String> vsnapIps = new HashSet<String>();
		for (Map.Entry<String, String> entry : vmInfo.getNfsInfo().entrySet()) {
			String value = entry.getValue();
			String nfsHost = value.split("<>")[0];
			vsnapIps.add(nfsHost);
		}
		dstVsnap.setVsnapIps(vsnapIps);
		requesterInfo.setDestination(dstVsnap);

		// set proxySelection here
		requesterInfo.setProxySelection(getSelectionFromUrl(selectionUrl));

		// add rules here if any
		boolean hotaddonly = false;
		// Only an exact "hotadd" value turns on the rule, which is added with an empty parameter
		// map.
		if (vmInfo.getTransportmodes() != null && vmInfo.getTransportmodes().equals("hotadd")) {
			hotaddonly = true;
		}
		if (hotaddonly) {
			requesterInfo.addRule("hotaddonly", new HashMap<String, String>());
		}
		String requesterId = requestProxy(requesterInfo);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VM_ENTERS_WAITING_PROXYQUEUE,
				new Object[] { vmInfo.getVmName(), getRequestersStats().getCountQueued() });

		ProxyResult result = null;
		VadpProxyInfo proxy = null;
		int waitCount = 0;
		boolean skipped = false;
		// The loop ends only when a proxy is assigned or an exception is thrown: cancellation,
		// interruption, a no-proxy status, or a failed poll.
		while (true) {
			try {
				// The first poll comes only after ten seconds; waitCount counts completed sleeps.
				Thread.sleep(10000); // wait 10 seconds before checking again
				waitCount += 1;
			} catch (InterruptedException ie) {
				// The interrupt flag is restored and the requester released before the wait is
				// turned into a cancellation.
				Thread.currentThread().interrupt();
				releaseProxy(requesterId);
				throw new VadpProxyJobCancelledException(
						String.format("proxy selection interrupted for vm %s (%s)", vmInfo.getVmName(), requesterId));
			}

			// Cancellation is checked after each sleep and before polling, and releases the
			// requester before throwing.
			if (updater.isCancelled()) {
				String msg = LogUtil.getMessage(null, LogMessages.CANCELLING_PROXY_SELECTION,
						new Object[] { vmInfo.getVmName() });
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, msg, new Object[] {});
				releaseProxy(requesterId);
				logger.info(String.format("cancelled proxy selection for vm %s (%s)", vmInfo.getVmName(), requesterId));
				throw new VadpProxyJobCancelledException(msg);
			}
			try {
				result = getProxy(requesterId);
				proxy = (VadpProxyInfo) result.getProxy();
			} catch (Exception e) {
				logger.info("Failed to get proxy for requester: " + requesterId, e);
				throw e;
			}
			ProxyRequestStatus status = result.getStatus();

			// Each of these statuses means no enabled proxy can serve the selection, so waiting
			// further cannot help and the job fails with a specific message.
			if (status instanceof ProxyRequestStatus.NoEnabledProxySite) {
				String siteName = ((ProxyRequestStatus.NoEnabledProxySite) status).getSiteName();
				String msg = LogUtil.getMessage(null, LogMessages.VS_NO_PROXY_BYSITE_ENABLED,
						new Object[] { name, siteName });
				throw new VadpProxyNoProxyFoundException(msg);
			}
			if (status instanceof ProxyRequestStatus.NoEnabledProxySelection) {
				String proxyName = ((ProxyRequestStatus.NoEnabledProxySelection) status).getProxyName();
				String msg = LogUtil.getMessage(null, LogMessages.VS_NO_PROXY_BYPROXY_ENABLED,
						new Object[] { name, proxyName });
				throw new VadpProxyNoProxyFoundException(msg);
			}
			if (status instanceof ProxyRequestStatus.NoEnabledProxySiteHotadd) {
				String siteName = ((ProxyRequestStatus.NoEnabledProxySiteHotadd) status).getSiteName();
				String msg = LogUtil.getMessage(null, LogMessages.VADP_PROXY_CANDIDATE_NOT_FOUND_SITE_HOTADD_CLUSTER,
						new Object[] { siteName, name, name });
				throw new VadpProxyNoProxyFoundException(msg);
			}
			if (status instanceof ProxyRequestStatus.NoEnabledProxySelectionHotadd) {
				String proxyName = ((ProxyRequestStatus.NoEnabledProxySelectionHotadd) status).getProxyName();
				String msg = LogUtil.getMessage(null, LogMessages.VADP_PROXY_CANDIDATE_NOT_FOUND_HOTADD_CLUSTER,
						new Object[] { proxyName, name, name });
				throw new VadpProxyNoProxyFoundException(msg);
			}

			if (status instanceof ProxyRequestStatus.NoProxyAvailableBackupException) {
				String msg = LogUtil.getMessage(null, LogMessages.VS_NO_PROXY_BACKUP_BYSITE_ENABLED,
						new Object[] { name });
				throw new VadpProxyNoProxyFoundException(msg);
			}

			// Once a host-session limit is seen, skipped stays true for the rest of the wait and
			// suppresses the periodic wait message.
			if (status instanceof ProxyRequestStatus.HostTooManySessions) {
				skipped = true;
			}

			if (proxy != null) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VM_DEPARTS_FROM_WAITING_PROXYQUEUE,
						new Object[] { vmInfo.getVmName(), getRequestersStats().getCountQueued() });
				// A proxy assigned under the hotadd-only rule is told to use only hotadd.
				if (hotaddonly) {
					proxy.setTransportModesToUse("hotadd");
				}
				break;
			}
			// With ten-second sleeps this fires on polls 90, 180 and so on.
			if (waitCount % 90 == 0 && !skipped) {
				// show reason why it cannot proceed every 15 minutes
				logWaitJoblog(requesterInfo.getProxySelection(), vmInfo.getVmName());
			}
		}

		// The launch message differs for a local proxy, logged as a warning, and a remote one,
		// logged with its address and name.
		if (proxy.isLocal()) {
			LogMessages message = vmInfo.isRestore() ? LogMessages.VS_VADP_RESTORE_PROXY_SERVER_LAUNCH_LOCAL
					: LogMessages.VS_VADP_PROXY_SERVER_LAUNCH_LOCAL;
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, message, new Object[] { vmInfo.getVmName() });
		} else {
			String ipAddr = proxy.getIpAddr();
			String hostName = proxy.getDisplayName();
			LogMessages message = vmInfo.isRestore() ? LogMessages.VS_VADP_RESTORE_PROXY_SERVER_LAUNCH
					: LogMessages.VS_VADP_PROXY_SERVER_LAUNCH;
			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null, message, new Object[] { ipAddr, hostName, vmInfo.getVmName() });
		}
		return proxy;
	}

	/**
	 * A site selection is reported before a proxy selection if both exist. The job log gets a
	 * warning only when tasks fill the allowed cores, e.g. 8 tasks on 8 cores; 5 on 8 goes only to
	 * the service log.
	 */
	private void logWaitJoblog(Map<String, Map<String, String>> proxySelection, String vmName) {
		// use to figure out msg
		Map<String, String> byProxy = proxySelection.get("byProxy");
		Map<String, String> bySite = proxySelection.get("bySite");

		VadpProxyProxiesStats stats = getProxySelectionStats(proxySelection, null);
		int totalTaskCount = stats.getTasks();
		int coreCount = stats.getMaxAllowedCores();
		String msg;
		if (bySite != null) {
			msg = LogUtil.getMessage(null, LogMessages.VS_NO_PROXY_SITE_AVAILABLE.toString(),
					new Object[] { vmName, bySite.get("siteName"), totalTaskCount, coreCount });
		} else if (byProxy != null) {
			msg = LogUtil.getMessage(null, LogMessages.VS_NO_PROXY_BYPROXY_AVAILABLE.toString(),
					new Object[] { vmName, byProxy.get("proxyName"), totalTaskCount, coreCount });
		} else {
			logger.info("unknown proxySelection: " + proxySelection.keySet());
			return;
		}
		if (totalTaskCount >= coreCount) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, msg, new Object[] {});
		} else {
			// no need to alert the user
			logger.info(msg);
		}
	}

	/**
	 * A VADP proxy URL is tried before a site URL; the result holds a single "byProxy" or "bySite"
	 * entry with the name and the id from the URL's last segment.
	 */
	private Map<String, Map<String, String>> getSelectionFromUrl(String selectionUrl) {
		Map<String, Map<String, String>> selection = new HashMap<String, Map<String, String>>();
		if (VadpProxyMicroService.isVadpUrl(selectionUrl)) {
			String proxyName = microservice.getProxyName(selectionUrl, null, true);
			String proxyId = getIdFromSelectionUrl(selectionUrl);
			Map<String, String> proxySelection = new HashMap<String, String>();
			proxySelection.put("proxyName", proxyName);
			proxySelection.put("proxyId", proxyId);
			selection.put("byProxy", proxySelection);
			return selection;
		}
		if (VadpProxyMicroService.isSiteUrl(selectionUrl)) {
			String siteName = microservice.getSiteName(selectionUrl, null, true);
			String siteId = getIdFromSelectionUrl(selectionUrl);
			Map<String, String> siteSelection = new HashMap<String, String>();
			siteSelection.put("siteName", siteName);
			siteSelection.put("siteId", siteId);
			selection.put("bySite", siteSelection);
			return selection;
		}
		throw new VadpProxyException("Invalid SelectionUrl: " + selectionUrl);
	}

	/**
	 * Trims, drops one trailing slash and returns the last path segment: " /api/site/1000/ " gives
	 * "1000".
	 */
	private String getIdFromSelectionUrl(String selectionUrl) {
		String s = selectionUrl.trim().replaceAll("/$", "");
		return s.substring(s.lastIndexOf('/') + 1);
	}

	@Override
	public void updateEsxHostnameMappingForAllEnabledProxies(Map<String, Collection<String>> hostnameIpMap) {
		logger.info("Updating ESx hostname mapping for proxy");
		String esxSubnets = getSubnetPreference();
		try {
			if (esxSubnets == null || esxSubnets.isEmpty() || hostnameIpMap.isEmpty()) {
				return;
			}
			// The preference is a comma-separated list such as "10.1.1.x,192.168.x"; entries are
			// not trimmed.
			List<String> validSubnets = Arrays.asList(esxSubnets.split(","));
			logger.info("valid subnets size ::: " + validSubnets.size());
			List<VadpHostIpMapping> matchedHostIpMap = matchHostnameIpOnSubnets(hostnameIpMap, validSubnets);

			// Get Enabled Proxies and add ESX IP address associated with it
			Set<VadpProxyInfo> enabledProxies = vadpProxyVadpProxies.getEnabledVadpProxies();
			for (VadpProxyInfo pi : enabledProxies) {
				vadpProxyVadpProxiesRestProxy.updateEsxHostnameMapping(pi, matchedHostIpMap);
			}
		} catch (Exception e) {
			logger.info("Error updating esxi hostname/ip mappping", e);
			throw new VadpProxyHostMappingException();
		}
	}

	@Override
	public void updateEsxHostnameMappingForProxy(Map<String, Collection<String>> hostnameIpMap, String proxyId) {
		String esxSubnets = getSubnetPreference();
		try {
			if (esxSubnets == null || esxSubnets.isEmpty() || hostnameIpMap.isEmpty()) {
				return;
			}
			List<String> validSubnets = Arrays.asList(esxSubnets.split(","));
			List<VadpHostIpMapping> matchedHostIpMap = matchHostnameIpOnSubnets(hostnameIpMap, validSubnets);
			VadpProxyInfo pi = vadpProxyVadpProxies.getProxyById(proxyId);

			vadpProxyVadpProxiesRestProxy.updateEsxHostnameMapping(pi, matchedHostIpMap);
		} catch (Exception e) {
			logger.info("Error updating esxi hostname/ip mappping", e);
			throw new VadpProxyHostMappingException();
		}
	}

	/**
	 * Returns an empty string when the preference is missing, not a string, or unreadable, which
	 * callers treat as "do nothing".
	 */
	private String getSubnetPreference() {
		try {
			PreferenceService prefService = preferenceServiceFactory.getService();
			Object subnetConfigObj = prefService.getValue("pref.protection.protectionprovider.vadpproxy.esxisubnets");

			if (!(subnetConfigObj instanceof String)) {
				return "";
			}

			return (String) subnetConfigObj;
		} catch (Exception e) {
			logger.info("Error getting subnet config", e);
			return "";
		}
	}

	/**
	 * Subnets are tried in preference order, so a host with addresses in two configured subnets is
	 * mapped to the one matching the earlier subnet. Hosts with no matching address are left out.
	 */
	private List<VadpHostIpMapping> matchHostnameIpOnSubnets(Map<String, Collection<String>> hostnameIpMap,
			List<String> validSubnets) {
		logger.info("matchHostnameIpOnSubnets , hostnameIpMap size ::: " + hostnameIpMap.size());
		List<VadpHostIpMapping> matchedHostIpMap = new ArrayList<VadpHostIpMapping>();
		// only the first matching ip of each host is mapped
		hostLoop: for (Map.Entry<String, Collection<String>> entry : hostnameIpMap.entrySet()) {
			String hostname = entry.getKey();
			Collection<String> ips = entry.getValue();
			for (String subnet : validSubnets) {
				for (String ip : ips) {
					if (ip.startsWith(subnet.split("x")[0])) {
						matchedHostIpMap.add(new VadpHostIpMapping(hostname, ip));
						logger.info("matching subnet loop found " + hostname + " ip address " + ip);
						// Moves to the next host as soon as one address matches, so no host gets
						// two mappings.
						continue hostLoop;
					}
				}
			}
		}
		return matchedHostIpMap;
	}

}
