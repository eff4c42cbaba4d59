/*
 * Tracks one database folder through a protection job. It is built from the catalog's folder
 * record, which supplies the name and the primary key used as its identity. It later gathers the
 * discovered record, discovery and backup metadata, per-target success flags, error messages and
 * transfer totals. Equality and hashing use only the id, so two objects built from records with
 * the same primary key count as one entry in a HashSet such as an instance's folder set. The
 * transfer totals are added to under the object's lock, so several workers can report into the
 * same folder.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;

public class SourceDatabaseFolderInfo {

    private String name;

    private String id;

    // source discovered content DbFolderInfo
    private DatabaseFolderInfo discoverDatabaseFolderInfo;

    // source catalog content DbFolderInfo
    private DatabaseFolderInfo catalogDatabaseFolderInfo;

    private Object discoveryMetadata;

    private boolean selectedForBackup;

    private boolean snapshotBackupSuccess;

    private boolean objectStorageBackupSuccess;

    private boolean copyBackupSuccess;

    /**
     * Created once and never replaced; all four message methods below delegate to it, so
     * clearAllMessages empties the same store that appendToLastErrorMessage fills.
     */
    private final ErrorMessages errorMessage = new ErrorMessages();

    private long recoveryTimeStamp;

    private Object backupMetadata;

    private Object snapshotBackupMetadata;

    /* Total transfer duration for the database folder */
    private long transferDuration = 0;

    /* Total data size protected for the database folder */
    private long transferSize = 0;

    /**
     * With a null record the constructor returns at once, and name, id and the catalog record all
     * stay null.
     */
    public SourceDatabaseFolderInfo(DatabaseFolderInfo catalogDatabaseFolderInfo) {
	if (catalogDatabaseFolderInfo == null) {
	    return;
	}
	this.catalogDatabaseFolderInfo = catalogDatabaseFolderInfo;
	this.name = catalogDatabaseFolderInfo.getName();
	// The catalog primary key becomes the id that equals, hashCode and toString use.
	this.id = catalogDatabaseFolderInfo.getPrimaryKey();
    }

    public DatabaseFolderInfo getDiscoverDatabaseFolderInfo() {
	return discoverDatabaseFolderInfo;
    }

    public void setDiscoverDatabaseFolderInfo(DatabaseFolderInfo discoverDatabaseFolderInfo) {
	this.discoverDatabaseFolderInfo = discoverDatabaseFolderInfo;
    }

    public DatabaseFolderInfo getCatalogDatabaseFolderInfo() {
	return catalogDatabaseFolderInfo;
    }

    public void setCatalogDatabaseFolderInfo(DatabaseFolderInfo catalogDatabaseFolderInfo) {
	this.catalogDatabaseFolderInfo = catalogDatabaseFolderInfo;
    }

    public String getName() {
	return name;
    }

    public String getId() {
	return id;
    }

    public Object getDiscoveryMetadata() {
	return discoveryMetadata;
    }

    public void setDiscoveryMetadata(Object discoveryMetadata) {
	this.discoveryMetadata = discoveryMetadata;
    }

    /**
     * Read through the catalog record rather than stored here, so replacing the record with
     * setCatalogDatabaseFolderInfo changes the result; null when no catalog record is held.
     */
    public String getSubType() {
	if (catalogDatabaseFolderInfo == null) {
	    return null;
	}
	return catalogDatabaseFolderInfo.getSubType();
    }

    public long getTransferDuration() {
        return transferDuration;
    }

    // adds to the running total
    public synchronized void setTransferDuration(long transferDuration) {
        // Calls with 30 and then 45 leave a total of 75; the lock keeps two concurrent += from
        // losing an update, and nothing here resets the total.
        this.transferDuration += transferDuration;
    }
    
    public long getTransferSize() {
        return transferSize;
    }
    
    // adds to the running total
    public synchronized void setTransferSize(long transferSize) {
        // Same accumulation as the duration: every reported size is added to what earlier calls
        // put in.
        this.transferSize += transferSize;
    }

    /**
     * Equal when the other object is also a SourceDatabaseFolderInfo with an equal id; name, flags
     * and metadata are ignored, so two objects with id "42" but different names are equal.
     */
    @Override
    public boolean equals(Object obj) {
	if (obj == null)
	    return false;
	if (!(obj instanceof SourceDatabaseFolderInfo))
	    return false;
	if (obj == this)
	    return true;

	SourceDatabaseFolderInfo rhs = (SourceDatabaseFolderInfo) obj;
	return this.id.equals(rhs.getId());
    }

    @Override
    public int hashCode() {
	// Hashes the same id that equals compares, which keeps hashed sets consistent.
	return this.id.hashCode();
    }

    @Override
    public String toString() {
	// Name followed by the id in brackets, e.g. name "data" and id "42" give "data (42)".
	return this.name + " (" + this.id + ")";
    }

    public boolean isSnapshotBackupSuccess() {
	return snapshotBackupSuccess;
    }

    public void setSnapshotBackupSuccess(boolean snapshotBackupSuccess) {
	this.snapshotBackupSuccess = snapshotBackupSuccess;
    }

    public boolean isObjectStorageBackupSuccess() {
	return objectStorageBackupSuccess;
    }

    public void setObjectStorageBackupSuccess(boolean objectStorageBackupSuccess) {
	this.objectStorageBackupSuccess = objectStorageBackupSuccess;
    }

    public boolean isCopyBackupSuccess() {
	return copyBackupSuccess;
    }

    public void setCopyBackupSuccess(boolean copyBackupSuccess) {
	this.copyBackupSuccess = copyBackupSuccess;
    }

    /**
     * True when any one of the three backup paths succeeded; a failed snapshot with a successful
     * copy still counts, and the result is false only when all three flags are false.
     */
    public boolean isBackupSuccess() {
	return this.snapshotBackupSuccess || this.copyBackupSuccess || this.objectStorageBackupSuccess;
    }

    public String getLastErrorMessage() {
	return errorMessage.getErrorMessages();
    }

    public int getLastErrorMessagesCount() {
	return errorMessage.errorMessagesCount();
    }

    public void appendToLastErrorMessage(String message) {
	errorMessage.appendErrorMessage(message);
    }

    public void clearAllMessages() {
	this.errorMessage.clearAllMessages();
    }

    public boolean isSelectedForBackup() {
	return selectedForBackup;
    }

    public void setSelectedForBackup(boolean selectedForBackup) {
	this.selectedForBackup = selectedForBackup;
    }

    public long getRecoveryTimeStamp() {
	return recoveryTimeStamp;
    }

    public void setRecoveryTimeStamp(long recoveryTimeStamp) {
	this.recoveryTimeStamp = recoveryTimeStamp;
    }

    public Object getBackupMetadata() {
	return backupMetadata;
    }

    public void setBackupMetadata(Object backupMetadata) {
	this.backupMetadata = backupMetadata;
    }

    public Object getSnapshotBackupMetadata() {
        return snapshotBackupMetadata;
    }

    public void setSnapshotBackupMetadata(Object snapshotBackupMetadata) {
        this.snapshotBackupMetadata = snapshotBackupMetadata;
    }

}
