/*
 * A data holder extending ApplicationInstanceResource with a primary-instance flag, peer host
 * names and addresses, a metadata path, storage profile names and a log backup policy. Every
 * setter stores the given reference as is, so later changes to a passed-in list or map show
 * through the getters.
 */
package com.seldevel.ecx.api.application.resource;

import java.util.List;
import java.util.Map;

public class InstanceResource extends ApplicationInstanceResource {

	/**
	 * Boxed Boolean, so it stays null until set, which is distinct from false.
	 */
	private Boolean primaryInstance;
	private List<String> peerhostnames;
	/**
	 * Maps a string key to a list of addresses, exactly as supplied by the caller.
	 */
	private Map<String, List<String>> peerAddresses;
	private String metadataPath;
	/**
	 * Holds storage profile names; null until set rather than an empty list.
	 */
	private List<String> storageProfiles;

	private String logBackupPolicy;

	public Boolean getPrimaryInstance() {
		return primaryInstance;
	}

	public void setPrimaryInstance(final Boolean primaryInstance) {
		this.primaryInstance = primaryInstance;
	}

	public List<String> getPeerhostnames() {
		return peerhostnames;
	}

	public void setPeerhostnames(final List<String> peerhostnames) {
		this.peerhostnames = peerhostnames;
	}

	public Map<String, List<String>> getPeerAddresses() {
		return peerAddresses;
	}

	public void setPeerAddresses(final Map<String, List<String>> peerAddresses) {
		this.peerAddresses = peerAddresses;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(final String metadataPath) {
		this.metadataPath = metadataPath;
	}

	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	public void setStorageProfiles(final List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

	public String getLogBackupPolicy() {
		return logBackupPolicy;
	}

	public void setLogBackupPolicy(final String logBackupPolicy) {
		this.logBackupPolicy = logBackupPolicy;
	}



}
