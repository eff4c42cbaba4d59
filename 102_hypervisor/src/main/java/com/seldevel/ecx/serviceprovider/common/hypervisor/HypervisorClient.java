package com.seldevel.ecx.serviceprovider.common.hypervisor;

/**
 * Wrapper for a {@code HypervisorCommon} and {@code HypervisorManagementServer}.
 */
public class HypervisorClient {

  private HypervisorCommon hypervisor;
  private HypervisorManagementServer server;

  /**
   * Constructor that uses a {@code HypervisorFactoryType} to get the {@code HypervisorManagementServer} instance.
   * @param factoryType the factory type
   * @param hypervisor the common
   * @param connectionInfo the connection info
   */
  public HypervisorClient(HypervisorFactoryType factoryType, HypervisorCommon hypervisor, HypervisorConnectionInfo connectionInfo) {
    this.hypervisor = hypervisor;
    // The server is whatever the factory returns, which may be null for hypervisor types without
    // server connection support. factoryType must not be null.
    this.server = factoryType.getServer(connectionInfo);
  }

  /**
   * Constructor that takes in the two interfaces.
   * @param hypervisor the common
   * @param server the management server
   */
  public HypervisorClient(HypervisorCommon hypervisor, HypervisorManagementServer server) {
    // Both values are stored as given, with no null checks.
    this.hypervisor = hypervisor;
    this.server = server;
  }

  /**
   * Get the {@code HypervisorCommon} instance.
   * @return a {@code HypervisorCommon} instance
   */
  public HypervisorCommon getHypervisor() {
    return this.hypervisor;
  }


  /**
   * Get the {@code HypervisorManagementServer} instance.
   * @return a {@code HypervisorManagementServer} instance
   */
  public HypervisorManagementServer getServer() {
    return this.server;
  }

}
