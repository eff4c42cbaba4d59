/*
 * Answers version queries for application disks, databases and instances from a catalog REST
 * client, optionally keeping only versions whose snapshots sit on storage providers mapped to a
 * given site. The methods ending in 2 work this way: fetch successfully protected versions, gather
 * each version's snapshot ids into VersionObjectSnapshots, ask the catalog once per snapshot
 * family which ids belong to the site's providers, then reload the matching versions and sort them
 * newest first. getLatestVersions2 walks backwards through one-week session-id windows until one
 * holds versions, and can prefer a copy whose job session shows a finished scan with no threats.
 * The other listing methods check each version with isVersionValid, and can fall back to the VM
 * version at the same session. Every method that opens an admin session deletes it in a finally
 * block.
 */
package com.seldevel.ecx.api.application.domain;

import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.StorageSnapshot;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.exception.NoValidVersionCopyFound;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.restclient.util.ResourceUtility;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationVersionClient {

	/**
	 * Source of every version, session-id and snapshot-id query made here.
	 */
	@Autowired
	private ApplicationCatalogRestClient applicationCatalogRestClient;

	/**
	 * Supplies the storage map of provider type to (provider id to site id) read by
	 * getStorageProviderIds, and the per-version site check used by isVersionValid.
	 */
	@Autowired
	private ApplicationVersionCopy applicationVersionCopy;

	/**
	 * Opens and deletes the native admin sessions whose id is passed on as clientSessionId.
	 */
	@Autowired
	private AuthService authService;

	/**
	 * Read only by getLatestVersions2, for the scan results of a version's job session.
	 */
	@Autowired
	private JobsessionDAO jobsessionDAO;



	   /**
	    * Disk versions never use the VM fallback (checkVm is false) and pass a null maskedOnly
	    * straight through to the catalog.
	    */
	   public List<JsonNode> getDiskVersions2(String diskId, String siteId, XSBFilters filters) {

	 	    return getObjectVersions2("applicationdisk", diskId, siteId, false, null, filters);
	 	  }


	   /**
	    * The VM fallback is turned on only when a site is given, because getVersions2 checks
	    * snapshots only against a site; with a null site, every protected version matching the
	    * filters is returned.
	    */
	   public List<JsonNode> getDatabaseVersions2(String databaseId, String siteId, boolean maskedOnly, XSBFilters filters) {
		    boolean checkVm = (siteId!= null);

		    return getObjectVersions2("applicationdatabase", databaseId, siteId, checkVm, maskedOnly, filters);
		  }


	   /**
	    * Returns the newest database version, restricted to the site when siteId is set; with
	    * noThreat it prefers a scanned, threat-free copy, and it can throw XSBResourceNotFound or
	    * NoValidVersionCopyFound as described in getLatestVersions2.
	    */
	   public JsonNode getLatestDatabaseVersion2(String databaseId, String siteId, boolean maskedOnly, boolean noThreat) {

		    boolean checkVm = (siteId!= null);

		    return getLatestObjectVersions2("applicationdatabase", databaseId, siteId, checkVm, maskedOnly, noThreat);
		  }


	   /**
	    * Runs getLatestVersions2 inside a temporary admin session; the finally block deletes the
	    * session even when the lookup throws.
	    */
	   private JsonNode getLatestObjectVersions2(String objType, String objId, String siteId, boolean checkVm, Boolean maskedOnly, boolean noThreat) {
		   SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		    try {
		      String clientSessionId = sessionId.getID();
		      return getLatestVersions2(clientSessionId, objType, objId, siteId, checkVm, maskedOnly, noThreat);
		    } finally {
		      authService.deleteSession(sessionId);
		    }
		  }


	   /**
	    * Searches backwards from the newest session id in one-week windows and stops at the first
	    * window that has versions. It returns that window's newest version, or with noThreat a
	    * choice based on scan results; no version at all gives XSBResourceNotFound.
	    */
	   public JsonNode getLatestVersions2(String clientSessionId, String objType, String objId, String siteId, boolean checkVm, boolean maskedOnly, boolean noThreat) {
		    String latestSessionId = null;
		    String oldestSessionId = null;
		    // Both bounds come from the catalog; a null for either means there is nothing to
		    // search and is reported as XSBResourceNotFound below.
		    latestSessionId = this.applicationCatalogRestClient.getLatestSessionId(clientSessionId, objType, objId);
		    oldestSessionId = this.applicationCatalogRestClient.getOldestSessionId(clientSessionId, objType, objId);

		    if((latestSessionId == null) || (oldestSessionId == null)){
		    	throw new XSBResourceNotFound();
		    }

		    // Session ids are numeric strings handled as millisecond times; Long.parseLong throws
		    // NumberFormatException on anything else.
		    long latestTime = Long.parseLong(latestSessionId);
		    long oldestTime = Long.parseLong(oldestSessionId);
		    // The window is one week in milliseconds: 7*24*3600*1000 = 604,800,000, which fits in
		    // an int, so the product does not overflow before it widens to long. Example: latest
		    // 1,000,000,000,000 gives start 999,395,200,000.
		    long startTime = (latestTime - (7 * 24 * 3600 * 1000));
		    long endTime = latestTime;

		    // Clamp so no window reaches before the oldest session; a history shorter than a week
		    // is covered by a single pass.
		    if(startTime <= oldestTime) startTime = oldestTime;
		    List<JsonNode> filteredObjVersion = null;
		    // Each pass queries the inclusive range [startTime, endTime]; the loop ends on the
		    // first non-empty result, or once the window starting at oldestTime has come back
		    // empty.
		    while(true) {
		    	// A fresh filter set is built on each pass and holds only the window bounds; no
		    	// caller-supplied filters take part here.
		    	XSBFilters xsbFilters = new XSBFilters(new XSBFilterWithOp[] {});
			    xsbFilters.putFilter(new XSBFilterWithOp("sessionId", ">=", startTime));
			    xsbFilters.putFilter(new XSBFilterWithOp("sessionId", "<=", endTime));
			    filteredObjVersion = getVersions2(clientSessionId, objType, objId, siteId, maskedOnly, checkVm, xsbFilters);
			    if(filteredObjVersion.isEmpty()) {
			    	// Without this exit, the clamp would keep producing the same empty oldest
			    	// window forever.
			    	if(startTime == oldestTime) break;
				    // Slide one week earlier. Example: with the oldest session ten days before the
				    // latest, the windows are [latest-7d, latest] and then [latest-10d,
				    // latest-7d].
				    endTime = startTime;
				    startTime = (startTime - (7 * 24 * 3600 * 1000));
				    if(startTime <= oldestTime) startTime = oldestTime;
			    } else {
			    	break;
			    }
		    }

		    // getVersions2 sorts newest first, so index 0 is the latest version in the window
		    // found.
		    if((filteredObjVersion != null) && (!filteredObjVersion.isEmpty())){
		        // Walks only the window found, newest first. It returns the first version whose
		        // job session reports a started scan with status Done and threatsDetected null or
		        // false, and otherwise the newest version with no scan record; if neither exists
		        // it throws NoValidVersionCopyFound.
		        if(noThreat) {
		        	JsonNode nonScannedVersion = null;
		            for (JsonNode version: filteredObjVersion) {
			            long sessionId = version.path("properties").path("sessionId").asLong();
			            // asLong reads a missing or non-numeric sessionId as 0, and such versions
			            // are skipped.
			            if (sessionId == 0) {
			              continue;
			            }

			      	    try {
			           	      // A failed lookup, a null dto or a null status throws inside this
			           	      // try, so that version is passed over by the catch.
			           	      JobsessionDTO dto = jobsessionDAO.getJobsession(sessionId);
			        	      Boolean scanStarted = dto.getScanStarted();
			        	      // A null scanStarted means no scan record; such a version is only a
			        	      // fallback, and only the first (newest) one is kept.
			        	      if (scanStarted == null) {
			        		    if(nonScannedVersion == null) nonScannedVersion = version;
			        		    continue;
			        	      }

				              if (scanStarted && dto.getScanStatus().equals("Done") && (dto.getThreatsDetected() == null || dto.getThreatsDetected() == false) ) {
				        	      return version;
				              }
			        	} catch(Exception e) {
			   		      // No usable jobsession for this version; move onto the next version
			   	     	}
		            }
		            if(nonScannedVersion != null){
		            	return nonScannedVersion;
		            }
		            throw new NoValidVersionCopyFound();
		        }
		        return filteredObjVersion.get(0);
		    }
		    // Reached when every window down to the oldest session was empty.
		    throw new XSBResourceNotFound();
		  }


	 	  /**
	 	   * Same session handling as getLatestObjectVersions2, used by the list queries.
	 	   */
	 	  private List<JsonNode> getObjectVersions2(String objType, String objId, String siteId, boolean checkVm, Boolean maskedOnly, XSBFilters filters) {
	 	    SessionIdentifier sessionId = this.authService.loginAsNativeAdminUser();
	 	    try {
	 	      String clientSessionId = sessionId.getID();
	 	      return getVersions2(clientSessionId, objType, objId, siteId, maskedOnly, checkVm, filters);
	 	    } finally {
	 	      this.authService.deleteSession(sessionId);
	 	    }
	 	  }


		/**
		 * Snapshot ids of one version, grouped by provider family, together with its catalog
		 * object id and session id; the sets drop duplicate ids. storageType holds the first
		 * non-null type among its generic storage snapshots.
		 */
		private static class VersionObjectSnapshots {

			private String objectId;
			private String sessionId;
			private Set<String> netappSnapshotIds = new HashSet<String>();
			private Set<String> flashCopyIds = new HashSet<String>();
			private Set<String> ibmSnapshotIds = new HashSet<String>();
			private Set<String> emcVnxSnapshotIds = new HashSet<String>();
			private Set<String> cloudSnapshotIds = new HashSet<String>();
			private Set<String> storageSnapshotIds = new HashSet<String>();
			private Set<String> storageSnapshotReplicationIds = new HashSet<String>();
			private String storageType = null;

			/**
			 * The five plain id lists are copied with addAll and must not be null; the property
			 * readers in this class return empty lists, not null, when a key is missing. Generic
			 * storage snapshots are split into snapshot ids and replication ids, and null ids are
			 * skipped.
			 */
			public VersionObjectSnapshots(String objectId, String sessionId, List<String> netappSnapshotIds, List<String> flashCopyIds,
				List<String> emcVnxSnapshotIds, List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots, List<String> ibmSnapshotIds) {
				this.objectId = objectId;
				this.sessionId = sessionId;
				this.netappSnapshotIds.addAll(netappSnapshotIds);
				this.flashCopyIds.addAll(flashCopyIds);
				this.emcVnxSnapshotIds.addAll(emcVnxSnapshotIds);
				this.cloudSnapshotIds.addAll(cloudSnapshotIds);
				this.ibmSnapshotIds.addAll(ibmSnapshotIds);

				if (storageSnapshots != null)
				{
					for (StorageSnapshot storgeSnapshot : storageSnapshots)
					{
						if (this.storageType == null && storgeSnapshot.getStorageType() != null) {
							this.storageType = storgeSnapshot.getStorageType();
						}

						if (storgeSnapshot.getSnapshotId() != null) {
							this.storageSnapshotIds.add(storgeSnapshot.getSnapshotId());
						}

						if (storgeSnapshot.getReplicationId() != null) {
							this.storageSnapshotReplicationIds.add(storgeSnapshot.getReplicationId());
						}
					}
				}
			}

			/**
			 * True when any id of this version appears in the matching filtered list for the site;
			 * families are checked one after another, and the first hit returns. The parameter
			 * order differs from the constructor's, so callers must match arguments by name, not
			 * by position.
			 */
			boolean isInSite(List<String> netappSnapshotIds, List<String> flashCopyIds, List<String> emcVnxSnapshotIds,
				List<String> cloudSnapshotIds, List<String> storageSnapshotIds, List<String> storageSnapshotReplicationIds,
				List<String> ibmSnapshotIds) {
				for (String snapshotId : netappSnapshotIds) {
					if (this.netappSnapshotIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : flashCopyIds) {
					if (this.flashCopyIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : ibmSnapshotIds) {
					if (this.ibmSnapshotIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : emcVnxSnapshotIds) {
					if (this.emcVnxSnapshotIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : cloudSnapshotIds) {
					if (this.cloudSnapshotIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : storageSnapshotReplicationIds) {
					if (this.storageSnapshotReplicationIds.contains(snapshotId)) {
						return true;
					}
				}

				for (String snapshotId : storageSnapshotIds) {
					if (this.storageSnapshotIds.contains(snapshotId)) {
						return true;
					}
				}

				return false;
			}

			public String getObjectId() {
				return objectId;
			}

			public String getSessionId() {
				return sessionId;
			}

			/**
			 * These getters return the live sets, which verifyObjectVesion reads with addAll.
			 */
			public Set<String> getNetappSnapshotIds() {
				return netappSnapshotIds;
			}

			public Set<String> getFlashCopyIds() {
				return flashCopyIds;
			}

			public Set<String> getEmcVnxSnapshotIds() {
				return emcVnxSnapshotIds;
			}

			public Set<String> getCloudSnapshotIds() {
				return cloudSnapshotIds;
			}

			public Set<String> getStorageSnapshotIds() {
				return storageSnapshotIds;
			}

			public Set<String> getIbmSnapshotIds() {
				return ibmSnapshotIds;
			}

			public Set<String> getStorageSnapshotReplicationIds() {
				return storageSnapshotReplicationIds;
			}

			public String getStorageType() {
				return storageType;
			}

		}


		 /**
		  * Fetches the successfully protected versions that match the filters and keeps those with
		  * snapshots at siteId, or all of them when siteId is null. It then reloads each kept
		  * version from the catalog and sorts the list by sessionId, newest first.
		  */
		 public List<JsonNode> getVersions2(String clientSessionId, String objType, String objId, String siteId, Boolean maskedOnly, boolean checkVm, XSBFilters filters) {
			 List<JsonNode> result = new ArrayList<JsonNode>();
			 List<JsonNode> versionProtectionInfos = this.applicationCatalogRestClient.getSuccessfullyProtectedVersionsById(clientSessionId, objType, objId, maskedOnly, checkVm, filters);

			 // Stays null without a site, which switches off every site check below and in
			 // verifyObjectVesion.
			 Map<String, Map<String, String>> storages = null;

			 if(siteId != null) {
				 storages = this.applicationVersionCopy.getStorageProviderInfos(clientSessionId);
			 }

			 List<VersionObjectSnapshots> versionobjectSnapshots = new ArrayList<VersionObjectSnapshots>();
			 for ( JsonNode versionProtectionInfo : versionProtectionInfos )
			 {
				 // The _id node is the aggregated record; it is turned into a Map so the
				 // protectionInfo readers can walk it.
				 Map<String, Object> protectionInfo = (Map<String, Object>) ResourceUtility.buildResourceFromDomainObject(versionProtectionInfo.get("_id"), Map.class);

				 // The version's catalog id is stored in extended-JSON object-id form under
				 // _id._id.$oid.
				 JsonNode idNode = versionProtectionInfo.get("_id").get("_id");
				 String versionObjectId = idNode.get("$oid").asText();
				 Long sessionId = (Long) protectionInfo.get("sessionId");
				 String strSessionId = String.valueOf(sessionId);
				 List<String> snapshotIds = getSnapshotIdsFromProperties(protectionInfo);
				 List<String> flashCopyIds = getFlashCopyIdsFromProperties(protectionInfo);
				 List<String> emcVnxSnapshotIds = getEmcVnxSnapshotIdsFromProperties(protectionInfo);
				 List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProperties(protectionInfo);
				 List<StorageSnapshot> storageSnapshots = getStorageSnapshotIdsFromProperties(protectionInfo);
				 List<String> ibmSnapshotIds = getIbmSnapshotIdsFromProperties(protectionInfo);
				 // A version without snapshots is dropped only when a site is requested; without a
				 // site every version is kept.
				 if (siteId != null && storages != null)
				 {
					 // When the object has no snapshots of its own and the VM fallback is on, the
					 // snapshots of the VM's version at the same session take their place.
					 if (noSnapshots(snapshotIds, flashCopyIds, emcVnxSnapshotIds, cloudSnapshotIds, storageSnapshots, ibmSnapshotIds) && checkVm)
					 {
						 if(!versionProtectionInfo.get("_id").path("vmInfo").path("uuid").isMissingNode()) {
							 String vmUuid = versionProtectionInfo.get("_id").path("vmInfo").path("uuid").asText();
							 if(vmUuid != null && !vmUuid.isEmpty()){
								 try {
								 // Any failure while fetching or reading the VM version is
								 // swallowed, which leaves the original empty lists, so the
								 // version is dropped by the check below.
								 JsonNode vmNode =  this.applicationCatalogRestClient.getVersion2(clientSessionId, "vm", vmUuid, strSessionId);

								 Map<String, Object> protectionInfo2 = (Map<String, Object>) ResourceUtility.buildResourceFromDomainObject(vmNode.get("properties"), Map.class);
								 snapshotIds = getSnapshotIdsFromProperties(protectionInfo2);
								 flashCopyIds = getFlashCopyIdsFromProperties(protectionInfo2);
								 emcVnxSnapshotIds = getEmcVnxSnapshotIdsFromProperties(protectionInfo2);
								 cloudSnapshotIds = getCloudSnapshotIdsFromProperties(protectionInfo2);
								 storageSnapshots = getStorageSnapshotIdsFromProperties(protectionInfo2);

								 }catch(Exception e) {

								 }
							 }
						 }

					 }

					 // Still nothing to compare against the site, so the version cannot be in it.
					 if (noSnapshots(snapshotIds, flashCopyIds, emcVnxSnapshotIds, cloudSnapshotIds, storageSnapshots, ibmSnapshotIds))
					 {
						 continue;
					 }
				 }

				 versionobjectSnapshots.add(new VersionObjectSnapshots(versionObjectId, strSessionId, snapshotIds, flashCopyIds,
					 emcVnxSnapshotIds, cloudSnapshotIds, storageSnapshots, ibmSnapshotIds));

			 }

			 // Site filtering and the reload of full version nodes happen here; the session ids,
			 // not the aggregated records, decide what is returned.
			 result = verifyObjectVesion(clientSessionId, versionobjectSnapshots, siteId, objType, objId, storages, filters);

			//Sorting List by SessionID, newest first
			 Collections.sort(result,  new Comparator<JsonNode>() {
				 @Override
				 public int compare(JsonNode obj1, JsonNode obj2) {
					 // asLong reads a missing sessionId as 0, so such versions sort last.
					 Long sessionIdObj1=obj1.path("properties").path("sessionId").asLong();
					 Long sessionIdObj2=obj2.path("properties").path("sessionId").asLong();
					 // Comparing obj2 with obj1 reverses natural order, giving descending session
					 // ids.
					 return sessionIdObj2.compareTo(sessionIdObj1);
				}
			});
			 return result;
		}


		/**
		 * True only when all six families are null or empty; a single non-empty list makes it
		 * false.
		 */
		private boolean noSnapshots(List<String> snapshotIds, List<String> flashCopyIds, List<String> emcVnxSnapshotIds,
			List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots, List<String> ibmsnapshotIds)
		{
			if (   (snapshotIds == null || snapshotIds.size() == 0)
				&& (flashCopyIds == null || flashCopyIds.size() == 0)
				&& (ibmsnapshotIds == null || ibmsnapshotIds.size() == 0)
				&& (emcVnxSnapshotIds == null || emcVnxSnapshotIds.size() == 0)
				&& (cloudSnapshotIds == null || cloudSnapshotIds.size() == 0)
				&& (storageSnapshots == null || storageSnapshots.size() == 0))
			{
				return true;
			}

			return false;
		}


		/**
		 * Pools the ids of all versions per family and makes at most one catalog query per family
		 * to learn which ids belong to providers at siteId. The number of filter queries therefore
		 * depends on the family count, not the version count. It keeps the versions that have any
		 * id in those results and fetches each kept one by session id; without a site, every
		 * version is fetched.
		 */
		private List<JsonNode> verifyObjectVesion(String clientSessionId, List<VersionObjectSnapshots> versionObjectSnapshots,
				  String siteId, String objType, String objId, Map<String, Map<String, String>> storages, XSBFilters queryOptions)
		{
			List<JsonNode> results = new ArrayList<JsonNode>();

			Set<String> snapshotIds = new HashSet<String>();
			Set<String> flashCopyIds = new HashSet<String>();
			Set<String> emcVnxSnapshotIds = new HashSet<String>();
			Set<String> cloudSnapshotIds = new HashSet<String>();
			Set<String> storageSnapshotIds = new HashSet<String>();
			Set<String> storageSnapshotReplicationIds = new HashSet<String>();
			Set<String> ibmsnapshotIds = new HashSet<String>();

			// Only the first non-null storage type across all versions is kept, and both generic
			// storage queries use it; when there is none, getStorageProviderIds matches providers
			// of every type.
			String storageType = null;
			for (VersionObjectSnapshots versionObjectSnapshot : versionObjectSnapshots)
			{
				snapshotIds.addAll(versionObjectSnapshot.getNetappSnapshotIds());
				flashCopyIds.addAll(versionObjectSnapshot.getFlashCopyIds());
				ibmsnapshotIds.addAll(versionObjectSnapshot.getIbmSnapshotIds());
				emcVnxSnapshotIds.addAll(versionObjectSnapshot.getEmcVnxSnapshotIds());
				cloudSnapshotIds.addAll(versionObjectSnapshot.getCloudSnapshotIds());
				storageSnapshotIds.addAll(versionObjectSnapshot.getStorageSnapshotIds());
				storageSnapshotReplicationIds.addAll(versionObjectSnapshot.getStorageSnapshotReplicationIds());

				if (storageType == null && versionObjectSnapshot.getStorageType() != null) {
					storageType = versionObjectSnapshot.getStorageType();
				}
		    }

			// These start empty, so a family with no ids, or a call with no site, gives isInSite
			// nothing to match.
			List<String> snapshotIdsFiltered = new ArrayList<String>();
			List<String> flashCopyIdsFiltered = new ArrayList<String>();
			List<String> ibmsnapshotIdsFiltered = new ArrayList<String>();
			List<String> emcVnxSnapshotIdsFiltered = new ArrayList<String>();
			List<String> cloudSnapshotIdsFiltered = new ArrayList<String>();
			List<String> storageSnapshotIdsFiltered = new ArrayList<String>();
			List<String> storageSnapshotReplicationIdsFiltered = new ArrayList<String>();

			if (siteId != null && storages != null)
			{
				if (!snapshotIds.isEmpty())
				{
					// Each query names the catalog collection, the field that holds the id, the
					// pooled ids and the provider ids at the site for that provider type;
					// queryOptions are passed through unchanged.
					snapshotIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "netappsnapshot",
						"versionUUID", new ArrayList<String>(snapshotIds), getStorageProviderIds(siteId, storages, "netapp"), queryOptions);
				}

				if (!flashCopyIds.isEmpty())
				{
					flashCopyIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "ibmflashcopy",
						"pk", new ArrayList<String>(flashCopyIds), getStorageProviderIds(siteId, storages, "ibmsvc"), queryOptions);
				}
				if (!ibmsnapshotIds.isEmpty())
				{
					ibmsnapshotIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "ibm2volumesnapshot",
						"pk", new ArrayList<String>(ibmsnapshotIds), getStorageProviderIds(siteId, storages, "ibmsvc2"), queryOptions);
				}

				if (!emcVnxSnapshotIds.isEmpty())
				{
					emcVnxSnapshotIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "emcvnxsnapshot",
						"pk", new ArrayList<String>(emcVnxSnapshotIds), getStorageProviderIds(siteId, storages, "emcvnx"), queryOptions);
				}

				if (!cloudSnapshotIds.isEmpty())
				{
					cloudSnapshotIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "cloudsnapshot",
						"pk", new ArrayList<String>(cloudSnapshotIds), getStorageProviderIds(siteId, storages, "cloud"), queryOptions);
				}

				if (!storageSnapshotIds.isEmpty())
				{
					storageSnapshotIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "storagesnapshot",
						"pk", new ArrayList<String>(storageSnapshotIds), getStorageProviderIds(siteId, storages, storageType), queryOptions);
				}

				if (!storageSnapshotReplicationIds.isEmpty())
				{
					// Replication ids are looked up in the same collection as storage snapshot
					// ids, but by the snapshotReplicationId field.
					storageSnapshotReplicationIdsFiltered = applicationCatalogRestClient.getSnapshotIdsByProviderId(clientSessionId, "storagesnapshot",
						"snapshotReplicationId", new ArrayList<String>(storageSnapshotReplicationIds), getStorageProviderIds(siteId, storages, storageType), queryOptions);
				}
			}


			List<String> sessionIds = new ArrayList<String>();
			for (VersionObjectSnapshots versionObjectSnapshot : versionObjectSnapshots)
			{
				// Versions are filtered only when a site is requested; otherwise each session id
				// is kept.
				if (siteId != null && storages != null)
				{
					if (!versionObjectSnapshot.isInSite(snapshotIdsFiltered, flashCopyIdsFiltered, emcVnxSnapshotIdsFiltered, cloudSnapshotIdsFiltered, storageSnapshotIdsFiltered, storageSnapshotReplicationIdsFiltered, ibmsnapshotIdsFiltered))
					{
						continue;
					}
				}
				sessionIds.add(versionObjectSnapshot.getSessionId());
			}
			// One catalog call per kept session; the results follow input order, and getVersions2
			// sorts them afterwards.
			for (String sessionId : sessionIds) {
				JsonNode version = this.applicationCatalogRestClient.getVersion2(clientSessionId, objType, objId, sessionId);
				results.add(version);
			}
			return results;
		}


		/**
		 * Returns the provider ids whose mapped site equals siteId. A provider type limits the
		 * search to that type's map, while a null or empty type searches every type; null storages
		 * or an unknown type give an empty list. siteId must be non-null, because equals is called
		 * on it. Example: {"t":{"p1":"s1","p2":"s2"}} with type "t" and siteId "s1" gives ["p1"].
		 */
		private List<String> getStorageProviderIds(String siteId, Map<String, Map<String, String>> storages, String providerType)
		{
			List<String> providerIds = new ArrayList<String>();
			if (storages == null) {
				return providerIds;
			}

			if (providerType != null && !providerType.isEmpty())
			{
				Map<String, String> storageInfo = storages.get(providerType);
				if (storageInfo == null) {
					return providerIds;
				}

				for (Map.Entry <String, String> entry : storageInfo.entrySet()) {
					if (siteId.equals(entry.getValue())) {
						providerIds.add(entry.getKey());
					}
				}
				return providerIds;
			}
			else
			{
				List<Map<String, String>> storageInfos = new ArrayList<Map<String, String>>(storages.values());
				for (Map<String, String> storageInfo : storageInfos){
					for (Map.Entry <String, String> entry : storageInfo.entrySet()) {
						if (siteId.equals(entry.getValue())) {
							providerIds.add(entry.getKey());
						}
					}
				}
				return providerIds;
			}
		}


		/**
		 * Reads protectionInfo.snapshotIds from the converted map; a missing protectionInfo or
		 * list gives an immutable empty list, so callers can iterate without null checks.
		 */
		private List<String> getSnapshotIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<String> snapshotIds = (List<String>) protectionInfo.get("snapshotIds");
			 if (snapshotIds == null) {
				 return Collections.emptyList();
			 }
			 return snapshotIds;
		 }

		/**
		 * Same null handling as getSnapshotIdsFromProperties, reading a different key of
		 * protectionInfo.
		 */
		private List<String> getIbmSnapshotIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<String> snapshotIds = (List<String>) protectionInfo.get("ibmsvc2SnapshotIds");
			 if (snapshotIds == null) {
				 return Collections.emptyList();
			 }
			 return snapshotIds;
		 }


		 /**
		  * Same null handling as getSnapshotIdsFromProperties, reading a different key of
		  * protectionInfo.
		  */
		 private List<String> getFlashCopyIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<String> snapshotIds = (List<String>) protectionInfo.get("flashCopyIds");
			 if (snapshotIds == null) {
				 return Collections.emptyList();
			 }
			 return snapshotIds;
		 }


		 /**
		  * Same null handling as getSnapshotIdsFromProperties, reading a different key of
		  * protectionInfo.
		  */
		 private List<String> getEmcVnxSnapshotIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<String> snapshotIds = (List<String>) protectionInfo.get("emcVnxSnapshotIds");
			 if (snapshotIds == null) {
				 return Collections.emptyList();
			 }
			 return snapshotIds;
		 }


		 /**
		  * Same null handling as getSnapshotIdsFromProperties, reading a different key of
		  * protectionInfo.
		  */
		 private List<String> getCloudSnapshotIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<String> snapshotIds = (List<String>) protectionInfo.get("cloudSnapshotIds");
			 if (snapshotIds == null) {
				 return Collections.emptyList();
			 }
			 return snapshotIds;
		 }


		 /**
		  * Turns each entry of protectionInfo.storageSnapshots into a StorageSnapshot holding its
		  * type, snapshot id and replication id. Unlike getStorageSnapshotIds, entries are kept
		  * even when all three are null; VersionObjectSnapshots later skips the null ids.
		  */
		 private List<StorageSnapshot> getStorageSnapshotIdsFromProperties(Map<String, Object> properties) {
			 Map<String, Object> protectionInfo = (Map<String, Object>) properties.get("protectionInfo");
			 if (protectionInfo == null) {
				 return Collections.emptyList();
			 }

			 List<Map<String, Object>> snapshots = (List<Map<String, Object>>) protectionInfo.get("storageSnapshots");
			 if (snapshots == null) {
				 return Collections.emptyList();
			 }

			 List<StorageSnapshot> snapshotIds = new ArrayList<StorageSnapshot>();
			 for (Map<String, Object> snapshot : snapshots)
			 {
			 	String storageType = (String) snapshot.get("storageType");
			 	String snapshotId = (String) snapshot.get("storageSnapshotId");
			 	String replicationId =  (String) snapshot.get("snapshotReplicationId");

				if (replicationId != null) {
					snapshotIds.add(new StorageSnapshot(storageType, snapshotId, replicationId));
				}
				else {
					snapshotIds.add(new StorageSnapshot(storageType, snapshotId, null));
				}
			 }

			 return snapshotIds;
		}


		 /**
		  * Loads every version from the catalog, then removes in place each one that
		  * isVersionValid rejects; a version with no snapshot ids is removed even when no site is
		  * given.
		  */
		 private List<JsonNode> getVersions(String objType, String objId, String siteId, Boolean maskedOnly)
		  {
		    SessionIdentifier sessionId = this.authService.loginAsNativeAdminUser();
		    try
		    {
		      String clientSessionId = sessionId.getID();

		      List<JsonNode> versions = this.applicationCatalogRestClient.getVersions(clientSessionId,
		        objType, objId, maskedOnly, true);

		      Map<String, Map<String, String>> storages = null;
		      if(siteId != null) {
		        storages = this.applicationVersionCopy.getStorageProviderInfos(clientSessionId);
		      }

		      // Removing through the iterator filters the list in place without a
		      // ConcurrentModificationException.
		      for (Iterator<JsonNode> iter = versions.iterator(); iter.hasNext(); ) {
		        JsonNode version = iter.next();
		        if (!isVersionValid(clientSessionId, siteId, storages, version)) {
		          iter.remove();
		        }
		      }
		      return versions;
		    }
		    finally
		    {
		      this.authService.deleteSession(sessionId);
		    }
		  }

		/**
		 * Reads snapshot ids from properties.protectionInfo of a full version node; path never
		 * returns null, so absent fields give empty lists. A version with no ids fails; with a
		 * site and storages, ApplicationVersionCopy decides whether any copy is at the site;
		 * otherwise the version passes.
		 */
		private boolean isVersionValid(String clientSessionId, String siteId, Map<String, Map<String, String>> storages, JsonNode version)
		{
			 JsonNode ptNode = version.path("properties").path("protectionInfo");

			 List<String> flashCopyIds = getStringList(ptNode.path("flashCopyIds"));
			 List<String> ibmSnapshotIds = getStringList(ptNode.path("ibmsvc2SnapshotIds"));
			 List<String> snapshotIds = getStringList(ptNode.path("snapshotIds"));
			 List<String> emcVnxSnapshotIds = getStringList(ptNode.path("emcVnxSnapshotIds"));
			 List<String> cloudSnapshotIds = getStringList(ptNode.path("cloudSnapshotIds"));
			 List<StorageSnapshot> storageSnapshotIds = getStorageSnapshotIds(ptNode.path("storageSnapshots"));

			 if ((   (snapshotIds == null || snapshotIds.size() == 0)
					  && (flashCopyIds == null || flashCopyIds.size() == 0)
					  && (ibmSnapshotIds == null || ibmSnapshotIds.size() == 0)
					  && (emcVnxSnapshotIds == null || emcVnxSnapshotIds.size() == 0)
					  && (cloudSnapshotIds == null || cloudSnapshotIds.size() == 0)
					  && (storageSnapshotIds == null || storageSnapshotIds.size() == 0))) {
				 return false;
			 }

			 if ((siteId != null) && (storages != null))
			 {
			    return this.applicationVersionCopy.isVersionCopiesInSite(clientSessionId, siteId, storages, snapshotIds, flashCopyIds, ibmSnapshotIds, emcVnxSnapshotIds, cloudSnapshotIds, storageSnapshotIds);
			 }
			 return true;
		}

		/**
		 * Like getVersions, but it filters only when siteId is set, and a failing version is kept
		 * when its VM has a valid version at the same session id. VM version maps are cached per
		 * VM uuid for this call, so each VM that is found is fetched once.
		 */
		private List<JsonNode> getVersionsInVm(String objType, String objId, String siteId, boolean maskedOnly)
		{
		    SessionIdentifier sessionId = this.authService.loginAsNativeAdminUser();
		    try
		    {
		      String clientSessionId = sessionId.getID();

		      List<JsonNode> versions = this.applicationCatalogRestClient.getVersions(clientSessionId,
		        objType, objId, maskedOnly, true);

		      Map<String, Map<Long, JsonNode>> vmVers = new HashMap<String, Map<Long, JsonNode>>();
		      if (siteId != null)
		      {
		        Map<String, Map<String, String>> storages = this.applicationVersionCopy.getStorageProviderInfos(clientSessionId);

		        for (Iterator<JsonNode> iter = versions.iterator(); iter.hasNext(); ) {
		          JsonNode version = iter.next();
		          if (!isVersionValid(clientSessionId, siteId, storages, version))
		          {
		            JsonNode propsNode = version.path("properties");
		            // textValue is null for a missing or non-text uuid, so such versions fall
		            // through to removal.
		            String vmId = propsNode.path("vmInfo").path("uuid").textValue();
		            if (vmId != null)
		            {
		              // longValue reads a missing sessionId as 0, which getVmVersions never
		              // stores, so the lookup below finds nothing and the version is removed.
		              long sessId = propsNode.path("sessionId").longValue();
		              Map<Long, JsonNode> vmVersions;
		              if (vmVers.containsKey(vmId)) {
		                vmVersions = (Map<Long, JsonNode>)vmVers.get(vmId);
		              } else {
		                try {
		                  vmVersions = getVmVersions(clientSessionId, vmId);
		                  vmVers.put(vmId, vmVersions);
		                } catch (XSBResourceNotFound e) {
		                  continue;
		                }
		              }
		              JsonNode vmVersion = (JsonNode)vmVersions.get(Long.valueOf(sessId));
		              if ((vmVersion != null) && (isVersionValid(clientSessionId, siteId, storages, vmVersion))) {
		                continue;
		              }
		            }
		            iter.remove();
		          }
		        }
		      }
		      return versions;
		    }
		    finally
		    {
		      this.authService.deleteSession(sessionId);
		    }
		  }

		  /**
		   * Indexes every version of the VM by session id, leaving out ids of 0 or less; a later
		   * version with the same id replaces an earlier one.
		   */
		  private Map<Long, JsonNode> getVmVersions(String clientSessionId, String vmId)
		  {
		    Map<Long, JsonNode> versionMap = new HashMap<Long, JsonNode>();

		    List<JsonNode> versions =
		      this.applicationCatalogRestClient.getVersions(clientSessionId, "vm", vmId, null, true);

		    for (JsonNode version : versions) {
		      long sessionId = version.path("properties").path("sessionId").longValue();
		      if (sessionId > 0L) {
		        versionMap.put(Long.valueOf(sessionId), version);
		      }
		    }
		    return versionMap;
		  }

		  /**
		   * Keeps an entry only when it has a storage type and at least one of snapshot id or
		   * replication id; a missing or non-array node gives an empty list.
		   */
		  private List<StorageSnapshot> getStorageSnapshotIds(JsonNode node)
		  {
			List<StorageSnapshot> strList = new ArrayList<StorageSnapshot>();
			if (node.isArray()) {
				for(JsonNode item : node) {
					String snapshotId = item.path("storageSnapshotId").textValue();
					String storageType = item.path("storageType").textValue();
					String snapshotReplicationId = item.path("snapshotReplicationId").textValue();

					if ((storageType != null) && (snapshotId != null || snapshotReplicationId != null))
					{
						StorageSnapshot snap = new StorageSnapshot(storageType, snapshotId, snapshotReplicationId);
						strList.add(snap);
					}
				}
			}

			return strList;
		  }

		/**
		 * Converts each array element with asText, so numbers become their text form; a missing or
		 * non-array node gives an empty list, never null.
		 */
		private List<String> getStringList(JsonNode node)
		  {
			List<String> strList = new ArrayList<String>();
			if (node.isArray()) {
				for(JsonNode item : node) {
					strList.add(item.asText());
				}
			}

			return strList;
		  }

		  /**
		   * Passes a null client session to the catalog, unlike the methods that log in first.
		   */
		  private JsonNode getLatestVersion(String objType, String objId, Boolean maskedonly)
		  {
		    return this.applicationCatalogRestClient.getLatestVersion(null, objType, objId, 
		    		maskedonly, true);
		  }

		  /**
		   * Fetches a single version by session id, also with a null client session; the instance,
		   * database and disk getters below share it.
		   */
		  public JsonNode getVersion(String objType, String objId, String sessionId)
		  {
		    return this.applicationCatalogRestClient.getVersion2(null, objType, objId, sessionId);
		  }

		  /**
		   * Passes false as the last catalog flag, where the site-filtered listings pass true.
		   */
		  public List<JsonNode> getInstanceVersions(String instanceId)
		  {
		    return this.applicationCatalogRestClient.getVersions(null, "applicationinstance", instanceId, 
		      null, false);
		  }

		  public JsonNode getLatestInstanceVersion(String instanceId)
		  {
		    return this.applicationCatalogRestClient.getLatestVersion(null, "applicationinstance", 
		      instanceId, null, false);
		  }

		  public JsonNode getInstanceVersion(String instanceId, String sessionId)
		  {
		    return getVersion("applicationinstance", instanceId, sessionId);
		  }

		  /**
		   * The VM fallback applies only with both a site and inVm; otherwise per-version
		   * filtering through getVersions is used.
		   */
		  public List<JsonNode> getDatabaseVersions(String databaseId, String siteId, boolean inVm, boolean maskedOnly)
		  {
		    if ((siteId == null) || (!inVm))
		    {
		      return getVersions("applicationdatabase", databaseId, siteId, maskedOnly);
		    }

		    return getVersionsInVm("applicationdatabase", databaseId, siteId, maskedOnly);
		  }

		  /**
		   * Unlike getDatabaseVersions, inVm selects getVersionsInVm even with a null site, which
		   * then returns the unfiltered list. Picks the version with the largest positive
		   * sessionId by linear scan, keeping the first on ties; none above 0 gives
		   * XSBResourceNotFound. Example: ids 5, 9, 9 return the first 9.
		   */
		  public JsonNode getLatestDatabaseVersion(String databaseId, String siteId, boolean inVm, boolean maskedOnly)
		  {
		    List<JsonNode> versions;
		    if (inVm)
		      versions = getVersionsInVm("applicationdatabase", databaseId, siteId, maskedOnly);
		    else {
		      versions = getVersions("applicationdatabase", databaseId, siteId, maskedOnly);
		    }
		    JsonNode latest = null;
		    long lastSessionId = 0L;

		    for (JsonNode version : versions) {
		      JsonNode propsNode = version.path("properties");
		      long sessionId = propsNode.path("sessionId").longValue();
		      if (sessionId > lastSessionId) {
		        latest = version;
		        lastSessionId = sessionId;
		      }
		    }
		    if (latest == null) {
		      throw new XSBResourceNotFound();
		    }
		    return latest;
		  }

		  public JsonNode getDatabaseVersion(String databaseId, String sessionId)
		  {
		    return getVersion("applicationdatabase", databaseId, sessionId);
		  }

		  /**
		   * Disks use per-version site filtering with no VM fallback and a null maskedOnly.
		   */
		  public List<JsonNode> getDiskVersions(String diskId, String siteId)
		  {
		    return getVersions("applicationdisk", diskId, siteId, null);
		  }

		  /**
		   * No site filtering; the newest version comes straight from the catalog.
		   */
		  public JsonNode getLatestDiskVersion(String diskId)
		  {
		    return getLatestVersion("applicationdisk", diskId, null);
		  }

		  public JsonNode getDiskVersion(String diskId, String sessionId)
		  {
		    return getVersion("applicationdisk", diskId, sessionId);
		  }
}
