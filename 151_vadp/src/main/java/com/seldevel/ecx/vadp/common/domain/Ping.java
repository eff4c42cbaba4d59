/*
 * Jackson reads only instanceId from the reply and ignores every other field; instanceId stays
 * null if absent.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A VADP proxy's ping reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ping {

	private String instanceId;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
}
