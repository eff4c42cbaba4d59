/*
 * Answers an application query that asks which sites hold copies of given resources. For the SITE
 * resource type, each associated href is parsed into an ApplicationAssociatedArgs, the matching
 * catalog objects are fetched, their cloud and storage snapshot ids are gathered, and the version
 * copies for those ids are mapped to destination sites through the storage provider infos. For
 * each site it computes the percentage of distinct objects whose snapshot ids all lie in that site
 * and the set of arguments with at least one such object, then attaches both to the matching sites
 * from the site client. Other resource types get an empty resource carrying only the links.
 */
package com.seldevel.ecx.api.applicationserver.domain;

import com.seldevel.ecx.api.applicationserver.resource.query.ApplicationQueryResource;
import com.seldevel.ecx.api.applicationserver.resource.query.ApplicationQueryResourceLinks;
import com.seldevel.ecx.api.applicationserver.resource.versioncopy.VersionCopySitesResourceAssembler;
import com.seldevel.ecx.api.application.query.ApplicationAssociatedArgs;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.CatalogObject;
import com.seldevel.ecx.api.application.versioncopy.StorageSnapshot;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationResourceQuery {
	
	@Autowired
	private VersionCopySitesResourceAssembler versionCopySitesResourceAssembler; 

	@Autowired
	private AuthService authService;
	@Autowired
	ApplicationSiteRestClient applicationSiteRestClient;
	@Autowired
	ApplicationCatalogRestClient catalogRestClient;
	@Autowired
	ApplicationServerVersionCopy applicationVersionCopy;
	@Autowired
	private ApplicationProvider provider;
	
	/**
	 * Prefix that every associated href must contain; parsing starts after it, and a link without
	 * it fails with "Wrong href link".
	 */
	private static final String find_patern = "/api/appserver/";
	
	public ApplicationQueryResource query(final ApplicationQueryParams params, BaseQueryOptions queryOptions) {
		final String[] assocLinks = params.getAssociatedWith();
		final ApplicationAssociatedArgs.Type resType = ApplicationAssociatedArgs.Type.getEnum(params.getResourceType()); 

		// Keeps the original href for each parsed argument; the map is passed to the sites
		// assembler along with the sites.
		final Map<ApplicationAssociatedArgs, String> associatedArgLinkMap = new HashMap<>();

		final ApplicationAssociatedArgs[] args = new ApplicationAssociatedArgs[assocLinks.length];
		if(assocLinks.length > 0) {
			for(int ii = 0; ii < assocLinks.length; ++ii) {
				args[ii] = parseAssocLink(assocLinks[ii]);
				associatedArgLinkMap.put(args[ii], assocLinks[ii]);
			}
		}	
		final ApplicationQueryResource resource;
		final ApplicationQueryResourceLinks links = new ApplicationQueryResourceLinks();
		links.buildLinks();
		
		if(resType == ApplicationAssociatedArgs.Type.SITE) {
			// The admin session is deleted in the finally block even if the site lookup or the
			// assembly throws.
			final SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
			try {
				final List<VersionCopySite> sites = getCopySitesAssociated(
					sessionId.getID(), 
					args);
				resource = versionCopySitesResourceAssembler.toSitesResource(
						sites.toArray(new VersionCopySite[0]), links, associatedArgLinkMap, queryOptions);
			} finally {
				authService.deleteSession(sessionId);
			}
		} else {
			resource = new ApplicationQueryResource();
			resource.setLinks(links);
		}
		return resource;
	}
	
	/**
	 * Returns only sites that hold at least one copy mapping for the objects' snapshots; with no
	 * arguments it returns an empty list before any remote call.
	 */
	List<VersionCopySite> getCopySitesAssociated(
		final String clientSessionId, 
		final ApplicationAssociatedArgs[] args)
	{
		if(args.length == 0) {
			return Collections.emptyList();
		}
		
		final Map<String, Map<String, String>> storages = applicationVersionCopy.getStorageProviderInfos();
		final List<CatalogObject> catObjs = provider.getCatalogObjectsAssociated(args); 
		// Distinct object keys; their count is the denominator of every site percentage, so an
		// object reached through two arguments counts once.
		final Set<String> uniqueObjs = new HashSet<>();
        final ApplicationStorageSnapshots allSnapshots = new ApplicationStorageSnapshots();
		for(CatalogObject catObj : catObjs) {
			uniqueObjs.add(catObj.getObjectPk());
			final ApplicationStorageSnapshots objSnapshots = getAllSnapshotIds(catObj);
			allSnapshots.mergeSnapshotIds(objSnapshots);
		}
		// The snapshot ids of all objects are merged so that the copies are fetched in a single
		// call.
		final List<VersionCopy> copies = applicationVersionCopy.getVersionCopiesIncludingPartial(clientSessionId, allSnapshots);
		// Maps a destination site id to the ids found there; for each mapping the replication id
		// is stored when present, otherwise the snapshot version uuid, and a mapping with neither
		// adds nothing.
		final Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<>();
		for(VersionCopy copy : copies) {
			String destinationSiteId = null;
			final List<Object> copyMappings = copy.getMappings();
			if(copyMappings == null) {
				continue;
			}
			for(Object copyMapping : copyMappings) {
				ApplicationServerVersionCopy.CopyInfo copyInfo = (ApplicationServerVersionCopy.CopyInfo)copyMapping;
				if(copyInfo == null) {
					continue;
				}
				
				ApplicationServerVersionCopy.CommonVolumeInfo destination = copyInfo.getDestination();
				if(destination == null) {
					continue;
				}
				// Storage infos are keyed by storage type, then by node id as a string; a mapping
				// whose type or node is unknown is skipped.
				final Map<String, String> storageSites = storages.get(copyInfo.getStorageType());
				if(storageSites == null) {
					continue;
				}
				destinationSiteId = storageSites.get(String.valueOf(destination.getNodeId()));
				if(destinationSiteId == null) {
					continue;
				}
				
				String snapshotReplicationId = copyInfo.getSnapshotReplicationId();
				if(snapshotReplicationId != null) {
					Set<String> siteSnapshotReplicationIds;
					if(siteIdToSnapshotIds.containsKey(destinationSiteId)) {
						siteSnapshotReplicationIds = siteIdToSnapshotIds.get(destinationSiteId);
					} else {
						siteSnapshotReplicationIds = new HashSet<>();
					}
					siteSnapshotReplicationIds.add(snapshotReplicationId);
					siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotReplicationIds);
				} else {
					String snapshotId = copyInfo.getSnapshotVersionUuid();
					if(snapshotId != null) {
						Set<String> siteSnapshotIds;
						if(siteIdToSnapshotIds.containsKey(destinationSiteId)) {
							siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
						} else {
							siteSnapshotIds = new HashSet<>();
						}
						siteSnapshotIds.add(snapshotId);
						siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
					}
				}
			}
		}
		// The order of siteIds fixes the index shared by percentOfObjsInSite and
		// associateResources below.
		final String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
		final Integer[] percentOfObjsInSite = new Integer[siteIds.length];
		for(int i = 0; i < siteIds.length; ++i) {
			int numberOfObjsInSite = 0;
			Set<String> objsAlreadyCounted = new HashSet<>();
			for(final CatalogObject catObj : catObjs) {
				final ApplicationStorageSnapshots snapshots = getAllSnapshotIds(catObj);
				final List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
				// An object with no snapshot ids never counts toward any site.
				if(objSnapshotIds.isEmpty()) continue;
				final Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
				boolean siteHasObj = true;
				for(final String objSnapshotId : objSnapshotIds) {
					
					// Every snapshot id of the object must be present in the site; one missing id
					// excludes the object.
					if(!siteSnapIds.contains(objSnapshotId)) {
						siteHasObj = false;
						break;
					}
				}
				if(siteHasObj && !objsAlreadyCounted.contains(catObj.getObjectPk())) {
					++numberOfObjsInSite;
					objsAlreadyCounted.add(catObj.getObjectPk());
				}
			}
			// Integer division truncates: 2 of 3 distinct objects give 200 / 3 = 66.
			percentOfObjsInSite[i] = ((int)(numberOfObjsInSite*100.0))/uniqueObjs.size();
		}
		
		// Each argument is queried on its own so that the objects behind each one are known
		// separately.
		Map<ApplicationAssociatedArgs, List<CatalogObject>> associateCataObj = new HashMap<>();
		for(ApplicationAssociatedArgs arg : args) {
			List<CatalogObject>  catObjsForAssociateArg = provider.getCatalogObjectsAssociated(new ApplicationAssociatedArgs[] {arg});
			associateCataObj.put(arg, catObjsForAssociateArg);
		}

		ArrayList<Set<ApplicationAssociatedArgs>> associateResources = new ArrayList<Set<ApplicationAssociatedArgs>>(siteIds.length);
		for(int i = 0; i < siteIds.length; ++i) {
			Set<ApplicationAssociatedArgs> associatedArgsInSite = new HashSet<>();
			for(final ApplicationAssociatedArgs associatedArg : associateCataObj.keySet()) {
				Set<CatalogObject> catObjsInSite = new HashSet<>();
				for(final CatalogObject catalogApp : associateCataObj.get(associatedArg)) {
					final ApplicationStorageSnapshots snapshots = getAllSnapshotIds(catalogApp);
					final List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
					if(objSnapshotIds.isEmpty()) continue;
					final Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
					boolean siteHasObj = true;
					for(final String objSnapshotId : objSnapshotIds) {
						if(!siteSnapIds.contains(objSnapshotId)) {
							siteHasObj = false;
							break;
						}
					}
					if(siteHasObj) {
						catObjsInSite.add(catalogApp);
					}
				}
				// An argument is listed for a site when at least one of its objects has all of its
				// snapshot ids there.
				if(!catObjsInSite.isEmpty()) {
					associatedArgsInSite.add(associatedArg);
				}
			}
			associateResources.add(associatedArgsInSite);
		}
		// Sites from the site client that match no computed site id are dropped; matched sites get
		// their percentage and arguments set in place.
		final List<VersionCopySite> sites = applicationSiteRestClient.getSites();
		List<VersionCopySite> copySites = new ArrayList<>();
		for(VersionCopySite site : sites) {
			String siteId = site.getId();
			for(int i = 0; i < siteIds.length; ++i) {
				if(siteIds[i].equals(siteId)) {
					site.setPercentObjs(percentOfObjsInSite[i]);
					site.setAssociateArgsInSite(associateResources.get(i));
					copySites.add(site);
				}
			}
		}
		return copySites;
	}	
	
    /**
     * Collects the cloud snapshot ids and the storage snapshots of one object into a fresh
     * container.
     */
    private ApplicationStorageSnapshots getAllSnapshotIds(final CatalogObject catObj) {
    	final ApplicationStorageSnapshots snapshots = new ApplicationStorageSnapshots();
		
		final List<String> objSnapshotIds = getCloudSnapshotIds(catObj);
		if(objSnapshotIds != null) {
			for(final String objSnapshotId : objSnapshotIds) {
				snapshots.addCloudSnapshotId(objSnapshotId);
			}
		}
		
		final List<StorageSnapshot> objStorageSnapshotIds = getStorageSnapshotIds(catObj);
		for(final StorageSnapshot objSnapshotId : objStorageSnapshotIds) {
			snapshots.addStorageSnapshot(objSnapshotId);
		}
		return snapshots;
	}
    
    private List<String> getCloudSnapshotIds(final CatalogObject catObj) {
		// Reads protectionInfo.cloudSnapshotIds; when that key is absent the result is null, which
		// getAllSnapshotIds skips.
		if(catObj.getProperties() == null || catObj.getProperties().get("protectionInfo") == null) {
			return Collections.emptyList();
		}
		//traverse down property map to extract snapshots
		final Map<String, Object> protectionInfo = (Map<String, Object>)catObj.getProperties().get("protectionInfo");
		final List<String> objSnapshotIds = (List<String>)protectionInfo.get("cloudSnapshotIds");
		return objSnapshotIds;
	}
    
    private List<StorageSnapshot> getStorageSnapshotIds(final CatalogObject catObj) {
		if(catObj.getProperties() != null) {
			return getStorageSnapshotIdsFromProperties(catObj.getProperties());
		}
		return Collections.emptyList();
	}
    
    
    private List<StorageSnapshot> getStorageSnapshotIdsFromProperties(final Map<String, Object> properties) {
    	// reads protectionInfo.storageSnapshots[] (snapshotReplicationId, storageSnapshotId)
    	Map<String, Object> protectionInfo = (Map<String, Object>)properties.get("protectionInfo");
    	if(protectionInfo == null) {
    		return Collections.emptyList();
    	}
    	List<Map<String, Object>> snapshots = (List<Map<String, Object>>)protectionInfo.get("storageSnapshots");
    	if(snapshots == null) {
    		return Collections.emptyList();
    	}
    	final List<StorageSnapshot> snapshotIds = new ArrayList<>();
    	for(Map<String, Object> snapshot : snapshots) {
    		String replicationId = (String)snapshot.get("snapshotReplicationId");
    		String snapshotId = (String)snapshot.get("storageSnapshotId");
    		// The first constructor argument is passed as null; an absent key leaves the matching
    		// id null.
    		snapshotIds.add(new StorageSnapshot(null, snapshotId, replicationId));
    	}
    	return snapshotIds;
	}

	/**
	 * Accepts three link forms, each read after the prefix and one further segment. A "version"
	 * segment is followed by type.id.session split at the first and last dot, e.g.
	 * "/api/appserver/5/version/vm.a.b.12" gives type vm, id "a.b" passed through decodeURL, and
	 * session 12. A link containing "/version/latest" takes its type and id from the next two
	 * segments and sets session "0", e.g. "/api/appserver/5/vm/abc/version/latest" gives vm and
	 * abc, with the id not decoded. Otherwise the last segment before '?' is the decoded id, the
	 * segment before it is the type, and the session is null.
	 */
	private ApplicationAssociatedArgs parseAssocLink(final String link) {
		final ApplicationAssociatedArgs obj = new ApplicationAssociatedArgs();
		
		int idx1 = link.indexOf(find_patern);
		if(idx1 == -1) {
			throw new XSBException("Wrong href link");
		}
		
		idx1 += find_patern.length();
		idx1 = link.indexOf('/', idx1) + 1;
		int idx2 = link.indexOf('/', idx1);
		final String type = link.substring(idx1, idx2);
		
		if(type.equalsIgnoreCase("version")) {
			final String versionId;
			
			idx1 = idx2 + 1;
			idx2 = link.indexOf('?', idx1);
			if(idx2 == -1) {
				versionId = link.substring(idx1);
			} else {
				versionId = link.substring(idx1, idx2);
			}
			
			idx1 = versionId.indexOf('.');
			idx2 = versionId.lastIndexOf('.');
			obj.setType(ApplicationAssociatedArgs.Type.getEnum(versionId.substring(0, idx1)));
			obj.setId(StringUtils.decodeURL(versionId.substring(idx1 + 1, idx2)));
			obj.setSessionId(versionId.substring(idx2 + 1));
		} else if(link.contains("/version/latest")) {
			obj.setType(ApplicationAssociatedArgs.Type.getEnum(type));
			
			idx1 = idx2 + 1;
			idx2 = link.indexOf('/', idx1);
			final String id = link.substring(idx1, idx2);
			obj.setId(id);
			obj.setSessionId("0");
		} else {
			
			idx1 = link.lastIndexOf('/');
			idx2 = link.lastIndexOf('?');
			
			final String objectId;
						
			if(idx2 == -1) {
				objectId = link.substring(idx1 + 1);
			} else {
				objectId = link.substring(idx1 + 1, idx2);
			}
			
			final String linkWithoutId = link.substring(0, idx1);
			
			idx1 = linkWithoutId.lastIndexOf('/');
			
			final String objType = linkWithoutId.substring(idx1 + 1, linkWithoutId.length());
			
			obj.setType(ApplicationAssociatedArgs.Type.getEnum(objType));
			obj.setId(StringUtils.decodeURL(objectId));
			obj.setSessionId(null);
		}
		
		obj.setMaskedonly(getMaskedonly(link));
		return obj;
	}
	
	/**
	 * True only when "maskedonly=true" is a whole query parameter, preceded by '?' or '&' and
	 * followed by the end of the link or '&'. Only its first occurrence is checked, e.g.
	 * "?x=1&maskedonly=true" gives true and "?maskedonly=trueX" gives false.
	 */
	private boolean getMaskedonly(final String link) {
		
		final String maskParam = "maskedonly=true"; 
		int index = link.indexOf(maskParam);
		if(index <= 0) {
			return false;
		}
		if(link.charAt(index - 1) != '?' && link.charAt(index - 1) != '&') {
			return false;
		}
		if(index+maskParam.length() != link.length() && link.charAt(index+maskParam.length()) != '&') {
			return false;
		}
		return true;
	}
}
