package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One version of a disk of an application server. Its id is the version id
 * (disk.{uuid}.{sessionId}) and replaces the disk uuid the parent gives.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDiskVersionResource extends ApplicationDiskResource {

	private String id;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Null when the disk or its protection info is missing.
	 */
	public Long getProtectionTime() {
		if (getDisk() == null || getDisk().getProtectionInfo() == null) {
			return null;
		}
		return getDisk().getProtectionInfo().getProtectionTime();
	}
}
