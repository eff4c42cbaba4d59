/*
 * Holds one open vSphere session, its ServiceInstance, together with the details it was opened
 * with and the provider that owns it. Every field is filled only through the setters or the
 * one-argument constructor, and nothing here checks or derives a value. A new instance therefore
 * has null fields and ssl false until a caller sets them.
 */
package com.syncsort.dp.xsb.vsphereprovider.type;

import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * A session on a vCenter or ESXi host (its ServiceInstance) and what it was opened with, handed to the
 * vSphere provider's operations.
 */
public class VsphereClient {

	/**
	 * This is null after the no-argument constructor until setServiceInstance is called, and the
	 * getter returns whatever was last set.
	 */
	private ServiceInstance serviceInstance;

	public VsphereClient() {
	}

	public VsphereClient(ServiceInstance serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}

	public void setServiceInstance(ServiceInstance serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	private String hostname;
	private String username;
	private String password;
	/**
	 * This is false unless a caller sets it.
	 */
	private boolean ssl;
	/**
	 * The port is kept as the text it was given and is not parsed or range-checked here.
	 */
	private String port;
	private String vsphereId;
	private String sessionId;
	/**
	 * Only a caller sets this, so it stays null until one does.
	 */
	private VsphereProvider vsphereProvider;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public VsphereProvider getVsphereProvider() {
		return vsphereProvider;
	}

	public void setVsphereProvider(VsphereProvider vsphereProvider) {
		this.vsphereProvider = vsphereProvider;
	}

	/**
	 * Only hostname, username and port are printed; the password, SSL flag, ids and
	 * ServiceInstance are left out.
	 */
	@Override
	public String toString() {
		return "VsphereClient [hostname=" + hostname + ", username=" + username + ", port=" + port + "]";
	}
}
