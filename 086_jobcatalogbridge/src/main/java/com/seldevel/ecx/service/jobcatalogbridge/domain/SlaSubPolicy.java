package com.seldevel.ecx.service.jobcatalogbridge.domain;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One sub-policy of an SLA policy's spec: its name, type (SNAPSHOT, BACKUP, LOGBACKUP …), the
 * sub-policy it copies from, and its spec (options, destination, retention).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SlaSubPolicy {

	private String name;
	private String type;
	private String source;
	private Map<String, Object> spec;
	private boolean wormProtected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Map<String, Object> getSpec() {
		return spec;
	}

	public void setSpec(Map<String, Object> spec) {
		this.spec = spec;
	}

	public boolean isWormProtected() {
		return wormProtected;
	}

	public void setWormProtected(boolean wormProtected) {
		this.wormProtected = wormProtected;
	}
}
