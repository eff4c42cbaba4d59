/*
 * Holds string constants for path object kinds; as compile-time constants they can appear in
 * switch case labels and annotation values, which an enum's toString result cannot.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Each value equals the toString of the StorageObjectType constant of the same name;
 * StorageObjectType also has share, partner, throttle, folder and stats kinds with no constant
 * here.
 */
public final class StoragePathObjectTypes {
    public static final String STORAGE = "storage";
    public static final String ISCSI_TARGET = "iscsiTarget";
    public static final String NET_INTERFACE = "netInt";
    public static final String SERVER = "server";
    public static final String SNAPSHOT = "snapshot";
    public static final String VOLUME = "volume";
    public static final String HOST = "host";
    public static final String LUN = "lun";
    public static final String POOL = "pool";
    public static final String CONSISTENCY_GROUP = "consistGrp";
    public static final String CONSISTENCY_GROUP_SNAPSHOT = "consistGrpSnap";
    public static final String REPLICATION_GROUP = "repGroup";
    public static final String REPLICATION_VOLUME = "repVolume";
    public static final String SPLIT_TASK = "splitTask";
    public static final String VOLUME_RESTORE = "volRest";
    public static final String VOLUME_MOUNTER = "volMount";
    public static final String REPLICATION = "rep";
    public static final String DISK = "disk";
}
