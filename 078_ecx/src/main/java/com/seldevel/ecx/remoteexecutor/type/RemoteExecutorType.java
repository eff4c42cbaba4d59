/*
 * Defines nine executor kinds; declaration order fixes each constant's ordinal.
 */
package com.seldevel.ecx.remoteexecutor.type;

public enum RemoteExecutorType {
	VMWARE_WIN_X64, VMWARE_WIN_X86, VMWARE_LINUX_X64, VMWARE_WINRM_WIN_X64, WINRM_WIN_X64, VMWARE_WINRM_WIN_X86, SSH_LINUX64, SSH_LINUX64_FORCE, RESTAGENT
}
