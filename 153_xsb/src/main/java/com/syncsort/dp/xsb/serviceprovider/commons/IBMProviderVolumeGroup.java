package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An IBM storage VolumeGroup as read from its REST resource.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMProviderVolumeGroup {

	private String id;
	/** The id of the IBM SVC registration the group belongs to (the resource's "ibmSvcId"). */
	@JsonAlias("ibmSvcId")
	private String ibmId;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIbmId() {
		return ibmId;
	}

	public void setIbmId(String ibmId) {
		this.ibmId = ibmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
