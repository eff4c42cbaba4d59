/*
 * Holds the outcome of loading one storage server: the server, storage and type identifiers, plus
 * either the loaded StorageServer or the exception raised while loading it. It is a plain mutable
 * bean with no validation, and every field stays null until it is set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageServerLoaderInfo {

  private String serverId;
  private String storageId;
  private String storageType;
  private StorageServer server;
  /**
   * Null unless loading raised an exception; nothing here ties it to the server field being null.
   */
  private Exception serverLoaderException;

  public String getServerId() {
    return serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public String getStorageId() {
    return storageId;
  }

  public void setStorageId(String storageId) {
    this.storageId = storageId;
  }

  public StorageServer getServer() {
    return server;
  }

  public void setServer(StorageServer server) {
    this.server = server;
  }

  public Exception getServerLoaderException() {
    return serverLoaderException;
  }

  public void setServerLoaderException(Exception serverLoaderException) {
    this.serverLoaderException = serverLoaderException;
  }

  public String getStorageType() {
    return storageType;
  }

  public void setStorageType(String storageType) {
    this.storageType = storageType;
  }

}
