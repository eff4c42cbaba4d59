/*
 * Gathers fixed names and tokens as static constants; the class keeps no state, so the public
 * constructor only yields an empty instance and every member is read through the class.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

public class VsnapStorageConstants {
	
	public VsnapStorageConstants() {
		
	}
	public static final String CHAP = "chap";
	public static final String STORAGE = "storage";
	public static final String CONNECTION = "connection";
	/**
	 * A char rather than a String, so it cannot be passed where a String parameter is required.
	 */
	public static final char   DOT = '.';
	public static final String HOST = "host";
	public static final String SNAP = "snap";
	public static final String SOURCE = "source";
	public static final String SPACE = "space";
	public static final String TARGET = "target";
	public static final String VOLUME = "volume";	
	public static final String VOLUMEARCHIVE = "volumeArchive";
	public static final String SNAPSHOT = "snapshot";
	public static final String SNAPSHOTARCHIVE = "snapshotArchive";
	public static final String POOL = "pool";
	public static final String CONTROLLERS = "controllers";
	public static final String SHARE = "share";
	/**
	 * Here the constant name and its value differ, as also for VOLMOUNT and FOLDER, so search by
	 * value when tracing a token.
	 */
	public static final String NETINTERFACE = "network";
	public static final String SYSTEM = "system";
	public static final String VOLMOUNT = "mount";
	public static final String MAP = "map";
	/**
	 * LUN and VSNAPLUN hold the same value, as do REPLICASESSION and VSNAPCLOUDSESSION, so a
	 * string compare cannot tell either pair apart.
	 */
	public static final String LUN = "lun";
	public static final String DISK="disk";
	public static final String THROTTLE="throttle";
	public static final String ACTION_EXPAND="expand";
	public static final String ACTION_ADDSPARE="addspare";
	public static final String ACTION_ADDCACHE="addcache";
	public static final String ACTION_REPLCAE="replace";
	public static final String ACTION_ADDLOG = "addlog";
	public static final String REPLICARELATIONSHIP = "relationship";
	public static final String REPLICASESSION = "session";
	public static final String REPLICAPARTNER = "partner";
	public static final String VSNAPFILESYSTEM = "filesystem";
	public static final String VSNAPLUN = "lun";
	public static final String VSNAPCLOUDSESSION = "session";
	public static final String LOGCOLLECT = "logcollect";
	public static final String FOLDER = "path";
	public static final String PARTNERTYPECLOUD = "cloud";
	public static final String PARTNERTYPEVSNAP = "vsnap";
	public static final String PARTNERTYPEARCHIVE = "archive";
	public static final String PREFERENCE = "pref";
	public static final String STATS = "stats";
	public static final String HEALTH = "health"; 
	/**
	 * A whole message sentence rather than a single token, so it matches only text that is word
	 * for word the same.
	 */
	public static final String ABORT_FAILED_REPLICA_STATUS_COMPELTED = "status COMPLETED does not support this operation: cancel";
}
