/*
 * Converts a Volume to and from a Jackson-serializable holder of its fields. fromObject reads each
 * property of a Volume and, through ContextUtil, turns the nested NFS and CIFS targets, the target
 * volume, the initiator list and the mounted CIFS share into their context mirrors. toObject
 * reverses this, building a new Volume from the stored URI and setting the rest. The static nested
 * classes are the mirrors for Volume's own nested types and follow the same fromObject/toObject
 * pairing. Unknown JSON properties are ignored at every level, so extra keys in stored data do not
 * fail deserialization.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage.context;

import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.storage.PolicySpec;
import com.seldevel.ecx.serviceprovider.recovery.storage.Volume;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Set;

/**
 * Used for moving between {@link Volume} and {@link ContextVolume}
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVolume implements
		ContextObject<Volume> {
	@JsonProperty
	private String uri;
	@JsonProperty
	private String sourceUri;
	@JsonProperty
	private String copiesUri;
	@JsonProperty
	private List<String> copyUris;
	@JsonProperty
	private String name;
	@JsonProperty
	private String volumeId;
	@JsonProperty
	private String recoveryPointUri;
	/**
	 * Nested values are held as their context mirrors rather than as Volume types, so Jackson
	 * writes them through the annotated fields of those mirrors.
	 */
	@JsonProperty
	private TargetNFS targetNFS;
	@JsonProperty
	private TargetCIFS targetCIFS;
	@JsonProperty
	private ContextTargetVolume targetVolume;
	@JsonProperty
	private List<TargetInitiator> targetInitiators;
	@JsonProperty
	private MountedCIFS mountedCIFS;
	@JsonProperty
	private String poolName;
	@JsonProperty
	private boolean isRestoreStarted;
	@JsonProperty
	private String fcmId;
	/**
	 * This set, like the copyUris list, is stored as the Volume getter returns it; no copy is made
	 * here.
	 */
	@JsonProperty
	private Set<String> storageHostKeys;
	@JsonProperty
	private String storageVolumeType;

	@Override
	public void fromObject(Volume v) {
		this.uri = v.getUri();
		this.sourceUri = v.getSourceUri();
		this.copiesUri = v.getCopiesUri();
		this.copyUris = v.getCopyUris();
		this.name = v.getName();
		// The volume's getId() is kept under the name volumeId, so the JSON key differs from the
		// Volume property name.
		this.volumeId = v.getId();
		this.recoveryPointUri = v.getRecoveryPointUri();
		this.targetNFS = ContextUtil.getContextObject(v.getTargetNFS(), TargetNFS.class);
		this.targetCIFS = ContextUtil.getContextObject(v.getTargetCIFS(), TargetCIFS.class);
		this.targetVolume = ContextUtil.getContextObject(v.getTargetVolume(), ContextTargetVolume.class);
		this.targetInitiators = ContextUtil.getContextList(v.getTargetInitiators(), TargetInitiator.class);
		this.mountedCIFS = ContextUtil.getContextObject(v.getMountedCIFS(), MountedCIFS.class);
		this.poolName = v.getPoolName();
		this.isRestoreStarted = v.isRestoreStarted();
		this.fcmId = v.getFcmId();
		this.storageHostKeys = v.getStorageHostKeys();
		this.storageVolumeType = v.getStorageVolumeType();
	}

	@Override
	public Volume toObject() {
		// uri is the only value passed to the Volume constructor; every other property is applied
		// by a setter afterwards.
		Volume volume = new Volume(uri);
		volume.setSourceUri(sourceUri);
		volume.setCopiesUri(copiesUri);
		volume.setCopyUris(copyUris);
		volume.setName(name);
		volume.setId(volumeId);
		volume.setRecoveryPointUri(recoveryPointUri);
		// Each nested mirror is turned back through ContextUtil, the counterpart of the
		// getContextObject and getContextList calls in fromObject.
		volume.setTargetNFS(ContextUtil.getObject(targetNFS));
		volume.setTargetCIFS(ContextUtil.getObject(targetCIFS));
		volume.setTargetVolume(ContextUtil.getObject(targetVolume));
		volume.setTargetInitiators(ContextUtil.getObjectList(targetInitiators));
		volume.setMountedCIFS(ContextUtil.getObject(mountedCIFS));
		volume.setPoolName(poolName);
		volume.setRestoreStarted(isRestoreStarted);
		volume.setFcmId(fcmId);
		volume.setStorageHostKeys(storageHostKeys);
		volume.setStorageVolumeType(storageVolumeType);
		return volume;
	}

	/**
	 * Mirror for Volume.TargetNFS, holding its name, path and destination share.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TargetNFS implements
			ContextObject<Volume.TargetNFS> {
		@JsonProperty
		private String name;
		@JsonProperty
		private String path;
		/**
		 * Held as the PolicySpec type itself rather than a context mirror, so it is serialized
		 * with whatever Jackson mapping that type has.
		 */
		@JsonProperty
		private PolicySpec.Subpolicy.Destination.DestinationNFSShare destShare;
		
		@Override
		public void fromObject(Volume.TargetNFS tnfs) {
			this.name = tnfs.getName();
			this.path = tnfs.getPath();
			this.destShare = tnfs.getDestinationNFSShare();
		}

		@Override
		public Volume.TargetNFS toObject() {
			Volume.TargetNFS targetNFS = new Volume.TargetNFS();
			targetNFS.setName(name);
			targetNFS.setPath(path);
			targetNFS.setDestinationNFSShare(destShare);
			return targetNFS;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TargetCIFS implements
			ContextObject<Volume.TargetCIFS> {
		@JsonProperty
		private String name;
		@JsonProperty
		private String path;
		/**
		 * As with TargetNFS, the CIFS destination share keeps its PolicySpec type and is passed by
		 * reference in both directions.
		 */
		@JsonProperty
		private PolicySpec.Subpolicy.Destination.DestinationCIFSShare destShare;

		@Override
		public void fromObject(Volume.TargetCIFS t) {
			this.name = t.getName();
			this.path = t.getPath();
			this.destShare = t.getDestinationCIFSShare();
		}

		@Override
		public Volume.TargetCIFS toObject() {
			Volume.TargetCIFS targetCIFS = new Volume.TargetCIFS();
			targetCIFS.setName(name);
			targetCIFS.setPath(path);
			targetCIFS.setDestinationCIFSShare(destShare);
			return targetCIFS;
		}
	}

	/**
	 * One entry of the volume's initiator list; ContextVolume.fromObject builds a list of these
	 * with ContextUtil.getContextList.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class TargetInitiator implements
			ContextObject<Volume.TargetInitiator> {
		@JsonProperty
		private String name;
		@JsonProperty
		private String type;
		@JsonProperty
		private String host;
		
		@Override
		public void fromObject(Volume.TargetInitiator t) {
			this.name = t.getName();
			this.type = t.getType();
			this.host = t.getHost();
		}

		@Override
		public Volume.TargetInitiator toObject() {
			Volume.TargetInitiator targetInitiator = new Volume.TargetInitiator();
			targetInitiator.setName(name);
			targetInitiator.setType(type);
			targetInitiator.setHost(host);
			return targetInitiator;
		}
	}

	/**
	 * Mirror for Volume.MountedCIFS, keeping the clone volume and share name of a CIFS mount.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MountedCIFS implements
			ContextObject<Volume.MountedCIFS> {
		@JsonProperty
		private String volumeClone;
		@JsonProperty
		String shareName;
		
		@Override
		public void fromObject(Volume.MountedCIFS m) {
			this.volumeClone = m.getVolumeClone();
			this.shareName = m.getshareName();
		}

		@Override
		public Volume.MountedCIFS toObject() {
			Volume.MountedCIFS mountedCIFS = new Volume.MountedCIFS();
			mountedCIFS.setVolumeClone(volumeClone);
			mountedCIFS.setshareName(shareName);
			return mountedCIFS;
		}
	}
}
