/*
 * Plain holder for four schedule values with paired getters and setters and no validation, so any
 * string, including null, is stored as given.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

public class Schedule {
	String frequency_type;
	String frequency;
	String trigger_time;
	/**
	 * Boxed, so an unset flag reads as null rather than false.
	 */
	Boolean trigger_new_snapshot;

	public String getFrequency_type() {
		return frequency_type;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getTrigger_time() {
		return trigger_time;
	}

	public Boolean getTrigger_new_snapshot() {
		return trigger_new_snapshot;
	}

	public void setFrequency_type(String frequency_type) {
		this.frequency_type = frequency_type;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setTrigger_time(String trigger_time) {
		this.trigger_time = trigger_time;
	}

	public void setTrigger_new_snapshot(Boolean trigger_new_snapshot) {
		this.trigger_new_snapshot = trigger_new_snapshot;
	}

}
