/*
 * One datastore named by name, url and lunid; IbmFcmVM gathers these into its datastores list
 * through addDatastore.
 */
package com.seldevel.ecx.ibmproviderfcm.type;

public class IbmFcmDatastore {
	private String name;
	private String url;
	private String lunid;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLunid() {
		return lunid;
	}
	public void setLunid(String lunid) {
		this.lunid = lunid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
