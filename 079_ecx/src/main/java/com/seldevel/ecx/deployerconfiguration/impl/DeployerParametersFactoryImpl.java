package com.seldevel.ecx.deployerconfiguration.impl;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.deploy.common.DeployerConfiguration;
import com.seldevel.ecx.deploy.common.DeployerHelper;
import com.seldevel.ecx.deployerconfiguration.DeployerParameters;
import com.seldevel.ecx.deployerconfiguration.DeployerParametersFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;

/**
 * Maps a remote executor type to three values: the deployer type, the tools folder on the guest,
 * and the guest tools folder on this host.
 */
public class DeployerParametersFactoryImpl implements DeployerParametersFactory {
  DeployerConfiguration deployerConfig;

  @Override
  public DeployerParameters getDeployerConfiguration(RemoteExecutorType remoteExecutorType) {

    // Stays null for any type not matched below, such as SSH_LINUX64, so callers get null back.
    DeployerParameters deployerConfiguration = null;
    // The deployer configuration is read again on every call, so a changed VMware deployer type
    // takes effect on the next lookup.
    deployerConfig = DeployerHelper.getDeployerconfig();
    // check the remote executor type
    if (remoteExecutorType.equals(RemoteExecutorType.VMWARE_WIN_X64)) {

      // if the remote executor type is [VMWARE_WIN_X86 or VMWARE_WIN_X64]
      // use the VMware deployer
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWARE;

      // specific to VMWARE_WIN_X64
      String ECX_REMOTE_GUEST_PREFIX = "c:\\temp\\ecxtools\\tools\\";
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/windows/x64";
      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    } else if (remoteExecutorType.equals(RemoteExecutorType.VMWARE_WIN_X86)) {

      // if the remote executor type is [VMWARE_WIN_X86 or VMWARE_WIN_X64]
      // use the VMware deployer
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWARE;

      // specific to VMWARE_WIN_X86
      String ECX_REMOTE_GUEST_PREFIX = "c:\\temp\\ecxtools\\tools\\";
      // The x86 executor types use the windows/x32 folder, not an x86 one.
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/windows/x32";
      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    } else if (remoteExecutorType.equals(RemoteExecutorType.VMWARE_WINRM_WIN_X64)) {

      // if the remote executor type is [VMWARE_WINRM_WIN_X64]
      // use the VMware WinRM deployer by default
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWAREWINRM;

      // the deployer configuration may override the deployer type
      if (deployerConfig.getVmwareDeployerType() != null) {
        // Only VMWARE_WINRM_WIN_X64 can be overridden by the configuration. VMWARE_WINRM_WIN_X86
        // always uses DPTYPE_VMWAREWINRM.
        ECX_REMOTE_DEPLOYER = deployerConfig.getVmwareDeployerType();
      }

      // specific to VMWARE_WINRM_WIN_X64
      String ECX_REMOTE_GUEST_PREFIX = "c:\\temp\\ecxtools\\tools\\";
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/windows/x64";

      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    } else if (remoteExecutorType.equals(RemoteExecutorType.WINRM_WIN_X64)) {
      // if the remote executor type is [WINRM_WIN_X64]
      // use the WinRM deployer
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_WINRM;

      // specific to WINRM_WIN_X64
      String ECX_REMOTE_GUEST_PREFIX = "c:\\temp\\ecxtools\\tools\\";
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/windows/x64";
      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    } else if (remoteExecutorType.equals(RemoteExecutorType.VMWARE_WINRM_WIN_X86)) {

      // if the remote executor type is [VMWARE_WINRM_WIN_X86]
      // use the VMware WinRM deployer
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWAREWINRM;

      // specific to VMWARE_WINRM_WIN_X86
      String ECX_REMOTE_GUEST_PREFIX = "c:\\temp\\ecxtools\\tools\\";
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/windows/x32";
      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    } else if (remoteExecutorType.equals(RemoteExecutorType.VMWARE_LINUX_X64)) {

      // if the remote executor type is [VMWARE_LINUX_X64]
      // use the VMware deployer
      String ECX_REMOTE_DEPLOYER = DeployerFactory.DPTYPE_VMWARE;

      // specific to VMWARE_LINUX_X64
      String ECX_REMOTE_GUEST_PREFIX = "/opt/ECX/";
      // The Linux guest prefix is /opt/ECX/, not a temp folder, and the host folder has no
      // architecture subfolder.
      String ECX_HOST_GUESTTOOOLS_FOLDER = "/opt/ECX/guesttools/linux";
      deployerConfiguration =
          new DeployerParametersImpl(
              ECX_REMOTE_DEPLOYER, ECX_REMOTE_GUEST_PREFIX, ECX_HOST_GUESTTOOOLS_FOLDER);
    }
    // A null remoteExecutorType has already thrown NullPointerException at the first equals call.
    return deployerConfiguration;
  }
}
