/*
 * Describes one storage volume used in recovery, built either from a catalog volume or from
 * separate values, and unchangeable after construction. Type tells how the volume is presented,
 * and the is* tests treat FILE and NFS alike as NFS. Equality and hashing cover the name, type and
 * storage fields but not pk or targetStorageServerId, while getKey uses only three storage
 * identifiers.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;

public class Volume { 
	
	private final String name;
	private final Type type;
	private final String storageId;
	private final String storageServerId;
	private final String storageType;
	/**
	 * Taken from the catalog volume's id when built from the catalog.
	 */
	private final String storageVolumeId;
	private final String storageVolumeType;
	private final String pk;
	/**
	 * Null unless passed to a constructor that takes it.
	 */
	private final String targetStorageServerId;
	
	public static enum Type {
		
		FILE, BLOCK,
		CIFS, NFS,
		ATTACHED;
		
	}
	
	/**
	 * Same as the three-argument constructor with no target storage server.
	 */
	public Volume(Catalog.Volume catalogVolume, Type type) {
		this(catalogVolume, type, null);
	}
	
	public Volume(Catalog.Volume catalogVolume, Type type, String targetStorageServerId) {
		super();
		this.name = catalogVolume.getName();
		this.type = type;
		this.storageId = catalogVolume.getStorageId();
		this.storageServerId = catalogVolume.getStorageServerId();
		this.storageType = catalogVolume.getStorageType();
		this.storageVolumeId = catalogVolume.getId();
		this.storageVolumeType = catalogVolume.getStorageVolumeType();
		this.pk = catalogVolume.getPk();
		this.targetStorageServerId = targetStorageServerId;
	}

	/**
	 * Note the argument order: storageType comes before storageId, and storageVolumeType before
	 * storageVolumeId, unlike the field order.
	 */
	public Volume(String name, Type type, String storageType, String storageId, String storageServerId, 
             String storageVolumeType, String storageVolumeId, String pk) {
		
		this(name, type, storageType, storageId, storageServerId, storageVolumeType, storageVolumeId, pk, null);	
	}

	public Volume(String name, Type type, String storageType, String storageId, String storageServerId, 
             String storageVolumeType, String storageVolumeId, String pk, String targetStorageServerId) {
		super();
		this.name = name;
		this.type = type;
		this.storageId = storageId;
		this.storageServerId = storageServerId;
		this.storageType = storageType;
		this.storageVolumeId = storageVolumeId;
		this.storageVolumeType = storageVolumeType;
		this.pk = pk;
		this.targetStorageServerId = targetStorageServerId;
	}
	
	/**
	 * Built from storage id, storage server id and storage volume id only, so two volumes that
	 * differ in name or type share a key while being unequal.
	 */
	public String getKey() {
		return Util.createKey(storageId, storageServerId, storageVolumeId);
	}
	
	public String getName() {
		return name;
	}
	public Type getType() {
		return type;
	}
	/**
	 * FILE counts as NFS too; CIFS, BLOCK and ATTACHED each have their own test.
	 */
	public boolean isNfs() {
		return Type.FILE.equals(this.getType()) || Type.NFS.equals(this.getType());
	}
	public boolean isCifs() {
		return Type.CIFS.equals(this.getType());
	}
	public boolean isBlock() {
		return Type.BLOCK.equals(this.getType());
	}
	public boolean isAttached() {
		return Type.ATTACHED.equals(this.getType());
	}
	public String getStorageId() {
		return storageId;
	}
	public String getStorageServerId() {
		return storageServerId;
	}
	public String getStorageType() {
		return storageType;
	}
	public String getStorageVolumeId() {
		return storageVolumeId;
	}
	public String getStorageVolumeType() {
		return storageVolumeType;
	}
	public String getPk() {
		return pk;
	}

	/**
	 * Combines seven fields with the multiply-by-31 scheme, with null counting as 0; with every
	 * field null the result is 1 multiplied by 31 seven times, wrapped to int. pk and
	 * targetStorageServerId are left out, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((storageId == null) ? 0 : storageId.hashCode());
		result = prime * result + ((storageServerId == null) ? 0 : storageServerId.hashCode());
		result = prime * result + ((storageType == null) ? 0 : storageType.hashCode());
		result = prime * result + ((storageVolumeId == null) ? 0 : storageVolumeId.hashCode());
		result = prime * result + ((storageVolumeType == null) ? 0 : storageVolumeType.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	/**
	 * Compares the same seven fields as hashCode, null-safe, and requires exactly the same class;
	 * volumes that differ only in pk or targetStorageServerId are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Volume other = (Volume) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (storageId == null) {
			if (other.storageId != null)
				return false;
		} else if (!storageId.equals(other.storageId))
			return false;
		if (storageServerId == null) {
			if (other.storageServerId != null)
				return false;
		} else if (!storageServerId.equals(other.storageServerId))
			return false;
		if (storageType == null) {
			if (other.storageType != null)
				return false;
		} else if (!storageType.equals(other.storageType))
			return false;
		if (storageVolumeId == null) {
			if (other.storageVolumeId != null)
				return false;
		} else if (!storageVolumeId.equals(other.storageVolumeId))
			return false;
		if (storageVolumeType == null) {
			if (other.storageVolumeType != null)
				return false;
		} else if (!storageVolumeType.equals(other.storageVolumeType))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	public String getTargetStorageServerId() {
		return targetStorageServerId;
	}

}
