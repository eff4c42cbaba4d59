/*
 * Builds the list of stored copies of one protected application version by looking up its cloud
 * and storage snapshots through the data provider. The snapshots are turned into SnapshotInfo
 * records, grouped into copies by a SnapshotCopies accumulator, and then filtered by storage
 * location and by whether each copy's mappings match the version's snapshots. The public entry
 * points getVersionCopySites, getVersionCopies, getCopies, getVersionCopy, isVersionCopiesInSite
 * and getVersionCopiesIncludingPartial all reach the catalog through the cloud and storage
 * snapshot helpers. Location criteria come from query options and from the site storage map
 * returned by the storage REST client. The three injected clients are the only state an instance
 * holds, so calls need no particular order.
 */
package com.seldevel.ecx.api.application.versioncopy;

import com.seldevel.ecx.api.application.domain.ApplicationStorageRestClient;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.query.ApplicationSiteRestClient;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationStorageLocation;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.cloud.types.CloudSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationVersionCopy {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationVersionCopy.class);
	/**
	 * Joins snapshot primary keys into a copy id in SnapshotCopies.getVersionCopies, builds
	 * grouping keys in addSnapshot, and splits ids apart again in getVersionCopy. That split gives
	 * back the original keys only when no key itself contains this character.
	 */
	private static final String VERSION_COPY_SPLIT_CH = "_";

	@Autowired
	ApplicationSiteRestClient siteRestClient;

	@Autowired
	private ApplicationStorageRestClient storageRestClient;
	
	@Autowired
	private ApplicationDataProvider dataProvider;
	
	/**
	 * Collects the site of each mapping destination across all copies of the version, then keeps
	 * the sites from the site client whose id is in that set. Example: a mapping with storage type
	 * T and destination node N, where storages.get(T).get(N) is S, makes site S part of the
	 * result.
	 */
	public List<VersionCopySite> getVersionCopySites(String clientSessionId, String type, String id){
		Map<String, Map<String, String>> storages = null;

		// The result is read as storage type → destination node id → site id. It is dereferenced
		// below without a null check, so the client must return a map.
		storages = storageRestClient.getStorages(clientSessionId);

		// Only the copies' mappings are used here, so the copy list serves as a source of
		// destination nodes.
		List<VersionCopy> copies = getVersionCopies(clientSessionId, type, id, null); 
		Set<String> siteIdsSet = new HashSet<String>();

		for(VersionCopy copy: copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if(copyMappings != null) {
				for(Object copyMapping: copyMappings) {
					// Mappings are typed List<Object>, but SnapshotCopies fills them only with
					// CopyInfo, so the cast holds for copies built in this class.
					CopyInfo copyInfo = (CopyInfo)copyMapping;
					if (copyInfo != null) {
						VolumeInfo destination = copyInfo.getDestination();
						if (destination != null && destination.getNodeId() != null) {
							Map<String, String> typeStorages = storages.get(copyInfo.getStorageType());
							// A storage type missing from the map, or a node id not listed under
							// it, leaves the site id null, and that mapping adds no site.
							destinationSiteId = typeStorages == null ? null : typeStorages.get(destination.getNodeId());
							if (destinationSiteId != null) {
								siteIdsSet.add(destinationSiteId);
							}
						}
					}
				}
			}	
		}

		// Sites keep the order the client returns them in. Each site appears at most once, because
		// the ids were gathered in a set.
		List<VersionCopySite> sites = siteRestClient.getSites(clientSessionId);
		List<VersionCopySite> copySites = new ArrayList<>();
		for(VersionCopySite site: sites) {
			if(siteIdsSet.contains(site.getId())) {
				copySites.add(site);
			}
		}

		return copySites;
	}

	/**
	 * Resolves the version from its dotted id and reads its cloud snapshot ids and storage
	 * snapshots. It returns an empty list when there is nothing to look up. Otherwise it hands
	 * both lists, plus an optional location built from the query options, to the private overload
	 * that builds and filters the copies.
	 */
	public List<VersionCopy> getVersionCopies(String clientSessionId, String type, String id, BaseQueryOptions queryOptions){

		// getVersionCopySites calls this with null query options.
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		
		// The id has the form type.objectId.sessionId; getVersionById explains how it is parsed.
		DTOProviderBase version = getVersionById(id);
		if (version == null || version.getProtectionInfo() == null) {
			return Collections.emptyList();
		}
		String[] snapshotIds = version.getProtectionInfo().getSnapshotIds();
		String[] cloudSnapshotIds = version.getProtectionInfo().getCloudSnapshotIds();
		
		List<StorageSnapshot> storageSnapshots = getStorageSnapshotsFromProtectionInfo(version.getProtectionInfo());
		
		// Example: a version with only cloud snapshot ids passes this check and goes on. A version
		// with none of the three kinds of snapshot returns an empty list here.
		if ((snapshotIds == null || snapshotIds.length == 0) && (cloudSnapshotIds == null || cloudSnapshotIds.length== 0)
				&& (storageSnapshots == null || storageSnapshots.size()<= 0))
			return Collections.emptyList();

		Map<String, List<String>> siteStorages = null;
		ApplicationStorageLocation storageLocation = null;
		if(locationParams != null) {
			if(locationParams.getSiteId() != null) {
				siteStorages = storageRestClient.getSiteStorages(clientSessionId, locationParams.getSiteId());
				
				// A site with no storages cannot hold any copy, so an empty list is returned
				// before any snapshot query.
				if (siteStorages== null || siteStorages.size()<= 0 )
					return new ArrayList<VersionCopy>();
			}
			// The location object is created only when at least one criterion is present.
			// Otherwise storageLocation stays null, and the private overload skips location checks
			// entirely.
			if(siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
				storageLocation = new ApplicationStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
				
			}
		}

		// A null cloud id array stays null rather than becoming an empty list;
		// getSnapshotVersionCopies treats null and empty alike.
		List<VersionCopy> versionCopies = getVersionCopies(cloudSnapshotIds==null? null: Arrays.asList(cloudSnapshotIds), 
				storageSnapshots, storageLocation, version, ApplicationUtil.getOffloadJsonFilters(queryOptions, storageLocation));
		return versionCopies;

	}
	
	/**
	 * Splits the id at its first and last dot: the type comes before the first, the session id
	 * after the last, and the object id lies between them, so the object id may itself contain
	 * dots. Example: "disk.a.b.42" gives type "disk", object id "a.b" and session "42". With fewer
	 * than two dots a substring call throws StringIndexOutOfBoundsException. An unknown type
	 * returns null, which getVersionCopies treats as having no copies.
	 */
	private DTOProviderBase getVersionById(String versionId) {
		int idx = versionId.indexOf('.');
		String objType = versionId.substring(0, idx);
		idx++;
		int idx2 = versionId.lastIndexOf('.');
		String objId = versionId.substring(idx, idx2);
		idx2++;
		String sessionId = versionId.substring(idx2);

		Object o = null;
		if(objType.equals("database")) {
			o = dataProvider.getDatabaseVersion(objId, sessionId);
		}else if(objType.equals("disk")) {
			o = dataProvider.getDiskVersion(objId, sessionId);
		}else if(objType.equals("folder")) {
			o = dataProvider.getDatabaseFolderVersion(objId, sessionId);
		}

		return (DTOProviderBase)o;
	}

	/**
	 * Turns the version's storage snapshot entries into StorageSnapshot pairs. It returns an empty
	 * list, never null, when protection info or snapshots are missing. Entries whose two ids are
	 * both null are kept here, unlike in getStorageSnapshotsFromProtectionInfo.
	 */
	private List<StorageSnapshot> getStorageSnapshotIdsFromProperties(DTOProviderBase version){
		List<StorageSnapshot> snapshotIds = new ArrayList<>();
		ProtectionInfo protectionInfo = version.getProtectionInfo();
		if(protectionInfo == null) {
			return snapshotIds;
		}
		ProtectionInfo.StorageSnapshotInfo[] snapshotInfos = protectionInfo.getStorageSnapshots();
		if(snapshotInfos == null || snapshotInfos.length == 0) {
			return snapshotIds;
		}
		for(ProtectionInfo.StorageSnapshotInfo snapshotInfo: snapshotInfos) {
			String snapshotId = snapshotInfo.getStorageSnapshotId();
			String snapshotVersionId = snapshotInfo.getSnapshotVersionId();
			if (snapshotVersionId != null){
				snapshotIds.add(new StorageSnapshot(snapshotId, snapshotVersionId));
			} else {
				snapshotIds.add(new StorageSnapshot(snapshotId, null));
			}
		}

		return snapshotIds;
	}

	/**
	 * Decides whether a subPolicyType filter may be added to the version query. Returns false for
	 * a null filter and for an "=" filter whose value is something other than BACKUP or SNAPSHOT
	 * (case ignored). Any other operator, or "=" with a null value, returns true. Example:
	 * subPolicyType = REPLICATION is rejected, so versions are then fetched without any sub-policy
	 * condition.
	 */
	private boolean isValidSubPolicyFilterForVersion(JsonFilterWithOp filter) {

		if(filter == null)
			return false;

		String op = filter.getOp();
		if(op != null && op.trim().equalsIgnoreCase("=")) {
			String value = filter.getValue();
			if(value != null) {
				if (value.equalsIgnoreCase("BACKUP") ||
						value.equalsIgnoreCase("SNAPSHOT")) {
					return true;
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * Fetches every version of the object that matches pk = objId, the optional storage profile
	 * and sub-policy filters, and the time range. Copies come from two sources. When snapshot or
	 * object-storage copies are requested, each such version gives one copy built directly from
	 * its protection info. In addition, every version with storage snapshots gives copies built
	 * from those snapshots, filtered by location and validity.
	 */
	public List<VersionCopy> getCopies(String clientSessionId, String objType, String objId, BaseQueryOptions queryOptions) {

		List<JsonFilterWithOp> jsonFilter = new ArrayList<>();

		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		
		// The time range and cloud provider id are passed to getVersionsByFilter as separate
		// arguments rather than as JSON filters.
		String startTime = ApplicationUtil.getAndRemoveFilterPropertyFromQueryOptions(queryOptions,"protectionTimeStart");
		String endTime = ApplicationUtil.getAndRemoveFilterPropertyFromQueryOptions(queryOptions,"protectionTimeEnd");
		String cloudId  = ApplicationUtil.getAndRemoveFilterPropertyFromQueryOptions(queryOptions,"cloudProviderId");

		jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));

		JsonFilterWithOp storageProfileId = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("storageProfileId","protectionInfo",queryOptions);
		if(storageProfileId != null) {
			jsonFilter.add(storageProfileId);
		}
		JsonFilterWithOp subPolicyType = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("subPolicyType","protectionInfo",queryOptions);
		JsonFilterWithOp protectionMethod = ApplicationUtil.getJsonFilterWithOpFromQueryOptions("protectionMethod","protectionInfo",queryOptions);

		if (isValidSubPolicyFilterForVersion(subPolicyType)){
			jsonFilter.add(subPolicyType);
		}


		// Types that match no branch pass through unchanged. Only storageclass and folder are
		// compared ignoring case, so for example "Database" is not mapped.
		if(objType.equals("database")) {
			objType = "applicationdatabase";
		}else if(objType.equals("disk")) {
			objType = "applicationdisk";
		}else if(objType.equals("volume")) {
			objType = "volume";
		} else if(objType.equals("instance")) {
			objType = "applicationinstance";
		} else if (objType.equalsIgnoreCase("storageclass")) {
			objType = "applicationstorageclass";
		} else if (objType.equalsIgnoreCase("folder")) {
			objType = "applicationdatabasefolder";
		}

		List<DTOProviderBase> versions = dataProvider.getVersionsByFilter(objType, jsonFilter, true, startTime, endTime, cloudId);
		List<VersionCopy> versionCopies = new ArrayList<>();
		
		// With no sub-policy filter, isSnapShotCopyRequested returns true, so snapshot-style
		// copies are included by default.
		if(isSnapShotCopyRequested(subPolicyType)||isObjectStorageCopyRequested(protectionMethod)) {
			
			for(DTOProviderBase version : versions) {
				
				// The protection info and its method are non-null here, because
				// isSnapshotOrObjectStorageBackup returns true only for a matching method. These
				// copies have no id or mappings, and their copy time equals the protection time.
				if(isSnapshotOrObjectStorageBackup(version)) {
					VersionCopy versionCopy = new VersionCopy();
					ProtectionInfo protectionInfo = version.getProtectionInfo();
					
					VersionCopy.ProtectionInfo versionCopyProtectionInfo = new VersionCopy.ProtectionInfo();
					versionCopyProtectionInfo.setPolicyName(protectionInfo.getPolicyName());
					versionCopyProtectionInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
					versionCopyProtectionInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
					versionCopyProtectionInfo.setProtectionMethod(protectionInfo.getProtectionMethod().toString());
					versionCopyProtectionInfo.setProtectionTime(protectionInfo.getProtectionTime());
					versionCopyProtectionInfo.setCopyTime(protectionInfo.getProtectionTime());
					
					versionCopy.setVersionSessionId(version.getSessionId());
					versionCopy.setProtectionInfo(versionCopyProtectionInfo);
					versionCopies.add(versionCopy);
				}
				

			}
		}

		Map<String, List<String>> siteStorages = null;
		ApplicationStorageLocation storageLocation = null;
		if(locationParams != null) {
			if(locationParams.getSiteId() != null) {
				siteStorages = storageRestClient.getSiteStorages(clientSessionId, locationParams.getSiteId());
				
				// Unlike getVersionCopies, an empty site returns the snapshot-style copies already
				// gathered instead of an empty list. Those copies are never checked against the
				// location.
				if (siteStorages== null || siteStorages.size()<= 0 )
					return versionCopies;
				
			}
			if(siteStorages != null || locationParams.getCloudId() != null || locationParams.getOffloadPartnerType() != null || locationParams.getOffloadProvider() != null) {
				storageLocation = new ApplicationStorageLocation(siteStorages, locationParams.getCloudId(), locationParams.getOffloadPartnerType(), locationParams.getOffloadProvider());
			}
		}

		List<StorageSnapshot> storageSnapshots= new ArrayList<>();
		// storageSnapshots is replaced for each version; versions without storage snapshots add
		// nothing.
		for(DTOProviderBase version : versions) {
			storageSnapshots = getStorageSnapshotIdsFromProperties(version);
			if(storageSnapshots== null || storageSnapshots.size() == 0) {
				continue;
			}
			
			// Only storage snapshots are queried on this path, since the cloud id list is null.
			versionCopies.addAll(getVersionCopies(null, storageSnapshots, storageLocation, version, ApplicationUtil.getOffloadJsonFilters(queryOptions, storageLocation)));
		}

		return versionCopies;
	}

	/**
	 * True only for the application-agent snapshot and object-storage backup methods. A version
	 * without protection info counts as neither.
	 */
	public boolean isSnapshotOrObjectStorageBackup(DTOProviderBase version) {
		ProtectionInfo protectionInfo = version.getProtectionInfo();
		if(protectionInfo == null) {
			return false;
		}
		if(protectionInfo.getProtectionMethod() == ProtectionInfo.ProtectionMethod.APPLICATION_AGENT_SNAPSHOT) {
			return true;
		}else if(protectionInfo.getProtectionMethod() == ProtectionInfo.ProtectionMethod.OBJECT_STORAGE_BACKUP) {
			return true;
		}

		return false;
	}
	
	/**
	 * A missing filter, operator or value counts as a request for snapshot copies. Only a non-null
	 * value combined with an operator other than "=", or with a value other than SNAPSHOT (case
	 * ignored), returns false.
	 */
	private boolean isSnapShotCopyRequested(JsonFilterWithOp filter) {

		if(filter == null)
			return true;

		String op = filter.getOp();
		if(op == null)
			return true;

		String value = filter.getValue();
		if(value == null)
			return true;

		if(op.trim().equalsIgnoreCase("=") &&
				value.equalsIgnoreCase("SNAPSHOT")) {
			return true;
		}

		return false;
	}
	
	/**
	 * The default is the opposite of isSnapShotCopyRequested: object-storage copies are requested
	 * only by an explicit protectionMethod = OBJECT_STORAGE_BACKUP.
	 */
	private boolean isObjectStorageCopyRequested(JsonFilterWithOp protectionMethodFilter) {
		if(protectionMethodFilter == null) {
			return false;
		}
		
		String protectionMethodOp = protectionMethodFilter.getOp();
		
		if(protectionMethodOp == null)
			return false;
		
		String protectionMethodValue = protectionMethodFilter.getValue();
		if(protectionMethodValue == null)
			return false;
		
		if(protectionMethodOp.trim().equalsIgnoreCase("=") && 
				protectionMethodValue.equalsIgnoreCase("OBJECT_STORAGE_BACKUP")) {
			return true;
		}
		
		return false;
	}
	


	/**
	 * Splits the copy id back into snapshot primary keys and tries cloud snapshots first. Only if
	 * that finds nothing does it look up storage snapshots, by primary key only. If several groups
	 * come back, the first in HashMap iteration order is returned. No match returns an empty
	 * VersionCopy rather than null.
	 */
	public VersionCopy getVersionCopy(String versionCopyId) {

		logger.info("Version copy Id:"+ versionCopyId);
		VersionCopy versionCopy = new VersionCopy();

		String []ids = versionCopyId.split(VERSION_COPY_SPLIT_CH);

		List<VersionCopy> versionCopies = getCloudSnapshotVersionCopies(Arrays.asList(ids),null);
		if(versionCopies.size() >= 1) {
			versionCopy = versionCopies.get(0);
		}else {
			versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(Arrays.asList(ids), null);
			if(versionCopies.size() >= 1) {
				versionCopy = versionCopies.get(0);
			}
		}
		return versionCopy;
	}

	/**
	 * Fetches the grouped copies for the given snapshots and stamps each one with the version's
	 * protection method, time, download path and session id. It then keeps the copies that pass
	 * the location check, when a location is given, and isValidCopy.
	 */
	private List<VersionCopy> getVersionCopies(List<String> cloudSnapshotIds, 
			List<StorageSnapshot> storageSnapshotIds, ApplicationStorageLocation storageLocation, DTOProviderBase dtoObject, List<JsonFilterWithOp> filters){
		List<VersionCopy> filteredCopies = new ArrayList<>();

		List<VersionCopy> versionCopies = getSnapshotVersionCopies(cloudSnapshotIds, storageSnapshotIds, filters);
		
		ProtectionInfo.ProtectionMethod protectionMethod = null;
		// These defaults apply when the version has no protection info: time 0, and a null method
		// and path.
		Long protectionTime = 0l;
		String downloadFilePath= null;
		
		if (dtoObject.getProtectionInfo() != null){
			protectionMethod = dtoObject.getProtectionInfo().getProtectionMethod(); 
			protectionTime = dtoObject.getProtectionInfo().getProtectionTime(); 
			downloadFilePath = dtoObject.getProtectionInfo().getDownloadFilePath();
		}
		for(VersionCopy versionCopy: versionCopies) {
			
			// SnapshotCopies sets a protection info on every copy it builds, so this dereference
			// is safe for copies from getSnapshotVersionCopies. The version's protection time
			// becomes both the protection time and the copy time, replacing the snapshot time set
			// earlier.
			versionCopy.getProtectionInfo().setProtectionMethod( protectionMethod != null? protectionMethod.toString(): null); 
			versionCopy.getProtectionInfo().setProtectionTime(protectionTime);
			versionCopy.getProtectionInfo().setCopyTime(protectionTime);  
			versionCopy.getProtectionInfo().setDownloadFilePath(downloadFilePath);
			
			versionCopy.setVersionSessionId(dtoObject.getSessionId());
			
			List<Object> mappings = versionCopy.getMappings();

			if (mappings== null || ((storageLocation != null) && (!checkStorageLocation(storageLocation, mappings)))) {
				continue;
			}
			// Both callers only reach this point with a version whose protection info is non-null.
			// getVersionCopies returns early otherwise, and getCopies skips versions without
			// storage snapshots.
			if (isValidCopy(dtoObject.getProtectionInfo(), versionCopy)) {
				filteredCopies.add(versionCopy);
			}
		}

		return filteredCopies;
	}

	/**
	 * A copy is valid only if its mappings cover exactly the version's storage snapshots, matched
	 * by snapshot version id. Every snapshot needs a mapping, except log-content snapshots when
	 * the copy is an offload, and no mapping may be left over. Example: the version has v1 (data)
	 * and v2 (logs). An offload copy mapping only v1 is valid, a non-offload one is not, and a
	 * copy mapping v1, v2 and v3 is rejected for v3. Snapshots that share an id are matched once, so
	 * a version's vSnap data and log snapshots, which carry no version id, match one null-keyed mapping.
	 */
	private boolean isValidCopy(ProtectionInfo versionProtectionInfo, VersionCopy versionCopy) {
		ProtectionInfo.StorageSnapshotInfo[] snapshots = versionProtectionInfo.getStorageSnapshots();
		if (snapshots == null) {
			snapshots = new ProtectionInfo.StorageSnapshotInfo[0];
		}
		// The offload flag comes from the copy's offload info, which SnapshotCopies takes from the
		// first snapshot in the group.
		boolean isOffload = (versionCopy.getProtectionInfo().getOffloadInfo() != null);
		List<Object> mappings = versionCopy.getMappings();
		// Mappings that share a version id collapse into one entry, with the last one kept. Cloud
		// snapshot mappings never get a version id, so they all share the null key.
		Map<String, CopyInfo> idToMapping = new HashMap<>();

		for (Object mappingObj: mappings) {
			if (mappingObj instanceof CopyInfo) {
				CopyInfo mapping = (CopyInfo)mappingObj;
				String id = mapping.getSnapshotVersionId();
				idToMapping.put(id, mapping);
			}
		}

		Set<String> checkedIds = new HashSet<>();
		for(ProtectionInfo.StorageSnapshotInfo snapshotInfo: snapshots) {
			String id = snapshotInfo.getSnapshotVersionId();
			if (checkedIds.contains(id)) {
				continue;
			}
			if (idToMapping.get(id) == null) {
				if (!(isOffload && ProtectionInfo.StorageSnapshotInfo.ContentType.LOGS.equals(snapshotInfo.getContentType()))){
					return false;
				}
				logger.info("Skipping log snapshot check for snapshot versionId " + id + " for type " + "Copy");
			} else {
				// Removing the entry marks that mapping as consumed; anything still in the map at
				// the end matched no snapshot of the version.
				idToMapping.remove(id);
				checkedIds.add(id);
			}
		}
		if (!idToMapping.isEmpty()){
			return false;
		}

		return true;
	}

	/**
	 * Both the site and the cloud criteria must pass; a criterion that is absent passes.
	 */
	private boolean checkStorageLocation(ApplicationStorageLocation storageLocation, List<Object> mappings) {
		if(storageLocation.getSiteStorages() != null) {
			if(!checkSiteStorages(storageLocation.getSiteStorages(), mappings)) {
				return false;
			}
		}

		if(storageLocation.getCloudLocation() != null) {
			if(!checkCloudStorage(storageLocation.getCloudLocation(), mappings)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Every mapping must meet each criterion that is set: the cloud id must equal the destination
	 * offload provider id, the partner type must equal the storage type, and the offload provider
	 * must equal the destination's provider. An empty mapping list fails. Example: with only cloud
	 * id C set, a "cloud" mapping whose destination provider id is C passes, and a mapping of any
	 * other storage type fails.
	 */
	private boolean checkCloudStorage(ApplicationStorageLocation.CloudLocation cloudLocation, List<Object> mappings) {
		if(cloudLocation == null) {
			return true;
		}

		// With no criterion set there is nothing to match, so the mappings are not examined.
		if(cloudLocation.getCloudId() == null && cloudLocation.getOffloadPartnerType() == null && cloudLocation.getOffloadProvider() == null) {
			return true;
		}

		if(mappings!= null && mappings.size() >0) {
			for(Object copyMapping : mappings) {
				CopyInfo copyInfo = (CopyInfo)copyMapping;
				if(copyInfo == null) {
					return false;
				}
				VolumeInfo destination = copyInfo.getDestination();
				if(destination == null) {
					return false;
				}

				if(cloudLocation.getCloudId() != null && !cloudLocation.getCloudId().equals(destination.getOffloadProviderId())) {
					return false;
				}

				if(cloudLocation.getOffloadPartnerType() != null) {
					if (!cloudLocation.getOffloadPartnerType().equals(copyInfo.getStorageType())){
						return false;
					}
				} else if (!("cloud".equals(copyInfo.getStorageType()) || "archive".equals(copyInfo.getStorageType()))) {
					return false;
				}

				if(cloudLocation.getOffloadProvider() != null && !cloudLocation.getOffloadProvider().equals(destination.getOffloadProvider())) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Each mapping's destination node id must appear, ignoring case, among the site's storage ids
	 * for that mapping's storage type; a single miss fails the copy. A null or empty siteStorages
	 * means there is no site filter. Example: with {T: [N1, n2]}, a T mapping to N2 passes, and a
	 * mapping of type U fails because U has no list.
	 */
	private boolean checkSiteStorages(Map<String, List<String>> siteStorages,  List<Object> mappings) {
		if(siteStorages == null || siteStorages.size() <= 0) {
			return true;
		}

		if(siteStorages.size() <= 0) {
			return false;
		}
		
		if(mappings == null || mappings.size() <= 0) {
			return false;
		}
		
		for(Object copyMapping : mappings) {
			CopyInfo copyInfo = (CopyInfo)copyMapping;
			if(copyInfo == null) {
				return false;
			}
			VolumeInfo destination = copyInfo.getDestination();
			if(destination == null) {
				return false;
			}
			
			if(siteStorages != null) {
				List<String> storageIds = siteStorages.get(copyInfo.getStorageType());
				if(storageIds == null) {
					return false;
				}
				
				boolean matched = false;
				for (String id : storageIds) {
					if (id != null) {

						if (id.equalsIgnoreCase(destination.getNodeId())) {
							matched = true;
						}
					}
				}

				// if destination nodeId not in list of nodes on a site, return false
				if (!matched) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Tells whether at least one valid copy of the given snapshots exists at the location. Unlike
	 * the private getVersionCopies, it checks validity before location and stops at the first copy
	 * that passes. With no location criterion, any valid copy is enough.
	 */
	public boolean isVersionCopiesInSite(ApplicationStorageLocation storageLocation, 
			List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots, List<JsonFilterWithOp> filters, ProtectionInfo protectionInfo) {

		List<VersionCopy> versionCopies = getSnapshotVersionCopies(cloudSnapshotIds, storageSnapshots, filters);

		if (versionCopies == null || versionCopies.size() <= 0) {
			return false;
		}
		// protectionInfo must be non-null, because isValidCopy reads its storage snapshots.
		versionCopies = getValidCopies (protectionInfo, versionCopies);
		if (versionCopies == null || versionCopies.size() <= 0) {
			return false;
		}


		if(storageLocation == null || (storageLocation.getSiteStorages() == null && storageLocation.getCloudLocation() == null)) {
			return true;
		}
		
		for(VersionCopy versionCopy: versionCopies) {
			if(checkStorageLocation(storageLocation, versionCopy.getMappings())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps the valid copies in their original order.
	 */
	private List<VersionCopy> getValidCopies(ProtectionInfo protectionInfo, List<VersionCopy> copies){

		List<VersionCopy> validCopies = new ArrayList<>();
		for(VersionCopy copy: copies) {
			if(isValidCopy (protectionInfo, copy)) {
				validCopies.add(copy);
			}
		}

		return validCopies;
	}


	/**
	 * Returns the grouped copies with no filters, no isValidCopy check and no location check.
	 * Copies that cover only some of a version's snapshots are therefore included.
	 */
	public List<VersionCopy> getVersionCopiesIncludingPartial(StorageSnapshots snapshots) {

		if (snapshots  == null) {
			return Collections.emptyList();
		}
		return getSnapshotVersionCopies(snapshots.getCloudSnapshotIds(), snapshots.getStorageSnapshotIds(), null);
	}

	/**
	 * Cloud and storage snapshots are grouped in separate SnapshotCopies instances. A cloud
	 * snapshot and a storage snapshot therefore never share a copy, even when their session and
	 * sub-policy agree.
	 */
	private List<VersionCopy> getSnapshotVersionCopies(List<String> cloudSnapshotIds, 
			List<StorageSnapshot> storageSnapshotIds, List<JsonFilterWithOp> filters){
		List<VersionCopy> versionCopies = new ArrayList<>();

		if(cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
			versionCopies.addAll(getCloudSnapshotVersionCopies(cloudSnapshotIds,filters));
		}

		if(storageSnapshotIds != null && storageSnapshotIds.size() > 0) {

			versionCopies.addAll(getStorageSnapshotVersionCopies(storageSnapshotIds,filters));
		}

		return versionCopies;
	}

	/**
	 * Looks up storage snapshots by primary key only; getVersionCopy passes the keys split from a
	 * copy id.
	 */
	private List<VersionCopy> getStorageSnapshotVersionCopiesWithoutReplication( List<String> storageSnapshots, List<JsonFilterWithOp> filters){
		SnapshotCopies snapshotCopies = new SnapshotCopies();

		if(storageSnapshots != null && storageSnapshots.size() > 0) {
			List<StorageCatalogSnapshot> snapshots = dataProvider.getSnapshotCopies(
					"storagesnapshot", storageSnapshots, "pk", filters);
			for(StorageCatalogSnapshot snapshot: snapshots) {
				snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot));
			}
		}
		return snapshotCopies.getVersionCopies();
	}
	
	/**
	 * A snapshot with a version id is looked up by snapshotVersionId; otherwise it is looked up by
	 * storage snapshot id as the primary key. Entries with both ids null are skipped. Both result
	 * sets feed one accumulator, so an original and a replica whose grouping keys agree end up in
	 * the same copy.
	 */
	private List<VersionCopy> getStorageSnapshotVersionCopies( List<StorageSnapshot> storageSnapshots, List<JsonFilterWithOp> filters){
		SnapshotCopies snapshotCopies = new SnapshotCopies();

		if(storageSnapshots != null && storageSnapshots.size() > 0) {
			List<String> storageSnapshotIds = new ArrayList<String>();
			List<String> storageVersionIds = new ArrayList<String>();
			
			// data can have both replica and original snapshot
			// replica snapshot is identified by snapshot version id
			for (StorageSnapshot storageSnapshot: storageSnapshots) {
				if (storageSnapshot.getSnapshotVersionId() != null) {
					storageVersionIds.add(storageSnapshot.getSnapshotVersionId());
				} else if (storageSnapshot.getStorageSnapshotId() != null) {
					storageSnapshotIds.add(storageSnapshot.getStorageSnapshotId());
				}
			}

			if (storageSnapshotIds.size() >0) {
				List<StorageCatalogSnapshot> snapshots = dataProvider.getSnapshotCopies("storagesnapshot", storageSnapshotIds, "pk",filters);
				for(StorageCatalogSnapshot snapshot: snapshots) {
					snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot));
				}
			}
			
			if (storageVersionIds.size() >0) {
				List<StorageCatalogSnapshot> replicaSnapshots = dataProvider.getSnapshotCopies("storagesnapshot", storageVersionIds, "snapshotVersionId",filters);
				for(StorageCatalogSnapshot snapshot: replicaSnapshots) {
					snapshotCopies.addSnapshot(getStorageSnapshotInfo(snapshot));
				}
			}
			
		}

		return snapshotCopies.getVersionCopies();
	}

	/**
	 * Builds one SnapshotInfo per cloud snapshot, with the storage type fixed to "cloud". Version
	 * id, offload info, storage profile, site and recovery point are left unset, so the mappings
	 * of these copies carry a null snapshot version id.
	 */
	private List<VersionCopy> getCloudSnapshotVersionCopies(List<String> cloudSnapshotIds, List<JsonFilterWithOp> filters){
		SnapshotCopies snapshotCopies = new SnapshotCopies();

		if(cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
			List<CloudSnapshot> snapshots = dataProvider.getSnapshotCopies(
					"cloudsnapshot", cloudSnapshotIds, "pk", filters);
			for(CloudSnapshot snapshot: snapshots) {
				SnapshotInfo snapshotInfo = new SnapshotInfo();
				
				ProtectionInfo protectionInfo = snapshot.getProtectionInfo();
				
				String policyName = protectionInfo.getPolicyName();
				String subPolicyName = protectionInfo.getSubPolicyName();
				String subPolicyType = protectionInfo.getSubPolicyType();
				long protectionTime = protectionInfo.getProtectionTime();
				long sessionIdL = snapshot.getSessionId();
				String pk = snapshot.getPrimaryKey();
				
				snapshotInfo.setPolicyName(policyName);
				snapshotInfo.setSubPolicyName(subPolicyName);
				snapshotInfo.setSessionId(sessionIdL);
				snapshotInfo.setSubPolicyType(subPolicyType);
				snapshotInfo.setProtectionTime(protectionTime);
				snapshotInfo.setPrimaryKey(pk);
				snapshotInfo.setVersionUuid(pk);

				// read parent fields for dest volume
				String destNodeName = snapshot.getHost();
				String dstProvNodeId = snapshot.getProviderNodeId();
				String destSnapshotName = snapshot.getName();
				String destSiteId = snapshot.getSiteId();
				String dstVolumeKey = snapshot.getParentPrimaryKey();

				VolumeInfo dstVolInfo = new VolumeInfo();
				dstVolInfo.setNodeName(destNodeName);
				dstVolInfo.setNodeId(dstProvNodeId);
				dstVolInfo.setVolumePk(dstVolumeKey);
				dstVolInfo.setSnapshotName(destSnapshotName);
				dstVolInfo.setSiteId(destSiteId);

				VolumeInfo srcVolInfo = new VolumeInfo();
				ProtectionInfo.VolumeInfo primaryVolume = protectionInfo.getPrimaryVolumeInfo();
				// A null primary volume marks the snapshot as being on primary storage. The source
				// then mirrors the destination, and the copy is flagged primary.
				if (primaryVolume == null) {
					// src volume is the dst volume
					snapshotInfo.setPrimary(true);
					srcVolInfo.setVolumePk(dstVolumeKey);
					srcVolInfo.setNodeName(destNodeName);
					srcVolInfo.setSnapshotName(destSnapshotName);
					srcVolInfo.setSiteId(destSiteId);
					srcVolInfo.setNodeId(dstProvNodeId);
				} else {
					// read primary volume for src volume
					String srcNodeName = primaryVolume.getNodeName();
					String srcVolumeName = primaryVolume.getName();
					String srcProvNodeId = primaryVolume.getProviderNodeId();
					String srcVolumeKey = primaryVolume.getPrimaryKey();
					String srcSnapshotName = null;
					String srcSiteId = primaryVolume.getSiteId();

					srcVolInfo.setNodeName(srcNodeName);
					srcVolInfo.setVolumeName(srcVolumeName);
					srcVolInfo.setNodeId(srcProvNodeId);
					srcVolInfo.setVolumePk(srcVolumeKey);
					srcVolInfo.setSnapshotName(srcSnapshotName);
					srcVolInfo.setSiteId(srcSiteId);
				}

				snapshotInfo.setSrcVolume(srcVolInfo);
				snapshotInfo.setDestVolume(dstVolInfo);
				snapshotInfo.setStorageType("cloud");

				snapshotCopies.addSnapshot(snapshotInfo);
			}
		}

		return snapshotCopies.getVersionCopies();
	}

	/**
	 * Converts a storage catalog snapshot into a SnapshotInfo with source and destination volumes.
	 * A null protection time is logged and replaced by 0. Example: two SPPOFFLOAD snapshots with
	 * null times and the same sub-policy name are grouped together under the key 0_NAME.
	 */
	private SnapshotInfo getStorageSnapshotInfo(StorageCatalogSnapshot snapshot) {
		SnapshotInfo snapshotInfo = new SnapshotInfo();

		ProtectionInfo protectionInfo = snapshot.getProtectionInfo();

		String policyName = protectionInfo.getPolicyName();
		String subPolicyName = protectionInfo.getSubPolicyName();
		String subPolicyType = protectionInfo.getSubPolicyType();
		Long protectionTimeLong = protectionInfo.getProtectionTime();
		long protectionTime = 0;
		if (protectionTimeLong == null) {
			logger.error("Snapshot object with null protection time " + snapshot.getSessionId());
		} else {
			protectionTime = protectionTimeLong;
		}
		long sessionId = snapshot.getSessionId();
		String pk = snapshot.getPrimaryKey();

		snapshotInfo.setPolicyName(policyName);
		snapshotInfo.setSubPolicyName(subPolicyName);
		snapshotInfo.setSessionId(sessionId);
		snapshotInfo.setSubPolicyType(subPolicyType);
		snapshotInfo.setOffloadInfo(protectionInfo.getOffloadInfo());
		snapshotInfo.setProtectionTime(protectionTime);
		snapshotInfo.setPrimaryKey(pk);
		snapshotInfo.setVersionUuid(pk);

		if(snapshot.getSnapshotVersionId() != null) {
			snapshotInfo.setSnapshotVersionId(snapshot.getSnapshotVersionId()); 
		}

		if(protectionInfo.getStorageProfileName() != null) {
			snapshotInfo.setStorageProfileName(protectionInfo.getStorageProfileName()); 
		}

		// read parent fields for dest volume
		String storageServerId = snapshot.getStorageServerId();
		// The destination node id is the storage server id. This is the value that
		// checkSiteStorages and getVersionCopySites compare against site storage ids.
		String dstProvNodeId = snapshot.getStorageServerId();

		String dstProvNodeName = snapshot.getHost();

		String destSnapshotName = snapshot.getName(); 
		String destSnapshotId = snapshot.getPrimaryKey();

		String destSiteId = snapshot.getSiteId();
		String dstVolumeKey = snapshot.getStorageVolumeId();
		String dstVolumeName = snapshot.getStorageVolumeName();

		VolumeInfo dstVolInfo = new VolumeInfo();
		dstVolInfo.setNodeId(dstProvNodeId);
		dstVolInfo.setNodeName(dstProvNodeName);
		dstVolInfo.setVolumePk(dstVolumeKey);
		dstVolInfo.setVolumeName(dstVolumeName);
		dstVolInfo.setSnapshotName(destSnapshotName);
		dstVolInfo.setSnapshotId(destSnapshotId);
		dstVolInfo.setSiteId(destSiteId);
		dstVolInfo.setStorageServerId(storageServerId);
		dstVolInfo.setOffloadProviderId(snapshot.getOffloadProviderId());
		dstVolInfo.setOffloadPartnerId(snapshot.getOffloadPartnerId());
		dstVolInfo.setOffloadPartnerType(snapshot.getOffloadPartnerType());
		// checkCloudStorage compares its provider criterion with this value, so a snapshot without
		// offload info fails any provider criterion.
		if (snapshot.getProtectionInfo()!= null && snapshot.getProtectionInfo().getOffloadInfo() != null) {
			dstVolInfo.setOffloadProvider(snapshot.getProtectionInfo().getOffloadInfo().getOffloadProvider());
		}

		VolumeInfo srcVolInfo = new VolumeInfo();
		ProtectionInfo.VolumeInfo primaryVolume = protectionInfo.getPrimaryVolumeInfo();
		if (primaryVolume == null) {
			// src volume is the dst volume
			snapshotInfo.setPrimary(true);
			srcVolInfo.setVolumePk(dstVolumeKey);
			srcVolInfo.setVolumeName(dstVolumeName);
			srcVolInfo.setSnapshotName(destSnapshotName);
			srcVolInfo.setSnapshotId(destSnapshotId); 
			srcVolInfo.setSiteId(destSiteId);
			srcVolInfo.setNodeId(dstProvNodeId);
			srcVolInfo.setStorageServerId(storageServerId); 
		} else {
			// read primary volume for src volume
			String srcNodeName = primaryVolume.getNodeName();
			String srcVolumeName = primaryVolume.getName();
			String srcProvNodeId = primaryVolume.getProviderNodeId();
			String srcVolumeKey = primaryVolume.getPrimaryKey();
			String srcSnapshotName = null;
			String srcSiteId = primaryVolume.getSiteId();

			srcVolInfo.setNodeName(srcNodeName);
			srcVolInfo.setVolumeName(srcVolumeName);
			srcVolInfo.setNodeId(srcProvNodeId);
			srcVolInfo.setVolumePk(srcVolumeKey);
			srcVolInfo.setSnapshotName(srcSnapshotName);
			srcVolInfo.setSiteId(srcSiteId);
			// For a replica, the source's storage server id is the primary volume's provider node
			// id.
			srcVolInfo.setStorageServerId(srcProvNodeId);
		}

		String storageType = snapshot.getStorageType();

		snapshotInfo.setSrcVolume(srcVolInfo);
		snapshotInfo.setDestVolume(dstVolInfo);
		snapshotInfo.setStorageType(storageType);
		
		snapshotInfo.setStorageProfileId(protectionInfo.getStorageProfileId());
		snapshotInfo.setSiteId(snapshot.getSiteId());
		snapshotInfo.setRecoveryPoint(snapshot.getRecoveryPoint());

		return snapshotInfo;
	}

	/**
	 * Describes one end of a copy mapping, either the source or the destination volume. Nothing in
	 * this class sets vServerName, so toString prints null for it on volumes built here.
	 */
	public static class VolumeInfo {
		private String nodeName;
		private String nodeId;
		private String vServerName;
		private String storageServerId;
		private String volumeName;
		private String volumePk;
		private String snapshotName;
		private String snapshotId;
		private String siteId;
		private String offloadProvider;
		private String offloadProviderId;
		private String offloadPartnerId;
		private String offloadPartnerType;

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

		public String getSnapshotId() {
			return snapshotId;
		}

		public void setSnapshotId(String snapshotId) { 
			this.snapshotId = snapshotId;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		public String getOffloadProvider() {
			return offloadProvider;
		}

		public void setOffloadProvider(String offloadProvider) {
			this.offloadProvider = offloadProvider;
		}

		public String getOffloadProviderId() {
			return offloadProviderId;
		}

		public void setOffloadProviderId(String offloadProviderId) {
			this.offloadProviderId = offloadProviderId;
		}	
		public String getOffloadPartnerId() {
			return offloadPartnerId;
		}

		public void setOffloadPartnerId(String offloadPartnerId) {
			this.offloadPartnerId = offloadPartnerId;
		}

		public String getOffloadPartnerType() {
			return offloadPartnerType;
		}

		public void setOffloadPartnerType(String offloadPartnerType) {
			this.offloadPartnerType = offloadPartnerType;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("node:"+nodeName);
			sb.append(",vserver:"+vServerName);
			sb.append(",volume:"+volumeName);
			return sb.toString();
		}
		
	}

	/**
	 * Pairs a storage snapshot id with a snapshot version id; either may be null.
	 * getStorageSnapshotVersionCopies uses the version id when it is present.
	 */
	public static class StorageSnapshot{
		private String storageSnapshotId;
		private String snapshotVersionId;
		
		public StorageSnapshot(String storageSnapshotId, String snapshotVersionId) {
			this.storageSnapshotId = storageSnapshotId;
			this.snapshotVersionId = snapshotVersionId;
			}

		public String getStorageSnapshotId() {
			return storageSnapshotId;
		}

		public void setStorageSnapshotId(String storageSnapshotId) {
			this.storageSnapshotId = storageSnapshotId;
		}

		public String getSnapshotVersionId() {
			return snapshotVersionId;
		}

		public void setSnapshotVersionId(String snapshotVersionId) {
			this.snapshotVersionId = snapshotVersionId;
		}
	}
	
	/**
	 * Groups SnapshotInfo records by a string key. Each group becomes one VersionCopy with one
	 * mapping per snapshot.
	 */
	public static class SnapshotCopies {
		private Map<String, List<SnapshotInfo>> copies;

		public SnapshotCopies() {
			copies = new HashMap<String, List<SnapshotInfo>>();
		}

		/**
		 * For sub-policy type SPPOFFLOAD or REPLICATION (case-sensitive), the key is the
		 * protection time, "_" and the upper-cased sub-policy name. For any other type it is the
		 * session id, "_" and that name. Example: session 42 and sub-policy gold give 42_GOLD,
		 * while a replication at time 1000 gives 1000_GOLD. The sub-policy name must be non-null,
		 * since toUpperCase is called on it.
		 */
		public void addSnapshot(SnapshotInfo snapshotInfo) {
			long sessionId = snapshotInfo.getSessionId();
			String subPolicyName = snapshotInfo.getSubPolicyName().toUpperCase();
			String key;
			if ("SPPOFFLOAD".equals(snapshotInfo.getSubPolicyType()) ||
					"REPLICATION".equals(snapshotInfo.getSubPolicyType())){
				key = String.valueOf(snapshotInfo.getProtectionTime()) + VERSION_COPY_SPLIT_CH + subPolicyName;
			} else {
				key = sessionId + VERSION_COPY_SPLIT_CH + subPolicyName;
			}
			List<SnapshotInfo> snapshots = copies.get(key);
			if(snapshots == null) {
				snapshots = new ArrayList<SnapshotInfo>();
				copies.put(key, snapshots);
			}
			snapshots.add(snapshotInfo);
		}

		/**
		 * Builds copies in HashMap iteration order, which has no defined sequence. The copy id
		 * joins the primary keys in insertion order, and the copy-level fields come from the
		 * group's first snapshot. Every group holds at least one snapshot, so oneSnapshot is never
		 * null.
		 */
		public List<VersionCopy> getVersionCopies(){
			List<VersionCopy> versionCopies = new ArrayList<>();
			for(Map.Entry<String, List<SnapshotInfo>> copy: copies.entrySet()) {
				VersionCopy versionCopy = new VersionCopy();

				List<SnapshotInfo> snapshots = copy.getValue();

				List<Object> mappings = new ArrayList<>();

				SnapshotInfo oneSnapshot = null;
				StringBuilder sbId = new StringBuilder();

				for(SnapshotInfo snapshotInfo: snapshots) {
					if(oneSnapshot == null) {
						oneSnapshot = snapshotInfo;
					}
					CopyInfo copyInfo = new CopyInfo();
					copyInfo.setSource(snapshotInfo.getSrcVolume());
					copyInfo.setDestination(snapshotInfo.getDestVolume());
					copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
					copyInfo.setSnapshotVersionId(snapshotInfo.getSnapshotVersionId());
					copyInfo.setSnapshotReplicationId(snapshotInfo.getSnapshotReplicationId());
					copyInfo.setStorageType(snapshotInfo.getStorageType());

					mappings.add(copyInfo);
					if(sbId.length() > 0) {
						sbId.append(VERSION_COPY_SPLIT_CH);
					}
					sbId.append(snapshotInfo.getPrimaryKey());
				}

				versionCopy.setId(sbId.toString());

				VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
				protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
				protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
				protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
				// Neither snapshot builder in this class sets protectionMethod, so this stays null
				// unless the private getVersionCopies overwrites it.
				protectionInfo.setProtectionMethod(oneSnapshot.getProtectionMethod());
				protectionInfo.setOffloadInfo(oneSnapshot.getOffloadInfo());

				versionCopy.setSessionId(String.valueOf(oneSnapshot.getSessionId()));
				versionCopy.setCopyTime(oneSnapshot.getProtectionTime());
				versionCopy.setStorageProfileId(oneSnapshot.getStorageProfileId());
				versionCopy.setStorageProfileName(oneSnapshot.getStorageProfileName());
				versionCopy.setSiteId(oneSnapshot.getSiteId()); 
				versionCopy.setRecoveryPoint(oneSnapshot.getRecoveryPoint()); 
				// Example: policy P with protection time 1000 gives the name P.1000.
				versionCopy.setName(oneSnapshot.getPolicyName() + "." + oneSnapshot.getProtectionTime());
				versionCopy.setPrimary(oneSnapshot.isPrimary());
				versionCopy.setProtectionInfo(protectionInfo);
				versionCopy.setMappings(mappings);

				versionCopies.add(versionCopy);
			}
			return versionCopies;
		}
	}

	/**
	 * Links one source volume to one destination volume for a copy. isValidCopy matches its
	 * snapshotVersionId against the version's storage snapshots, and the location checks read its
	 * storage type and destination.
	 */
	public static class CopyInfo {
		private String snapshotVersionId;
		private String snapshotVersionUuid;

		private String snapshotReplicationId;
		private VolumeInfo source;
		private VolumeInfo destination;
		private String storageType;

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}

		public VolumeInfo getSource() {
			return source;
		}

		public void setSource(VolumeInfo source) {
			this.source = source;
		}

		public VolumeInfo getDestination() {
			return destination;
		}

		public void setDestination(VolumeInfo destination) {
			this.destination = destination;
		}

		public String getSnapshotVersionId() {
			return snapshotVersionId;
		}

		public void setSnapshotVersionId(String snapshotVersionId) {
			this.snapshotVersionId = snapshotVersionId;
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

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("source:" + source);
			sb.append("destination:" + destination);
			return sb.toString();
		}
	}

	/**
	 * Holds the fields read from one catalog snapshot until SnapshotCopies turns its group into a
	 * VersionCopy. The primary key becomes part of the copy id, and the session or protection time
	 * becomes part of the grouping key.
	 */
	public static class SnapshotInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		private long sessionId;
		private ProtectionInfo.OffloadInfo offloadInfo;
		private long protectionTime;
		private boolean primary;

		private String pk;
		private String versionUuid;
		private String snapshotVersionId;
		private String snapshotReplicationId;

		private VolumeInfo srcVolume;
		private VolumeInfo destVolume;
		private String storageType;
		private Long storageProfileId;
		private String storageProfileName;
		private String protectionMethod;

		private String siteId; 
		private String recoveryPoint; 

		public String getStorageType() {
			return storageType;
		}

		public void setStorageType(String storageType) {
			this.storageType = storageType;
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

		public ProtectionInfo.OffloadInfo getOffloadInfo() {
			return offloadInfo;
		}

		public void setOffloadInfo(ProtectionInfo.OffloadInfo offloadInfo) {
			this.offloadInfo = offloadInfo;
		}

		public long getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public VolumeInfo getSrcVolume() {
			return srcVolume;
		}

		public void setSrcVolume(VolumeInfo srcVolume) {
			this.srcVolume = srcVolume;
		}

		public VolumeInfo getDestVolume() {
			return destVolume;
		}

		public void setDestVolume(VolumeInfo destVolume) {
			this.destVolume = destVolume;
		}


		public boolean isPrimary() {
			return primary;
		}

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		/**
		 * The enclosing class can still call these private accessors; it reads the key to build
		 * copy ids.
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

		public String getSnapshotVersionId() {
			return snapshotVersionId;
		}

		public void setSnapshotVersionId(String snapshotVersionId) {
			this.snapshotVersionId = snapshotVersionId;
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

		public String getStorageProfileName() {
			return storageProfileName;
		}

		public void setStorageProfileName(String storageProfileName) {
			this.storageProfileName = storageProfileName;
		}

		public String getProtectionMethod() {
			return protectionMethod;
		}

		public void setProtectionMethod(String protectionMethod) {
			this.protectionMethod = protectionMethod;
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
	 * Drops entries whose two ids are both null and returns an immutable empty list when there is
	 * no snapshot array. protectionInfo must be non-null; the caller checks this before calling.
	 */
	private List<StorageSnapshot> getStorageSnapshotsFromProtectionInfo(ProtectionInfo protectionInfo) {
		
		ProtectionInfo.StorageSnapshotInfo[] snapshots = protectionInfo.getStorageSnapshots();
		if (snapshots == null) {
			return Collections.emptyList();
		}
		
		List<StorageSnapshot> snapshotIds = new ArrayList<>();
		for(ProtectionInfo.StorageSnapshotInfo snapshot: snapshots) {
			String snapshotId = snapshot.getStorageSnapshotId();
			String snapshotVersionId= snapshot.getSnapshotVersionId();
			if(snapshotId != null || snapshotVersionId != null) {
				StorageSnapshot snap = new StorageSnapshot(snapshotId, snapshotVersionId);
				snapshotIds.add(snap);
			}
		}
		
		return snapshotIds;
	}

}
