/*
 * Holds the result of a host lookup for StorageServer.GetHostResult: the host, an initiator string
 * and two transport flags, all fixed at construction because there are no setters.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageGetHostResultImpl implements StorageServer.GetHostResult {
  private StorageHost host;
  private String initiator;
  /**
   * The two flags are stored independently, so both or neither may be true.
   */
  private boolean isFc;
  private boolean isIscsi;

  public StorageGetHostResultImpl(StorageHost host, String initiator, boolean isFc, boolean isIscsi) {
    super();
    this.host = host;
    this.initiator = initiator;
    this.isFc = isFc;
    this.isIscsi = isIscsi;
  }

  @Override
  public StorageHost getHost() {
    return host;
  }

  @Override
  public String getInitiator() {
    return initiator;
  }

  @Override
  public boolean isFc() {
    return isFc;
  }

  @Override
  public boolean isIscsi() {
    return isIscsi;
  }
}
