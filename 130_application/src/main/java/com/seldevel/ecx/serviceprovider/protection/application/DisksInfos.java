package com.seldevel.ecx.serviceprovider.protection.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Wrapper for a JSON list of application disks (the "disks" of an application disk collection).
 * Unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DisksInfos
{
	@JsonProperty
	private List<Disk> disks;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Disk
	{
		@JsonProperty
		private String id;

		@JsonProperty
		private String uuid;

		public String getId() {
			return id;
		}

		public String getUuid() {
			return uuid;
		}
	}

	public List<Disk> getDisks() {
		return disks;
	}
}
