/*
 * Records a job's id, name, type and start time, which are fixed at construction, plus a session
 * value, the only field that can change later.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

public class JobInfo {

	private String id;
	private String name;
	private String type;
	private String startTimeUTC;
	private String sessionVal;

	/**
	 * @return the sessionVal
	 */
	public String getSessionVal() {
		return sessionVal;
	}

	/**
	 * @param sessionVal the sessionVal to set
	 */
	public void setSessionVal(String sessionVal) {
		this.sessionVal = sessionVal;
	}

	/**
	 * This is the only constructor, so every instance needs all four values up front. timeUtc is
	 * stored as startTimeUTC without parsing.
	 */
	public JobInfo(String id, String name, String type, String timeUtc) {
		this.id = id;
		this.name = name;
		this.type = type;
		startTimeUTC = timeUtc;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getStartTimeUTC() {
		return startTimeUTC;
	}

}
