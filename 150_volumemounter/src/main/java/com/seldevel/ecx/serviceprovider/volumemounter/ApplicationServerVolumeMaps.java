/*
 * Carries an application server's URL with the list of volume maps that mount returns for it; a
 * plain bean, read and written only through its accessors.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import java.util.List;

public class ApplicationServerVolumeMaps {
	private String appServerUrl;
	private List<VolumeMap> volumeMaps;

	public String getAppServerUrl() {
		return appServerUrl;
	}

	public void setAppServerUrl(String appServerUrl) {
		this.appServerUrl = appServerUrl;
	}

	public List<VolumeMap> getVolumeMaps() {
		return volumeMaps;
	}

	public void setVolumeMaps(List<VolumeMap> volumeMaps) {
		this.volumeMaps = volumeMaps;
	}
}
