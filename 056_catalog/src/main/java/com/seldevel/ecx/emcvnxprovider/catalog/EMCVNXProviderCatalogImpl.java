/*
 * Implements the provider catalog interface by passing each supported lookup to one of the
 * injected catalog helpers for its object kind: nodes, LUNs, file systems, recovery points,
 * version copies and copy sites. Before each call the client is reduced to the values the helper
 * needs: its session id, plus the client's own VNX id for recovery-point lookups. The copy-site
 * methods skip that step because they already take a session id string. The class keeps no state
 * besides the helper references, so calls need no particular order.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXAPINotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIoGroup;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNodeCanister;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPool;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXRecoveryPoint;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXProviderCatalogImpl implements EMCVNXProviderCatalog{

	/**
	 * Helpers are filled by Spring field injection, so they are set only when this class is
	 * created as a container bean; an instance made with new keeps them null and any forwarding
	 * call would throw NullPointerException.
	 */
	private @Autowired EMCVNXCatalogLunImpl emcvnxCatalogLunImpl;
	private @Autowired EMCVNXCatalogFileShareImpl emcvnxCatalogFileShareImpl;
	private @Autowired EMCVNXCatalogSnapshotImpl emcvnxCatalogSnapshotImpl;
	private @Autowired EMCVNXCatalogNodeImpl emcvnxCatalogNodeImpl;
	private @Autowired EMCVNXCatalogCopySiteImpl emcvnxCatalogCopySiteImpl;
	private @Autowired EMCVNXCatalogVersionCopyImpl emcvnxCatalogVersionCopyImpl;
	private @Autowired EMCVNXCatalogRecoveryPointImpl emcvnxCatalogRecoveryPointImpl;
	
	@Override
	public EMCVNXSystemInfo[] getEmcvnxNodes(final EMCVNXClient client, final List<String> providerIds) {
		// Only the session id travels to the helper; the provider id list, including an empty one,
		// is passed on unchanged for the helper to interpret.
		return this.emcvnxCatalogNodeImpl.getEmcvnxNodes(client.getSessionId(), providerIds);
	}

	@Override
	public EMCVNXSystemInfo getEmcvnxNodeById(final EMCVNXClient client, final String nodeId) {
		// The single-node lookup goes to the helper's getEmcvnxNode, which takes the node id in
		// the same position.
		return this.emcvnxCatalogNodeImpl.getEmcvnxNode(client.getSessionId(), nodeId);
	}

	@Override
	public EMCVNXNodeCanister[] getNodeCanisterVersions(final EMCVNXClient client, final String nodeId) {
		// TODO How to find if the provider has this feature to get the Node Canister Versions.
		return null;
	}

	@Override
	public EMCVNXNodeCanister getNodeCanisterVersion(final EMCVNXClient client, final String nodeId,
			final String versionId) {
		// TODO How to find the version of Node Canisters for the provider.
		return null;
	}

	@Override
	public EMCVNXIoGroup[] getIoGroupVersions(final EMCVNXClient client, final String ioGroupId) {
		// TODO How to find the version of Ios from the provider.
		return null;
	}

	@Override
	public EMCVNXIoGroup getIoGroupVersion(final EMCVNXClient client, final String ioGroupId, final String versionId) {
		// TODO how to find the version of Ios from the provider.
		return null;
	}

	@Override
	public EMCVNXPool[] getPoolVersions(final EMCVNXClient client, final String uniqueId) {
		// TODO how to find the versions of Pools from the provider.
		return null;
	}

	@Override
	public EMCVNXPool getPoolVersion(final EMCVNXClient client, final String uniqueId, final String versionId) {
		// TODO how to find the version of pool from the providers.
		return null;
	}

	@Override
	public EMCVNXLun[] getLunVersions(final EMCVNXClient client, final List<String> providerNodeIds,
			final String copyType, final String uniqueId) {
		// The copy type and node id list are handed on as given; their filtering meaning lives in
		// the LUN helper.
		return this.emcvnxCatalogLunImpl.getLunVersions(client.getSessionId(), providerNodeIds, copyType, uniqueId);
	}

	@Override
	public EMCVNXLun getLunVersion(final EMCVNXClient client, final String uniqueId, final String versionId) {
		// A single LUN version is located by the pair of unique id and version id.
		return this.emcvnxCatalogLunImpl.getLunVersion(client.getSessionId(), uniqueId, versionId);
	}

	@Override
	public EMCVNXRecoveryPoint[] getRecoveryPoints(final EMCVNXClient client, final String type,
			final String uniqueId) {
		// The type is matched without regard to case, so "LUN" or "Lun" take this branch; the null
		// test comes first so equalsIgnoreCase is never called on null.
		if((type != null) && (type.equalsIgnoreCase("lun"))) {
			// Recovery-point lookups need the client's VNX id alongside the session id, unlike the
			// LUN and file-system version calls.
			return this.emcvnxCatalogRecoveryPointImpl.getLunRecoveryPoints(client.getSessionId(), client.getEmcvnxId(), uniqueId);
		} else if((type != null) && (type.equalsIgnoreCase("filesystem"))) {
			// A type such as "FileSystem" or "FILESYSTEM" lands here.
			return this.emcvnxCatalogRecoveryPointImpl.getFileSystemRecoveryPoints(client.getSessionId(), client.getEmcvnxId(), uniqueId);
		} else{
			// Any other type, including null, an empty string or a value such as "snapshot", ends
			// in EMCVNXAPINotFoundException rather than an empty result.
			throw new EMCVNXAPINotFoundException();
		}
	}

	@Override
	public EMCVNXRecoveryPoint getEMCVNXRecoveryPoint(final EMCVNXClient client, final String recoveryPointId) {
		// The single recovery point is fetched by id alone; no type switch is applied here, unlike
		// the list method above.
		return this.emcvnxCatalogRecoveryPointImpl.getEMCVNXRecoveryPoint(client.getSessionId(),
				client.getEmcvnxId(), recoveryPointId);
	}

	@Override
	public List<VersionCopy> getVersionCopies(final EMCVNXClient client, final String versionId,
			final List<String> providerNodeIds) {
		// The version id and node id list reach the version-copy helper unchanged.
		return this.emcvnxCatalogVersionCopyImpl.getVersionCopies(client.getSessionId(), versionId, providerNodeIds);
	}

	@Override
	public VersionCopy getVersionCopy(final EMCVNXClient client, final String copyId) {
		return this.emcvnxCatalogVersionCopyImpl.getVersionCopy(client.getSessionId(), copyId);
	}

	@Override
	public List<VersionCopySite> getVersionCopySites(final String clientSessionId, final String type, final String id, Map<String, String> nodeSiteMap) {
		// This method takes the session id string directly, and the node-to-site map is handed
		// through for the helper to use.
		return this.emcvnxCatalogCopySiteImpl.getVersionCopySites(clientSessionId, type, id, nodeSiteMap);
	}

	@Override
	public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, EMCVNXAssociatedArgs[] args, Map<String, String> nodeSiteMap) {
		// Each associated argument is resolved by the copy-site helper with the same session and
		// node-to-site map.
		return this.emcvnxCatalogCopySiteImpl.getCopySitesAssociated(clientSessionId, args, nodeSiteMap);
	}

	@Override
	public EMCVNXSnapshot[] getSnapshotVersions(final EMCVNXClient client, final String lunUid,
			final String snapshotUid) {
		// TODO How to find the versions for a snapshot from provider.
		return null;
	}

	@Override
	public EMCVNXSnapshot getSnapshotVersion(final EMCVNXClient client, final String lunUid, final String snapshotUid,
			final String versionId) {
		// TODO How to find a version for snapshot from provider.
		return null;
	}


	@Override
	public List<EMCVNXFileSystem> getFileSystemVersions(final EMCVNXClient client, final List<String> providerNodeIds,
			final String uniqueId) {
		// File-system versions come back as a List, while LUN versions come back as an array.
		return this.emcvnxCatalogFileShareImpl.getFileSystemVersions(client.getSessionId(), providerNodeIds, uniqueId);
	}

	@Override
	public EMCVNXFileSystem getFileSystemVersion(final EMCVNXClient client, final String uniqueId,
			final String versionId) {
		return this.emcvnxCatalogFileShareImpl.getFileSystemVersion(client.getSessionId(), uniqueId, versionId);
	}

}
