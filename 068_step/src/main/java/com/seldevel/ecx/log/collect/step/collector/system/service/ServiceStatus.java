/*
 * Immutable snapshot of one service's state: its name, whether it is up, and the raw timestamp
 * text for when it entered that state.
 */
package com.seldevel.ecx.log.collect.step.collector.system.service;

public class ServiceStatus {
	
	private final String name;
	private final boolean isUp;
	/**
	 * Kept as the text read from the command output, not parsed into a time, and may be null.
	 */
	private final String upOrDownSince;
	
	public ServiceStatus(String name, boolean isUp, String upOrDownSince) {
		this.name = name;
		this.isUp = isUp;
		this.upOrDownSince = upOrDownSince;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isUp() {
		return isUp;
	}
	
	/**
	 * Always the negation of isUp, so a status is never both up and down.
	 */
	public boolean isDown() {
		return !isUp();
	}
	
	public String getUpOrDownSince() {
		return upOrDownSince;
	}
	
	@Override
	public String toString() {
		return "ServiceStatus [name=" + name + ", up=" + isUp + ", since=" + upOrDownSince + "]";
	}

}
