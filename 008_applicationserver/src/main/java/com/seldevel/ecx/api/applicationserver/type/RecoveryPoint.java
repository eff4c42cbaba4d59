/*
 * Seven fields, each reached through a plain getter and setter, with no checks or derived values.
 * The policy id and protection time are primitive longs, so both read 0 until set, and a 0 there
 * cannot be told apart from a missing value.
 */
package com.seldevel.ecx.api.applicationserver.type;

/**
 * A recovery point as read from the catalog: its id, name, the policy that made it and when, and
 * its comment.
 */
public class RecoveryPoint {

	private String id;
	private String name;
	private String policyName;
	private long policyId;
	private String policyType;
	/**
	 * Primitive long: it is never null, so callers get 0 rather than null when the time was never
	 * set.
	 */
	private long protectionTime;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(long policyId) {
		this.policyId = policyId;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public long getProtectionTime() {
		return protectionTime;
	}

	public void setProtectionTime(long protectionTime) {
		this.protectionTime = protectionTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
