/*
 * Holds the inputs for a replication session: an action string, the snapshot id, the remote
 * snapshot name, a rebase flag and a filesystem type, each set and read without checks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapReplicaSessionParam {
	String action;
	String snap_id;
	String remote_snap_name;
	/**
	 * Reads false when never set, since it is a primitive boolean.
	 */
	boolean rebase;
	String fs_type;
	
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getSnap_id() {
		return snap_id;
	}
	public String getRemote_snap_name() {
		return remote_snap_name;
	}
	public void setSnap_id(String snap_id) {
		this.snap_id = snap_id;
	}
	public void setRemote_snap_name(String remote_snap_name) {
		this.remote_snap_name = remote_snap_name;
	}
	public boolean getRebase() {
		return rebase;
	}
	public void setRebase(boolean rebase) {
		this.rebase = rebase;
	}
	public String getFs_type() {
		return fs_type;
	}
	public void setFs_type(String fs_type) {
		this.fs_type = fs_type;
	}
}
