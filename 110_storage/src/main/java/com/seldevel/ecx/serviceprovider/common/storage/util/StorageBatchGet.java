/*
 * Fetches storage objects one id at a time through a caller-supplied getter and reports each
 * outcome as a Result holding the id, the object or the exception message. A failure on one id
 * does not stop the rest of the batch.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageBatchGet {
    /**
     * On a thrown exception, object stays null and error is the exception's message, which may
     * itself be null. A getter that returns null without throwing leaves both null.
     */
    public static class Result<StorageObjectType extends StorageObject> {
        private final String objectId;
        private final StorageObjectType object;
        private final String error;

        public Result(String objectId, StorageObjectType object, String error) {
            this.objectId = objectId;
            this.object = object;
            this.error = error;
        }

        public String getObjectId() {
            return objectId;
        }

        public StorageObjectType getObject() {
            return object;
        }

        public String getError() {
            return error;
        }
    }

    public interface Executor<StorageObjectType extends StorageObject> {
        StorageObjectType get(String s);
    }

    /**
     * Results match objectIds in order and count, duplicates included; a null id list gives an
     * immutable empty list.
     */
    public static <StorageObjectType extends StorageObject> List<Result<StorageObjectType>> get(Executor<StorageObjectType> storageGetter, List<String> objectIds) {
        if (objectIds == null) {
            return Collections.emptyList();
        }

        List<Result<StorageObjectType>> results = new ArrayList<>(objectIds.size());

        for (String objectId : objectIds) {
            StorageObjectType object = null;
            String error = null;

            try {
                object = storageGetter.get(objectId);
            } catch (Exception e) {
                error = e.getMessage();
            }

            results.add(new Result<>(objectId, object, error));
        }

        return results;
    }
}
