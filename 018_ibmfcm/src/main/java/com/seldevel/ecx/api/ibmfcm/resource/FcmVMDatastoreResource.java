/*
 * Plain holder for one datastore a VM uses, with its name, LUN id and URL as text. FcmVMResource
 * collects these in its datastores list, and no logic runs in the accessors.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

public class FcmVMDatastoreResource {
	private String datastoreName;
	private String datastoreLunId;
	private String datastoreUrl;

	public String getDatastoreName() {
		return datastoreName;
	}

	public void setDatastoreName(String datastoreName) {
		this.datastoreName = datastoreName;
	}

	public String getDatastoreLunId() {
		return datastoreLunId;
	}

	public void setDatastoreLunId(String datastoreLunId) {
		this.datastoreLunId = datastoreLunId;
	}

	public String getDatastoreUrl() {
		return datastoreUrl;
	}

	public void setDatastoreUrl(String datastoreUrl) {
		this.datastoreUrl = datastoreUrl;
	}
}
