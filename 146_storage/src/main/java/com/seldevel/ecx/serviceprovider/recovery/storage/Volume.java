/*
 * Keeps the recovery state of one storage volume: its fixed URI, source and copy URIs, the
 * recovery point it restores from, the NFS, CIFS, volume and initiator targets, the mounted clone,
 * and the keys of the storage hosts it is mapped to. The recovery point is held only as a URI, and
 * storage hosts only as keys; both are looked up through a repository or StorageContext that the
 * caller passes in. The share-name and path helpers build destination names from the policy's
 * destination share, the volume name and an optional clone name. isFc and isIscsi first check that
 * the storage server has interfaces of that kind, then ask the host matched to that server.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Volume implements StorageJobContext.Source {
	/**
	 * Set only by the constructor and has no setter, so it stays the same for the object's
	 * lifetime.
	 */
	private final String uri;
	private String sourceUri;
	private String copiesUri;
	private List<String> copyUris;
	private String name;
	private String volumeId;
	private String recoveryPointUri;
	private TargetNFS targetNFS;
	private TargetCIFS targetCIFS;
	private TargetVolume targetVolume;
	private List<TargetInitiator> targetInitiators;
	private MountedCIFS mountedCIFS;
	private String poolName;
	private boolean isRestoreStarted;
	private String fcmId;
	/**
	 * Stores host keys rather than StorageHost objects; setStorageHostKeys replaces the whole set.
	 */
	private Set<String> storageHostKeys = new HashSet<String>();
	private String storageVolumeType;

	public Volume(final String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	@Override
	public String getCopiesUri() {
		return copiesUri;
	}

	public void setCopiesUri(String copiesUri) {
		this.copiesUri = copiesUri;
	}

	@Override
	public List<String> getCopyUris() {
		return copyUris;
	}

	@Override
	public void setCopyUris(List<String> copyUris) {
		this.copyUris = copyUris;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getId() {
		return volumeId;
	}

	public void setId(String id) {
		this.volumeId = id;
	}
	
	/**
	 * @return the poolName
	 */
	public String getPoolName() {
		return poolName;
	}

	/**
	 * @param poolName the poolName to set
	 */
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public boolean isRestoreStarted() {
		return isRestoreStarted;
	}

	public void setRestoreStarted(boolean isRestoreStarted) {
		this.isRestoreStarted = isRestoreStarted;
	}

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}
	
	public boolean isFcm(){
		// A non-empty value counts as FCM even if it is only whitespace.
		if(fcmId != null && !fcmId.isEmpty()){
			return true;
		}
		return false;
	}

	@Override
	public String getRecoveryPointUri() {
		return recoveryPointUri;
	}

	public void setRecoveryPointUri(String recoveryPointUri) {
		this.recoveryPointUri = recoveryPointUri;
	}

	public RecoveryPoint getRecoveryPoint(StorageRecoveryRepositories repos) {
		return repos.getRecoveryPoint(recoveryPointUri);
	}

	public RecoveryPoint.Snapshot getSnapshot(StorageRecoveryRepositories repos, EnumMessageSource ems) {
		RecoveryPoint.Snapshot snapshot = null;
		RecoveryPoint rp = this.getRecoveryPoint(repos);
		// Returns null when the recovery point URI does not resolve. A non-null id, even an empty
		// one, always selects lookup by id; the volume name is used only when id is null.
		if (rp != null) {
			String id = this.getId();
			if (id != null) snapshot = rp.getSnapshotByVolumeId(ems, id);
			else snapshot = rp.getSnapshotByVolumeName(ems, this.getName());
		}
		return snapshot;
	}

	public TargetNFS getTargetNFS() {
		return targetNFS;
	}

	public void setTargetNFS(TargetNFS targetNFS) {
		this.targetNFS = targetNFS;
	}
	/**
	 * Returns the CIFS share name for this volume. When bAll2One is set and
	 * no share name prefix is given, the clone name is used for uniqueness.
	 */
	public String getTargetCIFSsharename(PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare,
			String cloneName, boolean bAll2One) {

		// With bAll2One, a non-empty prefix wins: prefix "p" and volume name "vol1" give "p_vol1".
		// Without a prefix, cloneName is returned, and a fixed placeholder text is returned when
		// cloneName is null.
		if (bAll2One) {
			if (destShare != null && destShare.getshareNamePrefix() != null && !destShare.getshareNamePrefix().isEmpty()) {
				return destShare.getshareNamePrefix() + "_" + getName();
			}
			if (cloneName != null)
				return cloneName;
			else
				return "Generated from snapshot clone name";
		} else {
			// Without bAll2One the clone name is ignored: the prefix form is tried first, then the
			// share's own name, which may itself be null. A null destShare gives null.
			if (destShare != null) {
				if (destShare.getshareNamePrefix() != null && !destShare.getshareNamePrefix().isEmpty()) {
					return destShare.getshareNamePrefix() + "_" + getName();
				}
				return destShare.getshareName();
			} else {
				return null;
			}
		}
	}
		
	public String getTargetCIFSsharename(String cloneName, boolean bAll2One) {
		// targetCIFS must already be set; otherwise this dereference throws NullPointerException.
		return getTargetCIFSsharename (this.targetCIFS.getDestinationCIFSShare(), cloneName, bAll2One);
	}
	
	/** 
	 * Returns the NFS path for this volume. When bAll2One is set and no path
	 * name prefix is given, the clone name is used for uniqueness.
	 */
	public String getTargetNFSpath(PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare, String cloneName, boolean bAll2One) {

		// Same choice of cases as the CIFS share name, but results get a leading slash: prefix "p"
		// and volume "vol1" give "/p_vol1", and clone "c1" gives "/c1". The null-clone placeholder
		// gets no slash.
		if (bAll2One) {
			if (destShare != null && destShare.getpathNamePrefix() != null && !destShare.getpathNamePrefix().isEmpty()) {				
				return "/" + destShare.getpathNamePrefix() + "_" + getName();
			}
			if (cloneName != null)
				return "/" + cloneName;
			else
				return "Generated from snapshot clone name";
		} else {
			if (destShare != null) {
				if (destShare.getpathNamePrefix() != null && !destShare.getpathNamePrefix().isEmpty()) {				
					return "/" + destShare.getpathNamePrefix() + "_" + getName();
				}				
				return "/" + destShare.getpathName();
			} else {
				return null;
			}
		}
	}

	public String getTargetNFSpath(String cloneName, boolean bAll2One) {
		// targetNFS must already be set; otherwise this dereference throws NullPointerException.
		return getTargetNFSpath (this.targetNFS.getDestinationNFSShare(), cloneName, bAll2One);
	}
		
	/**
	 *  Returns true if a target NFS share is specified.
	 */
	public boolean isNfsSpecificied(){
		TargetNFS targetNfs = this.getTargetNFS();
		
		// A TargetNFS whose destination share is null counts as not specified.
		if(targetNfs != null && targetNfs.getDestinationNFSShare() != null){
			return true;
		}
		
		return false;
	}
	
	/**
	 *  Returns true if a target CIFS share is specified.
	 */
	public boolean isCIFSSpecificied(){
		TargetCIFS targetCIFS = this.getTargetCIFS();
		
		// A TargetCIFS whose destination share is null counts as not specified.
		if(targetCIFS != null && targetCIFS.getDestinationCIFSShare() != null){
			return true;
		}
		
		return false;
	}
	
	public TargetCIFS getTargetCIFS() {
		return targetCIFS;
	}

	public void setTargetCIFS(TargetCIFS targetCIFS) {
		this.targetCIFS = targetCIFS;
	}

	public TargetVolume getTargetVolume() {
		return targetVolume;
	}
	
	public void setTargetVolume(TargetVolume targetVolume) {
		this.targetVolume = targetVolume;
	}
	
	public List<TargetInitiator> getTargetInitiators() {
		return targetInitiators;
	}

	public void setTargetInitiators(List<TargetInitiator> targetInitiators) {
		this.targetInitiators = targetInitiators;
	}

	public MountedCIFS getMountedCIFS() {
		return mountedCIFS;
	}

	public void setMountedCIFS(MountedCIFS mountedCIFS) {
		this.mountedCIFS = mountedCIFS;
	}
	
	public Collection<StorageHost> getStorageHosts(StorageContext sc) {
		// Keys are looked up in sc on every call, and keys the context does not know are dropped,
		// so the list can be shorter than the key set. The order follows HashSet iteration and is
		// not fixed.
		List<StorageHost> hosts = new ArrayList<StorageHost>(storageHostKeys.size());
		for (final String storageHostKey : storageHostKeys) {
			StorageHost host = sc.getStorageHost(storageHostKey);
			if (host != null) {
				hosts.add(host);
			}
		}
		return hosts;
	}
	
	public void clearStorageHost() {
		storageHostKeys.clear();	
	}
	
	public void addStorageHost(StorageHost host) {
		// Only the host's key is kept, so adding the same host twice leaves a single entry.
		storageHostKeys.add(host.getKey());
	}

	public Set<String> getStorageHostKeys() {
		return storageHostKeys;
	}

	public void setStorageHostKeys(Set<String> storageHostKeys) {
		this.storageHostKeys = storageHostKeys;
	} 
	
	public boolean isFc(StorageContext sc, String storageServerKey){
		Collection<StorageNetInterface> fcNifs = sc.getStorageFcNetInterface(storageServerKey, null);
		// Returns false as soon as the server has no FC interfaces, without looking at any host.
		if(fcNifs == null || fcNifs.isEmpty()){
			return false;
		}
		
		// The first host whose server key matches, ignoring case, decides the result. If several
		// hosts share that server, which one answers depends on set order.
		for(StorageHost host : this.getStorageHosts(sc)){
			if(host.getStorageServerKey().equalsIgnoreCase(storageServerKey)){
				return host.isFc();
			}
		}
		
		return false;
	}
	
	public boolean isIscsi(StorageContext sc, String storageServerKey){
		// Mirrors isFc, but with the server's iSCSI interfaces and the host's iSCSI flag.
		Collection<StorageNetInterface> iscsNifs = sc.getStorageIscsiNetInterface(storageServerKey, null);
		if(iscsNifs == null || iscsNifs.isEmpty()){
			return false;
		}
		
		for(StorageHost host : this.getStorageHosts(sc)){
			if(host.getStorageServerKey().equalsIgnoreCase(storageServerKey)){
				return host.isIcsi();
			}
		}
		
		return false;
	}
	
	

	public String getStorageVolumeType() {
		return storageVolumeType;
	}

	public void setStorageVolumeType(String storageVolumeType) {
		this.storageVolumeType = storageVolumeType;
	}

	public static class Mounted {  
		
	}
	
	public static class TargetNFS{
		/**
		 * name comes from the volume and path from the share's pathName.
		 */
		private String name;
		private String path;
		private PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare;		
	
		public TargetNFS(){
			
		}
		
		public TargetNFS(final Volume vol, PolicySpec.Subpolicy.Destination.DestinationNFSShare destNFSShare) {
			this.destShare = destNFSShare;
			setName(vol.getName());
			// With a null share, path stays unset.
			if (destShare != null) {
				setPath(destShare.getpathName());
			}
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getPath() {
			return path;
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		public PolicySpec.Subpolicy.Destination.DestinationNFSShare getDestinationNFSShare() {
			return destShare;
		}

		public void setDestinationNFSShare(PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare) {
			this.destShare = destShare;
			// A null share clears destShare but leaves the previous path in place.
			if (this.destShare != null) {
				setPath(destShare.getpathName());
			}
		}
		
		public List<PolicySpec.Subpolicy.Destination.DestinationNFSShare.NFSRule> getRules() {
			// The rules, permissions and default-access getters all return null while no share is
			// set.
			if (destShare != null) {
				return destShare.getrules();
			} else {
				return null;
			}
		}
		
		public List<PolicySpec.Subpolicy.Destination.Permission> getPermissions() {
			if (destShare != null) {
				return destShare.getPermissions();
			} else {
				return null;
			}
		}
		
		public String getDefaultAccess() {
			if (destShare != null) {
				return destShare.getDefaultAccess();
			} else {
				return null;
			}
		}
	}
	
	public static class TargetCIFS {
		private String name;
		private String path;
		private PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare;	
	
		public TargetCIFS(){
			
		}
		
		public TargetCIFS(final Volume vol, PolicySpec.Subpolicy.Destination.DestinationCIFSShare destCIFSShare) {
			// This constructor fills name from the share name, while setDestinationCIFSShare fills
			// path from it, so the two ways of setting a share fill different fields.
			this.destShare = destCIFSShare;
			if (this.destShare != null) {
				setName(this.destShare.getshareName());
			}
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getPath() {
			return path;
		}
		
		public void setPath(String path) {
			this.path = path;
		}
		
		public PolicySpec.Subpolicy.Destination.DestinationCIFSShare getDestinationCIFSShare() {
			return destShare;
		}

		public void setDestinationCIFSShare(PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare) {
			this.destShare = destShare;
			if (this.destShare != null) {
				setPath(this.destShare.getshareName());
			}
		}
		
		public PolicySpec.Subpolicy.Destination.DestinationCIFSShare.CIFSRule getRules() {
			if (this.destShare != null) {
				return destShare.getrules();
			} else {
				return null;
			}
		}
	}
	
	public static class MountedCIFS {
		private String volumeClone;
		String shareName;
		
		public MountedCIFS(){
			
		}
		
		/**
		 * Keeps only the clone's name; getVolumeClone(sc) looks the volume up again by that name.
		 */
		public MountedCIFS(StorageVolume volumeClone){
			setVolumeClone(volumeClone.getName());
		}

		public String getVolumeClone() {
			return volumeClone;
		}
		
		public void setVolumeClone(String volume) {
			this.volumeClone = volume;
		}
		
		public StorageVolume getVolumeClone(StorageContext sc) {
			return sc.getStorageVolume(volumeClone);
		}
		
		public String getshareName(){
			return shareName;
		}
		
		public void setshareName(String sharename){
			this.shareName = sharename;
		}
		
	}
	
	public static class TargetInitiator {
		/**
		 * Compared without regard to case in isIscsi.
		 */
		public static final String ISCSI = "ISCSI";
		
		private String name;
		private String type;
		private String host;
		
		public TargetInitiator() {
			
		}
		
		public TargetInitiator(final Volume vol, PolicySpec.Subpolicy.Destination.Initiator destInitiator) {
			// Type must be set before name, because setName checks isFc to decide whether to
			// normalise the name; reversing the order would skip FC normalisation.
			setType(destInitiator.getresourceType());
			setName(destInitiator.getName());			
			setHost(destInitiator.gethostName());					
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
			// FC names are lowercased. A 16-character name is also split into colon-separated
			// pairs: "500A0982ABCD1234" becomes "50:0a:09:82:ab:cd:12:34". Names of any other
			// length are only lowercased.
			if (this.isFc()) {
				//to lowercase
				this.name = this.name.toLowerCase();
				//in certain cases, the wwpn might not have ':'. 
				if (this.name.length() == 16) {
					String wwpn = "";
					// Steps two characters at a time; with exactly 16 characters this yields eight
					// pairs, with a colon before every pair but the first.
					for (int i = 0; i + 1 < this.name.length(); i = i + 2) {
						if (!wwpn.isEmpty()) {
							wwpn += ":";
						}
						wwpn += this.name.substring(i, i + 2);						
					}
					this.name = wwpn;
				}
			}
		}

		public String getType() {
			return type;
		}
		
		public boolean isIscsi() {			
			return ISCSI.equalsIgnoreCase(type);
		}

		public boolean isFc() {			
			// Matches the type "FC" without regard to case; any other type, including null, gives
			// false.
			return "FC".equalsIgnoreCase(type);
		}
		
		public void setType(String type) {
			this.type = type;
		}

		public String getHost() {
			return host;
		}

		public void setHost(String host) {
			this.host = host;
		}
		
	}
}
