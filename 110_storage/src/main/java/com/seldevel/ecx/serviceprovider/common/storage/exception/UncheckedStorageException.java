package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

/**
 * Runtime exception thrown when the storage backend detects an exception.
 */
public class UncheckedStorageException extends RuntimeException {

    private static final long serialVersionUID = -1515815864726077345L;

    /**
     * Both names start empty, so the message-only constructors leave the getters returning an
     * empty string rather than null.
     */
    private String storageName = "";
    private String serverName = "";

    /**
     * Constructs an UncheckedStorageException with the specified detail message.
     * 
     * @param message
     *            The message
     */
    public UncheckedStorageException(String message) {
        super(message);
    }

    /**
     * Constructs an UncheckedStorageException with the specified detail message and cause.
     * 
     * @param message
     *            The message
     * @param cause
     *            The cause
     */
    public UncheckedStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an UncheckedStorageException with the specified detail message involving storage and storage server
     * names and the cause.
     * 
     * @param storageName
     *            The storage name
     * @param serverName
     *            The server name
     * @param message
     *            The message
     * @param cause
     *            The cause
     */
    public UncheckedStorageException(String storageName, String serverName, String message, Throwable cause) {
        super(message, cause);
        // Stored exactly as passed. A null argument replaces the empty default, so the getters can
        // return null through this constructor.
        this.storageName = storageName;
        this.serverName = serverName;
    }

    /**
     * Constructs an UncheckedStorageException with the specified detail message involving storage and storage server
     * objects and the cause.
     * 
     * @param storage
     *            The storage object
     * @param server
     *            The storage server object
     * @param message
     *            The message
     * @param cause
     *            The cause
     */
    public UncheckedStorageException(Storage storage, StorageServer server, String message, Throwable cause) {
        super(message, cause);
        // A null storage or server keeps the empty default instead of failing. Only the name is
        // copied, not the object.
        if (storage != null) {
            this.storageName = storage.getName();
        }
        // Checked on its own, so a known server still gets recorded when the storage is null, and
        // the reverse.
        if (server != null) {
            this.serverName = server.getName();
        }
    }

    /**
     * Returns the storage name.
     * 
     * @return The storage name
     */
    public String getStorageName() {
        return storageName;
    }

    /**
     * Returns the storage server name.
     * 
     * @return The storage server name
     */
    public String getStorageServerName() {
        // The field is serverName, but the getter is exposed as getStorageServerName to match the
        // StorageException naming.
        return serverName;
    }
}
