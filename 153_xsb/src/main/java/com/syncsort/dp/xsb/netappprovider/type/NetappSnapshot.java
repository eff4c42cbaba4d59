/*
 * Carries one volume snapshot as get/set properties over DTOProviderBase: its vserver and volume,
 * SnapMirror label, recovery point, owning vfiler, version and instance UUIDs, and its creation
 * time.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** A snapshot of a volume; createUTC is its creation time in epoch seconds. */
public class NetappSnapshot extends DTOProviderBase {

	private String vserver;
	private String snapMirrorLabel;
	private String recoveryPoint;
	private String volume;
	private String owningVfiler;
	/**
	 * The version UUID and the instance UUID are set separately; nothing here derives one from the
	 * other.
	 */
	private String versionUUID;
	private String instanceUUID;
	/**
	 * Counted in epoch seconds, not milliseconds: 3600 means one hour after the epoch. As a
	 * primitive it reads 0, the epoch itself, when it was never set.
	 */
	private long createUTC;

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getOwningVfiler() {
		return owningVfiler;
	}

	public void setOwningVfiler(String owningVfiler) {
		this.owningVfiler = owningVfiler;
	}

	public String getVersionUUID() {
		return versionUUID;
	}

	public void setVersionUUID(String versionUUID) {
		this.versionUUID = versionUUID;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public void setInstanceUUID(String instanceUUID) {
		this.instanceUUID = instanceUUID;
	}

	public long getCreateUTC() {
		return createUTC;
	}

	public void setCreateUTC(long createUTC) {
		this.createUTC = createUTC;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getSnapMirrorLabel() {
		return snapMirrorLabel;
	}

	public void setSnapMirrorLabel(String snapMirrorLabel) {
		this.snapMirrorLabel = snapMirrorLabel;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
}
