/*
 * One page of a subsystem listing. getList returns the JSON "subsystems" array so
 * Pageable.collateLists can merge the pages into a single list.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk.client;

import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Subsystems extends Pageable<Subsystem> {
	@JsonProperty
	private List<Subsystem> subsystems;

	public List<Subsystem> getSubsystems() {
		return subsystems;
	}

	@Override
	public List<Subsystem> getList() {
		return getSubsystems();
	}
}
