/*
 * Gathers what a new CIFS share is made from: its name, path, comment, offline files mode and
 * share properties. All are plain get/set properties with no checks.
 */
package com.syncsort.dp.xsb.netappprovider.type;

/** What a new CIFS share is made of. */
public class NetappCifsShareCreate {

	private String shareName;
	private String path;
	private String comment;
	private String offlineFilesMode;
	private String[] shareProperties;

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOfflineFilesMode() {
		return offlineFilesMode;
	}

	public void setOfflineFilesMode(String offlineFilesMode) {
		this.offlineFilesMode = offlineFilesMode;
	}

	public String[] getShareProperties() {
		return shareProperties;
	}

	/**
	 * The array is stored and returned as given, not copied, so a later change by the caller
	 * changes what this object holds.
	 */
	public void setShareProperties(String[] shareProperties) {
		this.shareProperties = shareProperties;
	}
}
