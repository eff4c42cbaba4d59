package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * A storage (encryption) policy a virtual machine can be given: its id, name and description.
 */
public class VmStorageProfile {

	private final String id;

	private final String name;

	private final String description;

	public VmStorageProfile(String id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
