/*
 * Carries two boolean restore flags, each false until its setter is called. Equality is by value,
 * so two option objects with the same flags compare equal and hash alike.
 */
package com.seldevel.ecx.catalog.restore.domain;

import java.util.Objects;

/**
 * An object containing the various options that a {@link RestorePoint} can be restored with.
 * 
 */
public class RestoreOptions {
	private boolean suspendAllJobs;
	private boolean expireInPlaceContainerSnapshots;
	
	public boolean suspendAllJobs() {
		return suspendAllJobs;
	}
	public void setSuspendAllJobs(boolean suspendAllJobs) {
		this.suspendAllJobs = suspendAllJobs;
	}
	
	public boolean expireInPlaceContainerSnapshots() {
		return expireInPlaceContainerSnapshots;
	}
	public void setExpireInPlaceContainerSnapshots(boolean expireInPlaceContainerSnapshots){
		this.expireInPlaceContainerSnapshots = expireInPlaceContainerSnapshots;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal objects always get equal
		// hashes.
		return Objects.hash(suspendAllJobs, expireInPlaceContainerSnapshots);
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		// The instanceof test also returns false for null, so equals never throws on it.
		if(!(obj instanceof RestoreOptions)) return false;
		RestoreOptions other = (RestoreOptions) obj;
		return 	this.expireInPlaceContainerSnapshots == other.expireInPlaceContainerSnapshots &&
				this.suspendAllJobs == other.suspendAllJobs;
	}
	
	@Override
	public String toString() {
		return "RestoreOptions [suspendAllJobs=" + suspendAllJobs + ", expireInPlaceContainerSnapshots="
				+ expireInPlaceContainerSnapshots + "]";
	}
}
