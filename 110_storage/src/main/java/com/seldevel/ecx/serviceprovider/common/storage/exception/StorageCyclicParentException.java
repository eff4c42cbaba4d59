/*
 * Reports a parent chain that loops back on itself while a storage path is being built.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

public class StorageCyclicParentException extends StoragePathBuilderException {

    private static final long serialVersionUID = -3246101448575178788L;

    public StorageCyclicParentException(String pathObjectKey, String parentKey) {
        // For keys "a" and "b" the message ends with "(current path object key: a, parent key:
        // b)".
        super("Cyclic parent structure found (current path object key: " + pathObjectKey + ", parent key: "
                + parentKey + ")");
    }

    public StorageCyclicParentException(String message) {
        super(message);
    }

}
