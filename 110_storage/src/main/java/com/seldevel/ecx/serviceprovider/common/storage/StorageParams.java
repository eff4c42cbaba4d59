/*
 * Mutable bean carrying optional settings for storage calls: incremental snapshot flag and target
 * names, server groups, a session, target pools, stretch and safeguard settings, and a snapshot
 * label. Every field starts null except the incremental flag, which starts FALSE, and safeguarded,
 * which starts false.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public class StorageParams {
    /**
     * Boxed, so passing null to setIsIncrementalSnapshot makes both getters return null, and
     * unboxing that result in a condition throws NullPointerException.
     */
    private Boolean isIncrementalSnapshot = Boolean.FALSE;
    private String[] serverGroups;
    //List Of Target Snapshot Name In case of Incremental Backup using Storage Tag API
    private List<String> incTargetCGSnapshotNames;
    /*
     * Flashcopy Names which have to refreshed
     */
    private List<String> IncTagetFlashcopyNames;
    private String incSnapshotName;
    private StoragePool incTagetStoragePool;
    private StorageSession session;
    private StoragePool targetStoragePool;
    /** Label the storage gives a snapshot it takes (NetApp consistency group snapshots). */
    private String snapshotLabel;

    public StorageSession getSession() {
        return session;
    }

    public void setSession(StorageSession session) {
        this.session = session;
    }

    public void setIsIncrementalSnapshot(Boolean isIncrementalSnapshot) {
        this.isIncrementalSnapshot = isIncrementalSnapshot;
    }

    /**
     * Stores the caller's array reference itself, so later changes the caller makes to that array
     * show through getServerGroups.
     */
    public void setServerGroups(String serverGroups[]) {
        this.serverGroups = serverGroups;
    }

    public Boolean isIncrementalSnapshot() {
        return isIncrementalSnapshot;
    }

    public String[] getServerGroups() {
        return serverGroups;
    }

    /**
     * Reads the same field as isIncrementalSnapshot; the two getters always return the same value.
     */
    public Boolean getIsIncrementalSnapshot() {
        return isIncrementalSnapshot;
    }

    public StoragePool getIncTagetStoragePool() {
        return incTagetStoragePool;
    }

    public void setIncTagetStoragePool(StoragePool incTagetStoragePool) {
        this.incTagetStoragePool = incTagetStoragePool;
    }

    public List<String> getIncTargetCGSnapshotNames() {
        return incTargetCGSnapshotNames;
    }

    /**
     * Stores the given list as the CG snapshot names by reference, so later changes to that list
     * show through the getter.
     */
    public void setIncTargetCGSnapshotNames(List<String> incTagetFlashcopyNames) {
        this.incTargetCGSnapshotNames = incTagetFlashcopyNames;
    }

    public String getIncSnapshotName() {
        return incSnapshotName;
    }

    public void setIncSnapshotName(String incSnapshotName) {
        this.incSnapshotName = incSnapshotName;
    }

    public StoragePool getTargetStoragePool() {
        return targetStoragePool;
    }

    public void setTargetStoragePool(StoragePool targetStoragePool) {
        this.targetStoragePool = targetStoragePool;
    }

    public List<String> getIncTagetFlashcopyNames() {
        return IncTagetFlashcopyNames;
    }

    public void setIncTagetFlashcopyNames(List<String> incTagetFlashcopyNames) {
        IncTagetFlashcopyNames = incTagetFlashcopyNames;
    }

    /**
     * Boxed, so null is a third state distinct from true and false, and it stays null until set.
     */
    private Boolean stretchVolume;
    /**
     * Primitive, so unlike stretchVolume it can't be null and reads false until set.
     */
    private boolean safeguarded;
    private SafeguardParams safeguardParams;

    public Boolean getStretchVolume() {
        return stretchVolume;
    }

    public void setStretchVolume(Boolean stretchVolume) {
        this.stretchVolume = stretchVolume;
    }

    public boolean isSafeguarded() {
        return safeguarded;
    }

    public void setSafeguarded(boolean safeguarded) {
        this.safeguarded = safeguarded;
    }

    public SafeguardParams getSafeguardParams() {
        return safeguardParams;
    }

    public void setSafeguardParams(SafeguardParams safeguardParams) {
        this.safeguardParams = safeguardParams;
    }


    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    public void setSnapshotLabel(String snapshotLabel) {
        this.snapshotLabel = snapshotLabel;
    }
}
