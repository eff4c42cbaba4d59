package com.seldevel.dp.xsb.cim.wmi.virtualization;

/**
 * A VM network adapter's guest addresses (Msvm_GuestNetworkAdapterConfiguration). Fields are named as the WMI properties.
 */
public class Msvm_GuestNetworkAdapterConfiguration {

	public Boolean DHCPEnabled;
	public String[] IPAddresses;
	public String[] Subnets;
	public String[] DefaultGateways;
	public String[] DNSServers;
}
