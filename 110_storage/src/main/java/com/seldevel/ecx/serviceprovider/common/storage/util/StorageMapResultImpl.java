/*
 * Holds the initiator and host strings returned for a LUN mapping through StorageLun.MapResult;
 * both are fixed at construction and are not checked for null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;

public class StorageMapResultImpl implements StorageLun.MapResult {
  private String initiator;
  private String host;

  public StorageMapResultImpl(String initiator, String host) {
    super();
    this.initiator = initiator;
    this.host = host;
  }

  @Override
  public String getInitiator() {
    return initiator;
  }

  @Override
  public String getHost() {
    return host;
  }

}
