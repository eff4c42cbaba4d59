/*
 * Memoizes storage servers and volumes in two maps keyed by colon-joined strings, with every
 * instance method synchronized on the cache. Each entry wraps either a valid object or a
 * RuntimeException. A failed volume load or an unknown server is therefore remembered and rethrown
 * on each later get for that key. Only removeVolume, for volumes, or addStorageServers, for
 * servers, replaces such an entry. Servers enter only through addStorageServers, since
 * getStorageServer never loads one itself.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageServerNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageCache {
    /**
     * Keyed by getServerKey; may hold not-found entries created by getStorageServer misses.
     */
    private final Map<String, StorageCacheObject<StorageServer>> servers = new HashMap<>();
    /**
     * Keyed by getVolumeKey and filled lazily by getVolume.
     */
    private final Map<String, StorageCacheObject<StorageVolume>> volumes = new HashMap<>();

    private final static Logger logger = LoggerFactory.getLogger(StorageCache.class);

    /**
     * On a miss, loads through the server and caches the volume or the RuntimeException it threw.
     * cacheVolume.get() then returns that volume or rethrows that same exception.
     */
    public synchronized StorageVolume getVolume(StorageServer ss_server, String volumeId, StorageVolumeParams params) {
        logger.info("Storage Cache :::: Get Volume  " + ss_server.getStorageServerId() + ":" + volumeId);
        String key = getVolumeKey(ss_server, volumeId, params);

        StorageCacheObject<StorageVolume> cacheVolume = volumes.get(key);

        if (cacheVolume == null) {
            try {
                StorageVolume volume = ss_server.getVolume(volumeId, params);
                cacheVolume = new ValidStorageCacheObject<>(volume);
            } catch (RuntimeException e) {
                // Errors are not caught here, so nothing is cached for them and the next call
                // loads again.
                cacheVolume = new ExceptionStorageCacheObject<>(e);
            }

            volumes.put(key, cacheVolume);
        }

        return cacheVolume.get();
    }

    /**
     * Needs the same volume type in params as the getVolume call, otherwise the key differs and
     * nothing is removed.
     */
    public synchronized void removeVolume(StorageServer ss_server, String volumeId, StorageVolumeParams params) {
        logger.info("Storage Cache :::: remove Volume  " + ss_server.getStorageServerId() + ":" + volumeId);
        String key = getVolumeKey(ss_server, volumeId, params);
        // Removes the entry getVolume stored under the composite key, a cached exception as well.
        volumes.remove(key);
    }

    /**
     * Example: server key "s1", volume "v7" and type "nfs" give "s1:v7:nfs"; null params or a null
     * type end the key in a bare colon, "s1:v7:".
     */
    public static String getVolumeKey(StorageServer ss_server, String volumeId, StorageVolumeParams params){
        String key = String.join(":", ss_server.getKey(), volumeId,
                params != null && params.getVolumeType() != null ? params.getVolumeType() : "");
        return key;
    }

    /**
     * Overwrites any entry under the same key, including a cached not-found exception.
     */
    public synchronized void addStorageServers(List<StorageServer> servers) {
        for(StorageServer server : servers) {
            StorageCacheObject<StorageServer> cacheServer = new ValidStorageCacheObject<StorageServer>(server);
            String key = getServerKey(server.getStorageId(), server.getStorageServerId());

            this.servers.put(key, cacheServer);
        }
    }

    /**
     * A miss stores a not-found exception, so this call and later ones for the key throw
     * StorageServerNotFoundException until addStorageServers supplies the server.
     */
    public synchronized StorageServer getStorageServer(String storageId, String storageServerId) {
        String key = getServerKey(storageId, storageServerId);
        StorageCacheObject<StorageServer> cacheServer = servers.get(key);

        if (cacheServer == null) {
            cacheServer = new ExceptionStorageCacheObject<>(new StorageServerNotFoundException(""));
            servers.put(key, cacheServer);
        }

        return cacheServer.get();
    }

    /**
     * Returns a new list of valid entries only, in HashMap iteration order, which is unspecified.
     */
    public synchronized List<StorageServer> getStorageServers() {
        return getAllValidObjects(servers);
    }

    /**
     * Not synchronized itself; callers must hold the lock guarding the map, as getStorageServers
     * does.
     */
    public static <T extends StorageObject> List<T> getAllValidObjects(Map<String, StorageCacheObject<T>> cacheObjects) {
        List<T> objects = cacheObjects.values().stream()
                .filter(o -> o.isValid())
                .map(o -> o.get())
                .collect(Collectors.toList());

        return objects;
    }

    /**
     * Example: storage "st" and server "srv" give "st:srv"; String.join turns a null part into the
     * text "null".
     */
    public static String getServerKey(String storageId, String storageServerId) {
        String key = String.join(":", storageId, storageServerId);
        return key;
    }

    public interface StorageCacheObject<T extends StorageObject> {
        T get();
        boolean isValid();
        boolean isKey(String volumeKey);
    }

    public static class ValidStorageCacheObject<T extends StorageObject> implements StorageCacheObject<T> {
        private final T obj;

        public ValidStorageCacheObject(T obj) {
            this.obj = obj;
        }

        @Override
        public T get() {
            return obj;
        }

        @Override
        public boolean isKey(String key) {
            // Compares with the wrapped object's own key, not the cache map key.
            return obj.getKey().equals(key);
        }

        @Override
        public boolean isValid() {
            return true;
        }
    }

    public static class ExceptionStorageCacheObject<T extends StorageObject> implements StorageCacheObject<T> {
        private final RuntimeException e;

        public ExceptionStorageCacheObject(RuntimeException e) {
            this.e = e;
        }

        @Override
        public T get() {
            // Rethrows the same stored instance on every call, so its stack trace points at the
            // original failure.
            throw e;
        }

        @Override
        public boolean isKey(String volumeKey) {
            // A failed entry never matches any key.
            return false;
        }

        @Override
        public boolean isValid() {
            return false;
        }
    }
}
