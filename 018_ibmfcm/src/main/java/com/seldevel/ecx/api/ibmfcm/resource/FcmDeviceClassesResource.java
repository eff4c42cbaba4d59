/*
 * A list resource for device classes; the list starts empty and mutable, so addDeviceClass works
 * without a prior setDeviceClasses call.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class FcmDeviceClassesResource extends BaseResourceSupport {

	private List<FcmDeviceClassResource> deviceClasses = new ArrayList<FcmDeviceClassResource>();

	public List<FcmDeviceClassResource> getDeviceClasses() {
		return deviceClasses;
	}

	/**
	 * Replaces the internal list with the caller's list, so later addDeviceClass calls change that
	 * list.
	 */
	public void setDeviceClasses(List<FcmDeviceClassResource> deviceClasses) {
		this.deviceClasses = deviceClasses;
	}

	public void addDeviceClass(FcmDeviceClassResource deviceClass) {
		this.deviceClasses.add(deviceClass);
	}

}
