/*
 * Turns catalog snapshot records into version copies and answers whether a LUN or file system
 * version has a copy on given provider nodes. Each lookup sends a "pk IN" filter through the
 * catalog REST client, converts each protected snapshot into a SnapshotInfo with source and
 * destination storage, and groups them by job session id and sub-policy name. Each group becomes
 * one VersionCopy whose id joins the member primary keys with underscores, which getVersionCopy
 * splits back apart. The version-id entry point parses the id, loads the LUN or file system
 * through the injected collaborators, and drops groups that are too small or on other nodes.
 */
package com.seldevel.ecx.emcvnxprovider.catalog;

import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogAttribute;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogObjectWrapper;
import com.seldevel.ecx.emcvnxprovider.catalog.type.EMCVNXCatalogSnapshotsWrapper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.ReplicationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXCatalogVersionCopyImpl {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXCatalogVersionCopyImpl.class);
	/**
	 * Every catalog query in this class is made against this single "emcvnxsnapshot" attribute.
	 */
	private static final EMCVNXCatalogAttribute snapshot_attribute = new EMCVNXCatalogAttribute("emcvnxsnapshot");

	/**
	 * Spring injects the collaborators below, so the class must be obtained as a bean before any
	 * method that queries the catalog is called.
	 */
	@Autowired
	private EMCVNXCatalogRestClient catalogRestClient;
	
	/**
	 * Used only by getVersionCopies(sessionId, versionId, ...) to load the LUN or file system that
	 * a version id names.
	 */
	@Autowired private EMCVNXCatalogLunImpl	emcvnxCatalogLunImpl;	
	@Autowired private EMCVNXCatalogFileShareImpl emcvnxCatalogFileShareImpl;

	public boolean isLunVersionInSite(String sessionId, List<String> providerNodeIds, EMCVNXLun lun) {
		// A null node list means no site restriction, so this returns true before protection info
		// is even checked, and an unprotected LUN counts as in site.
		if (providerNodeIds == null) {
			return true;
		}
		
		if(lun.getProtectionInfo() == null || lun.getProtectionInfo().getSnapshotIds() == null) {
			return false;
		}
		
		// For snapshot ids a and b the filter becomes
		// [{"property":"pk","op":"IN","value":["a","b"]}].
		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(Arrays.asList(lun.getProtectionInfo().getSnapshotIds())) + "}]";
		EMCVNXCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filter, EMCVNXCatalogSnapshotsWrapper.class);
		// A missing response or child list is read as "not in site" rather than raised as an
		// error.
		if(catalogSnapshotsWrapper == null || catalogSnapshotsWrapper.getChildren() == null) {
			return false;
		}

		//The version is available if any of its protected snapshots is on one of the given nodes
		for(EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {
			EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
			// Only protected snapshots can place the version in site.
			if(snapshot.getProtectionInfo() == null) {
				continue;
			}
			// indexOf uses String.equals, so the node id must match the list entry exactly, with
			// no numeric normalisation.
			if(providerNodeIds.indexOf(snapshot.getProviderNodeId()) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same logic as isLunVersionInSite, driven by the file system's protection info instead of the
	 * LUN's.
	 */
	public boolean isFileSystemVersionInSite(String sessionId, List<String> providerNodeIds, EMCVNXFileSystem fileSystem) {
		if (providerNodeIds == null) {
			return true;
		}
		
		if(fileSystem.getProtectionInfo() == null || fileSystem.getProtectionInfo().getSnapshotIds() == null) {
			return false;
		}
		
		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(Arrays.asList(fileSystem.getProtectionInfo().getSnapshotIds())) + "}]";
		EMCVNXCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filter, EMCVNXCatalogSnapshotsWrapper.class);
		if(catalogSnapshotsWrapper == null || catalogSnapshotsWrapper.getChildren() == null) {
			return false;
		}

		//The version is available if any of its protected snapshots is on one of the given nodes
		for(EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {
			EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();
			if(snapshot.getProtectionInfo() == null) {
				continue;
			}
			if(providerNodeIds.indexOf(snapshot.getProviderNodeId()) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * versionId has the form type.objId.jobSessionId, and it needs at least two dots or substring
	 * throws. For "lun.a.b.42" the first dot is at 3 and the last at 7, giving type "lun", objId
	 * "a.b" and jobSessionId "42"; objId may itself contain dots.
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, String versionId, List<String> providerNodeIds) {
		String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
		String jobSessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
		
		String type = versionId.substring(0, versionId.indexOf('.'));
		
		// The type check ignores case, and any type other than lun or filesystem yields an empty
		// list.
		if(type.equalsIgnoreCase("lun")) {
			EMCVNXLun lun = emcvnxCatalogLunImpl.getLunVersion(sessionId, objId, jobSessionId);
			if(lun == null) {
				return Collections.emptyList();
			}
			
			return getVersionCopies(sessionId, lun, providerNodeIds);
		}
		
		if(type.equalsIgnoreCase("filesystem")) {
			EMCVNXFileSystem fileSystem = emcvnxCatalogFileShareImpl.getFileSystemVersion(sessionId, objId, jobSessionId);
			if(fileSystem == null) {
				return Collections.emptyList();
			}
			
			return getVersionCopies(sessionId, fileSystem, providerNodeIds);
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * copyId is the underscore-joined id built by SnapshotCopies, so "p1_p2" re-queries p1 and p2.
	 * The result is used only if they regroup into exactly one copy; otherwise an empty
	 * VersionCopy, never null, is returned.
	 */
	public VersionCopy getVersionCopy(String sessionId, String copyId) {
		logger.info("Version copy Id:" + copyId);
		VersionCopy versionCopy = new VersionCopy();
		
		String[] ids = copyId.split("_");
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, Arrays.asList(ids));
		if(versionCopies.size() == 1) {
			versionCopy = versionCopies.get(0);
		}

		return versionCopy;
	}

	/**
	 * Keeps only groups that cover every snapshot id of the LUN and, when nodes are given, have a
	 * destination on one of them.
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, EMCVNXLun lun, List<String> providerNodeIds) {
		List<String> allSnapshotsList = new ArrayList<String>();
		if(lun.getProtectionInfo() == null || lun.getProtectionInfo().getSnapshotIds() == null) {
			return Collections.emptyList();
		}

		//Only return the version copies that have all the required snapshots.
		String[] snapshotIds = lun.getProtectionInfo().getSnapshotIds();
		allSnapshotsList.addAll(Arrays.asList(snapshotIds));

		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, allSnapshotsList);
		List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();
		for(VersionCopy versionCopy : versionCopies) {
			//Add the version copy to the list if it has all step copies present.
			List<Object> mappings = versionCopy.getMappings();
			// A group must have at least as many mappings as the LUN has snapshot ids. With three
			// ids, a group from session 42 holding two snapshots is dropped. A null node list
			// skips the node test below.
			if(mappings == null || mappings.size() < allSnapshotsList.size()){
				//If a version copy does not span all the steps, then do not add it to the list
				continue;
			}
			//Do NOT Add it if matching node Ids are not found
			
			if(providerNodeIds==null || checkNodeId(providerNodeIds, mappings))
			filteredCopies.add(versionCopy);

		}
		
		return filteredCopies;
	}


	/**
	 * File system counterpart of the LUN overload, with the same completeness and node filtering.
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, EMCVNXFileSystem fileSystem, List<String> providerNodeIds) {
		List<String> allSnapshotsList = new ArrayList<String>();
		if(fileSystem.getProtectionInfo() == null || fileSystem.getProtectionInfo().getSnapshotIds() == null) {
			return Collections.emptyList();
		}

		//Only return the version copies that have all the required snapshots.
		String[] snapshotIds = fileSystem.getProtectionInfo().getSnapshotIds();
		allSnapshotsList.addAll(Arrays.asList(snapshotIds));

		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, allSnapshotsList);

		List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();
		
		for(VersionCopy versionCopy : versionCopies) {
			//Add the version copy to the list if it has all step copies present.
			List<Object> mappings = versionCopy.getMappings();
			if(mappings == null || mappings.size() < allSnapshotsList.size()){
				//If a version copy does not span all the steps, then do not add it to the list
				continue;
			}
			// As in the LUN overload, a null node list accepts every complete group.
			if(providerNodeIds==null || checkNodeId(providerNodeIds, mappings))
			filteredCopies.add(versionCopy);

		}
		
		return filteredCopies;
	}


	/**
	 * Every mapping must be a CopyInfo, since the cast throws otherwise; mappings built by
	 * SnapshotCopies always are.
	 */
	private boolean checkNodeId(List<String> providerNodeIds, List<Object> mappings) {
		
		//Matches if the destination node of any mapping is among the given node ids

		for (Object copyMapping : mappings) {
			CopyInfo copyInfo = (com.seldevel.ecx.emcvnxprovider.catalog.EMCVNXCatalogVersionCopyImpl.CopyInfo) copyMapping;
			if (copyInfo != null) {
				EMCVNXStorageInfo destination = copyInfo.getDestination();
				if (destination != null) {

					// nodeId is a long rendered as text, so an unset id compares as "0".
					if (providerNodeIds.indexOf(String.valueOf((destination.getNodeId()))) != -1) {
						return true;
					}
				}

			}
		}
		return false;
	}
	
	/**
	 * Returns every group found, complete or partial; a null or empty list skips the catalog query
	 * entirely.
	 */
	public List<VersionCopy> getVersionCopiesIncludingPartial(String sessionId, List<String> snapshotIds) {
		if(snapshotIds == null || snapshotIds.size() == 0){
			return Collections.emptyList();
		}
		
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, snapshotIds);

		return versionCopies;
	}

	/**
	 * Result order follows HashMap iteration over the groups, so callers must not rely on it.
	 */
	public List<VersionCopy> getSnapshotVersionCopies(String sessionId, List<String> snapshotIds) {
		SnapshotCopies snapshotCopies = new SnapshotCopies();
		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":" + createSnapshotQueryParameter(snapshotIds) + "}]";
		EMCVNXCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId, snapshot_attribute, filter, EMCVNXCatalogSnapshotsWrapper.class);
		// A missing response yields an empty list, not an error.
		if(catalogSnapshotsWrapper != null && catalogSnapshotsWrapper.getChildren() != null) {
			for(EMCVNXCatalogObjectWrapper<EMCVNXSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {				
				EMCVNXSnapshot snapshot = snapshotWrapper.getProperties().getItem();

				//Inject the primary key.
				snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
				// The pk and parent pk come from the catalog wrapper, not the item itself, and are
				// copied onto the snapshot before use.
				snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
				
				//If there is no protection info, there will be no mapping.				
				ProtectionInfo protectionInfo = snapshot.getProtectionInfo();
				// An unprotected snapshot is left out of every group, so a version missing it can
				// fail the completeness check in the overloads above.
				if(snapshot.getProtectionInfo() == null) {
					continue;
				}

				SnapshotInfo snapshotInfo = new SnapshotInfo();
				snapshotInfo.setPolicyName(protectionInfo.getPolicyName());
				snapshotInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
				snapshotInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
				snapshotInfo.setProtectionTime(protectionInfo.getProtectionTime());
				snapshotInfo.setSessionId(snapshot.getSessionId());

				snapshotInfo.setPrimaryKey(snapshot.getPrimaryKey());
				// The version uuid is the snapshot's catalog pk, the same value that becomes part
				// of the copy id.
				snapshotInfo.setVersionUuid(snapshot.getPrimaryKey());
				
				EMCVNXStorageInfo dstVolInfo = new EMCVNXStorageInfo();
				dstVolInfo.setNodeName(snapshot.getHost());

				// Without a LUN reference, as for file system snapshots, the parent pk serves as
				// the storage name.
				if(snapshot.getLun() != null){
					dstVolInfo.setStorageName(snapshot.getLun().getId());
				} else {
					dstVolInfo.setStorageName(snapshot.getParentPrimaryKey());
				}

				String providerNodeId = snapshot.getProviderNodeId();
				// When the provider node id is absent, nodeId stays 0; a non-numeric value throws
				// NumberFormatException and aborts the whole call.
				if(providerNodeId != null) {
					dstVolInfo.setNodeId(Long.parseLong(providerNodeId));
				}
				
				dstVolInfo.setStoragePk(snapshot.getParentPrimaryKey());
				dstVolInfo.setSnapshotName(snapshot.getName());
				dstVolInfo.setSiteId(snapshot.getSiteId());
				
				EMCVNXStorageInfo srcVolInfo = null;
				
				ProtectionInfo.VolumeInfo primaryVolInfo = protectionInfo.getPrimaryVolumeInfo();

				// No primary volume info means this snapshot sits on primary storage. Source and
				// destination then share one object, and the copy is flagged primary.
				if(primaryVolInfo == null) {
					srcVolInfo = dstVolInfo;
					snapshotInfo.setPrimary(true);
				}else{
					srcVolInfo = new EMCVNXStorageInfo();
					srcVolInfo.setNodeName(primaryVolInfo.getNodeName());
					srcVolInfo.setStorageName(primaryVolInfo.getName());
					
					providerNodeId = primaryVolInfo.getProviderNodeId();
					// Here the primary volume must carry a numeric provider node id, because
					// unlike the destination branch there is no null guard.
					srcVolInfo.setNodeId(Long.parseLong(providerNodeId));
					
					//Keep references to the primary storage
					srcVolInfo.setStoragePk(primaryVolInfo.getPrimaryKey());

					ReplicationInfo replInfo = protectionInfo.getReplicationInfo();
					// Without replication info, the source snapshot name and site id stay null.
					if(replInfo != null){
						srcVolInfo.setSnapshotName(replInfo.getSourceSnapshot());
						srcVolInfo.setSiteId(replInfo.getSourceSiteId());
					}
				}
				snapshotInfo.setSrcStorage(srcVolInfo);
				snapshotInfo.setDestStorage(dstVolInfo);
				snapshotCopies.addSnapshot(snapshotInfo);
			}
		}
		return snapshotCopies.getVersionCopies();		
	}

	/**
	 * Builds the JSON array used as the IN value. For ids a and b it yields ["a","b"], and an
	 * empty list yields [].
	 */
	private String createSnapshotQueryParameter(List<String> snapshotIds) {
		//Query parameter expects the following format:  "value":["snapshotId-1","snapshotId-2","snapshotId-n"]
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		StringBuilder sbIds = new StringBuilder();
		for(String id : snapshotIds) {
			// A comma goes before every id except the first, so no trailing comma is written.
			if (sbIds.length() > 0) {
				sbIds.append(",");
			}
			sbIds.append("\"");
			//Escape JSON string delimiters so an id cannot alter the filter
			sbIds.append(id == null ? null : id.replace("\\", "\\\\").replace("\"", "\\\""));
			sbIds.append("\"");
		}
		sb.append(sbIds);
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Groups snapshots belonging to the same job session and sub-policy; each group later becomes
	 * one version copy.
	 */
	public static class SnapshotCopies {
		private Map<String, List<SnapshotInfo>> copies;
		
		public SnapshotCopies(){
			copies = new HashMap<String, List<SnapshotInfo>>();
		}
		
		public void addSnapshot(SnapshotInfo snapshotInfo) {
			long sessionId = snapshotInfo.getSessionId();
			String subPolicyName = snapshotInfo.getSubPolicyName();
			
			// Session 42 with sub-policy "Gold" gives the key "42_Gold"; a null sub-policy gives
			// "42_null".
			String key = sessionId + "_" + subPolicyName;
			
			List<SnapshotInfo> snapshots = copies.get(key);
			if(snapshots == null) {
				snapshots = new ArrayList<SnapshotInfo>();
				copies.put(key, snapshots);
			}
			snapshots.add(snapshotInfo);
		}

		/**
		 * Groups are never empty because addSnapshot always adds to the list it creates, so
		 * oneSnapshot is set before it is read.
		 */
		public List<VersionCopy> getVersionCopies() {
			List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
			for(Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet()) {
				VersionCopy versionCopy = new VersionCopy();
				
				List<SnapshotInfo> snapshots = copy.getValue();
				List<Object> mappings = new ArrayList<Object>();
				SnapshotInfo oneSnapshot = null;
	
				StringBuilder sbId = new StringBuilder();
				for(SnapshotInfo snapshotInfo : snapshots) {
					// The first snapshot in each group supplies the policy fields and the primary
					// flag for the whole copy.
					if(oneSnapshot == null){
						oneSnapshot = snapshotInfo;
					}
						
					CopyInfo copyInfo = new CopyInfo();
					copyInfo.setSource(snapshotInfo.getSrcStorage());
					copyInfo.setDestination(snapshotInfo.getDestStorage());
					copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
					mappings.add(copyInfo);
					
					if(sbId.length() > 0) {
						sbId.append("_");
					}
					// Primary keys are joined in insertion order, for example "pk1_pk2";
					// getVersionCopy splits this id back into keys.
					sbId.append(snapshotInfo.getPrimaryKey());
				}

				versionCopy.setId(sbId.toString());
				
				VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
				protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
				protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
				protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
				protectionInfo.setProtectionTime(oneSnapshot.getProtectionTime());
				// Copy time is set to the protection time, as no separate copy timestamp is
				// carried.
				protectionInfo.setCopyTime(oneSnapshot.getProtectionTime());
				
				versionCopy.setPrimary(oneSnapshot.isPrimary());
				versionCopy.setProtectionInfo(protectionInfo);
				versionCopy.setMappings(mappings);
				versionCopies.add(versionCopy);
			}
			return versionCopies;
		}
	}
	

	/**
	 * One source-to-destination pair for a single snapshot; a version copy holds one per member
	 * snapshot.
	 */
	public static class CopyInfo {
		private String snapshotVersionUuid;
		private EMCVNXStorageInfo source;
		private EMCVNXStorageInfo destination;
		
		public String getSnapshotVersionUuid() {
			return snapshotVersionUuid;
		}

		public void setSnapshotVersionUuid(String snapshotId) {
			this.snapshotVersionUuid = snapshotId;
		}

		public EMCVNXStorageInfo getSource() {
			return source;
		}

		public void setSource(EMCVNXStorageInfo source) {
			this.source = source;
		}

		public EMCVNXStorageInfo getDestination() {
			return destination;
		}

		public void setDestination(EMCVNXStorageInfo destination) {
			this.destination = destination;
		}

		/**
		 * Fields are concatenated without a separator between them.
		 */
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append("source:" + source);
			sb.append("destination:" + destination);
			
			return sb.toString();
		}
	}

	/**
	 * Describes either end of a copy; for a primary snapshot the source and destination are the
	 * same instance.
	 */
	public static class EMCVNXStorageInfo {
		private String nodeName;
		/**
		 * Stays 0 when the snapshot has no provider node id, which checkNodeId then compares as
		 * "0".
		 */
		private long nodeId;
		private String storageName;
		private String storagePk;
		private String snapshotName;
		private String siteId;

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public long getNodeId() {
			return nodeId;
		}

		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

		public String getSnapshotName() {
			return snapshotName;
		}

		public void setSnapshotName(String snapshotName) {
			this.snapshotName = snapshotName;
		}
		
		public String getStorageName() {
			return storageName;
		}

		public void setStorageName(String storageName) {
			this.storageName = storageName;
		}

		public String getStoragePk() {
			return storagePk;
		}

		public void setStoragePk(String storagePk) {
			this.storagePk = storagePk;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("node:" + nodeName);
			sb.append(",storage:" + storageName);

			return sb.toString();
		}
	}
	
	/**
	 * Intermediate per-snapshot record, filled in getSnapshotVersionCopies and consumed only by
	 * SnapshotCopies.
	 */
	public static class SnapshotInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		private long sessionId;
		private long protectionTime;
		private boolean primary;
		
		/**
		 * Catalog primary key; its private accessors are still reachable from the enclosing class
		 * because the class is nested.
		 */
		private String pk;
		
		private String versionUuid;

		private EMCVNXStorageInfo srcStorage;
		private EMCVNXStorageInfo destStorage;
		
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

		public String getVersionUuid() {
			return versionUuid;
		}

		public void setVersionUuid(String versionUuid) {
			this.versionUuid = versionUuid;
		}

		public EMCVNXStorageInfo getSrcStorage() {
			return srcStorage;
		}
		
		public void setSrcStorage(EMCVNXStorageInfo srcStorage) {
			this.srcStorage = srcStorage;
		}
		
		public EMCVNXStorageInfo getDestStorage() {
			return destStorage;
		}

		public void setDestStorage(EMCVNXStorageInfo destStorage) {
			this.destStorage = destStorage;
		}
		
		public boolean isPrimary(){
			return this.primary;
		}
		
		public void setPrimary(boolean primary){
			this.primary = primary;
		}

		private String getPrimaryKey(){
			return this.pk;
		}
		
		private void setPrimaryKey(String pk) {
			this.pk = pk;
		}
	}

}
