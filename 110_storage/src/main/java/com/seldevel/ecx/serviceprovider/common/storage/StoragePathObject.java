package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * A storage object placed in a tree. It has a parent key, a parent reference and a
 * StorageObjectType.
 */
public interface StoragePathObject extends StorageObject {
    String getParentKey();

    /**
     * A Storage node in the tree is isInPath object when only one child node is
     * possible in context of one side of replication
     *
     * @return true if it is isInPath else false
     */
    boolean isInPath();

    StoragePathObject getPathParent();

    StorageObjectType getStorageObjectType();
}
