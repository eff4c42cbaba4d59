package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.syncsort.dp.xsb.commons.UserContext;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IBMMisc;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.ibm.cdm.ibmsvc2provider.IBMSVC2Provider;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Client;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2ClientParam;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import org.springframework.beans.BeanUtils;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.resourceprovider.misc.EMCMisc;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import org.springframework.http.HttpMethod;

/**
 * Resolves the source selection of a protection policy (hrefs of storage servers, volumes …) into the
 * objects to protect. Workload resolvers extend it; it keeps what they share: the selection, the
 * caller's session and user, the included and excluded volumes by server, the servers already
 * connected, and the selections that failed to resolve (href to reason).
 */
public abstract class ProtectionSourceSpecResolver {

	protected List<Object> sourceSelection;
	protected String platSessionId;
	protected UserContext userContext;
	protected final Map<String, Object> storageMap = new HashMap<String, Object>();
	protected final Map<String, List<Object>> includedVolumes = new HashMap<String, List<Object>>();
	protected final Map<String, List<Object>> includedVolumesNew = new HashMap<String, List<Object>>();
	protected final Map<String, List<Object>> excludedVolumes = new HashMap<String, List<Object>>();
	protected final Map<String, String> failedToResolveSourceSelection = new HashMap<String, String>();

	protected ProtectionSourceSpecResolver(List<Object> sourceSelection, String sessionId, UserContext userContext) {
		this.sourceSelection = sourceSelection == null ? new ArrayList<Object>() : sourceSelection;
		this.platSessionId = sessionId;
		this.userContext = userContext;
	}

	/** The selections that could not be resolved: href to reason. */
	public Map<String, String> getFailedSourceSelections() {
		return failedToResolveSourceSelection;
	}

	@Autowired
	protected StorageSessionFactory storageSessionFactory;

	/**
	 * The storage servers the selection names, by the hrefs of its entries (a storage server
	 * .../api/storage/{storageId}, or one of its volumes .../api/storage/{storageId}/volume/{id});
	 * volumes named go to includedVolumes under the storage id. A selection that cannot be
	 * resolved is recorded with its reason.
	 */
	public List<PluginStorageCatalogServer> getStorageNodes() {
		List<PluginStorageCatalogServer> nodes = new ArrayList<PluginStorageCatalogServer>();
		StorageSession session = null;
		for (Object entry : sourceSelection) {
			String href = entry instanceof Map ? String.valueOf(((Map<?, ?>) entry).get("href")) : String.valueOf(entry);
			try {
				String[] path = new URL(href).getPath().split("/");
				int at = Arrays.asList(path).indexOf("storage");
				if (at < 0 || at + 1 >= path.length) {
					failedToResolveSourceSelection.put(href, "Not a storage resource");
					continue;
				}
				String storageId = path[at + 1];
				if (at + 3 < path.length && "volume".equals(path[at + 2])) {
					List<Object> volumes = includedVolumes.get(storageId);
					if (volumes == null) {
						volumes = new ArrayList<Object>();
						includedVolumes.put(storageId, volumes);
					}
					volumes.add(path[at + 3]);
				}
				StorageServer server = (StorageServer) storageMap.get(storageId);
				if (server == null) {
					if (session == null) {
						session = storageSessionFactory.getStorageSession(userContext);
					}
					server = session.getStorageServer(storageId, null);
					storageMap.put(storageId, server);
				}
				if (nodes.stream().noneMatch(node -> storageId.equals(node.getStorageId()))) {
					nodes.add(server.getCatalogObject());
				}
			} catch (Exception e) {
				failedToResolveSourceSelection.put(href, e.getMessage());
			}
		}
		return nodes;
	}

	/** The volumes of the server the selection names, all of its volumes when it names none. */
	public List<StorageVolume> getStorageVolumes(StorageServer storageServer) throws StorageConnectionException,
			StorageVolumeGetException, StorageVolumeNotFoundException {
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		List<Object> ids = includedVolumes.get(storageServer.getStorageId());
		if (ids == null || ids.isEmpty()) {
			StorageVolume[] all = storageServer.getVolumes(null);
			if (all != null) {
				volumes.addAll(Arrays.asList(all));
			}
			return volumes;
		}
		for (Object id : ids) {
			volumes.add(storageServer.getVolume(String.valueOf(id), null));
		}
		return volumes;
	}

	@Autowired
	protected AuthService authService;

	@Autowired
	protected IBMMisc ibmMisc;

	@Autowired
	protected IBMSVCProvider ibmSvcProvider;

	/**
	 * The IBM SVC arrays the selection names, by the hrefs of its entries (an array .../api/ibmsvc/{id}, or
	 * one of its volumes .../api/ibmsvc/{id}/volume/{volumeId}), each read from the IBM SVC API as the run-as
	 * user and connected with its stored credential; volumes named go to includedVolumes under the array id.
	 * A selection that cannot be resolved is recorded with its reason.
	 */
	public List<IBMProviderNode> getIBMNodes() {
		List<IBMProviderNode> nodes = new ArrayList<IBMProviderNode>();
		for (Object entry : sourceSelection) {
			String href = entry instanceof Map ? String.valueOf(((Map<?, ?>) entry).get("href")) : String.valueOf(entry);
			try {
				String path = new URL(href).getPath();
				String[] parts = path.split("/");
				int at = Arrays.asList(parts).indexOf("ibmsvc");
				if (at < 0 || at + 1 >= parts.length) {
					failedToResolveSourceSelection.put(href, "Not an IBM SVC resource");
					continue;
				}
				String nodeId = parts[at + 1];
				if (at + 3 < parts.length && "volume".equals(parts[at + 2])) {
					List<Object> volumes = includedVolumes.get(nodeId);
					if (volumes == null) {
						volumes = new ArrayList<Object>();
						includedVolumes.put(nodeId, volumes);
					}
					volumes.add(parts[at + 3]);
				}
				if (!storageMap.containsKey(nodeId)) {
					String nodeUri = href.substring(0, href.indexOf(path)) + String.join("/", Arrays.copyOfRange(parts, 0, at + 2));
					IBMProviderNode node = readIBMNode(nodeUri);
					node.setClient(ibmSvcProvider.createConnection(
							new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword())));
					storageMap.put(nodeId, node);
					nodes.add(node);
				}
			} catch (Exception e) {
				failedToResolveSourceSelection.put(href, e.getMessage());
			}
		}
		return nodes;
	}

	private IBMProviderNode readIBMNode(String uri) {
		SessionIdentifier sessionId = authService.loginAsUser(userContext);
		try {
			IBMProviderNode node = new CustomRestTemplate().exchange(HttpUtil.replaceHttpsWithHttp(uri), HttpMethod.GET,
					HttpUtil.getHttpRequestWithHeaders(sessionId.getID()), IBMProviderNode.class).getBody();
			Credential cred = ibmMisc.getCredential(node.getId());
			node.setUsername(cred.getUsername());
			node.setPassword(cred.getPassword());
			return node;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * The volumes of the array the selection names (by IBM SVC id), all of its volumes when it names none;
	 * FlashCopy targets left out where skipFCTargets, Global Mirror source volumes kept where includeGMSourceVol.
	 */
	public List<IBMSVCVolume> getIBMVolumes(IBMProviderNode node, boolean skipFCTargets, boolean includeGMSourceVol) {
		List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>();
		List<Object> ids = includedVolumes.get(node.getId());
		if (ids == null || ids.isEmpty()) {
			int flags = (skipFCTargets ? IBMSVCProvider.GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY : 0)
					| (includeGMSourceVol ? IBMSVCProvider.GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL : 0);
			IBMSVCVolume[] all = ibmSvcProvider.getVolumes(node.getClient(), flags);
			if (all != null) {
				volumes.addAll(Arrays.asList(all));
			}
			return volumes;
		}
		for (Object id : ids) {
			volumes.add(ibmSvcProvider.getVolume(node.getClient(), String.valueOf(id)));
		}
		return volumes;
	}

	/** The IBM SVC array at the href (.../api/ibmsvc/{id}), with its stored credential. */
	public IBMProviderNode getIBMNodeInfo(String href) {
		return readIBMNode(href);
	}

	/** The array at the href as the node of a second-generation workflow, with its stored credential. */
	public IBM2ProviderNode getIBM2NodeInfo(String href) {
		IBM2ProviderNode node = new IBM2ProviderNode();
		BeanUtils.copyProperties(readIBMNode(href), node);
		return node;
	}

	/** The arrays the selection names (see getIBMNodes) as nodes of a second-generation workflow. */
	public List<IBM2ProviderNode> getIBM2Nodes() {
		List<IBM2ProviderNode> nodes = new ArrayList<IBM2ProviderNode>();
		for (IBMProviderNode ibmNode : getIBMNodes()) {
			ibmSvcProvider.destroyConnection(ibmNode.getClient());
			IBM2ProviderNode node = new IBM2ProviderNode();
			BeanUtils.copyProperties(ibmNode, node);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Every volume of the array (connected with the node's credential where the node holds no client); FlashCopy
	 * targets left out where skipFCTargets, Global Mirror source volumes kept where includeGMSourceVol.
	 */
	public IBMSVCVolume[] getAllIBMVolumes(IBMProviderNode node, boolean skipFCTargets, boolean includeGMSourceVol) {
		int flags = (skipFCTargets ? IBMSVCProvider.GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY : 0)
				| (includeGMSourceVol ? IBMSVCProvider.GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL : 0);
		if (node.getClient() != null) {
			return ibmSvcProvider.getVolumes(node.getClient(), flags);
		}
		IBMSVCClient client = ibmSvcProvider.createConnection(
				new IBMSVCClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			return ibmSvcProvider.getVolumes(client, flags);
		} finally {
			ibmSvcProvider.destroyConnection(client);
		}
	}

	@Autowired
	protected IBMSVC2Provider ibmSvc2Provider;

	/** Every volume of the array, as getAllIBMVolumes, for a second-generation workflow. */
	public IBMSVC2Volume[] getAllIBM2Volumes(IBM2ProviderNode node, boolean skipFCTargets, boolean includeGMSourceVol) {
		IBMSVC2Client client = ibmSvc2Provider.createConnection(
				new IBMSVC2ClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			return ibmSvc2Provider.getVolumes(client, (skipFCTargets ? IBMSVCProvider.GET_VOLUME_FLAG_EXCLUDE_FLASHCOPY : 0)
					| (includeGMSourceVol ? IBMSVCProvider.GET_VOLUME_FLAG_INCLUDE_GM_SOURCEVOL : 0));
		} finally {
			ibmSvc2Provider.destroyConnection(client);
		}
	}

	@Autowired
	protected EMCMisc emcMisc;

	@Autowired
	protected EMCVNXProvider emcVnxProvider;

	/**
	 * The EMC VNX arrays the selection names, by the hrefs of its entries (an array .../api/emcvnx/{id}, or one
	 * of its LUNs or file systems .../api/emcvnx/{id}/lun/{lunId}, .../filesystem/{fsId}), each read from the EMC
	 * VNX API as the run-as user with its stored credential; LUNs and file systems named go to includedVolumes
	 * under the array id. A selection that cannot be resolved is recorded with its reason.
	 */
	public List<EMCVNXProviderNode> getEMCVNXNodes() {
		List<EMCVNXProviderNode> nodes = new ArrayList<EMCVNXProviderNode>();
		for (Object entry : sourceSelection) {
			String href = entry instanceof Map ? String.valueOf(((Map<?, ?>) entry).get("href")) : String.valueOf(entry);
			try {
				String path = new URL(href).getPath();
				String[] parts = path.split("/");
				int at = Arrays.asList(parts).indexOf("emcvnx");
				if (at < 0 || at + 1 >= parts.length) {
					failedToResolveSourceSelection.put(href, "Not an EMC VNX resource");
					continue;
				}
				String nodeId = parts[at + 1];
				if (at + 3 < parts.length) {
					List<Object> volumes = includedVolumes.get(nodeId);
					if (volumes == null) {
						volumes = new ArrayList<Object>();
						includedVolumes.put(nodeId, volumes);
					}
					volumes.add(parts[at + 3]);
				}
				if (!storageMap.containsKey(nodeId)) {
					String nodeUri = href.substring(0, href.indexOf(path)) + String.join("/", Arrays.copyOfRange(parts, 0, at + 2));
					EMCVNXProviderNode node = readEMCVNXNode(nodeUri);
					storageMap.put(nodeId, node);
					nodes.add(node);
				}
			} catch (Exception e) {
				failedToResolveSourceSelection.put(href, e.getMessage());
			}
		}
		return nodes;
	}

	private EMCVNXProviderNode readEMCVNXNode(String uri) {
		SessionIdentifier sessionId = authService.loginAsUser(userContext);
		try {
			EMCVNXProviderNode node = new CustomRestTemplate().exchange(HttpUtil.replaceHttpsWithHttp(uri), HttpMethod.GET,
					HttpUtil.getHttpRequestWithHeaders(sessionId.getID()), EMCVNXProviderNode.class).getBody();
			Credential cred = emcMisc.getCredential(node.getId());
			node.setUsername(cred.getUsername());
			node.setPassword(cred.getPassword());
			return node;
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/** The LUNs of the array the selection names (by id), all of its LUNs when it names none. */
	public List<EMCVNXLun> getEMCVNXLuns(EMCVNXProviderNode node) {
		List<EMCVNXLun> luns = new ArrayList<EMCVNXLun>();
		List<Object> ids = includedVolumes.get(node.getId());
		EMCVNXClient client = emcVnxProvider.createConnection(
				new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			if (ids == null || ids.isEmpty()) {
				EMCVNXLun[] all = emcVnxProvider.getLuns(client);
				if (all != null) {
					luns.addAll(Arrays.asList(all));
				}
				return luns;
			}
			for (Object id : ids) {
				luns.add(emcVnxProvider.getLun(client, String.valueOf(id)));
			}
			return luns;
		} finally {
			emcVnxProvider.destroyConnection(client);
		}
	}

	/** The file systems of the array the selection names (by id), all of its file systems when it names none. */
	public List<EMCVNXFileSystem> getEMCVNXFileSystems(EMCVNXProviderNode node) {
		List<EMCVNXFileSystem> fileSystems = new ArrayList<EMCVNXFileSystem>();
		List<Object> ids = includedVolumes.get(node.getId());
		EMCVNXClient client = emcVnxProvider.createConnection(
				new EMCVNXClientParam(node.getHostAddress(), node.getUsername(), node.getPassword()));
		try {
			if (ids == null || ids.isEmpty()) {
				List<EMCVNXFileSystem> all = emcVnxProvider.getFileSystems(client);
				if (all != null) {
					fileSystems.addAll(all);
				}
				return fileSystems;
			}
			for (Object id : ids) {
				fileSystems.add(emcVnxProvider.getFileSystem(client, String.valueOf(id)));
			}
			return fileSystems;
		} finally {
			emcVnxProvider.destroyConnection(client);
		}
	}
}
