/*
 * Input describing a log backup availability query: which resource ids, a start and end time given
 * as strings, and a copy location. It has only getters, so its fields are set only through
 * reflection, such as JSON binding.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.versioncopy.CopySearchRequest;

import java.util.List;

public class ApplicationLogBackupAvailabilityRequest {

	private List<String> resourceIds;
	private String startTime;
	private String endTime;
	private CopySearchRequest.Location location;
	
	public List<String> getResourceIds() {
		return resourceIds;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public CopySearchRequest.Location getLocation() {
		return location;
	}
}
