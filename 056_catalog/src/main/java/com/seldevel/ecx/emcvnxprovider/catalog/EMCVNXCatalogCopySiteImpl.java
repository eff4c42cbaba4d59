/*
 * Works out which replication sites hold copies of given catalog objects. getCopySitesAssociated
 * resolves each argument to its LUNs or file systems and gathers their snapshot ids. It then loads
 * the version copies of those snapshots and maps each copy's destination node to a site through
 * the caller's nodeSiteMap. Each site is scored by the share of objects fully copied there and by
 * which arguments have at least one such object. getVersionCopySites does a simpler lookup for one
 * id, and both methods finish by filtering the site list from the site REST client.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXAssociatedArgs;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopySite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogCopySiteImpl {

	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;

	@Autowired
	private EMCVNXCatalogLunImpl emcvnxCatalogLunImpl;

	@Autowired
	private EMCVNXCatalogVersionCopyImpl emcvnxCatalogVersionCopyImpl;

	@Autowired
	private EMCVNXSiteRestClient emcvnxSiteRestClient;

	@Autowired
	private EMCVNXCatalogFileShareImpl emcvnxCatalogFileShareImpl;

	/**
	 * Returns only sites that received at least one mapped snapshot, each annotated in place with
	 * its percentage and its argument set; nodeSiteMap is keyed by the string form of a node id.
	 */
	public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, EMCVNXAssociatedArgs[] args,
			Map<String, String> nodeSiteMap) {
		// Guards the args[0] reads below; no catalog or REST call is made for an empty array.
		if (args.length <= 0)
			return Collections.emptyList();

		List<String> snapshotIds = new ArrayList<>();
		Set<String> uniqueObjs = new HashSet<String>();

		List<EMCVNXLun> luns = new ArrayList<EMCVNXLun>();
		List<EMCVNXFileSystem> fileSystems = new ArrayList<EMCVNXFileSystem>();

		Map<EMCVNXAssociatedArgs, List<EMCVNXLun>> associateCataObjLun = new HashMap<EMCVNXAssociatedArgs, List<EMCVNXLun>>();
		Map<EMCVNXAssociatedArgs, List<EMCVNXFileSystem>> associateCataObjFileSystem = new HashMap<EMCVNXAssociatedArgs, List<EMCVNXFileSystem>>();

		// The first argument's type decides the branch for every argument, so a mixed array is
		// resolved entirely as LUNs or entirely as file systems.
		if (args[0].getType() == EMCVNXAssociatedArgs.Type.LUN) {
			for (EMCVNXAssociatedArgs arg : args) {
				// Each argument is queried on its own so its objects can be kept apart in the map,
				// which is needed later to tell which arguments are present at a site.
				List<EMCVNXLun> catObjsForAssociateArg = emcvnxCatalogLunImpl.getLunsAssociated(clientSessionId,
						new EMCVNXAssociatedArgs[] { arg });
				associateCataObjLun.put(arg, catObjsForAssociateArg);
				luns.addAll(catObjsForAssociateArg);
			}

			for (EMCVNXLun vol : luns) {
				if (vol.getProtectionInfo() != null) {
					String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
					for (String objSnapshotId : objSnapshotIds) {
						// The contains check keeps snapshotIds free of duplicates in first-seen
						// order, at a linear cost per id.
						if (!snapshotIds.contains(objSnapshotId))
							snapshotIds.add(objSnapshotId);
					}
				}
			}
			// Distinct primary keys form the denominator of the percentage, so an object returned
			// for two arguments is counted once.
			for (EMCVNXLun vol : luns) {
				uniqueObjs.add(vol.getPrimaryKey());
			}
		} else {
			for (EMCVNXAssociatedArgs arg : args) {
				List<EMCVNXFileSystem> catObjsForAssociateArg = emcvnxCatalogFileShareImpl
						.getFileSystemsAssociated(clientSessionId, new EMCVNXAssociatedArgs[] { arg });
				associateCataObjFileSystem.put(arg, catObjsForAssociateArg);
				fileSystems.addAll(catObjsForAssociateArg);
			}

			for (EMCVNXFileSystem fs : fileSystems) {
				if (fs.getProtectionInfo() != null) {
					String[] objSnapshotIds = fs.getProtectionInfo().getSnapshotIds();
					for (String objSnapshotId : objSnapshotIds) {
						if (!snapshotIds.contains(objSnapshotId))
							snapshotIds.add(objSnapshotId);
					}
				}
			}
			for (EMCVNXFileSystem fs : fileSystems) {
				uniqueObjs.add(fs.getPrimaryKey());
			}
		}

		// Partial copies are included, so a site holding only some snapshots still appears in the
		// map built next.
		List<VersionCopy> copies = emcvnxCatalogVersionCopyImpl
				.getVersionCopiesIncludingPartial(clientSessionId, snapshotIds);

		Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<String, Set<String>>();

		for (VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if (copyMappings != null) {
				for (Object copyMapping : copyMappings) {
					// Every mapping element is cast to CopyInfo; an element of another type throws
					// ClassCastException.
					EMCVNXCatalogVersionCopyImpl.CopyInfo copyInfo = (EMCVNXCatalogVersionCopyImpl.CopyInfo) copyMapping;
					if (copyInfo != null) {
						EMCVNXCatalogVersionCopyImpl.EMCVNXStorageInfo destination = copyInfo.getDestination();
						String snapshotId = copyInfo.getSnapshotVersionUuid();
						if (destination != null && snapshotId != null) {
							// A destination whose node has no entry in nodeSiteMap is skipped, so
							// its snapshots count toward no site.
							destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));
							if (destinationSiteId != null) {
								Set<String> siteSnapshotIds;
								// Builds the per-site union of snapshot ids; putting the set back
								// is harmless when it already existed.
								if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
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

			}
		}

		// The order of this array fixes the index shared by percentOfObjsInSite and
		// associateResources.
		String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
		// get percentage
		Integer[] percentOfObjsInSite = new Integer[siteIds.length];
		for (int i = 0; i < siteIds.length; i++) {
			int numberOfObjsInSite = 0;
			Set<String> objsAlreadyCounted = new HashSet<String>();
			for (EMCVNXLun vol : luns) {
				if (vol.getProtectionInfo() == null)
					continue;
				String[] objSnapshotIds = vol.getProtectionInfo().getSnapshotIds();
				Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
				// The object counts as present only if every one of its snapshot ids reached the
				// site; an object with no snapshot ids therefore counts as present everywhere.
				boolean siteHasObj = true;
				for (String objSnapshotId : objSnapshotIds) {
					if (!siteSnapIds.contains(objSnapshotId)) {
						siteHasObj = false;
						break;
					}
				}
				// Dedup by primary key mirrors uniqueObjs, so the count cannot exceed the
				// denominator.
				if (siteHasObj && !objsAlreadyCounted.contains(vol.getPrimaryKey())) {
					numberOfObjsInSite++;
					objsAlreadyCounted.add(vol.getPrimaryKey());
				}
			}
			// Only one of the two lists was filled by the branch above, so the other loop runs
			// over nothing.
			for (EMCVNXFileSystem fileSystem : fileSystems) {
				if (fileSystem.getProtectionInfo() == null)
					continue;
				String[] objSnapshotIds = fileSystem.getProtectionInfo().getSnapshotIds();
				Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
				boolean siteHasObj = true;
				for (String objSnapshotId : objSnapshotIds) {
					if (!siteSnapIds.contains(objSnapshotId)) {
						siteHasObj = false;
						break;
					}
				}
				if (siteHasObj && !objsAlreadyCounted.contains(fileSystem.getPrimaryKey())) {
					numberOfObjsInSite++;
					objsAlreadyCounted.add(fileSystem.getPrimaryKey());
				}
			}
			// The cast binds to the product, then integer division truncates: 2 of 3 objects gives
			// 200 / 3 = 66.
			percentOfObjsInSite[i] = (int) (numberOfObjsInSite * 100.0) / uniqueObjs.size();
		}
		ArrayList<Set<EMCVNXAssociatedArgs>> associateResources = new ArrayList<Set<EMCVNXAssociatedArgs>>(
				siteIds.length);

		// An argument belongs to a site when at least one of its own objects is fully present
		// there.
		for (int i = 0; i < siteIds.length; i++) {
			Set<EMCVNXAssociatedArgs> associatedArgsInSite = new HashSet<EMCVNXAssociatedArgs>();
			// get associateresources
			if (args[0].getType() == EMCVNXAssociatedArgs.Type.LUN) {
				for (EMCVNXAssociatedArgs associatedArg : associateCataObjLun.keySet()) {
					Set<EMCVNXLun> catObjsInSite = new HashSet<EMCVNXLun>();
					for (EMCVNXLun lun : associateCataObjLun.get(associatedArg)) {
						if (lun.getProtectionInfo() == null)
							continue;
						String[] objSnapshotIds = lun.getProtectionInfo().getSnapshotIds();
						Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
						boolean siteHasObj = true;
						for (String objSnapshotId : objSnapshotIds) {
							if (!siteSnapIds.contains(objSnapshotId)) {
								siteHasObj = false;
								break;
							}
						}
						if (siteHasObj) {
							catObjsInSite.add(lun);
						}
					}
					if (!catObjsInSite.isEmpty()) {
						associatedArgsInSite.add(associatedArg);
					}
				}
			} else {
				for (EMCVNXAssociatedArgs associatedArg : associateCataObjFileSystem.keySet()) {
					Set<EMCVNXFileSystem> catObjsInSite = new HashSet<EMCVNXFileSystem>();
					for (EMCVNXFileSystem fileSystem : associateCataObjFileSystem.get(associatedArg)) {
						if (fileSystem.getProtectionInfo() == null)
							continue;
						String[] objSnapshotIds = fileSystem.getProtectionInfo().getSnapshotIds();
						Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
						boolean siteHasObj = true;
						for (String objSnapshotId : objSnapshotIds) {
							if (!siteSnapIds.contains(objSnapshotId)) {
								siteHasObj = false;
								break;
							}
						}
						if (siteHasObj) {
							catObjsInSite.add(fileSystem);
						}
					}
					if (!catObjsInSite.isEmpty()) {
						associatedArgsInSite.add(associatedArg);
					}
				}
			}
			associateResources.add(associatedArgsInSite);
		}

		// Site objects from the REST client are updated directly with the computed values.
		List<VersionCopySite> sites = emcvnxSiteRestClient.getSites(clientSessionId);
		List<VersionCopySite> copySites = new ArrayList<>();
		for (VersionCopySite site : sites) {
			String siteId = site.getId();
			for (int i = 0; i < siteIds.length; i++) {
				// Result order follows the getSites list, not siteIds; sites with no copies are
				// left out.
				if (siteIds[i].equals(siteId)) {
					site.setPercentObjs(percentOfObjsInSite[i]);
					site.setAssociateArgsInSite(associateResources.get(i));
					copySites.add(site);
				}
			}
		}

		return copySites;
	}

	/**
	 * Lists sites holding any copy of id, with no completeness check; the type parameter is not
	 * read.
	 */
	public List<VersionCopySite> getVersionCopySites(String sessionId, String type, String id, Map<String, String> nodeSiteMap) {
		List<VersionCopy> copies = emcvnxCatalogVersionCopyImpl.getVersionCopies(sessionId, id, null);

		Set<String> siteIdsSet = new HashSet<>();
		for (VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if (copyMappings != null) {
				for (Object copyMapping : copyMappings) {
					// Unlike the method above, a mapping without a snapshot version id still
					// contributes its destination site.
					EMCVNXCatalogVersionCopyImpl.CopyInfo copyInfo = (EMCVNXCatalogVersionCopyImpl.CopyInfo) copyMapping;
					if (copyInfo != null) {
						EMCVNXCatalogVersionCopyImpl.EMCVNXStorageInfo destination = copyInfo.getDestination();
						if (destination != null) {
							destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));
							if (destinationSiteId != null) {
								siteIdsSet.add(destinationSiteId);
							}
						}
					}
				}
			}
		}

		// Keeps the full site records whose id appeared as a destination, in getSites order.
		List<VersionCopySite> sites = emcvnxSiteRestClient.getSites(sessionId);
		List<VersionCopySite> copySites = new ArrayList<>();
		for (VersionCopySite site : sites) {
			if (siteIdsSet.contains(site.getId())) {
				copySites.add(site);
			}
		}

		return copySites;
	}
}
