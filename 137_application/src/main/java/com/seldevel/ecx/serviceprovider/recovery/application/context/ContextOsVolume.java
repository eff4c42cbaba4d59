/*
 * Converts an OsVolume into a Jackson-serializable snapshot and back, field by field. fromObject
 * copies the plain fields and lists, turns disks into ContextDisk entries through
 * ContextUtil.getContextList, and keeps the backing only when it is a PhysicalBacking. toObject
 * builds the volume from its uri, applies the setters, and unwraps the disks and backing.
 * ContextPhysicalBaking and ContextDisk are the nested snapshots for those two parts.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextOsVolume implements ContextObject<OsVolume> {

	@JsonProperty("uri")
	private String _uri;
	
	/**
	 * Boxed so that a snapshot without the key loads as null, which toObject reads as true.
	 */
	@JsonProperty("isSource")
	private Boolean _isSource;
	
	@JsonProperty("copiesUri")
	private String _copiesUri;
	
	@JsonProperty("copyUris")
	private List<String> _copyUris;
	
	@JsonProperty("recoveryPointUri")
	private String _recoveryPointUri;
	
	@JsonProperty("order")
	private Integer _order;
	
	@JsonProperty("name")
	private String _name;
	
	@JsonProperty("vmUris")
	private List<String> _vmUris;

	/**
	 * Filled from getManagementServerUri but restored through setVCenterUri.
	 */
	@JsonProperty("managementServerUri")
	private String _managementServerUri;

	@JsonProperty("oldMountPoints")
	private List<String> _oldMountPoints;

	@JsonProperty("newMountPoints")
	private List<String> _newMountPoints;

	/**
	 * A primitive, so a snapshot missing pit restores a point in time of 0.
	 */
	@JsonProperty("pit")
	private long _pit;

	@JsonProperty("targetAppHostUri")
	private String _targetAppHostUri;

	@JsonProperty("physicalBacking")
	private ContextPhysicalBaking _physicalBacking;
	
	@JsonProperty("lvName")
	private String _lvName;

	@JsonProperty("vgName")
	private String _vgName;

	@JsonProperty("fsType")
	private String _fsType;
	
	@JsonProperty("volumeSerialNo")
	private String _volumeSerialNo;
	
	@JsonProperty("disks")
	private List<ContextDisk> _disks;
	
	@JsonProperty("volumeId")
	private String _volumeId;
	
	@JsonProperty("isMountNeeded")
	private Boolean _isMountNeeded;
	
	@Override
	public void fromObject(OsVolume obj) {
		_uri = obj.getUri();
		_copiesUri = obj.getCopiesUri();
		_isSource = new Boolean(obj.isSource());
		_copyUris = obj.getCopyUris();
		_recoveryPointUri = obj.getRecoveryPointUri();
		_order = obj.getOrder();
		_name = obj.getName();
		_vmUris = obj.getTargetVmUris();
		_managementServerUri = obj.getManagementServerUri();
		_oldMountPoints = obj.getOldMountPoints();
		_newMountPoints = obj.getNewMountPoints();
		_pit = obj.getPointInTime();
		_targetAppHostUri = obj.getTargetAppHostUri();
		_lvName = obj.getLvName();
		_vgName = obj.getVgName();
		_fsType = obj.getFsType();
		_volumeSerialNo = obj.getVolumeSerialNo();
		_disks = ContextUtil.getContextList(obj.getDisks(), ContextDisk.class);
		_volumeId = obj.getId();
		_isMountNeeded = obj.getMountNeeded();
		// Any Backing that is not a PhysicalBacking, including null, leaves _physicalBacking
		// unset. Such a volume comes back from toObject with a null backing.
		OsVolume.Backing bk = obj.getBacking();
		if (bk instanceof OsVolume.PhysicalBacking) {
			_physicalBacking = ContextUtil.getContextObject((OsVolume.PhysicalBacking) bk, ContextPhysicalBaking.class);
		}
	}

	@Override
	public OsVolume toObject() {
		OsVolume obj = new OsVolume(_uri);
		// A missing isSource defaults to true. A snapshot with no isSource key therefore restores
		// a source volume.
		obj.setSource(_isSource==null? true:_isSource.booleanValue());
		obj.setCopiesUri(_copiesUri);
		obj.setCopyUris(_copyUris);
		obj.setRecoveryPointUri(_recoveryPointUri);
		obj.setOrder(_order);
		obj.setName(_name);
		obj.setTargetVmUris(_vmUris);
		obj.setVCenterUri(_managementServerUri);
		obj.setOldMountPoints(_oldMountPoints);
		obj.setNewMountPoints(_newMountPoints);
		obj.setPointInTime(_pit);
		obj.setTargetAppHostUri(_targetAppHostUri);
		obj.setLvName(_lvName);
		obj.setVgName(_vgName);
		obj.setFsType(_fsType);
		obj.setVolumeSerialNo(_volumeSerialNo);
		obj.setDisks(ContextUtil.getObjectList(_disks));
		obj.setId(_volumeId);
		obj.setMountNeeded(_isMountNeeded);
		// Starts as null so that a snapshot without physical backing still calls setBacking(null)
		// explicitly.
		OsVolume.Backing backing = null;
		if (_physicalBacking != null) {
			backing = (OsVolume.Backing) ContextUtil.getObject(_physicalBacking);
		}
		obj.setBacking(backing);
		return obj;
	}

	/**
	 * Holds only the raw volume URIs, which are passed straight to the PhysicalBacking constructor
	 * on restore.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContextPhysicalBaking implements ContextObject<OsVolume.PhysicalBacking> {

		@JsonProperty("rawVolumeUris")
		private List<String> _rawVolumeUris;

		public ContextPhysicalBaking() { }

		@Override
		public void fromObject(OsVolume.PhysicalBacking obj) {
			_rawVolumeUris = obj.getRawVolumeUris();
		}

		@Override
		public OsVolume.PhysicalBacking toObject() {
			OsVolume.PhysicalBacking bk = new OsVolume.PhysicalBacking(_rawVolumeUris);
			return bk;
		}
		
	}

	/**
	 * Unlike the other context classes here, this one has no ignoreUnknown annotation. An
	 * unexpected key in a disk entry then falls under the ObjectMapper's own unknown-property
	 * setting.
	 */
	public static class ContextDisk implements ContextObject<OsVolume.Disk> {

		@JsonProperty("parentDisk")
		private String _parentDisk;
		
		@JsonProperty("partition")
		private String _partition;
		
		@JsonProperty("partitionType")
		private String _partitionType;

		public ContextDisk() { }

		@Override
		public void fromObject(OsVolume.Disk obj) {
			_parentDisk = obj.getParentDisk();
			_partition = obj.getPartition();
			_partitionType = obj.getPartitionType();
		}

		@Override
		public OsVolume.Disk toObject() {
			// All three arguments are Strings in the order parentDisk, partition, partitionType,
			// so swapping any of them would still compile.
			OsVolume.Disk bk = new OsVolume.Disk(_parentDisk, _partition, _partitionType);
			return bk;
		}
		
	}

}
