/*
 * Holds a fixed table from the short resource-type codes found in metadata paths to catalog object
 * names. HypervisorSupportedObjectMapper builds one for each lookup.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

import java.util.HashMap;
import java.util.Map;

public class HypervisorSupportedObjectManager {

	private final Map<String, String> map = new HashMap<>();

	public HypervisorSupportedObjectManager() {
		map.put("CLUST", "cluster");
		map.put("DC", "datacenter");
		map.put("FLDR", "folder");
		map.put("HOST", "host");
		map.put("MS", "managementserver");
		map.put("TAG", "tag");
		map.put("TAGCATEGORY", "tagcategory");
		map.put("VDSK", "vdisk");
		map.put("VM", "vm");
		map.put("VMGRP", "vmgroup");
		map.put("VOL", "volume");
	}

	/**
	 * Returns the instance's own map rather than a copy, so callers' changes alter its table.
	 */
	public Map<String, String> createMap() {
		return map;
	}

}
