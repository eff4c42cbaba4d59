/*
 * Holds one schedule setting as plain values: a name plus paired replicate_ and snap_ fields, each
 * pair having a time string, an enabled flag and a frequency. The accessors only store and return
 * values, and nothing checks that a frequency is positive or that a time string parses.
 */
package com.seldevel.ecx.purestorageprovider.type;

public class PureProtectionSchedule {
	private String name;
	private String replicate_at;
	private String replicate_blackout;
	/**
	 * Primitive boolean and int fields default to false and 0, so an unset flag or frequency
	 * cannot be told apart from one explicitly set to false or 0, unlike the boxed counts in
	 * PureProtectionRetention.
	 */
	private boolean replicate_enabled;
	private int replicate_frequency;
	private String snap_at;
	private boolean snap_enabled;
	private int snap_frequency;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReplicate_at() {
		return replicate_at;
	}
	public void setReplicate_at(String replicate_at) {
		this.replicate_at = replicate_at;
	}
	public String getReplicate_blackout() {
		return replicate_blackout;
	}
	public void setReplicate_blackout(String replicate_blackout) {
		this.replicate_blackout = replicate_blackout;
	}
	public boolean isReplicate_enabled() {
		return replicate_enabled;
	}
	public void setReplicate_enabled(boolean replicate_enabled) {
		this.replicate_enabled = replicate_enabled;
	}
	public int getReplicate_frequency() {
		return replicate_frequency;
	}
	public void setReplicate_frequency(int replicate_frequency) {
		this.replicate_frequency = replicate_frequency;
	}
	public String getSnap_at() {
		return snap_at;
	}
	public void setSnap_at(String snap_at) {
		this.snap_at = snap_at;
	}
	public boolean isSnap_enabled() {
		return snap_enabled;
	}
	public void setSnap_enabled(boolean snap_enabled) {
		this.snap_enabled = snap_enabled;
	}
	public int getSnap_frequency() {
		return snap_frequency;
	}
	public void setSnap_frequency(int snap_frequency) {
		this.snap_frequency = snap_frequency;
	}
}
