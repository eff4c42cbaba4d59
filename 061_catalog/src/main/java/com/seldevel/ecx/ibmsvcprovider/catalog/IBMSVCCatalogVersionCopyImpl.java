/*
 * Looks up flash copy snapshot records in the catalog through the REST client and turns them into
 * version copies, each pairing source volumes with destination volumes. Version ids and copy ids
 * are reduced to flash copy keys, and those keys go into a pk IN filter. Each returned flash copy
 * that has protection info becomes a FlashCopyInfo. FlashCopyCopies groups these by job session
 * and sub-policy, and each group becomes one VersionCopy whose mappings hold one CopyInfo per
 * flash copy. getVersionCopies then keeps only the groups that cover every snapshot of the volume
 * and, when nodes are given, reach one of them.
 */
package com.seldevel.ecx.ibmsvcprovider.catalog;

import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogAttribute;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogFlashCopiesWrapper;
import com.seldevel.ecx.ibmsvcprovider.catalog.type.IBMSVCCatalogObjectWrapper;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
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

/**
 * The following methods are for exposing Version copies, manipulation of version copies 
 * and  related protocol.
 */
public class IBMSVCCatalogVersionCopyImpl {
	private static final Logger logger = LoggerFactory.getLogger(IBMSVCCatalogVersionCopyImpl.class);
	
	/**
	 * Catalog object type queried by both lookups in this class.
	 */
	private static final IBMSVCCatalogAttribute flashcopy_attribute = new IBMSVCCatalogAttribute("ibmflashcopy");

	@Autowired
	private IBMSVCCatalogRestClient catalogRestClient;

	@Autowired
	private IBMSVCCatalogVolumeImpl ibmsvcCatalogVolumeImpl;



	/**
	 * This method determines if a source flash copy snapshot  has been replicated 
	 * to a specified provider node.
	 * 
	 * @param sessionId
	 *            Catalog session id
	 * @param providerNodeIds
	 *            Provider Node Ids
	 * @param volume
	 *            Source Volume
	 * @return boolean true is source flash copy snapshot has been replicated
	 *         this location
	 */
	public boolean isVolumeVersionInSite(String sessionId, List<String> providerNodeIds, IBMSVCVolume volume) {
		// A null node list means no site restriction, so the version counts as present. Without
		// snapshot ids there is nothing to look up, so the answer is false.
		if(providerNodeIds == null) return true;
		
		final ProtectionInfo volumeProtectionInfo = volume.getProtectionInfo();
		if(volumeProtectionInfo == null || volumeProtectionInfo.getSnapshotIds() == null) {
			return false;
		}
		
		// For snapshot ids a and b the filter reads
		// [{"property":"pk","op":"IN","value":["a","b"]}].
		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":"+createFlashCopyQueryParameter(Arrays.asList(volumeProtectionInfo.getSnapshotIds()))+"}]";
		IBMSVCCatalogFlashCopiesWrapper catalogFlashCopiesWrapper = catalogRestClient.getObjectsWithFilter(sessionId, flashcopy_attribute, filter, IBMSVCCatalogFlashCopiesWrapper.class);
		
		if(catalogFlashCopiesWrapper != null && catalogFlashCopiesWrapper.getChildren()!= null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> flashcopyWrapper : catalogFlashCopiesWrapper.getChildren() ) {
				// Only flash copies that carry protection info count. The first one whose provider
				// node id is in the list decides true.
				final IBMSVCFlashCopy flashcopy = flashcopyWrapper.getProperties().getItem();
				if(flashcopy.getProtectionInfo() != null) {
					if(providerNodeIds.indexOf(flashcopy.getProviderNodeId()) != -1) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * This method returns all the version copies for a given volume protection
	 *  version of a Volume.
	 * 
	 * @param sessionId
	 *            Catalog server session id
	 * @param providerNodeIds
	 *            ProviderNodeId 
	 * @param versionId
	 *            volume protection version id
	 * @return  copies of IBM Stored volume version
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, String versionId, List<String> providerNodeIds) {
		// versionId needs at least two dots, otherwise substring throws. The text between the
		// first and last dot is the object id and the text after the last dot is the job session
		// id. For example, "v.123.456" gives objId "123" and jobSessionId "456", and "v.1.2.3"
		// gives "1.2" and "3".
		String objId = versionId.substring(versionId.indexOf('.')+1, versionId.lastIndexOf('.'));
		String jobSessionId = versionId.substring(versionId.lastIndexOf('.')+1);
		
		IBMSVCVolume volume = ibmsvcCatalogVolumeImpl.getVolumeVersion(sessionId, objId, jobSessionId);
		if(volume == null) return Collections.emptyList();
		
		return getVersionCopies(sessionId, volume, providerNodeIds);
	}

	/**
	 * copyId is the underscore-joined list of flash copy primary keys built by FlashCopyCopies. A
	 * filled copy is returned only when those keys form exactly one group. Otherwise the caller
	 * gets an empty VersionCopy rather than null.
	 */
	public VersionCopy getVersionCopy(String sessionId, String copyId) {
		logger.info("Version copy Id:" + copyId);
		VersionCopy versionCopy = new VersionCopy();
		
		String ids[] = copyId.split("_");
		List<VersionCopy> versionCopies = getFlashCopyVersionCopies(sessionId, Arrays.asList(ids));
		if (versionCopies.size() == 1) {
			versionCopy = versionCopies.get(0);
		}
		return versionCopy;
	}
	
    /**
     * This returns numerous version copies associated with a given volume version.
     *
     * @param sessionId IBMSVCCatalog Session Id
     * @param volume    Volume Version IBMSVCVolume object
     * @return copies of IBM Stored volume version
     */
	public List<VersionCopy> getVersionCopies(String sessionId, IBMSVCVolume volume, List<String> providerNodeIds) {
		List<String> allFlashCopiesList = new ArrayList<String>();

		// A volume without snapshot ids yields an empty list without querying the catalog.
		if(volume.getProtectionInfo() == null || volume.getProtectionInfo().getSnapshotIds() == null) return Collections.emptyList();
		String[] snapshotIds = volume.getProtectionInfo().getSnapshotIds();
		allFlashCopiesList.addAll(Arrays.asList(snapshotIds));
		List<VersionCopy> versionCopies = getFlashCopyVersionCopies(sessionId, allFlashCopiesList);
		
		//Apply Post find filter
		List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();
		for(VersionCopy versionCopy: versionCopies){
			List<Object> mappings = versionCopy.getMappings();
			// A group must have at least as many mappings as the volume has snapshots. For
			// example, with three snapshot ids, a session and sub-policy group holding only two
			// flash copies is dropped.
			if(mappings!=null && mappings.size()>=allFlashCopiesList.size()){ //complete copies only
			    if(providerNodeIds == null || checkNodeId(providerNodeIds, mappings)){ //filter out version copies that do not exist on providerNodeId
				    filteredCopies.add(versionCopy);
			    }
			}
		}

		return filteredCopies; 
	}

    
	/**
	 * Returns true when any mapping's destination node id, written as a decimal string, appears in
	 * the list. For example, node id 7 matches "7" but not "07". Every mapping must be a CopyInfo
	 * or the cast throws. A destination whose provider node id was missing carries node id 0 and
	 * so matches "0".
	 */
	private boolean checkNodeId(List<String> providerNodeIds, List<Object> mappings){
		for(Object copyMapping: mappings){
			CopyInfo copyInfo = (CopyInfo)copyMapping;
			if(copyInfo != null) {
				IBMSVCVolumeInfo destination = copyInfo.getDestination();
				if(destination != null){
					if(providerNodeIds.indexOf(String.valueOf(destination.getNodeId())) != -1){
						return true;
					}
				}
			}
		}
		
		return false;
	}

    /**
     * Unlike getVersionCopies, groups are neither checked for completeness nor filtered by node. A
     * null or empty id list returns an empty list before any catalog call.
     */
    public List<VersionCopy> getVersionCopiesIncludingPartial(String sessionId, List<String> flashcopyIds) {
        if (flashcopyIds == null || flashcopyIds.size() == 0) return Collections.emptyList();

        List<VersionCopy> versionCopies = getFlashCopyVersionCopies(sessionId, flashcopyIds);
        return versionCopies;
    }
	
	/**
	 * Queries the given flash copy keys and converts each match with protection info into a
	 * FlashCopyInfo. The results are then grouped into version copies. Keys the catalog does not
	 * return are simply absent.
	 */
	public List<VersionCopy> getFlashCopyVersionCopies(String sessionId, List<String> flashcopyIds) {
		FlashCopyCopies flashcopyCopies = new FlashCopyCopies();

		String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":"+createFlashCopyQueryParameter(flashcopyIds)+"}]";
		IBMSVCCatalogFlashCopiesWrapper catalogFlashCopiesWrapper = catalogRestClient.getObjectsWithPostFilter(sessionId, flashcopy_attribute, filter, IBMSVCCatalogFlashCopiesWrapper.class);
		
		if(catalogFlashCopiesWrapper != null && catalogFlashCopiesWrapper.getChildren()!= null) {
			for(IBMSVCCatalogObjectWrapper<IBMSVCFlashCopy> flashcopyWrapper : catalogFlashCopiesWrapper.getChildren() ) {
				IBMSVCFlashCopy flashcopy = flashcopyWrapper.getProperties().getItem();
				// The item is given the wrapper's pk, which later serves as both the version uuid
				// and one part of the version copy id.
				flashcopy.setPrimaryKey(flashcopyWrapper.getProperties().getPk());
				flashcopy.setParentPrimaryKey(flashcopyWrapper.getProperties().getParentPk());
				com.syncsort.dp.xsb.persistence.dto.ProtectionInfo protectionInfo = flashcopy.getProtectionInfo();
				// Flash copies without protection info are skipped, so they never appear in any
				// version copy.
				if(flashcopy.getProtectionInfo() != null) {
					FlashCopyInfo flashcopyInfo = new FlashCopyInfo();
					flashcopyInfo.setPolicyName(protectionInfo.getPolicyName());
					flashcopyInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
					flashcopyInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
					flashcopyInfo.setProtectionTime(protectionInfo.getProtectionTime());
					flashcopyInfo.setSessionId(flashcopy.getSessionId());					
					flashcopyInfo.setPrimaryKey(flashcopy.getPrimaryKey());
					flashcopyInfo.setVersionUuid(flashcopy.getPrimaryKey());

					// create destination info
					IBMSVCVolumeInfo dstVolInfo = new IBMSVCVolumeInfo();
					dstVolInfo.setNodeName(flashcopy.getHost());
					dstVolInfo.setVolumeName(flashcopy.getTargetVolumeName());
					String providerNodeId = flashcopy.getProviderNodeId();
					if(providerNodeId != null) {
						// A non-numeric provider node id makes parseLong throw
						// NumberFormatException. A null one leaves the node id at 0.
						dstVolInfo.setNodeId(Long.parseLong(providerNodeId));
					}
					dstVolInfo.setVolumePk(flashcopy.getTargetVolumeId());
					dstVolInfo.setFlashCopyName(flashcopy.getName());
					dstVolInfo.setSiteId(flashcopy.getSiteId());

					IBMSVCVolumeInfo srcVolInfo = null;
					// looking for primary
					ProtectionInfo.VolumeInfo primaryVolInfo = protectionInfo.getPrimaryVolumeInfo();
					// With no primary volume info, the flash copy was taken from its own source
					// volume, so the source is built from the flash copy itself and marked
					// primary. Otherwise the source describes the primary volume, and its snapshot
					// name and site come from replication info when that is present.
					if(primaryVolInfo == null) {
						srcVolInfo = new IBMSVCVolumeInfo();
						srcVolInfo.setVolumeName(flashcopy.getSourceVolumeName());
						srcVolInfo.setVolumePk(flashcopy.getSourceVolumeId());
						srcVolInfo.setNodeName(flashcopy.getHost());
						srcVolInfo.setFlashCopyName(flashcopy.getName());
						srcVolInfo.setSiteId(flashcopy.getSiteId());
						// Reuses the destination node id, so the source also gets 0 when no
						// provider node id was given.
						srcVolInfo.setNodeId(dstVolInfo.getNodeId());
						flashcopyInfo.setPrimary(true);
					} else {
						//get Volume info from primary
						srcVolInfo = new IBMSVCVolumeInfo();
						srcVolInfo.setNodeName(primaryVolInfo.getNodeName());
						srcVolInfo.setVolumeName(primaryVolInfo.getName());
						providerNodeId = primaryVolInfo.getProviderNodeId();
						if(providerNodeId != null) {
							srcVolInfo.setNodeId(Long.parseLong(providerNodeId));
						}
						srcVolInfo.setVolumePk(primaryVolInfo.getPrimaryKey());

						ReplicationInfo replInfo = protectionInfo.getReplicationInfo(); 
						if(replInfo != null){
							srcVolInfo.setFlashCopyName(replInfo.getSourceSnapshot());
							srcVolInfo.setSiteId(replInfo.getSourceSiteId());
						}
					}
					flashcopyInfo.setSrcVolume(srcVolInfo);
					flashcopyInfo.setDestVolume(dstVolInfo);

					//now set the mapping between the source and destination volume version copy
					flashcopyCopies.addFlashCopy(flashcopyInfo);
				}
			}
		}
		
		return flashcopyCopies.getVersionCopies();
	}
	

	/**
	 * Wraps each id in double quotes, separated by commas, inside a JSON array. For example, ids
	 * 12 and 34 give ["12","34"], and an empty list gives [].
	 */
	private String createFlashCopyQueryParameter(List<String> flashcopyIds) {
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		StringBuilder sbIds = new StringBuilder();
		for(String id: flashcopyIds) {
			if(sbIds.length() > 0) {
				sbIds.append(",");
			}
			sbIds.append("\"");
			sbIds.append(id);
			sbIds.append("\"");
		}
		sb.append(sbIds);
		sb.append("]");
		return sb.toString();
	}
	

	/**
	 * One end of a copy mapping. nodeId is a primitive long, so it stays 0 when never set.
	 */
	public static class IBMSVCVolumeInfo {
	    private String nodeName;
	    private long nodeId;
	    private String volumeName;
	    private String volumePk;
	    private String flashcopyName;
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
		public String getFlashCopyName() {
			return flashcopyName;
		}
		public void setFlashCopyName(String flashcopyName) {
			this.flashcopyName = flashcopyName;
		}
		public String getSiteId() {
			return siteId;
		}
		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}
		
		/**
		 * Only the node name and volume name are printed.
		 */
		@Override 
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("node:"+nodeName);
			sb.append(",volume:"+volumeName);
			return sb.toString();
		}
	}
	
	//Indicates the copy from Source to Destination volume version copy relationship, representing a single version copy.
	public static class CopyInfo {
		/**
		 * Set from the flash copy's primary key through FlashCopyInfo.getVersionUuid.
		 */
		private String flashcopyVersionUuid;
		private IBMSVCVolumeInfo source; //Source volume
		private IBMSVCVolumeInfo destination;
		
		public String getFlashCopyVersionUuid() {
			return flashcopyVersionUuid;
		}
		public void setFlashCopyVersionUuid(String flashcopyId) {
			this.flashcopyVersionUuid = flashcopyId;
		}
		public IBMSVCVolumeInfo getSource() {
			return source;
		}
		public void setSource(IBMSVCVolumeInfo source) {
			this.source = source;
		}
		public IBMSVCVolumeInfo getDestination() {
			return destination;
		}
		public void setDestination(IBMSVCVolumeInfo destination) {
			this.destination = destination;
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
	 * Collects FlashCopyInfo entries and turns each group into a VersionCopy.
	 */
	public static class FlashCopyCopies {
		//sessionid_subpolicyname->flashcopylist
		private Map<String, List<FlashCopyInfo>> copies = new HashMap<String, List<FlashCopyInfo>>();
		
		public void addFlashCopy(FlashCopyInfo flashcopyInfo) {
			long sessionId = flashcopyInfo.getSessionId();
			String subPolicyName = flashcopyInfo.getSubPolicyName();
			// For example, session 42 and sub-policy daily give key "42_daily", and a null
			// sub-policy gives "42_null".
			String key = sessionId+"_"+subPolicyName;
			List<FlashCopyInfo> flashcopys = copies.get(key);
			if(flashcopys == null) {
				flashcopys = new ArrayList<FlashCopyInfo>();
				copies.put(key, flashcopys);
			}
			flashcopys.add(flashcopyInfo);
		}
		
		/**
		 * The HashMap gives no fixed order between version copies, but mappings within a group
		 * keep insertion order. Policy, sub-policy, times and the primary flag all come from the
		 * group's first flash copy, and copy time is set equal to protection time. oneFlashCopy is
		 * never null, because a list is only created when an entry is added to it.
		 */
		public List<VersionCopy> getVersionCopies() {
			List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
			for(Map.Entry<String, List<FlashCopyInfo>> copy: copies.entrySet()) {
				VersionCopy versionCopy = new VersionCopy();
				List<FlashCopyInfo> flashcopies = copy.getValue();
				List<Object> mappings = new ArrayList<Object>();
				FlashCopyInfo oneFlashCopy = null;
                StringBuilder sbId = new StringBuilder();
				for(FlashCopyInfo flashcopyInfo: flashcopies) {
					if(oneFlashCopy == null) {
						oneFlashCopy = flashcopyInfo;
					}
					
					//create a mapping
					CopyInfo copyInfo = new CopyInfo();
					copyInfo.setSource(flashcopyInfo.getSrcVolume());
					copyInfo.setDestination(flashcopyInfo.getDestVolume());
					copyInfo.setFlashCopyVersionUuid(flashcopyInfo.getVersionUuid());
					mappings.add(copyInfo);
                    // For example, primary keys 11 and 12 give id "11_12", which getVersionCopy
                    // splits back into keys.
                    if(sbId.length() > 0){
                    	sbId.append("_");
                     }
                     sbId.append(flashcopyInfo.getPrimaryKey());
				}
				
				//version copy id is _ separated flash copy primary keys
                versionCopy.setId(sbId.toString());
				//Create protection info
				final VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
				protectionInfo.setPolicyName(oneFlashCopy.getPolicyName());
				protectionInfo.setSubPolicyName(oneFlashCopy.getSubPolicyName());
				protectionInfo.setSubPolicyType(oneFlashCopy.getSubPolicyType());
				protectionInfo.setProtectionTime(oneFlashCopy.getProtectionTime());
				protectionInfo.setCopyTime(oneFlashCopy.getProtectionTime());
			    versionCopy.setPrimary(oneFlashCopy.isPrimary());	
				versionCopy.setProtectionInfo(protectionInfo);
				versionCopy.setMappings(mappings);
				versionCopies.add(versionCopy);
			}
			return versionCopies;
		}
	}

	/**
	 * One flash copy flattened into protection fields plus its source and destination volumes.
	 */
	public static class FlashCopyInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		private long sessionId;
		private long protectionTime;
		private boolean primary;
		private String pk;
		
		private String versionUuid;
		private IBMSVCVolumeInfo srcVolume;
		private IBMSVCVolumeInfo destVolume;
		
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
		public IBMSVCVolumeInfo getSrcVolume() {
			return srcVolume;
		}
		public void setSrcVolume(IBMSVCVolumeInfo srcVolume) {
			this.srcVolume = srcVolume;
		}
		public IBMSVCVolumeInfo getDestVolume() {
			return destVolume;
		}
		public void setDestVolume(IBMSVCVolumeInfo destVolume) {
			this.destVolume = destVolume;
		}
		public boolean isPrimary() {
			return primary;
		}
		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		/**
		 * Private, yet reachable from the enclosing class, since Java lets nested and outer
		 * classes use each other's private members.
		 */
		private String getPrimaryKey() {
			return pk;
		}
		private void setPrimaryKey(String pk) {
			this.pk = pk;
		}
	}
}
