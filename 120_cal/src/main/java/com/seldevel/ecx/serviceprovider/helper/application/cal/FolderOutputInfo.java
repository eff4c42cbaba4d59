/*
 * Mutable bean for the result of one folder: key, success flag, message, recovery time, opaque
 * metadata and transfer figures. It holds no logic, so every value is whatever the caller stored.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

/**
 * Per-folder result in command outputs, the folder counterpart of DatabaseOutputInfo.
 */
public class FolderOutputInfo {
    private String primaryKey;
    /**
     * Primitive, so an unset result reads as false; the getter isIssuccess gives the bean property
     * the name "issuccess".
     */
    private boolean issuccess;
    private String message;
    /**
     * Stored as text; nothing here parses it or checks its format.
     */
    private String recoveryTimestamp;
    /**
     * Typed Object, so it can hold any kind of value; readers must check its type and cast it.
     */
    private Object appMetadata;
    /**
     * Primitive long fields that read 0 until set, so 0 cannot be told apart from "not reported";
     * no unit is defined here.
     */
    private long transferDuration;
    private long transferSize;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public boolean isIssuccess() {
        return issuccess;
    }

    public void setIssuccess(boolean issuccess) {
        this.issuccess = issuccess;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRecoveryTimestamp() {
        return recoveryTimestamp;
    }

    public void setRecoveryTimestamp(String recoveryTimestamp) {
        this.recoveryTimestamp = recoveryTimestamp;
    }

    public Object getAppMetadata() {
        return appMetadata;
    }

    public void setAppMetadata(Object appMetadata) {
        this.appMetadata = appMetadata;
    }

    public long getTransferDuration() {
        return transferDuration;
    }

    public void setTransferDuration(long transferDuration) {
        this.transferDuration = transferDuration;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }
}
