/*
 * Holds one LUN as get/set properties over DTOProviderBase: its path, volume, vserver, serial
 * number and UUID, whether it is mapped, and the initiator groups it maps to.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** A LUN of a volume. */
public class NetappLun extends DTOProviderBase {

	private String path;
	private String volume;
	private String vserver;
	private String serialNumber;
	private String lunUUID;
	/**
	 * A primitive, so a LUN whose flag was never set reads as not mapped.
	 */
	private boolean mapped;
	/**
	 * Nothing here ties this array to the mapped flag; the two are set separately and can
	 * disagree.
	 */
	private NetappIGroup[] iGroupList;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLunUUID() {
		return lunUUID;
	}

	public void setLunUUID(String lunUUID) {
		this.lunUUID = lunUUID;
	}

	public boolean isMapped() {
		return mapped;
	}

	public void setMapped(boolean mapped) {
		this.mapped = mapped;
	}

	public NetappIGroup[] getiGroupList() {
		return iGroupList;
	}

	public void setiGroupList(NetappIGroup[] iGroupList) {
		this.iGroupList = iGroupList;
	}
}
