/*
 * Pairs a source Volume with its clone Volume and a StorageVolume as one entry of an
 * ApplicationServerVolumeMaps list; a plain bean with no checks, so any field stays null until
 * set.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;

public class VolumeMap {
	private Volume source;
	private Volume clone;
	private StorageVolume svClone;

	public Volume getSource() {
		return source;
	}

	public void setSource(Volume source) {
		this.source = source;
	}

	public Volume getClone() {
		return clone;
	}

	public void setClone(Volume clone) {
		this.clone = clone;
	}

	public StorageVolume getSvClone() {
		return svClone;
	}

	public void setSvClone(StorageVolume svClone) {
		this.svClone = svClone;
	}
}
