/*
 * Carries one CIFS share as get/set properties: its share name, access path, volume and vserver.
 */
package com.syncsort.dp.xsb.netappprovider.type;

/** A CIFS share of a vserver. */
public class NetappCifsShare {

	/** The share is known by its share name. */
	public String getName() {
		// getName and getShareName read the same field, so a value set through setShareName is
		// returned by both.
		return shareName;
	}


	private String shareName;
	private String accessPath;
	private String volume;
	private String vserver;

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public String getAccessPath() {
		return accessPath;
	}

	public void setAccessPath(String accessPath) {
		this.accessPath = accessPath;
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
}
