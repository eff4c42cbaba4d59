package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * A list of registered backup storages as the storage REST API returns it. Unknown JSON fields are
 * ignored; each storage is kept as its JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Storages {
	@JsonProperty
	private List<Map<String, Object>> storages;

	public List<Map<String, Object>> getStorages() {
		return storages;
	}
}
