package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCAssociatedArgs;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopySite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCCatalogCopySiteImpl {
	@Autowired
	private IBMSVCCatalogRestClient catalogRestClient;
	@Autowired
	private IBMSVCCatalogVolumeImpl ibmsvcCatalogVolumeImpl;
	@Autowired
	private IBMSVCCatalogVersionCopyImpl ibmsvcCatalogVersionCopyImpl;
	@Autowired
	private IBMSVCSiteRestClient ibmsvcSiteRestClient;

	/**
	 * Returns the sites holding copies of the volumes behind args. Each site gets the percent of
	 * unique volumes whose every snapshot is at that site, plus the args that have at least one
	 * such volume there. An empty args array returns an empty list before any catalog call.
	 */
	public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, IBMSVCAssociatedArgs[] args, Map<String, String> nodeSiteMap) {
		// If there are no resources in the associated object return empty list
		if (args.length <= 0) 
			return Collections.emptyList();

		// Object Resources Part
		List<IBMSVCVolume> volumes = new ArrayList<IBMSVCVolume>();
		Map<IBMSVCAssociatedArgs, List<IBMSVCVolume>> associateCataObj = new HashMap<IBMSVCAssociatedArgs, List<IBMSVCVolume>>();
		for(IBMSVCAssociatedArgs arg: args){
			// Each arg is queried on its own so its volumes can be traced back to it later. The
			// same volume can come back under several args, so volumes may hold duplicates.
			List<IBMSVCVolume> catObjsForAssociateArg = ibmsvcCatalogVolumeImpl.getVolumesAssociated(clientSessionId, new IBMSVCAssociatedArgs[] {arg});
			associateCataObj.put(arg, catObjsForAssociateArg);
			volumes.addAll(catObjsForAssociateArg);
		}

		//Get SnapshotIds associated with objects
		List<String> flashcopyIds = new ArrayList<String>();
		// Snapshot ids are deduplicated and keep first-seen order, so each copy is requested only
		// once.
		for(IBMSVCVolume vol : volumes) {
			if(vol.getProtectionInfo() != null) {
				String[] objFlashCopyIds = vol.getProtectionInfo().getSnapshotIds();
				for(String objFlashCopyId : objFlashCopyIds)
					if(!flashcopyIds.contains(objFlashCopyId))
						flashcopyIds.add(objFlashCopyId);
			}
		}

		//Collect the unique objects
		Set<String> uniqueObjs = new HashSet<String>();
		// The unique primary keys form the percent denominator. Volumes without protection info
		// still count here.
		for(IBMSVCVolume vol : volumes) {
			uniqueObjs.add(vol.getPrimaryKey());
		}

		// Version Copies Part
		List<VersionCopy> copies = ibmsvcCatalogVersionCopyImpl.getVersionCopiesIncludingPartial(clientSessionId, flashcopyIds);

		//Get sites for objs with snapshot
		//maps a sites id to the set of snapshot ids associated with that site 
		Map<String, Set<String>> siteIdToFlashCopyIds = new HashMap<String, Set<String>>();
		for(VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if(copyMappings != null) {
				Iterator<Object> iter = copyMappings.iterator();
				while(iter.hasNext()) {
					IBMSVCCatalogVersionCopyImpl.CopyInfo copyInfo = (IBMSVCCatalogVersionCopyImpl.CopyInfo)iter.next();
					if(copyInfo != null) {
						IBMSVCCatalogVersionCopyImpl.IBMSVCVolumeInfo destination = copyInfo.getDestination();
						String flashcopyId = copyInfo .getFlashCopyVersionUuid();

						if(destination != null && flashcopyId != null) {
							// Look up the site by the destination node id as a string
							destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));
							if(destinationSiteId != null) {
								Set<String> siteFlashCopyIds;
								// if site already has snapshots count snapshots
								if(siteIdToFlashCopyIds.containsKey(destinationSiteId))
									siteFlashCopyIds = siteIdToFlashCopyIds.get(destinationSiteId);
								else
									siteFlashCopyIds = new HashSet<String>();
								siteFlashCopyIds.add(flashcopyId);
								siteIdToFlashCopyIds.put(destinationSiteId, siteFlashCopyIds);
							}
						}
					}
				}
			}
		}
		// At this point siteIdToFlashCopyIds.keySet() holds the sites that contain one or more flash copies of the volumes

		String[] siteIds = siteIdToFlashCopyIds.keySet().toArray(new String[siteIdToFlashCopyIds.size()]);
		Integer[] percentOfObjsInSite = new Integer[siteIds.length];
		//Get percent of objs in site (How many of selected objects are in site)
		for(int i = 0; i < siteIds.length; i++) {
			int numberOfObjsInSite = 0;
			Set<String> objsAlreadyCounted = new HashSet<String>();
			for(IBMSVCVolume vol : volumes) {
				//for each obj
				if(vol.getProtectionInfo() == null)
					continue;
				String[] objFlashCopyIds = vol.getProtectionInfo().getSnapshotIds();
				Set<String> siteSnapIds = siteIdToFlashCopyIds.get(siteIds[i]);
				//Site has all snapshots
				boolean siteHasObj = true;
				for(String objFlashCopyId : objFlashCopyIds) {
					//if snapshot not in the list of site snapshots
					if(!siteSnapIds.contains(objFlashCopyId)) {
						siteHasObj = false;
						break;
					}
				}
				// Duplicate volumes from overlapping args are counted once, matching the
				// uniqueObjs denominator.
				if(siteHasObj && !objsAlreadyCounted.contains(vol.getPrimaryKey())) {
					numberOfObjsInSite++;
					objsAlreadyCounted.add(vol.getPrimaryKey());
				}
			}
			// Integer division truncates, so 2 of 3 unique volumes gives 200 / 3 = 66.
			percentOfObjsInSite[i] = (int)(numberOfObjsInSite*100.0) / uniqueObjs.size();
		}

		//Get selected resources in site
		ArrayList<Set<IBMSVCAssociatedArgs>> associateResources = new ArrayList<Set<IBMSVCAssociatedArgs>>(siteIds.length);
		for(int i = 0; i < siteIds.length; i++) {
			Set<IBMSVCAssociatedArgs> associatedArgsInSite = new HashSet<IBMSVCAssociatedArgs>();
			//get all selected vols in site
			for (IBMSVCAssociatedArgs associatedArg : associateCataObj.keySet()) {
				Set<IBMSVCVolume> catObjsInSite = new HashSet<IBMSVCVolume>();
				for(IBMSVCVolume volume : associateCataObj.get(associatedArg)) {
					if(volume.getProtectionInfo() == null)
						continue;
					String[] objSnapshotIds = volume	.getProtectionInfo().getSnapshotIds();
					Set<String> siteSnapIds = siteIdToFlashCopyIds.get(siteIds[i]);
					//Site has all snapshots
					boolean siteHasObj = true;
					for(String objSnapshotId : objSnapshotIds) {
						if(!siteSnapIds.contains(objSnapshotId)) {
							siteHasObj = false;
							break;
						}
					}
					if(siteHasObj)
						catObjsInSite.add(volume);
				}
				// An arg belongs to the site if at least one of its volumes has all its snapshots
				// there.
				if(!catObjsInSite.isEmpty())
					associatedArgsInSite.add(associatedArg);
			}
			associateResources.add(associatedArgsInSite);
		}

		//Get the sites and keep those holding copies
		List<VersionCopySite> sites = ibmsvcSiteRestClient.getSites(clientSessionId);
		List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
		// Sites are taken from the site list, so an id with no matching site is dropped. The
		// report fields are written onto the returned site objects.
		for(VersionCopySite site : sites) {
			String siteId = site.getId();
			for(int i = 0; i < siteIds.length; i++) {
				if(siteIds[i].equals(siteId)) {
					// Set report information
					site.setPercentObjs(percentOfObjsInSite[i]);
					site.setAssociateArgsInSite(associateResources.get(i));
					copySites.add(site);
				}
			}
		}
		return copySites;
	}
	
	/**
	 * Returns the sites holding a destination of any mapping of the version copies of id. Unlike
	 * getCopySitesAssociated, a mapping needs no flash copy id to count.
	 */
	public List<VersionCopySite> getVersionCopySites(String sessionId, String type, String id, Map<String, String> nodeSiteMap) {
		List<VersionCopy> copies = ibmsvcCatalogVersionCopyImpl.getVersionCopies(sessionId, id, null);

		//Get unique siteIds
		Set<String> siteIdsSet = new HashSet<String>();
		for (VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if(copyMappings != null) {
				Iterator<Object> iter = copyMappings.iterator();
				while(iter.hasNext()) {
					IBMSVCCatalogVersionCopyImpl.CopyInfo copyInfo = (IBMSVCCatalogVersionCopyImpl.CopyInfo)iter.next();
					if(copyInfo != null) {
						IBMSVCCatalogVersionCopyImpl.IBMSVCVolumeInfo destination = copyInfo.getDestination();
						if(destination != null) {
							// Look up the site by the destination node id as a string
							destinationSiteId = nodeSiteMap.get(String.valueOf(destination.getNodeId()));
							if(destinationSiteId != null)
								siteIdsSet.add(destinationSiteId);
						}
					}
				}
			}
		}
		
		List<VersionCopySite> sites = ibmsvcSiteRestClient.getSites(sessionId);

		List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
		for(VersionCopySite site : sites) {
			if(siteIdsSet.contains(site.getId()))
				copySites.add(site);
		}
		return copySites;
	}
}
