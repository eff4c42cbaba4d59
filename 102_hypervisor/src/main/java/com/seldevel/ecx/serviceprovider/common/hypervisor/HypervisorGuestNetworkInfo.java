/*
 * Holds the settings of one guest network adapter: identifiers, MAC address, subnet mask, network
 * name, address lists, DHCP and connection flags, and a boot protocol string. Every field starts
 * as null or false and is read and written only through its getter and setter. No method checks
 * the values or relates them to one another, so keeping them consistent is up to the caller.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

/**
 * Guest network information.
 */
public class HypervisorGuestNetworkInfo {

	private String deviceConfigId;
	
	private String vnicId;
	private String macAddress;

	private String subnetMask;
	private String network;

	/**
	 * Each collection keeps the reference passed to its setter, so later changes made by the
	 * caller show up here. Each stays null until set.
	 */
	private Collection<String> ipAddresses;
	private Collection<String> gateways;
	private Collection<String> dnsServers;
	/**
	 * Both flags are false until their setters are called.
	 */
	private boolean dhcp;
	private boolean connected;
	
	private String bootProto;
	
	public String getDeviceConfigId() {
		return deviceConfigId;
	}
	public void setDeviceConfigId(String dvcConfigId) {
		this.deviceConfigId = dvcConfigId;
	}	
	public String getVnicId() {
		return vnicId;
	}
	public void setVnicId(String vnicId) {
		this.vnicId = vnicId;
	}
	public Collection<String> getIpAddresses() {
		return ipAddresses;
	}
	public void setIpAddresses(Collection<String> ipAddresses) {
		this.ipAddresses = ipAddresses;
	}
	public Collection<String> getGateways() {
		return gateways;
	}
	public void setGateways(Collection<String> gateways) {
		this.gateways = gateways;
	}
	public Collection<String> getDnsServers() {
		return dnsServers;
	}
	public void setDnsServers(Collection<String> dnsServers) {
		this.dnsServers = dnsServers;
	}
	public boolean isDhcp() {
		return dhcp;
	}
	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}
	public String getNetwork() {
		return network;
	}
	public void setNetwork(String network) {
		this.network = network;
	}
	public String getBootProto() {
		return bootProto;
	}
	public void setBootProto(String bootProto) {
		this.bootProto = bootProto;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getSubnetMask() {
		return subnetMask;
	}
	public void setSubnetMask(String subnet) {
		this.subnetMask = subnet;
	}
	
	
	
}
