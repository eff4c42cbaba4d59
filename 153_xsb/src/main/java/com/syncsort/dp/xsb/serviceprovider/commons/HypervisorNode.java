/*
 * A SourceNode that also carries a hypervisor type string. Jackson skips unknown JSON properties
 * when reading it.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorNode extends SourceNode {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
