/*
 * Builds an ordered list of path elements for a storage object by walking its parent chain up to
 * an object with no parent key, then appending elements on the way back so the root comes first.
 * Each object visited is stored in an instance cache by key, and parent lookups prefer a cached
 * object over the one the child returns, so the cache carries over between calls on the same
 * builder. Parent keys met during one walk are collected in a list, and a repeated or self parent
 * ends the walk with a cyclic-parent exception.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathElement;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageCyclicParentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePathBuilderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StoragePathBuilder {
    /**
     * Keyed by object key; keeps the first object seen for each key for the builder's lifetime and
     * is never cleared.
     */
    private final Map<String, StoragePathObject> cache = new HashMap<>();

    /**
     * Each call starts with an empty seen list, so cycle detection is per walk while the cache is
     * shared.
     */
    public List<StoragePathElement> buildPath(final StoragePathObject currentPathObject) throws StoragePathBuilderException {
        return buildPath(currentPathObject, new ArrayList<String>());
    }

    private List<StoragePathElement> buildPath(final StoragePathObject currentPathObject, final List<String> seenParentKeys) throws StoragePathBuilderException
    {
        // A null object yields an empty mutable list that callers further up the recursion append
        // to.
        if (currentPathObject == null) {
            return new LinkedList<>();
        } else {

            // Caching the current object lets a later parent lookup by its key return this same
            // instance.
            this.cacheIfNotAlreadyCached(currentPathObject);
            final String parentKey = currentPathObject.getParentKey();

            // A null parent key marks the root, which becomes the first element whether or not it
            // is flagged as in path.
            if (!hasParent(parentKey)) {
                return generateElementsForOrphanPathObject(currentPathObject);
            } else if (currentAndParentAreTheSame(currentPathObject, parentKey) ||
                       hasParentBeenSeenBefore(parentKey, seenParentKeys)) {

                // Example: C (key c, parent b) and B (key b, parent c); from C, b is recorded and
                // B fetched, then c is recorded and cached C fetched, and C's parent b is found
                // already seen, so this is thrown.
                throw new StorageCyclicParentException(currentPathObject.getKey(), parentKey);

            } else {
                // Recording the key before recursing is what lets an ancestor pointing back to it
                // be caught.
                recordSeenParentKey(seenParentKeys, parentKey);

                final StoragePathObject parent = getParent(currentPathObject, parentKey);
                return generateElementsForParentedPathObject(currentPathObject, parent, seenParentKeys);
            }
        }
    }

    private static boolean currentAndParentAreTheSame(final StoragePathObject currentPathObject, final String parentKey) {
        //noinspection StringEquality
        return parentKey == currentPathObject.getKey();
    }

    private static boolean hasParentBeenSeenBefore(final String parentKey, final List<String> seenParentKeys) {
        return seenParentKeys.contains(parentKey);
    }

    private void cacheIfNotAlreadyCached(final StoragePathObject pathObject){
        final String pathKey = pathObject.getKey();
        if (!this.isCached(pathKey)) {
            this.cache.put(pathKey, pathObject);
        }
    }

    private boolean isCached(final String key){
        return this.cache.containsKey(key);
    }

    /**
     * A cached object with the parent key wins over the child's own parent reference.
     */
    private StoragePathObject getParent(final StoragePathObject currentPathObject, final String parentPathKey){
        if (this.isCached(parentPathKey)){
            return this.cache.get(parentPathKey);
        } else {
            return currentPathObject.getPathParent();
        }
    }

    private static boolean hasParent(final String pathKey){
        return pathKey != null;
    }

    private static List<StoragePathElement> generateElementsForOrphanPathObject(final StoragePathObject pathObject){
        final List<StoragePathElement> list = new LinkedList<>();
        list.add(new StoragePathElement(pathObject));
        return list;
    }

    private static void recordSeenParentKey(final List<String> seenParentKeys, final String parentKey){
        seenParentKeys.add(parentKey);
    }

    private List<StoragePathElement> generateElementsForParentedPathObject(
            final StoragePathObject currentPathObject,
            final StoragePathObject parent, final List<String> seenParentKeys)
    {
        // The parent's list comes back root first; the current element goes last, and is left out
        // when not in path while its ancestors still appear.
        final List<StoragePathElement> list = this.buildPath(parent, seenParentKeys);
        if (currentPathObject.isInPath()){
            list.add(new StoragePathElement(currentPathObject));
        }
        return list;
    }

}
