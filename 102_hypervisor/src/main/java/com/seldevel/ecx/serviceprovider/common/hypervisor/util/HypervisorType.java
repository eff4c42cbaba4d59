/*
 * String constants naming the hypervisor types.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

public class HypervisorType {

	public static final String VMWARE = "vmware";
	public static final String HYPERV = "hyperv";
	public static final String AWS = "awsec2";
	
}
