/*
 * Describes one volume: its vserver, UUID, owning vfiler, aggregate, junction path, total and used
 * size, and whether space reserve is on. For a clone, the nested VolumeClone adds the parent
 * volume and snapshot. All are plain get/set properties over DTOProviderBase, with no values
 * derived here.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** A volume of a vserver. */
public class NetappVolume extends DTOProviderBase {

	/** Where a clone volume comes from: its parent volume and the parent's snapshot. */
	public static class VolumeClone {

		/**
		 * The parent volume and the parent snapshot are held as names only; nothing checks that
		 * they exist.
		 */
		private String parentName;
		private String parentSnapshotName;

		public String getParentName() {
			return parentName;
		}

		public void setParentName(String parentName) {
			this.parentName = parentName;
		}

		public String getParentSnapshotName() {
			return parentSnapshotName;
		}

		public void setParentSnapshotName(String parentSnapshotName) {
			this.parentSnapshotName = parentSnapshotName;
		}
	}

	private String vserver;
	private String uuid;
	private String owningVfiler;
	private String aggregate;
	private String junctionPath;
	/**
	 * Primitive longs, so sizes that were never set read as 0. Free space is not stored: it is
	 * sizeTotal minus sizeUsed, so 1000 and 250 leave 750, in whatever unit the setters were
	 * given.
	 */
	private long sizeTotal;
	private long sizeUsed;
	/**
	 * A primitive, so it reads false when it was never set.
	 */
	private boolean spaceReserveEnabled;
	/** Null for a volume that is not a clone. */
	private VolumeClone volumeClone;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getOwningVfiler() {
		return owningVfiler;
	}

	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

	public String getAggregate() {
		return aggregate;
	}

	public void setAggregate(String aggregate) {
		this.aggregate = aggregate;
	}

	public String getJunctionPath() {
		return junctionPath;
	}

	public void setJunctionPath(String junctionPath) {
		this.junctionPath = junctionPath;
	}

	public long getSizeTotal() {
		return sizeTotal;
	}

	public void setSizeTotal(long sizeTotal) {
		this.sizeTotal = sizeTotal;
	}

	public long getSizeUsed() {
		return sizeUsed;
	}

	public void setSizeUsed(long sizeUsed) {
		this.sizeUsed = sizeUsed;
	}

	public boolean isSpaceReserveEnabled() {
		return spaceReserveEnabled;
	}

	public void setSpaceReserveEnabled(boolean spaceReserveEnabled) {
		this.spaceReserveEnabled = spaceReserveEnabled;
	}

	public VolumeClone getVolumeClone() {
		return volumeClone;
	}

	public void setVolumeClone(VolumeClone volumeClone) {
		this.volumeClone = volumeClone;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}
}
