/*
 * Presents the storage provider interface as a read-only catalog view: LUN, snapshot and file
 * system queries are forwarded to three Spring-injected catalog helpers, each call taking the
 * session id, and for list queries the array id, from the client. Nearly every other operation
 * calls one private helper that throws EMCVNXAPINotFoundException before touching its arguments.
 * The class keeps no state of its own beyond the three helper references, so no call order is
 * needed, provided the container has injected them before the first query.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAPINotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAsyncResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsServerModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareACE;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCondenseReq;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterface;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileInterfaceCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorPath;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIoGroup;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIpPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJobCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNasServerCreateParams;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsServerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShareCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNodeCanister;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPotentialHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRemoteSystemModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotAttachParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCopyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotRestoreParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageProcessor;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceDeleteParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationFailoverbackParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationResumeParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmareNfsCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXVmwareLunCreateAndModifyParam;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Nothing is cached between calls: every supported query reads the client's ids afresh and hands
 * them to a helper, and the helper's result is returned as it comes back.
 */
public class EMCVNXProviderImpl implements EMCVNXProvider {
	/**
	 * Spring sets this field after construction; if the class is created with new outside the
	 * container it stays null, and the three LUN queries below fail with a NullPointerException
	 * rather than the not-supported exception.
	 */
	@Autowired
	private EMCVNXCatalogLunImpl emcvnxCatalogLunImpl;
	
	/**
	 * Serves only getSnapshots and getSnapshot; every snapshot-changing operation in this class
	 * throws before reaching it.
	 */
	@Autowired
	private EMCVNXCatalogSnapshotImpl emcvnxCatalogSnapshotImpl;
	
	/**
	 * Serves the two list overloads of getFileSystems and the single getFileSystem lookup; the
	 * other getFileSystems overloads throw instead of delegating here.
	 */
	@Autowired
	private EMCVNXCatalogFileShareImpl emcvnxCatalogFileShareImpl;
	
	/**
	 * The method declares no throws clause yet throws, so EMCVNXAPINotFoundException must be
	 * unchecked, and callers are not forced to catch it. It is built with no arguments, so a
	 * caller should tell an unsupported operation apart by the exception type.
	 */
	private void notSupportedException() {
		throw new EMCVNXAPINotFoundException();
	}
	
	@Override
	public EMCVNXClient createConnection(EMCVNXClientParam param) {
		// The return after the call is there only because the compiler cannot see that the helper
		// always throws; no caller ever receives this null. The client argument is never read, so
		// even a null client gets the not-supported exception, not a NullPointerException.
		notSupportedException();
		return null;
	}
	
	@Override
	public void destroyConnection(EMCVNXClient client) {
		// Void stubs need no trailing return, so the helper call is the whole body.
		notSupportedException();
	}
	
	@Override
	public EMCVNXSystemInfo getSystemInfo(EMCVNXClient client) {
		// System information is not served by the catalog, so this call fails for every client.
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXNodeCanister[] getNodeCanisters(EMCVNXClient client) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXNodeCanister getNodeCanister(EMCVNXClient client, String nodeId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXIoGroup[] getIoGroups(EMCVNXClient client) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXIoGroup getIoGroup(EMCVNXClient client, String ioGroupId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXPool[] getPools(EMCVNXClient client) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXPool getPool(EMCVNXClient client, String uniqueId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public void deletePool(EMCVNXClient client, String poolId) {
		notSupportedException();
	}
	
	/**
	 * The filter argument is passed as null, so this overload and the filter overload called with
	 * a null list reach the helper in the same way. The client is dereferenced here, so a null
	 * client raises a NullPointerException.
	 */
	@Override
	public EMCVNXLun[] getLuns(EMCVNXClient client) {
		return emcvnxCatalogLunImpl.getLuns(client.getSessionId(), client.getEmcvnxId(), null);
	}
	
	/**
	 * The filter list goes to the helper unchanged. A literal null second argument to getLuns
	 * would not compile, because it matches both this List overload and the String overload below,
	 * so callers need a cast.
	 */
	@Override
	public EMCVNXLun[] getLuns(EMCVNXClient client, List<FilterWithOp> filters) {
		return emcvnxCatalogLunImpl.getLuns(client.getSessionId(), client.getEmcvnxId(), filters);
	}
	
	@Override
	public EMCVNXLun[] getLuns(EMCVNXClient client, String poolId) {
		// A String second argument selects this overload, which throws; filtering LUNs through
		// this class goes through the List overload above.
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXLun getLun(EMCVNXClient client, String lunId) {
		// Only the session id and the LUN id are passed; the client's array id is not, so the id
		// alone selects the LUN for the helper.
		return emcvnxCatalogLunImpl.getLunById(client.getSessionId(), lunId);
	}
	
	@Override
	public EMCVNXLun getLunWithEmcvnxId(EMCVNXClient client, String emcvnxId) {
		// Lookup by array id is unsupported here even though the list queries above do pass the
		// client's array id to the helper.
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXLun createLun(EMCVNXClient client, EMCVNXLunCreateParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public String createLunAsync(EMCVNXClient client, EMCVNXLunCreateParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXLun modifyLun(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXLun resizeLun(EMCVNXClient client, String lunId, long newSize) {
		notSupportedException();
		return null;
	}

	@Override
	public String modifyLunAsync(EMCVNXClient client, String lunId, EMCVNXLunModifyParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public void deleteLun(EMCVNXClient client, String lunId, EMCVNXLunDeleteParam param) {
		notSupportedException();
	}

	@Override
	public void deleteStorageResource(EMCVNXClient client, String storageResourceId, EMCVNXStorageResourceDeleteParam param) {
		notSupportedException();
	}
	
	@Override
	public void deleteVmwareLun(EMCVNXClient client, String lunId, EMCVNXLunDeleteParam param) {
		notSupportedException();
	}

	@Override
	public void deleteLunGroup(EMCVNXClient client, String storageResourceId, EMCVNXStorageResourceDeleteParam param) {
		notSupportedException();
	}
	
	@Override
	public EMCVNXSnapshot[] getSnapshots(EMCVNXClient client, String parentPK) {
		// Unlike getLuns, no array id is passed: the second argument is null and parentPK goes
		// through unchanged, so the parent key alone scopes the list.
		return emcvnxCatalogSnapshotImpl.getSnapshots(client.getSessionId(), null, parentPK);
	}
	
	@Override
	public EMCVNXSnapshot getSnapshot(EMCVNXClient client, String parentPK, String snapId) {
		// Same null second argument as getSnapshots, with both parentPK and snapId forwarded; what
		// happens for an unknown id depends on the helper.
		return emcvnxCatalogSnapshotImpl.getSnapshot(client.getSessionId(), null, parentPK, snapId);
	}
	
	@Override
	public EMCVNXSnapshot createSnapshot(EMCVNXClient client, String storageResourceId, EMCVNXSnapshotCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String createSnapshotAsync(EMCVNXClient client, String storageResourceId, EMCVNXSnapshotCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteSnapshot(EMCVNXClient client, String snapId) {
		notSupportedException();
	}
	
	@Override
	public EMCVNXSnapshot modifySnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotModifyParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public String modifySnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotModifyParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXSnapshot[] copySnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
		notSupportedException();
		return null;
	}
	
	@Override
	public String copySnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotCopyParam copyParam) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXSnapshot attachSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
		notSupportedException();
		return null;
	}

	@Override
	public String attachSnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotAttachParam attachParam) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXSnapshot restoreSnapshot(EMCVNXClient client, String snapId, EMCVNXSnapshotRestoreParam restoreParam) {
		notSupportedException();
		return null;
	}
	
	@Override
	public String restoreSnapshotAsync(EMCVNXClient client, String snapId, EMCVNXSnapshotRestoreParam restoreParam) {
		notSupportedException();
		return null;
	}

	@Override
	public void detachSnapshot(EMCVNXClient client, String snapId) {
	}
	
	@Override
	public void condense(EMCVNXClient client, String storageResourceId, EMCVNXCondenseReq req) {
		notSupportedException();
	}

	@Override
	public List<EMCVNXHost> getHosts(EMCVNXClient client) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXHost getHost(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHost createHost(EMCVNXClient client, EMCVNXHostCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHost modifyHost(EMCVNXClient client, String id, EMCVNXHostCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteHost(EMCVNXClient client, String id) {
		notSupportedException();
	}

	@Override
	public void refreshHost(EMCVNXClient client, String id, boolean doRescan) {
		notSupportedException();
	}

	@Override
	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client, String hostId,
			EMCVNXHostInitiator.HostInitiatorTypeEnum type) {
		// The host id and initiator type filter are ignored; the call throws before any filtering
		// could happen.
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostInitiator getHostInitiator(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostInitiator createHostInitiator(EMCVNXClient client, EMCVNXHostInitiatorCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteHostInitiator(EMCVNXClient client, String id) {
		notSupportedException();
	}

	@Override
	public EMCVNXHostInitiator modifyHostInitiator(EMCVNXClient client, String id,
			EMCVNXHostInitiatorCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostInitiatorPath> getHostInitiatorPaths(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostInitiatorPath getHostInitiatorPath(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client, String hostId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostIPPort getHostIPPort(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostIPPort createHostIPPort(EMCVNXClient client, EMCVNXHostIPPortCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteHostIPPort(EMCVNXClient client, String id) {
		notSupportedException();
	}

	@Override
	public EMCVNXHostIPPort modifyHostIPPort(EMCVNXClient client, String id, EMCVNXHostIPPortCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client, String hostId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostLUN getHostLUN(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXHostContainer> getHostContainers(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostContainer getHostContainer(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostContainer createHostContainer(EMCVNXClient client, EMCVNXHostContainerCreateParam createParams) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXHostContainer modifyHostContainer(EMCVNXClient client, String id,
			EMCVNXHostContainerCreateParam modifyParams) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteHostContainer(EMCVNXClient client, String id) {
		notSupportedException();
	}

	@Override
	public EMCVNXHostContainerRecommendResult getRecommendHosts(EMCVNXClient client,
			EMCVNXHostContainerRecommendParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXPotentialHost> discoverVmHost(EMCVNXClient client, String id) {
		notSupportedException();
		return null;
	}
	
	@Override
	public void refreshHostContainer(EMCVNXClient client, String id, boolean doRescan) {
		notSupportedException();
	}

	@Override
	public void refreshAllHostContainer(EMCVNXClient client, boolean doRescan) {
		notSupportedException();
	}

	@Override
	public List<EMCVNXNasServer> getNasServers(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNasServer getNasServer(EMCVNXClient client, String servserId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNasServer createNasServer(EMCVNXClient client, EMCVNXNasServerCreateParams params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNasServer modifyNasServer(EMCVNXClient client, String servserId, EMCVNXNasServerCreateParams params) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteNasServer(EMCVNXClient client, String servserId) {
		notSupportedException();
	}

	@Override
	public List<EMCVNXStorageProcessor> getStorageProcessors(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageProcessor getStorageProcessor(EMCVNXClient client, String spId) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXFileInterface> getFileInterfaces(EMCVNXClient client, String nasServerId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileInterface getFileInterface(EMCVNXClient client, String fileIntId) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteFileInterface(EMCVNXClient client, String fileIntId) {
		notSupportedException();
	}

	@Override
	public EMCVNXFileInterface modifyFileInterface(EMCVNXClient client, String fileIntId,
			EMCVNXFileInterfaceCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileInterface createFileInterface(EMCVNXClient client, EMCVNXFileInterfaceCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXIpPort> getIpPorts(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXIpPort getIpPort(EMCVNXClient client, String ipPortId) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXCifsServer> getCifsServers(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsServer getCifsServer(EMCVNXClient client, String serverId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsServer getCifsServerByNasServer(EMCVNXClient client, String nasServerId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsServer createCifsServer(EMCVNXClient client, EMCVNXCifsServerCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteCifsServer(EMCVNXClient client, String serverId, EMCVNXCifsServerDeleteParam params) {
		notSupportedException();
	}

	@Override
	public EMCVNXCifsServer modifyCifsServer(EMCVNXClient client, String serverId, EMCVNXCifsServerModifyParam params) {
		notSupportedException();
		return null;
	}
	

	@Override
	public List<EMCVNXNfsServer> getNfsServers(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsServer getNfsServer(EMCVNXClient client, String serverId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsServer getNfsServerByNasServer(EMCVNXClient client, String nasServerId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsServer createNfsServer(EMCVNXClient client, EMCVNXNfsServerCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsServer modifyNfsServer(EMCVNXClient client, String serverId, EMCVNXNfsServerCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteNfsServer(EMCVNXClient client, String serverId) {
		notSupportedException();
	}
	
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client) {
		// As with getLuns, a null filter is passed and the session and array ids come from the
		// client. File systems come back as a List, whereas LUNs come back as an array.
		return emcvnxCatalogFileShareImpl.getFileSystems(client.getSessionId(), client.getEmcvnxId(), null);
	}
	
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, List<FilterWithOp> filters) {
		// Filters are forwarded unchanged. Passing a literal null as the second argument matches
		// both this overload and the String overload, so it needs a cast; a primitive boolean
		// cannot take null, so the summary overload is not part of that clash.
		return emcvnxCatalogFileShareImpl.getFileSystems(client.getSessionId(), client.getEmcvnxId(), filters);
	}
	
	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, boolean summary) {
		// The boolean summary overload throws whatever its value, so only the filterless and
		// filtered overloads return data.
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId) {
		// Scoping file systems by NAS server id throws, with or without the summary flag.
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXFileSystem> getFileSystems(EMCVNXClient client, String nasServerId, boolean summary) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileSystem getFileSystem(EMCVNXClient client, String fsId) {
		// Only the session id and file system id reach the helper; the client's array id is not
		// passed, matching getLun.
		return emcvnxCatalogFileShareImpl.getFileSystem(client.getSessionId(), fsId);
	}

	@Override
	public EMCVNXFileSystem getFileSystemByStorageResource(EMCVNXClient client, String srId) {
		// Looking up a file system through its storage resource id is unsupported.
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileSystem createFileSystem(EMCVNXClient client, EMCVNXFileSystemCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileSystem modifyFileSystem(EMCVNXClient client, String fsId, EMCVNXFileSystemModifyParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileSystem resizeFileSystem(EMCVNXClient client, String fsId, long newSize) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteFileSystem(EMCVNXClient client, String fsId, Boolean forceSnapDeletion) {
		notSupportedException();
	}
	
	@Override
	public EMCVNXFileSystem createVmwareNfs(EMCVNXClient client, EMCVNXVmareNfsCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXFileSystem modifyVmwareNfs(EMCVNXClient client, String fsId, EMCVNXVmareNfsCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXCifsShare> getCifsShares(EMCVNXClient client, String fsId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsShare getCifsShare(EMCVNXClient client, String shareId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsShare createCifsShare(EMCVNXClient client, EMCVNXCifsShareCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXCifsShare modifyCifsShare(EMCVNXClient client, String shareId, EMCVNXCifsShareCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteCifsShare(EMCVNXClient client, String shareId) {
		notSupportedException();
	}

	@Override
	public List<EMCVNXCifsShareACE> getCifsShareACEs(EMCVNXClient client, String shareId) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXNfsShare> getNfsShares(EMCVNXClient client, String fsId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsShare getNfsShare(EMCVNXClient client, String shareId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXNfsShare createNfsShare(EMCVNXClient client, EMCVNXNfsShareCreateParam params) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteNfsShare(EMCVNXClient client, String shareId) {
		notSupportedException();
	}
	
	@Override
	public EMCVNXNfsShare modifyNfsShare(EMCVNXClient client, String shareId, EMCVNXNfsShareCreateParam params) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXStorageResource[] getStorageResources(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageResource getStorageResource(EMCVNXClient client, String storageResourceId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXLun createVmwareLun(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String createVmwareLunAsync(EMCVNXClient client, EMCVNXVmwareLunCreateAndModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXLun modifyVmwareLun(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String modifyVmwareLunAsync(EMCVNXClient client, String lunId, EMCVNXVmwareLunCreateAndModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageResource createLunGroup(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String createLunGroupAsync(EMCVNXClient client, EMCVNXLunGroupCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageResource modifyLunGroup(EMCVNXClient client, String lunId, EMCVNXLunGroupModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String modifyLunGroupAsync(EMCVNXClient client, String lunId, EMCVNXLunGroupModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageResourceReplication[] getStorageResourceReplications(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public List<EMCVNXIscsiPortal> getIscsiPortals(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXIscsiPortal getIscsiPortal(EMCVNXClient client, String iscsiPortalId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXStorageResourceReplication getStorageResourceReplication(EMCVNXClient client, String replicationId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXStorageResourceReplication createStorageResourceReplication(EMCVNXClient client,
			EMCVNXStorageResourceReplicationCreateParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXStorageResourceReplication modifyStorageResourceReplication(EMCVNXClient client, 
			String replicationId, EMCVNXStorageResourceReplicationModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult createStorageResourceReplicationAsync(EMCVNXClient client,
			EMCVNXStorageResourceReplicationCreateParam param) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXAsyncResult modifyStorageResourceReplicationAync(EMCVNXClient client, 
			String replicationId, EMCVNXStorageResourceReplicationModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void modifyStorageResourceReplication(EMCVNXClient client, String replicationId, EMCVNXStorageResourceReplicationModifyParam param, boolean isSync) {
		notSupportedException();
	}

	@Override
	public void deleteStorageResourceReplication(EMCVNXClient client, String replicationId) {
		notSupportedException();
	}

	@Override
	public void resumeStorageResourceReplication(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationResumeParam param) {
		notSupportedException();
	}

	@Override
	public void pauseStorageResourceReplication(EMCVNXClient client, String replicationId) {
		notSupportedException();
	}

	@Override
	public void syncStorageResourceReplication(EMCVNXClient client, String replicationId) {
		notSupportedException();
	}

	@Override
	public void failoverStorageResourceReplication(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
		notSupportedException();
	}

	@Override
	public void failbackStorageResourceReplication(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
		notSupportedException();
	}

	@Override
	public EMCVNXRemoteSystem[] getRemoteSystems(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXRemoteSystem getRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXRemoteSystem createRemoteSystem(EMCVNXClient client, EMCVNXRemoteSystemCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String createRemoteSystemAsync(EMCVNXClient client, EMCVNXRemoteSystemCreateParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXRemoteSystem modifyRemoteSystem(EMCVNXClient client, String remoteSystemId,
			EMCVNXRemoteSystemModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public String modifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemId,
			EMCVNXRemoteSystemModifyParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public void deleteRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		notSupportedException();
	}

	@Override
	public EMCVNXRemoteSystem verifyRemoteSystem(EMCVNXClient client, String remoteSystemId) {
		notSupportedException();
		return null;
	}

	@Override
	public String verifyRemoteSystemAsync(EMCVNXClient client, String remoteSystemId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXJob[] getJobs(EMCVNXClient client) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXJob getJob(EMCVNXClient client, String jobId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXJob createJob(EMCVNXClient client, EMCVNXJobCreateParam createParam) {
		notSupportedException();
		return null;
	}

	@Override
	public void cancelJob(EMCVNXClient client, String jobId) {
		notSupportedException();
	}

	@Override
	public void deleteJob(EMCVNXClient client, String jobId) {
		notSupportedException();
	}

	@Override
	public Map<String, Object> getAsyncJobStatus(EMCVNXClient client, String jobId) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXAsyncResult deleteStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult resumeStorageResourceReplicationAsync(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationResumeParam param) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult pauseStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult syncStorageResourceReplicationAsync(EMCVNXClient client, String replicationId) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult failoverStorageResourceReplicationAsync(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationFailoverbackParam failoverParams) {
		notSupportedException();
		return null;
	}

	@Override
	public EMCVNXAsyncResult failbackStorageResourceReplicationAsync(EMCVNXClient client, String replicationId,
			EMCVNXStorageResourceReplicationFailoverbackParam failbackParams) {
		notSupportedException();
		return null;
	}
	
	@Override
	public EMCVNXLun resize(EMCVNXClient client, String dstLunId, long size) {
	return null;
	}

}
