/*
 * Reads volume records for the "ibmvolume" attribute through IBMSVCCatalogRestClient. Listing
 * methods run FilterWithOp lists through query, while version methods walk a versions wrapper's
 * contents. Both end in item, which copies the catalog pk and parent pk onto the deserialised
 * volume. getVolumeVersions also asks IBMSVCCatalogVersionCopyImpl whether each version lies in
 * the requested nodes' sites. Both collaborators are injected by Spring and are null until then.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogAttribute;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogObjectWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogVolumeVersionsWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogVolumesWrapper;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCVolumeNotFoundException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCAssociatedArgs;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Volumes ("ibmvolume") as kept in the catalog. The catalog pk and parent pk are copied onto each
 * volume.
 */
public class IBMSVCCatalogVolumeImpl {
	private static final IBMSVCCatalogAttribute volume_attribute = new IBMSVCCatalogAttribute("ibmvolume");

	@Autowired
	private IBMSVCCatalogRestClient catalogRestClient;

	@Autowired
	private IBMSVCCatalogVersionCopyImpl ibmsvcCatalogVersionCopyImpl;

	/**
	 * Volumes of one IBM SVC node (providerNodeId), all sessions.
	 */
	public IBMSVCVolume[] getVolumes(String sessionId, String ibmsvcId) {
		List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
		// Only records with a session id above 0 are listed.
		filters.add(new FilterWithOp("sessionId", ">", "0"));
		// With a null ibmsvcId no node filter is added, so volumes of every node come back.
		if (ibmsvcId != null) {
			filters.add(new FilterWithOp("providerNodeId", "=", ibmsvcId));
		}
		// query never returns null, so this is an empty array when nothing matches.
		return query(sessionId, filters).toArray(new IBMSVCVolume[0]);
	}

	public IBMSVCVolume getVolumeById(String sessionId, String volumeId) {
		IBMSVCCatalogObjectWrapper<IBMSVCVolume> wrapper = catalogRestClient.getObject(sessionId, volume_attribute, volumeId,
				IBMSVCCatalogObjectWrapper.class);
		// Any missing level throws IBMSVCVolumeNotFoundException, whereas getVolumeVersion returns
		// null.
		if (wrapper == null || wrapper.getProperties() == null || wrapper.getProperties().getItem() == null) {
			throw new IBMSVCVolumeNotFoundException();
		}
		return item(wrapper);
	}

	/**
	 * The version of the volume written by the given job session, or null.
	 */
	public IBMSVCVolume getVolumeVersion(String sessionId, String volumeId, String jobSessionId) {
		IBMSVCCatalogVolumeVersionsWrapper versions = catalogRestClient.getObjectVersion(sessionId, volume_attribute, volumeId,
				IBMSVCCatalogVolumeVersionsWrapper.class);
		if (versions != null && versions.getContents() != null) {
			for (IBMSVCCatalogObjectWrapper<IBMSVCVolume> wrapper : versions.getContents()) {
				// Compares as text: session 42L matches jobSessionId "42". jobSessionId must be
				// non-null once a version has a session, and the first matching version wins.
				Long versionSession = wrapper.getProperties().getItem().getSessionId();
				if (versionSession != null && jobSessionId.equals(versionSession.toString())) {
					return item(wrapper);
				}
			}
		}
		return null;
	}

	/**
	 * Protected versions of the volume in the given nodes' sites. A null or empty copyType matches
	 * every version, otherwise it is matched (ignoring case) against the sub-policy type.
	 */
	public IBMSVCVolume[] getVolumeVersions(String sessionId, List<String> providerNodeIds, String copyType, String volumeId) {
		List<IBMSVCVolume> list = new ArrayList<IBMSVCVolume>();
		IBMSVCCatalogVolumeVersionsWrapper versions = catalogRestClient.getObjectVersion(sessionId, volume_attribute, volumeId,
				IBMSVCCatalogVolumeVersionsWrapper.class);
		if (versions != null && versions.getContents() != null) {
			for (IBMSVCCatalogObjectWrapper<IBMSVCVolume> wrapper : versions.getContents()) {
				IBMSVCVolume volume = item(wrapper);
				// Versions outside the given nodes' sites are skipped before any protection check;
				// item has already set their keys.
				if (!ibmsvcCatalogVersionCopyImpl.isVolumeVersionInSite(sessionId, providerNodeIds, volume)) {
					continue;
				}
				// Keeps only versions with protection info and a recovery point. copyType "abc"
				// matches sub-policy type "ABC", and a null sub-policy type never matches a
				// non-empty copyType.
				if (volume.getProtectionInfo() != null && volume.getProtectionInfo().getRecoveryPoint() != null
						&& (copyType == null || copyType.isEmpty() || copyType.equalsIgnoreCase(volume.getProtectionInfo().getSubPolicyType()))) {
					list.add(volume);
				}
			}
		}
		return list.toArray(new IBMSVCVolume[0]);
	}

	/**
	 * Cataloged volumes whose name contains searchParams' "name" value (all volumes when it is
	 * absent).
	 */
	public IBMSVCVolume[] searchVolumes(String sessionId, boolean caseSensitive, Map<String, Object> searchParams) {
		// A null map or a missing name key turns off name matching.
		Object name = searchParams == null ? null : searchParams.get("name");
		List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
		filters.add(new FilterWithOp("sessionId", ">", "0"));
		List<IBMSVCVolume> found = new ArrayList<IBMSVCVolume>();
		// Name matching happens here, after every volume with a positive session id is fetched;
		// the catalog only receives the session filter. Example: case-insensitive "Vol" matches
		// "myvolume1". A volume with a null name is dropped when a name is given, and non-String
		// values are compared by toString.
		for (IBMSVCVolume volume : query(sessionId, filters)) {
			if (name == null || (volume.getName() != null && (caseSensitive
					? volume.getName().contains(name.toString())
					: volume.getName().toLowerCase().contains(name.toString().toLowerCase())))) {
				found.add(volume);
			}
		}
		return found.toArray(new IBMSVCVolume[0]);
	}

	/**
	 * For each arg, the protected versions of its volume: of the arg's session when it names one,
	 * else of every session.
	 */
	public List<IBMSVCVolume> getVolumesAssociated(String sessionId, IBMSVCAssociatedArgs[] args) {
		List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>();
		// Caches each session's query result, so several args naming one session cost one catalog
		// call.
		Map<String, List<IBMSVCVolume>> bySession = new HashMap<String, List<IBMSVCVolume>>();
		// args must be non-null; result order follows args, and duplicate args add the same
		// volumes again.
		for (IBMSVCAssociatedArgs arg : args) {
			List<IBMSVCVolume> candidates;
			if (arg.getSessionId() != null) {
				candidates = bySession.get(arg.getSessionId());
				if (candidates == null) {
					List<FilterWithOp> filters = protectedFilters();
					filters.add(new FilterWithOp("sessionId", "=", arg.getSessionId()));
					candidates = query(sessionId, filters);
					bySession.put(arg.getSessionId(), candidates);
				}
			} else {
				// Without a session, the query is narrowed by pk across all positive sessions and
				// is not cached.
				List<FilterWithOp> filters = protectedFilters();
				filters.add(new FilterWithOp("sessionId", ">", "0"));
				filters.add(new FilterWithOp("pk", "=", arg.getId()));
				candidates = query(sessionId, filters);
			}
			for (IBMSVCVolume volume : candidates) {
				// Matches the pk ignoring case; an arg with a null id adds nothing, and every
				// matching version is added, not just one.
				if (arg.getId() != null && arg.getId().equalsIgnoreCase(volume.getPrimaryKey())) {
					volumes.add(volume);
				}
			}
		}
		return volumes;
	}

	/**
	 * Built fresh on each call because callers append their own session filters.
	 */
	private static List<FilterWithOp> protectedFilters() {
		List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
		filters.add(new FilterWithOp("protectionInfo", "EXISTS", null));
		filters.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
		return filters;
	}

	/**
	 * A null response or null children gives an empty list.
	 */
	private List<IBMSVCVolume> query(String sessionId, List<FilterWithOp> filters) {
		List<IBMSVCVolume> list = new ArrayList<IBMSVCVolume>();
		IBMSVCCatalogVolumesWrapper wrapper = catalogRestClient.getObjectsWithFilter(sessionId, volume_attribute,
				filters.toArray(new FilterWithOp[0]), IBMSVCCatalogVolumesWrapper.class);
		if (wrapper != null && wrapper.getChildren() != null) {
			for (IBMSVCCatalogObjectWrapper<IBMSVCVolume> w : wrapper.getChildren()) {
				list.add(item(w));
			}
		}
		return list;
	}

	/**
	 * Mutates the deserialised item in place and expects non-null properties.
	 */
	private static IBMSVCVolume item(IBMSVCCatalogObjectWrapper<IBMSVCVolume> wrapper) {
		IBMSVCVolume volume = wrapper.getProperties().getItem();
		volume.setPrimaryKey(wrapper.getProperties().getPk());
		volume.setParentPrimaryKey(wrapper.getProperties().getParentPk());
		return volume;
	}
}
