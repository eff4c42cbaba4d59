/*
 * Enumerates the kinds of storage path objects, each paired with a short string form.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public enum StorageObjectType {
    STORAGE("storage"),
    ISCSI_TARGET("iscsiTarget"),
    NET_INTERFACE("netInt"),
    SERVER("server"),
    SNAPSHOT("snapshot"),
    VOLUME("volume"),
    HOST("host"),
    LUN("lun"),
    SHARE("share"),
    POOL("pool"),
    CONSISTENCY_GROUP("consistGrp"),
    CONSISTENCY_GROUP_SNAPSHOT("consistGrpSnap"),
    REPLICATION_GROUP("repGroup"),
    REPLICATION_VOLUME("repVolume"),
    SPLIT_TASK("splitTask"),
    VOLUME_RESTORE("volRest"),
    VOLUME_MOUNTER("volMount"),
    REPLICATION("rep"),
    DISK("disk"),
    REPLICATION_PARTNER("partner"),
    THROTTLE("throttle"),
    FOLDER("folder"),
    STATS("stats"),
    ;

    private final String type;

    StorageObjectType(String type) {
        this.type = type;
    }

    /**
     * Returns the short form, so NET_INTERFACE prints as netInt while name() still gives
     * NET_INTERFACE; valueOf matches only the name, so valueOf("netInt") throws
     * IllegalArgumentException.
     */
    @Override
    public String toString() {
        return type;
    }
}
