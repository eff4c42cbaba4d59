/*
 * Mutable holder for the state of one storage connection: the object passed to the constructor,
 * identifiers, system information, provider and catalog references, a session id and a from/to
 * time pair. Each method only reads or writes one field, and setters store references as given.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProviderCatalog;

public class IBMSVCClient {
	private String ibmsvcId;
	/**
	 * The constructor sets only this field; every other field stays null until its setter is
	 * called.
	 */
	private Object connection;
	/**
	 * Typed as Object, so callers must cast it; this class puts no constraint on its runtime type.
	 */
	private Object catProvId;
	private IBMSVCSystemInfo systemInfo;
	private IBMSVCProvider ibmsvcProvider;
	private IBMSVCProvider ibmsvcCatalogProvider;
	private String sessionId;
	/**
	 * fromTime and toTime are kept as strings and are never parsed or compared here, so any format
	 * check is left to the caller.
	 */
	private String fromTime;
	private String toTime;
	private IBMSVCProviderCatalog ibmsvcProviderCatalog;

	public IBMSVCClient(Object conn) {
		this.connection = conn;
	}

	public String getIbmsvcId() {
		return ibmsvcId;
	}

	public void setIbmsvcId(String ibmsvcId) {
		this.ibmsvcId = ibmsvcId;
	}

	public Object getConnection() {
		return connection;
	}

	public void setConnection(Object connection) {
		this.connection = connection;
	}

	public IBMSVCSystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(IBMSVCSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	public Object getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(Object catProvId) {
		this.catProvId = catProvId;
	}

	public IBMSVCProvider getIbmsvcProvider() {
		return ibmsvcProvider;
	}

	public void setIbmsvcProvider(IBMSVCProvider ibmsvcProvider) {
		this.ibmsvcProvider = ibmsvcProvider;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public IBMSVCProviderCatalog getIbmsvcProviderCatalog() {
		return ibmsvcProviderCatalog;
	}

	public void setIbmsvcProviderCatalog(IBMSVCProviderCatalog ibmsvcProviderCatalog) {
		this.ibmsvcProviderCatalog = ibmsvcProviderCatalog;
	}

}
