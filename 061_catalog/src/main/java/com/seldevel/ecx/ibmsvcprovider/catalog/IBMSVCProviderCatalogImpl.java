/*
 * Serves catalog reads for nodes, volumes, version copies and copy sites by handing each request
 * to one of four Spring-injected helpers. On the way it turns the IBMSVCClient argument into its
 * session id. Nothing is cached or reshaped here, so results, nulls and exceptions come straight
 * from the helper. Both recovery-point lookups make no call at all and throw
 * IBMSVCAPINotFoundException.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProviderCatalog;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCAPINotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCAssociatedArgs;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCRecoveryPoint;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopySite;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Catalog lookups behind the IBM SVC catalog API. Each call uses the client's session id.
 */
public class IBMSVCProviderCatalogImpl implements IBMSVCProviderCatalog {
	/**
	 * Filled by Spring; the class never creates these helpers, so an instance built outside the
	 * container has null fields and every lookup fails with a NullPointerException.
	 */
	private @Autowired IBMSVCCatalogNodeImpl ibmsvcCatalogNodeImpl;
	private @Autowired IBMSVCCatalogVolumeImpl ibmsvcCatalogVolumeImpl;
	private @Autowired IBMSVCCatalogVersionCopyImpl ibmsvcCatalogVersionCopyImpl;
	private @Autowired IBMSVCCatalogCopySiteImpl ibmsvcCatalogCopySiteImpl;

	@Override
	public IBMSVCSystemInfo[] getIbmsvcNodes(IBMSVCClient client, List<String> providerNodeIds) {
		return ibmsvcCatalogNodeImpl.getIbmsvcNodes(client.getSessionId(), providerNodeIds);
	}

	@Override
	public IBMSVCSystemInfo getIbmsvcNodeById(IBMSVCClient client, String ibmsvcId) {
		return ibmsvcCatalogNodeImpl.getIbmsvcNode(client.getSessionId(), ibmsvcId);
	}

	@Override
	public IBMSVCVolume[] getVolumeVersions(IBMSVCClient client, List<String> providerNodeIds, String copyType, String volumeId) {
		return ibmsvcCatalogVolumeImpl.getVolumeVersions(client.getSessionId(), providerNodeIds, copyType, volumeId);
	}

	@Override
	public IBMSVCVolume[] searchVolumes(IBMSVCClient client, boolean caseSensitive, Map<String, Object> searchParams) {
		// The flag and the search map are forwarded as given; this layer adds no criteria and
		// removes none.
		return ibmsvcCatalogVolumeImpl.searchVolumes(client.getSessionId(), caseSensitive, searchParams);
	}

	@Override
	public IBMSVCVolume getVolumeVersion(IBMSVCClient client, String volumeId, String jobSessionId) {
		return ibmsvcCatalogVolumeImpl.getVolumeVersion(client.getSessionId(), volumeId, jobSessionId);
	}

	@Override
	public List<VersionCopy> getVersionCopies(IBMSVCClient client, String versionId, List<String> providerNodeIds) {
		return ibmsvcCatalogVersionCopyImpl.getVersionCopies(client.getSessionId(), versionId, providerNodeIds);
	}

	@Override
	public VersionCopy getVersionCopy(IBMSVCClient client, String copyId) {
		return ibmsvcCatalogVersionCopyImpl.getVersionCopy(client.getSessionId(), copyId);
	}

	@Override
	public List<VersionCopySite> getCopySitesAssociated(String sessionId, IBMSVCAssociatedArgs[] args, Map<String, String> nodeSiteMap) {
		// Unlike the other lookups this one takes a raw session id rather than a client, so no
		// IBMSVCClient is needed; nodeSiteMap is passed on untouched.
		return ibmsvcCatalogCopySiteImpl.getCopySitesAssociated(sessionId, args, nodeSiteMap);
	}

	/**
	 * The IBM SVC catalog keeps no recovery-point objects, so this API is not available.
	 */
	@Override
	public IBMSVCRecoveryPoint[] getRecoveryPoints(IBMSVCClient client, String type, String id) {
		throw new IBMSVCAPINotFoundException();
	}

	@Override
	public IBMSVCRecoveryPoint getIBMSVCRecoveryPoint(IBMSVCClient client, String recoveryPointId) {
		// Same as getRecoveryPoints: no catalog call is made and every request throws.
		throw new IBMSVCAPINotFoundException();
	}
}
