/*
 * Carries the three values chosen for one remote executor type: the deployer type, the tools path
 * prefix on the guest, and the host folder holding the guest tools. They are set only in the
 * constructor, and no method here changes them.
 */
package com.seldevel.ecx.deployerconfiguration.impl;

import com.seldevel.ecx.deployerconfiguration.DeployerParameters;

public class DeployerParametersImpl implements DeployerParameters {

  // these parameters are taken from the deployer configuration and passed to the
  // individual impls as parameters.
  private String ecxRemoteDeployer;
  private String ecxRemoteGuestPrefix;
  private String ecxHostGuestToolsFolder;

  /**
   * Package-private, so instances come only from this package, such as the factory's branches for
   * each executor type.
   */
  DeployerParametersImpl(
      String ecxRemoteDeployer, String ecxRemoteGuestPrefix, String ecxHostGetToolsFolder) {
    this.ecxRemoteDeployer = ecxRemoteDeployer;
    this.ecxRemoteGuestPrefix = ecxRemoteGuestPrefix;
    this.ecxHostGuestToolsFolder = ecxHostGetToolsFolder;
  }

  @Override
  public String getEcxRemoteDeployer() {
    return ecxRemoteDeployer;
  }

  public String getEcxRemoteGuestPrefix() {
    return ecxRemoteGuestPrefix;
  }

  public String getEcxHostGuestToolsFolder() {
    return ecxHostGuestToolsFolder;
  }
}
