// Stand-in for the licence-metric tag library com.ibm.license.metric: no Maven Central package serves it.
// The product whose metrics a logger records: its persistent id, name and instance.
package com.ibm.license.metric;

public class SoftwareIdentity {

	private final String persistentId;
	private final String name;
	private final InstanceDetails instanceDetails;

	public SoftwareIdentity(String persistentId, String name, InstanceDetails instanceDetails) {
		this.persistentId = persistentId;
		this.name = name;
		this.instanceDetails = instanceDetails;
	}

	public String getPersistentId() {
		return persistentId;
	}

	public String getName() {
		return name;
	}

	public InstanceDetails getInstanceDetails() {
		return instanceDetails;
	}
}
