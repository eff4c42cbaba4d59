package com.syncsort.dp.xsb.netappprovider.type;

/** A vserver (SVM) of a cluster. */
public class NetappVserver {

	private String name;
	private String uuid;
	private String vserverSubType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVserverSubType() {
		return vserverSubType;
	}

	public void setVserverSubType(String vserverSubType) {
		this.vserverSubType = vserverSubType;
	}
}
