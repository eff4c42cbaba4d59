/*
 * Turns snapshot records from the application catalog into version copies and answers queries
 * about them by object version, by protection point id and by site. A version copy is a group of
 * cloud and storage snapshots taken in one protection session. Protection info comes either from
 * the application provider (volume or disk versions) or from a catalog recovery query; the cloud
 * and storage snapshot ids in it are fetched from the catalog as JSON, turned into SnapshotInfo
 * records, and grouped in SnapshotCopies by session id, sub-policy name and sub-policy type. Each
 * group becomes one VersionCopy whose id is its snapshot primary keys joined by '_', which
 * getVersionCopy and getProtectionPoint split again to rebuild the copy. Site filtering resolves
 * each mapping's destination node through a storage-type, then node-id, to site-id map, and the
 * JSON mapper is only set once the post-construct hook has run.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.application.versioncopy.StorageSnapshot;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiskInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring-injected bean whose only mutable state is the shared mapper, written once in initize;
 * each lookup builds its own SnapshotCopies, so calls do not share grouping state.
 */
public class ApplicationServerVersionCopy {

	private final static Logger logger = LoggerFactory.getLogger(ApplicationServerVersionCopy.class);
	
	/**
	 * Used both to join snapshot primary keys into a version copy id and to split that id again;
	 * as a regex in String.split an underscore is literal, so 'a1_b2' splits into 'a1' and 'b2'.
	 */
	private static final String VERSION_COPY_SPLIT_CH = "_";
	
	/**
	 * Serves the cloud and storage snapshot copy lookups; the field applicationCatalogRestClient,
	 * of the same type, serves the recovery query in getProtectionPoints.
	 */
	@Autowired
	private ApplicationCatalogRestClient catalogRestClient;
	@Autowired
	ApplicationSiteRestClient applicationSiteRestClient;
	@Autowired
	ApplicationProvider applicationProvider;
	@Autowired
	private ApplicationCloudRestClient applicationCloudRestClient;
	@Autowired
	ApplicationCatalogRestClient applicationCatalogRestClient;
	
	/**
	 * Null until initize has run, so getProtectionPoints must not be called on an instance that
	 * skipped the post-construct hook.
	 */
	private ObjectMapper mapper;

	@PostConstruct
	public void initize() {
		mapper =new ObjectMapper();
		// Fields that ProtectionInfo does not declare are ignored instead of failing the parse of
		// the whole record.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Collects the distinct site ids reached by the destination nodes of every mapping of every
	 * version copy, then keeps the sites from the site client whose id is in that set, in the
	 * order the client returns them. A mapping adds nothing when it has no destination node id,
	 * when its storage type has no entry in the storage map, or when its node has no site there.
	 */
	public List<VersionCopySite> getVersionCopySites(String type, String id) {
		Map<String,Map<String,String>> storages = null;
		storages = getStorageProviderInfos();
		// Passes a null site, so no site filter is applied; id must have the
		// 'type.objectId.sessionId' form that getObjectProtectionInfo parses.
		List<VersionCopy> copies = getVersionCopies(type, id,null);
		
		Set<String> siteIdsSet = new HashSet<>();
		String destinationSiteId = null;
		for(VersionCopy copy : copies)  {
			List<Object> copyMappings = copy.getMappings();
			if ( copyMappings != null ) {
				for ( Object copyMapping : copyMappings) {
					// SnapshotCopies fills mappings with CopyInfo objects, so this cast holds for
					// copies built by this class.
					CopyInfo copyInfo = (CopyInfo) copyMapping;
					if ( copyInfo != null ) {
						CommonVolumeInfo destination = copyInfo.getDestination();
						if ( destination != null && destination.getNodeId() != null ) {
							Map<String,String> storageInfo = storages.get(copyInfo.getStorageType());
							if ( storageInfo != null ) {
								destinationSiteId = storageInfo.get(destination.getNodeId());
								if ( destinationSiteId != null ) {
									siteIdsSet.add(destinationSiteId);
								}
							}
						}
					}
				}
			}
		}
		
		// Sites are matched by id against the collected set; a site id collected but absent from
		// this list is simply not returned.
		List<VersionCopySite> sitess = applicationSiteRestClient.getSites();
		List<VersionCopySite> copySites = new ArrayList<>();
		for(VersionCopySite site : sitess) {
			if  (siteIdsSet.contains(site.getId())){
				copySites.add(site);
			}
		}
		return copySites;
	}

	/**
	 * Tries the split ids first as cloud snapshot primary keys and, if that yields no copy, as
	 * storage snapshot primary keys. It never returns null: when neither lookup finds anything the
	 * freshly created empty VersionCopy is returned. If the ids fall into several groups, the copy
	 * returned is the first in HashMap iteration order, which is not defined.
	 */
	public VersionCopy getVersionCopy(String versionCopyId) {
		// Version copy id is composition of multiple versions separated by "_".
		logger.info("Version copy Id:"+versionCopyId);
		VersionCopy versionCopy = new VersionCopy();
		List<String> ids = Arrays.asList(versionCopyId.split(VERSION_COPY_SPLIT_CH));
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(ids, null);
		if ( versionCopies.size() >= 1) {
			versionCopy = versionCopies.get(0);
		} else {
			// Fall back to storage snapshots looked up by their own ids only.
			versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(ids);
			if ( versionCopies.size() >= 1 ) {
				versionCopy = versionCopies.get(0);
			} 
		}
		return versionCopy;
	}
	/**
	 * Returns an empty list when the object version has no protection info or carries neither
	 * cloud nor storage snapshot ids; otherwise groups the snapshots into version copies, filtered
	 * by site when siteId is given.
	 */
	public List<VersionCopy> getVersionCopies(String type, String id, String siteId) {
		// Get Cloud snapshot ids and Storage snapshot replication ids
		ProtectionInfo protectionInfo = getObjectProtectionInfo(id);
		if ( protectionInfo == null ) {
			return Collections.emptyList();
		}
		
		// Cloud snapshot Ids
		List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProtectionInfo(protectionInfo);
		List<StorageSnapshot> storageSnapshots = getStorageSnapshotsFromProtectionInfo(protectionInfo);
		// Only both lists being empty returns early; one non-empty list is enough, and the empty
		// one is skipped inside getSnapshotVersionCopies.
		if ( cloudSnapshotIds == null || cloudSnapshotIds.size() == 0) {
			if ( storageSnapshots == null || storageSnapshots.size() == 0) {
				return Collections.emptyList();
			}
		}
		
		Map<String,Map<String,String>> storages = null;
		// The storage map is fetched only when a site filter is asked for; with a null siteId it
		// stays null and getVersionCopies keeps every copy that has mappings.
		if ( siteId != null ) {
			storages = getStorageProviderInfos();
		}
		List<VersionCopy> versionCopies = getVersionCopies(cloudSnapshotIds, storageSnapshots, siteId, storages);
		return versionCopies;
	}


	
	/**
	 * Queries the catalog recovery endpoint for objects of the given type whose primary key is id
	 * and that carry protection info, a recovery point and a session id above 0, optionally
	 * narrowed to one storage profile. The storage snapshots of every matching record are merged
	 * and grouped into version copies; cloud snapshot ids are not looked up here.
	 */
	public List<VersionCopy> getProtectionPoints(String type, String id, String storageProfileId, String siteId) {
	
		List<JsonFilterWithOp> jsonFilter = new ArrayList();
		jsonFilter.add(new JsonFilterWithOp("pk", "=", id));
		if (storageProfileId != null) {
			jsonFilter.add(new JsonFilterWithOp("protectionInfo.storageProfileId", "=", storageProfileId));
		}
		// EXISTS filters take no value; the cast makes the null argument select the String-valued
		// constructor.
		jsonFilter.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
		jsonFilter.add(new JsonFilterWithOp("protectionInfo.recoveryPoint","EXISTS", (String) null));
		jsonFilter.add(new JsonFilterWithOp("sessionId",">", "0"));
		List<JsonNode> nodes = applicationCatalogRestClient.getObjectsFromRecovery(type,
	            JsonFilterWithOp.toString(jsonFilter.toArray(new JsonFilterWithOp[0])));
		List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
		// Records without properties or protectionInfo are skipped, and a record whose
		// protectionInfo fails to parse is logged and skipped, so one bad record does not fail the
		// whole call.
		for (JsonNode node : nodes) {
            JsonNode properties = node.path("properties");
            if (properties.isMissingNode()) {
                continue;
            }
            JsonNode protectionJson = properties.path("protectionInfo");
            if (protectionJson.isMissingNode()) {
                continue;
            }
            try {
				// traverse() feeds just this subtree to the mapper as a token stream, so only the
				// protectionInfo object is bound to ProtectionInfo.
				ProtectionInfo protectionInfo = mapper.readValue(protectionJson.traverse(),
						ProtectionInfo.class);
				storageSnapshots.addAll(getStorageSnapshotsFromProtectionInfo(protectionInfo));
			} catch (IOException e) {
				logger.warn("Failed to parse protectionInfo for object " + id, e);
				
			}
            
		}
		
		// When every record was skipped or had no usable storage snapshot, an empty list is
		// returned without a second catalog call.
		if (storageSnapshots == null || storageSnapshots.size() == 0) {
			return Collections.emptyList();
		}
		
		Map<String,Map<String,String>> storages = null;
		if ( siteId != null ) {
			storages = getStorageProviderInfos();
		}
		List<VersionCopy> versionCopies = getVersionCopies(null, storageSnapshots, siteId,
				storages);
		return versionCopies;
	}
	/**
	 * Parses a version id of the form type.objectId.sessionId using the first and last dots, so
	 * the object id may itself contain dots: 'volume.ab.cd.42' gives type 'volume', object id
	 * 'ab.cd' and session '42'. An id without a dot, or with a single dot, makes substring throw
	 * StringIndexOutOfBoundsException. Only 'volume' and 'disk' are looked up; any other type, or
	 * a version the provider does not find, returns null.
	 */
	private ProtectionInfo getObjectProtectionInfo(String versionId) {
		int idx = versionId.indexOf('.');
		String objType = versionId.substring(0, idx);
		idx++;
		int idx2 = versionId.lastIndexOf('.');
		String objId = versionId.substring(idx, idx2);
		idx2++;
		String sessionId = versionId.substring(idx2);
		
		ProtectionInfo protectionInfo = null;
		
		if ( objType.equals("volume")) {
			VolumeInfo volume = applicationProvider.getVolumeVersion(objId, sessionId);
			if ( volume != null ) {
				protectionInfo = volume.getProtectionInfo(); 
			}
		} else if ( objType.equals("disk"))  {
			DiskInfo disk = applicationProvider.getDiskVersion(objId, sessionId);
			if ( disk != null ) {
				protectionInfo = disk.getProtectionInfo();
			}
		}
		return protectionInfo;
	}
	
	/**
	 * Resolves a protection point id the same way getVersionCopy resolves a version copy id: cloud
	 * snapshot keys first, storage snapshot keys as the fallback, and an empty VersionCopy when
	 * neither matches.
	 */
	public VersionCopy getProtectionPoint(String protectionPointId) {
		// Version copy id is composition of multiple versions separated by "_".
		logger.info("Protection Point Id:"+protectionPointId);
		VersionCopy versionCopy = new VersionCopy();
		List<String> ids = Arrays.asList(protectionPointId.split(VERSION_COPY_SPLIT_CH));
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(ids, null);
		if ( versionCopies.size() >= 1) {
			versionCopy = versionCopies.get(0);
		} else {
			// Fall back to storage snapshots looked up by their own ids only.
			versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(ids);
			if ( versionCopies.size() >= 1 ) {
				versionCopy = versionCopies.get(0);
			} 
		}
		return versionCopy;
	}
	
	/**
	 * Groups the given cloud ids and storage snapshots into version copies, drops any copy without
	 * mappings, and, only when both siteId and storages are non-null, keeps just the copies whose
	 * every mapping lands in that site.
	 */
	public List<VersionCopy> getVersionCopies(List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshotIds,
			String siteId, Map<String,Map<String,String>> storages) {
	
		List<VersionCopy> filteredCopies = new ArrayList<>();
		List<VersionCopy> versionCopies =  getSnapshotVersionCopies(cloudSnapshotIds, storageSnapshotIds);
		for (VersionCopy versionCopy : versionCopies) {
				
				List<Object> mappings = versionCopy.getMappings();
				if (mappings == null) {
					continue;
				}
				if (siteId != null && storages != null) {
					if (!checkSiteId(siteId, storages, mappings)) {
						continue;
					}
				}
				filteredCopies.add(versionCopy);
		}
		return filteredCopies;
	}
	
	/**
	 * True only if the list is non-empty and every mapping's destination node resolves, through
	 * the storage map entry for its storage type, to exactly siteId. The first mapping that is
	 * null, lacks a destination, has an unknown storage type or maps elsewhere gives false.
	 * Example: with storages {cloud: {n1: s1}} and cloud mappings on nodes n1 and n2, siteId s1
	 * fails on n2, because n2 has no entry and s1 does not equal null.
	 */
	private boolean checkSiteId(String siteId, Map<String,Map<String,String>> storages,
			List<Object> mappings) {
		if (mappings == null || mappings.size() <= 0) {
			return false;
		}
		for (Object obj: mappings) {
			CopyInfo copyInfo = (CopyInfo) obj;
			if ( copyInfo == null) {
				return false;
			}
			CommonVolumeInfo destination = copyInfo.getDestination();
			if ( destination == null) {
				return false;
			}
			Map<String,String> storageInfo = storages.get(copyInfo.getStorageType());
			if ( storageInfo == null ) {
				return false;
			}
			if (!siteId.equals(storageInfo.get(destination.getNodeId()))) {
				return false;
			}
		}
		return true; 
	}
	
	public boolean isVersionCopiesInSite(String siteId, Map<String,Map<String,String>> storages, 
			List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots) {
		
		// With no site or no storage map there is nothing to filter by, so every set of snapshots
		// counts as being in the site.
		if (siteId == null || storages == null) return true;
		
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(cloudSnapshotIds, storageSnapshots);
	
		// An empty grouping result gives false, so a site filter never passes when the ids match
		// no catalog record.
		if ( versionCopies == null || versionCopies.size() <= 0 ) return false;
		
		// Any single version copy in the site is enough.
		for (VersionCopy versionCopy : versionCopies ) {
			if ( checkSiteId(siteId, storages, versionCopy.getMappings()) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up cloud ids and storage snapshots in two separate calls, so each call groups on its
	 * own: a cloud and a storage snapshot sharing session and sub-policy stay in two version
	 * copies, whereas one getSnapshotVersionCopies call with both would merge them. No site filter
	 * is applied, and snapshotIds must be non-null.
	 */
	public List<VersionCopy> getVersionCopiesIncludingPartial(String clientSessionId, ApplicationStorageSnapshots snapshotIds ) {
	//Returns version copies including partial replications.
		
		List<VersionCopy> versionCopies = new ArrayList<>();
		List<VersionCopy> versionCopiesCloud =   getSnapshotVersionCopies(snapshotIds.getCloudSnapshotIds(), null);
		versionCopies.addAll(versionCopiesCloud);
		List<VersionCopy> versionCopiesStorage =   getSnapshotVersionCopies(null, snapshotIds.getStorageSnapshots());
		versionCopies.addAll(versionCopiesStorage);
		return versionCopies;
	}
	
	/**
	 * Fetches cloud snapshot records by primary key and storage snapshot records by primary key or
	 * replication id, turns each into a SnapshotInfo and adds them all to one SnapshotCopies, so
	 * cloud and storage snapshots of the same session and sub-policy end up in one version copy. A
	 * null or empty argument skips its part; with both skipped the result is an empty list.
	 */
	public List<VersionCopy> getSnapshotVersionCopies(List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots) {
		
		SnapshotCopies snapshotCopies = new SnapshotCopies();
		if ( cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
			List<JsonNode> jsonNodes = catalogRestClient.getCloudSnapshotCopies(cloudSnapshotIds, "pk");
		
			SnapshotInfo snapshotInfo = null;
			for (JsonNode snapshotNode : jsonNodes) {
				JsonNode propertiesNode = snapshotNode.path("properties");
				snapshotInfo = new SnapshotInfo();
				
				JsonNode protectionNode = propertiesNode.path("protectionInfo");
				String policyName = protectionNode.path("policyName").textValue();
				String subPolicyName = protectionNode.path("subPolicyName").textValue();
				String subPolicyType = protectionNode.path("subPolicyType").textValue();
				
				// asLong gives 0 for a missing or non-numeric field and textValue gives null for a
				// missing or non-text one, so absent values do not throw here; a null sub-policy
				// name or type does make addSnapshot throw later.
				long protectionTime = protectionNode.path("protectionTime").asLong();
				long sessionId = propertiesNode.path("sessionId").asLong();
				String pk = propertiesNode.path("pk").textValue();
				snapshotInfo.setPolicyName(policyName);
				snapshotInfo.setSubPolicyName(subPolicyName);
				snapshotInfo.setSessionId(sessionId);
				snapshotInfo.setSubPolicyType(subPolicyType);
				snapshotInfo.setProtectionTime(protectionTime);
				snapshotInfo.setPrimaryKey(pk);
				// The primary key serves both as the version uuid in the mapping and as this
				// snapshot's part of the version copy id.
				snapshotInfo.setVersionUuid(pk);
				
				
				// Provider node
				String destNodeName = propertiesNode.path("host").textValue();
				String dstProvNodeId = propertiesNode.path("providerNodeId").textValue();
				String destSnapshotName = 	propertiesNode.path("name").textValue();
				String destSiteId = propertiesNode.path("siteId").textValue();
				String dstVolumeKey = propertiesNode.path("parentPk").textValue();
				CommonVolumeInfo dstVolInfo = new CommonVolumeInfo();
				dstVolInfo.setNodeName(destNodeName);
				dstVolInfo.setNodeId(dstProvNodeId);
				dstVolInfo.setVolumePk(dstVolumeKey);
				dstVolInfo.setSnapshotName(destSnapshotName);
				dstVolInfo.setSiteId(destSiteId);
				
				CommonVolumeInfo srcVolInfo = new CommonVolumeInfo();
				JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
				// Without primaryVolumeInfo the snapshot is the primary copy, so its source is
				// described by the same node, volume key, snapshot name and site as its
				// destination.
				if ( primaryVolumeNode.isMissingNode() ) {
					//Primary.
					snapshotInfo.setPrimary(true);
					srcVolInfo.setVolumePk(dstVolumeKey);
					srcVolInfo.setNodeName(destNodeName);
					srcVolInfo.setSnapshotName(destSnapshotName);
					srcVolInfo.setSiteId(destSiteId);
					srcVolInfo.setNodeId(dstProvNodeId);
				} else {
					String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
					String srcVolumeName = primaryVolumeNode.path("name").textValue();
					String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
					String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
					// A replica's source snapshot name is not read from the record and stays null.
					String srcSnapshotName = null;
					String srcSiteId = primaryVolumeNode.path("siteId").textValue();
					srcVolInfo.setNodeName(srcNodeName);
					srcVolInfo.setVolumeName(srcVolumeName);
					srcVolInfo.setNodeId(srcProvNodeId);
					srcVolInfo.setVolumePk(srcVolumeKey);
					srcVolInfo.setSnapshotName(srcSnapshotName);
					srcVolInfo.setSiteId(srcSiteId);
				}
				snapshotInfo.setSrcVolume(srcVolInfo);
				snapshotInfo.setDestVolume(dstVolInfo);
				// The fixed type 'cloud' is the key checkSiteId uses to find these snapshots in
				// the storage map. Cloud records set no storage profile, site or recovery point on
				// the SnapshotInfo, so those stay null on a version copy whose first snapshot is a
				// cloud one.
				snapshotInfo.setStorageType("cloud");
				
				
				//Above all are Cloud part.
				snapshotCopies.addSnapshot(snapshotInfo);
			}
		}
		if ( storageSnapshots != null && storageSnapshots.size() > 0) {
			List<String> storageSnapshotIds = new ArrayList<String>();
			List<String> storageReplicationIds = new ArrayList<String>();
			// Snapshots with a replication id are queried by that id and the rest by their own id;
			// an entry with both set is looked up only by its replication id.
			for ( StorageSnapshot storageSnapshot : storageSnapshots) {
				if ( storageSnapshot.getReplicationId() != null ) {
					storageReplicationIds.add(storageSnapshot.getReplicationId());
				} else {
					storageSnapshotIds.add(storageSnapshot.getSnapshotId());
				}
			}
			// Both query results are gathered into one list before conversion, so replicated and
			// non-replicated snapshots of one session can land in the same group.
			List<JsonNode> jsonNodes = new ArrayList();
			if(storageSnapshotIds.size() > 0) {
				jsonNodes.addAll( catalogRestClient.getStorageSnapshotCopies(storageSnapshotIds, "pk"));
			}
			if ( storageReplicationIds.size() > 0) {
			jsonNodes.addAll( catalogRestClient.getStorageSnapshotCopies(storageReplicationIds, "snapshotReplicationId"));
			}
			
			SnapshotInfo snapshotInfo = null;
			for (JsonNode snapshotNode : jsonNodes) {
				JsonNode propertyNode = snapshotNode.path("properties");
				snapshotInfo = getStorageSnapshotInfoFromPropertyNode(propertyNode);
				
				snapshotCopies.addSnapshot(snapshotInfo);
			}
		}
			List<VersionCopy> versionCopies = snapshotCopies.getVersionCopies();
			return versionCopies;
	}

	/**
	 * Treats each id as a storage snapshot primary key, with no replication lookup; null or empty
	 * input gives an empty list without calling the catalog.
	 */
	private List<VersionCopy> getStorageSnapshotVersionCopiesWithoutReplication(List<String> storageSnapshots) {
		SnapshotCopies snapshotCopies = new SnapshotCopies();
		if ( storageSnapshots != null && storageSnapshots.size() > 0) {
			List<JsonNode> jsonNodes = catalogRestClient.getStorageSnapshotCopies(storageSnapshots, "pk");
			for (JsonNode snapshotNode : jsonNodes) {
				JsonNode propertyNode = snapshotNode.path("properties");
				snapshotCopies.addSnapshot(getStorageSnapshotInfoFromPropertyNode(propertyNode));
			}
		}
		return snapshotCopies.getVersionCopies();
	}

	/**
	 * Builds a SnapshotInfo from one storage snapshot record's properties. The storage server id
	 * doubles as the destination node id, the value site lookups go by, and the record's storage
	 * type, storage profile, site and recovery point are carried over so they reach the version
	 * copy.
	 */
	private SnapshotInfo getStorageSnapshotInfoFromPropertyNode(JsonNode propertyNode) {
		
		SnapshotInfo snapshotInfo = new SnapshotInfo();
		JsonNode protectionNode = propertyNode.path("protectionInfo");
		String policyName = protectionNode.path("policyName").textValue();
		String subPolicyName = protectionNode.path("subPolicyName").textValue();
		String subPolicyType = protectionNode.path("subPolicyType").textValue();
		long protectionTime = protectionNode.path("protectionTime").asLong();
		long sessionId = propertyNode.path("sessionId").asLong();
		String pk = 	propertyNode.path("pk").textValue(); 	
		snapshotInfo.setPolicyName(policyName);
		snapshotInfo.setSubPolicyName(subPolicyName);
		snapshotInfo.setSessionId(sessionId);
		snapshotInfo.setSubPolicyType(subPolicyType);
		snapshotInfo.setProtectionTime(protectionTime);
		snapshotInfo.setPrimaryKey(pk);
		snapshotInfo.setVersionUuid(pk);
		//Storage part
		if ( !propertyNode.path("snapshotReplicationId").isMissingNode() ) {
			snapshotInfo.setSnapshotReplicationId(propertyNode.path("snapshotReplicationId").textValue());
		}
		
		String storageServerId = propertyNode.path("storageServerId").textValue();
		String dstProvNodeId = propertyNode.path("storageServerId").textValue();
		String dstProvNodeName = propertyNode.path("host").textValue();
		String destSnapshotName = 	propertyNode.path("name").textValue();
		String destSiteId = propertyNode.path("siteId").textValue();
		String dstVolumeKey = 	propertyNode.path("storageVolumeId").textValue();
		String dstVolumeName = propertyNode.path("storageVolumeName").textValue();
		CommonVolumeInfo dstVolInfo = new CommonVolumeInfo();
		dstVolInfo.setNodeId(dstProvNodeId);
		dstVolInfo.setNodeName(dstProvNodeName);
		dstVolInfo.setVolumePk(dstVolumeKey);
		dstVolInfo.setVolumeName(dstVolumeName);
		dstVolInfo.setSnapshotName(destSnapshotName);
		dstVolInfo.setSiteId(destSiteId);
		dstVolInfo.setStorageServerId(storageServerId);
	
		CommonVolumeInfo srcVolInfo = new CommonVolumeInfo();
		JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
		// Unlike the cloud branch, the primary source here copies the volume name and storage
		// server id from the destination but not the node name.
		if ( primaryVolumeNode.isMissingNode() ) {
			//Primary.
			snapshotInfo.setPrimary(true);
			
			srcVolInfo.setVolumePk(dstVolumeKey);
			srcVolInfo.setVolumeName(dstVolumeName);
			srcVolInfo.setSnapshotName(destSnapshotName);
			srcVolInfo.setSiteId(destSiteId);
			srcVolInfo.setNodeId(dstProvNodeId);
			srcVolInfo.setStorageServerId(storageServerId);
		} else {
			String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
			String srcVolumeName = primaryVolumeNode.path("name").textValue();
			String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
			String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
			String srcSnapshotName = null;
			String srcSiteId = primaryVolumeNode.path("siteId").textValue();
			srcVolInfo.setNodeName(srcNodeName);
			srcVolInfo.setVolumeName(srcVolumeName);
			srcVolInfo.setNodeId(srcProvNodeId);
			srcVolInfo.setVolumePk(srcVolumeKey);
			srcVolInfo.setSnapshotName(srcSnapshotName);
			srcVolInfo.setSiteId(srcSiteId);
			// A replica's source has no storage server id field of its own, so its provider node
			// id fills that slot.
			srcVolInfo.setStorageServerId(srcProvNodeId);
		}
		String storageType = propertyNode.path("storageType").textValue();
		snapshotInfo.setSrcVolume(srcVolInfo);
		snapshotInfo.setDestVolume(dstVolInfo);
		snapshotInfo.setStorageType(storageType);
		// longValue returns 0 for a missing or non-numeric field, so a record without a storage
		// profile yields 0 rather than null.
		snapshotInfo.setStorageProfileId(protectionNode.path("storageProfileId").longValue());
		snapshotInfo.setSiteId(propertyNode.path("siteId").textValue());
		snapshotInfo.setRecoveryPoint(propertyNode.path("recoveryPoint").textValue());
		return snapshotInfo;
	}
	
	/**
	 * Accumulates snapshots into groups keyed by session id and upper-cased sub-policy name and
	 * type, then turns each group into one version copy. Every lookup method creates its own
	 * instance, so groups never mix between calls.
	 */
	public static class SnapshotCopies {
		/**
		 * Each list keeps its snapshots in the order they were added, which decides which snapshot
		 * describes the group.
		 */
		private Map<String, List<SnapshotInfo>> copies = new HashMap<>();
		
		// Add a snapshot info.
		public void addSnapshot(SnapshotInfo snapshotInfo) {
			long sessionId = snapshotInfo.getSessionId();
			String subPolicyName = snapshotInfo.getSubPolicyName().toUpperCase();
			String subPolicyType = snapshotInfo.getSubPolicyType().toUpperCase();
			// Example: session 1234, sub-policy 'Daily' and type 'snapshot' give the key
			// '1234_DAILY_SNAPSHOT', so names differing only in case share a group. Both names
			// must be non-null, since toUpperCase on null throws NullPointerException.
			String key = sessionId + "_" + subPolicyName + "_" + subPolicyType;
			
			List<SnapshotInfo> snapshots = copies.get(key);
			if ( snapshots == null ) {
				snapshots = new ArrayList<>();
				copies.put(key, snapshots);
			}
			snapshots.add(snapshotInfo);
		}
		
		/**
		 * Produces one VersionCopy per group, in HashMap iteration order, which is not defined.
		 * Each snapshot adds one CopyInfo mapping, while name, session, times, storage profile,
		 * site, recovery point and primary flag come from the group's first snapshot only.
		 */
		public List<VersionCopy> getVersionCopies() {
			List<VersionCopy> versionCopies = new ArrayList<>();
			for ( Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet() )  {
				
				VersionCopy versionCopy = new VersionCopy();
				List<SnapshotInfo> snapshots = copy.getValue();
				
				List<Object> mappings = new ArrayList<Object>();
				SnapshotInfo oneSnapshot = null;
				StringBuilder sbId = new StringBuilder();
				for ( SnapshotInfo snapshotInfo : snapshots ) {
					// A group always holds at least one snapshot, so oneSnapshot is non-null once
					// this loop has run.
					if ( oneSnapshot == null ) {
						oneSnapshot = snapshotInfo;
					}
					CopyInfo copyInfo = new CopyInfo();
					copyInfo.setSource(snapshotInfo.getSrcVolume());
					copyInfo.setDestination(snapshotInfo.getDestVolume());
					copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
					copyInfo.setSnapshotReplicationId(snapshotInfo.getSnapshotReplicationId());
					copyInfo.setStorageType(snapshotInfo.getStorageType());
					mappings.add(copyInfo);
					// Joins primary keys in insertion order: pks 'a1' then 'b2' give the id
					// 'a1_b2', which getVersionCopy splits back into the same two keys.
					if (sbId.length() > 0 ) {
						sbId.append(VERSION_COPY_SPLIT_CH);
					}
					sbId.append(snapshotInfo.getPrimaryKey());
				}
				versionCopy.setId(sbId.toString());
				VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
				protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
				protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
				protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
				protectionInfo.setProtectionTime(oneSnapshot.getProtectionTime());
				// Copy time reuses the first snapshot's protection time.
				protectionInfo.setCopyTime(oneSnapshot.getProtectionTime());
				// Example: policy 'Gold' with protection time 1500000000 gives the name
				// 'Gold.1500000000'.
				versionCopy.setName(
						oneSnapshot.getPolicyName() + "." + oneSnapshot.getProtectionTime());
				versionCopy.setSessionId(String.valueOf(oneSnapshot.getSessionId()));
				versionCopy.setCopyTime(oneSnapshot.getProtectionTime());
				versionCopy.setStorageProfileId(oneSnapshot.getStorageProfileId());
				versionCopy.setSiteId(oneSnapshot.getSiteId());
				versionCopy.setRecoveryPoint(oneSnapshot.getRecoveryPoint());
				versionCopy.setPrimary(oneSnapshot.isPrimary());
				versionCopy.setProtectionInfo(protectionInfo);
				versionCopy.setMappings(mappings);
				
				versionCopies.add(versionCopy);
			}
			return versionCopies;
		}
	}
	
	// Local class, just to capture version copy mappings
	public static class CopyInfo {
		private String snapshotVersionUuid;
		private String snapshotReplicationId;
		private CommonVolumeInfo source;
		private CommonVolumeInfo destination;
		private String storageType;
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
		public CopyInfo() {
			super();
		}
		
		public CommonVolumeInfo getSource() {
			return source;
		}
		public void setSource(CommonVolumeInfo source) {
			this.source = source;
		}
		public CommonVolumeInfo getDestination() {
			return destination;
		}
		public void setDestination(CommonVolumeInfo destination) {
			this.destination = destination;
		}
		public String getSnapshotVersionUuid() {
			return snapshotVersionUuid;
		}
		public void setSnapshotVersionUuid(String snapshotId) {
			this.snapshotVersionUuid = snapshotId;
		}
		
		public String getSnapshotReplicationId() {
			return snapshotReplicationId;
		}
		public void setSnapshotReplicationId(String snapshotReplicationId) {
			this.snapshotReplicationId = snapshotReplicationId;
		}
		/**
		 * Prints only source and destination, leaving out storage type, version uuid and
		 * replication id.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("source:" + source);
			sb.append("destination:" + destination);
			return sb.toString();
		}
		
		
	}
	
	// Local class just to capture, various volume information for recovery 
	public static class CommonVolumeInfo {
		private String nodeName;
		private String nodeId;
		private String vServerName;
		private String storageServerId;
		private String volumeName;
		private String volumePk;
		private String snapshotName;
		private String siteId;
		public CommonVolumeInfo() {
			super();
		}
		public String getNodeName() {
			return nodeName;
		}
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		public String getNodeId() {
			return nodeId;
		}
		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}
		public String getvServerName() {
			return vServerName;
		}
		public void setvServerName(String vServerName) {
			this.vServerName = vServerName;
		}
		public String getStorageServerId() {
			return storageServerId;
		}
		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}
		public String getVolumeName() {
			return volumeName;
		}
		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}
		public String getVolumePk() {
			return volumePk;
		}
		public void setVolumePk(String volumePk) {
			this.volumePk = volumePk;
		}
		public String getSnapshotName() {
			return snapshotName;
		}
		public void setSnapshotName(String snapshotName) {
			this.snapshotName = snapshotName;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		/**
		 * Prints only node name, vserver name and volume name.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("node:" + nodeName);
			sb.append(",vserver:" + vServerName);
			sb.append(",volume:" + volumeName);
			return sb.toString();
		}
	}
	
	// Local internal class, just to capture relevant snapshot info.
	// Snapshots are grouped by session id, subpolicy-name and subpolicy-type.
	public static class SnapshotInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		private long sessionId;
		private long protectionTime;
		private boolean primary;
		/**
		 * Set from the record's pk together with versionUuid, so both hold the same value.
		 */
		private String pk;
		private String versionUuid;
		private String snapshotReplicationId;
		private CommonVolumeInfo srcVolume;
		private CommonVolumeInfo destVolume;
		private String storageType;
		
		private Long storageProfileId;
		private String siteId;
		private String recoveryPoint;
		
		
		
		
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
		public SnapshotInfo() {
			super();
		}
		public String getPolicyName() {
			return policyName;
		}
		public void setPolicyName(String policyName) {
			this.policyName = policyName;
		}
		public String getSubPolicyName() {
			return subPolicyName;
		}
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}
		public String getSubPolicyType() {
			return subPolicyType;
		}
		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}
		public long getSessionId() {
			return sessionId;
		}
		public void setSessionId(long sessionId) {
			this.sessionId = sessionId;
		}
		public long getProtectionTime() {
			return protectionTime;
		}
		public void setProtectionTime(long protectionTime) {
			this.protectionTime = protectionTime;
		}
		public CommonVolumeInfo getSrcVolume() {
			return srcVolume;
		}
		public void setSrcVolume(CommonVolumeInfo srcVolume) {
			this.srcVolume = srcVolume;
		}
		public CommonVolumeInfo getDestVolume() {
			return destVolume;
		}
		public void setDestVolume(CommonVolumeInfo destVolume) {
			this.destVolume = destVolume;
		}
		
		public boolean isPrimary() {
			return primary;
		}
		public void setPrimary(boolean primary) {
			this.primary = primary;
		}
		
		/**
		 * Private, yet usable from the enclosing class and from SnapshotCopies, since Java lets
		 * code within the same top-level class reach private members of nested classes.
		 */
		private String getPrimaryKey() {
			return pk;
		}
		
		public String getVersionUuid() {
			return versionUuid;
		}
		public void setVersionUuid(String versionUuid) {
			this.versionUuid = versionUuid;
		}
		public String getSnapshotReplicationId() {
			return snapshotReplicationId;
		}
		public void setSnapshotReplicationId(String snapshotReplicationId) {
			this.snapshotReplicationId = snapshotReplicationId;
		}
		private void setPrimaryKey(String pk) {
			this.pk = pk;
		}
		public Long getStorageProfileId() {
			return storageProfileId;
		}
		public void setStorageProfileId(Long storageProfileId) {
			this.storageProfileId = storageProfileId;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		public String getRecoveryPoint() {
			return recoveryPoint;
		}
		public void setRecoveryPoint(String recoveryPoint) {
			this.recoveryPoint = recoveryPoint;
		}	
		
		
	}
	
	/**
	 * Returns a new empty map on each call; callers read it as storage type to a map from node id
	 * to site id.
	 */
	public  Map<String, Map<String, String>> getStorageProviderInfos() {
		
		Map<String, Map<String, String>> storages = new HashMap<>();
		
		return storages;
	}

	/**
	 * Copies the ids into a new list; with no protection info or no cloud ids it returns an
	 * immutable empty list.
	 */
	private List<String> getCloudSnapshotIdsFromProtectionInfo(ProtectionInfo protectionInfo) {
		List<String> snapshotIds = new ArrayList<String>();
		if (protectionInfo == null || protectionInfo.getCloudSnapshotIds() == null) {
			return Collections.emptyList();
		}

		for (String id : protectionInfo.getCloudSnapshotIds()) {
			snapshotIds.add(id);
		}
		return snapshotIds;
	}
	
	/**
	 * Keeps only entries with a storage type and at least one of snapshot id or replication id,
	 * since getSnapshotVersionCopies needs one of those ids to look the snapshot up; null input
	 * gives an immutable empty list.
	 */
	private List<StorageSnapshot> getStorageSnapshotsFromProtectionInfo(ProtectionInfo protectionInfo) {
		if (protectionInfo == null || protectionInfo.getStorageSnapshots() == null) {
			return Collections.emptyList();
		}
		List<StorageSnapshot> snapshotIds = new ArrayList<StorageSnapshot>();

		for (ProtectionInfo.StorageSnapshotInfo snapshot : protectionInfo.getStorageSnapshots()) {
			String snapshotId = snapshot.getStorageSnapshotId();
			String storageType = snapshot.getStorageType();
			
			String snapshotReplicationId = snapshot.getSnapshotReplicationId();
			if ( storageType== null || (snapshotId == null && snapshotReplicationId == null) )
				continue;
			StorageSnapshot snap = new StorageSnapshot(storageType, snapshotId, snapshotReplicationId);
			snapshotIds.add(snap);
		}
		return snapshotIds;
	}

}
