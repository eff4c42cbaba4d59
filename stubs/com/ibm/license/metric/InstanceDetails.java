// Stand-in for the licence-metric tag library com.ibm.license.metric: no Maven Central package serves it.
// Names the running instance of a product.
package com.ibm.license.metric;

public class InstanceDetails {

	private final String instanceId;

	public InstanceDetails(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceId() {
		return instanceId;
	}
}
