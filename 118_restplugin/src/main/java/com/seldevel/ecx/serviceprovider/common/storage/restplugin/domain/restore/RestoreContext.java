/*
 * Holds the inputs for one volume restore and works out which kind of restore they ask for.
 * Callers fill it through setters, and RestoreRunnable reads it, choosing a plugin call from the
 * predicates restoreToOriginalVolume, restoreToDifferentVolume, restoreToExistingVolume and
 * createNewVolume. The predicates read the fields each time they are called, so they should be
 * asked only after every setter has run. Nothing is validated here, and each field starts as
 * Java's default, null or false.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorage;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.RestPluginStorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;

import java.util.List;

public class RestoreContext {

    private RestPluginStorage storage;
    private RestPluginStorageServer server;
    private RestPluginStorageVolume volume;
    private SessionedPlugin plugin;
    /**
     * The snapshot being restored from; RestoreRunnable records an update exception and stops if
     * this is null.
     */
    private RestPluginStorageSnapshot sourceSnapshot;
    /**
     * The id of this volume is sent with every plugin restore call, and
     * destinationVolumeMatchesSourceVolume dereferences it whenever the destination has a non-null
     * key.
     */
    private RestPluginStorageVolume sourceVolume;
    private RestPluginStorageVolume destinationVolume;
    /**
     * Used as the alternate target only when destinationVolume is null, and it is sent without
     * unpacking.
     */
    private String targetVolumeId;
    private List<String> targetPoolIds;
    /**
     * Being non-null is enough to make restoreToNewVolume true and restoreToOriginalVolume false.
     */
    private String newVolumeName;
    private StorageVolumeRestore.RelationshipType relationshipType;
    private RestPluginStorageServer destinationServer;
    /**
     * When set, this forces the new-volume path in RestoreRunnable even if an existing target is
     * named.
     */
    private boolean createNewVolume;

    public RestPluginStorage getStorage() {
        return storage;
    }

    public void setStorage(RestPluginStorage storage) {
        this.storage = storage;
    }

    public RestPluginStorageServer getServer() {
        return server;
    }

    public void setServer(RestPluginStorageServer server) {
        this.server = server;
    }

    public RestPluginStorageSnapshot getSourceSnapshot() {
        return sourceSnapshot;
    }

    public void setSourceSnapshot(RestPluginStorageSnapshot sourceSnapshot) {
        this.sourceSnapshot = sourceSnapshot;
    }

    public RestPluginStorageVolume getVolume() {
        return volume;
    }

    public void setVolume(RestPluginStorageVolume volume) {
        this.volume = volume;
    }

    public SessionedPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(SessionedPlugin plugin) {
        this.plugin = plugin;
    }

    public RestPluginStorageVolume getSourceVolume() {
        return sourceVolume;
    }

    public void setSourceVolume(RestPluginStorageVolume sourceVolume) {
        this.sourceVolume = sourceVolume;
    }

    public RestPluginStorageVolume getDestinationVolume() {
        return destinationVolume;
    }

    public void setDestinationVolume(RestPluginStorageVolume destinationVolume) {
        this.destinationVolume = destinationVolume;
    }

    public String getTargetVolumeId() {
        return targetVolumeId;
    }

    public void setTargetVolumeId(String targetVolumeId) {
        this.targetVolumeId = targetVolumeId;
    }

    public List<String> getTargetPoolIds() {
        return targetPoolIds;
    }

    public void setTargetPoolIds(List<String> targetPoolIds) {
        this.targetPoolIds = targetPoolIds;
    }

    public String getNewVolumeName() {
        return newVolumeName;
    }

    public void setNewVolumeName(String newVolumeName) {
        this.newVolumeName = newVolumeName;
    }

    public StorageVolumeRestore.RelationshipType getRelationshipType() {
        return relationshipType;
    }

    public void setRelationshipType(StorageVolumeRestore.RelationshipType relationshipType) {
        this.relationshipType = relationshipType;
    }

    public RestPluginStorageServer getDestinationServer() {
        return destinationServer;
    }

    public void setDestinationServer(RestPluginStorageServer destinationServer) {
        this.destinationServer = destinationServer;
    }

    public boolean createNewVolume() {
        return createNewVolume;
    }

    public void setCreateNewVolume(boolean createNewVolume) {
        this.createNewVolume = createNewVolume;
    }

    /**
     * For example, newVolumeName "copy" with no destination gives true through restoreToNewVolume
     * alone.
     */
    public boolean restoreToDifferentVolume() {
        return restoreToNewVolume() || restoreToExistingVolume();
    }

    public boolean restoreToNewVolume() {
        return newVolumeName != null;
    }

    /**
     * A PRIMARY relationship counts as an existing-volume restore even with destinationVolume
     * null; RestoreRunnable then takes the target from targetVolumeId.
     */
    public boolean restoreToExistingVolume() {
        return (relationshipType != null && relationshipType.equals(StorageVolumeRestore.RelationshipType.PRIMARY)) || destinationVolume != null;
    }

    /**
     * This can be true together with restoreToExistingVolume: with no name, createNewVolume false,
     * and destination key "ABC" against source key "abc", both hold. RestoreRunnable tests this
     * one first, so the restore runs in place.
     */
    public boolean restoreToOriginalVolume() {
        return newVolumeName == null && !createNewVolume() && destinationVolumeMatchesSourceVolume();
    }

    private boolean destinationVolumeMatchesSourceVolume() {
        // No destination means the restore stays on the source volume.
        if (destinationVolume == null) {
            return true;
        }

        // The keys are compared ignoring case, and a destination with a null key counts as a
        // mismatch.
        if (destinationVolume.getKey() != null && destinationVolume.getKey().equalsIgnoreCase(sourceVolume.getKey())) {
            return true;
        }

        return false;
    }
}
