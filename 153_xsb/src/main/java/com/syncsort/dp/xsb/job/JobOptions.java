package com.syncsort.dp.xsb.job;

/**
 * How a job runs: one session at a time or several, how many tasks in parallel, which events it hears.
 */
public class JobOptions {

	public enum LaunchMode {
		SINGLEINSTANCE, SINGLEINSTANCE_RESTART, MULTIPLEINSTANCE
	}

	public enum EventNotification {
		NONE, PREANDPOSTEVENT
	}

	private LaunchMode launchMode = LaunchMode.SINGLEINSTANCE;
	private Integer maxThreads;
	private EventNotification eventNotification = EventNotification.NONE;

	public LaunchMode getLaunchMode() {
		return launchMode;
	}

	public void setLaunchMode(LaunchMode launchMode) {
		this.launchMode = launchMode;
	}

	public Integer getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(Integer maxThreads) {
		this.maxThreads = maxThreads;
	}

	public EventNotification getEventNotification() {
		return eventNotification;
	}

	public void setEventNotification(EventNotification eventNotification) {
		this.eventNotification = eventNotification;
	}
}
