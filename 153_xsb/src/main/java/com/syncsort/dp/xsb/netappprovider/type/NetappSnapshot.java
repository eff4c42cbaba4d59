package com.syncsort.dp.xsb.netappprovider.type;

import java.util.Date;

/** A snapshot of a volume. */
public class NetappSnapshot {

	/** The creation time (createUTC is in epoch seconds). */
	public Date getCreationTime() {
		return new Date(createUTC * 1000);
	}

	private String name;
	private String volume;
	private String owningVfiler;
	private String versionUuid;
	private long createUTC;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getVersionUuid() {
		return versionUuid;
	}

	public void setVersionUuid(String versionUuid) {
		this.versionUuid = versionUuid;
	}

	public long getCreateUTC() {
		return createUTC;
	}

	public void setCreateUTC(long createUTC) {
		this.createUTC = createUTC;
	}
}
