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
				if (!storageMap.containsKey(storageId)) {
					if (session == null) {
						session = storageSessionFactory.getStorageSession(userContext);
					}
					StorageServer server = session.getStorageServer(storageId, null);
					storageMap.put(storageId, server);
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
}
