/*
 * Base for the SDK hypervisor adapters. Each object names its parent, and server-level state (the
 * connection and the message source) is found by walking the parent chain up to the
 * SdkManagementServer, which ends the walk by returning itself.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorObjectImpl;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

public abstract class SdkObject extends HypervisorObjectImpl {
	
	/**
	 * Set directly only on the server; other objects copy the server's value into this field the
	 * first time it is asked for.
	 */
	protected EnumMessageSource messageSource;

	public SdkObject(String key, String name, String type) {
		super(key, name, "awsec2");
	}

	
	/**
	 * Every subclass other than the server must return a non-null parent that leads to the server,
	 * or getServer fails with a NullPointerException when it recurses.
	 */
	abstract SdkObject getParent();
	
	/**
	 * The server has no parent to borrow from, so setMessageSource must be called on it first, or
	 * a HypervisorException is thrown. Other objects take the server's source on first use and
	 * keep it, so a later change on the server is not seen by objects that already copied it.
	 */
	public EnumMessageSource getMessageSource() {
		if (this instanceof SdkManagementServer) {
			if (messageSource == null) {
				throw new HypervisorException("MessageSource not set for HypervManagementServer");
			}
		} else if (messageSource == null) {
			messageSource = getServer().getMessageSource();
		}
		return messageSource;
	}

	public void setMessageSource(EnumMessageSource messageSource) {
		this.messageSource = messageSource;
	}
	
	/**
	 * Recurses through parents; for an SdkTag the parent is the server, which returns itself, so
	 * the walk takes one step.
	 */
	public SdkManagementServer getServer() {
		if (this instanceof SdkManagementServer) {
			return (SdkManagementServer) this;
		}
		return getParent().getServer();
	}
	
	/**
	 * Always the server's single connection, built in its constructor; the declared checked
	 * exceptions are not raised by this delegation itself.
	 */
	public Connection getConnection() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
		return getServer().getConnection();
	}
	
	public HypervisorManagementServer AwsHypervisorManagementServer() {
		return getServer();
	}
	
	public String getNativeKey() {
		return null;
	}
	
	public String getCloudType() {
		return null;
	}


}
