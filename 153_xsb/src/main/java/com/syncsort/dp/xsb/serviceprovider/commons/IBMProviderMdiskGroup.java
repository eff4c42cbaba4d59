/*
 * A Jackson-bound bean whose id, ibmId and name come from JSON keys of the same names. Any other
 * keys are dropped.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An IBM storage MdiskGroup as read from its REST resource.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMProviderMdiskGroup {

	private String id;
	/**
	 * Unlike IBMProviderVolumeGroup, no alias maps "ibmSvcId" onto this field, so only the key
	 * "ibmId" fills it.
	 */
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
