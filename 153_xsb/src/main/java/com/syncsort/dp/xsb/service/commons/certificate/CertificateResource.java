/*
 * Plain bean that CertificateService fills from a certificate blob and hands to callers.
 */
package com.syncsort.dp.xsb.service.commons.certificate;

/**
 * A stored certificate (its data is read with CertificateService.getInputStream).
 */
public class CertificateResource {

	private long id;
	private String name;
	private String displayName;
	/**
	 * The blob type without its "certificate:" prefix; "certificate:x" gives "x".
	 */
	private String type;
	private String comment;
	/**
	 * Milliseconds since the epoch, or null when the blob has no update time.
	 */
	private Long lastUpdated;
	/**
	 * The same blob id as id, held as a string.
	 */
	private String storeId;
	/**
	 * Built as "certificate:0/certificate:<id>", the path on which view, edit and delete are
	 * checked.
	 */
	private String rbacPath;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
