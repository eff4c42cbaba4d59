/*
 * Adds a UUID and a subtype string for one vserver to the fields of DTOProviderBase. Both are
 * plain get/set properties and stay null until set.
 */
package com.syncsort.dp.xsb.netappprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/** A vserver (SVM) of a cluster. */
public class NetappVserver extends DTOProviderBase {

	private String uuid;
	private String vserverSubType;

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
