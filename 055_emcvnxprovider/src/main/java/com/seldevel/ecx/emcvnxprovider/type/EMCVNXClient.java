package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.EMCVNXProviderCatalog;

/**
 * Holds one open connection to an array and what the callers attach to it: the provider that serves
 * it, the catalog provider, the ECX session and the site. Only the connection is set by the constructor.
 */
public class EMCVNXClient {

	private String emcvnxId;
	/**
	 * Typed as Object; the provider casts it to its own connection type.
	 */
	private Object connection;
	/**
	 * Typed as Object, so callers cast it to the type they stored.
	 */
	private Object catProvId;
	private EMCVNXSystemInfo systemInfo;
	private EMCVNXProvider emcvnxProvider;
	private EMCVNXProviderCatalog emcvnxProviderCatalog;
	private String sessionId;
	private String siteId;
	private String siteName;

	public EMCVNXClient(Object conn) {
		this.connection = conn;
	}

	public String getEmcvnxId() {
		return emcvnxId;
	}

	public void setEmcvnxId(String emcvnxId) {
		this.emcvnxId = emcvnxId;
	}

	public Object getConnection() {
		return connection;
	}

	public void setConnection(Object connection) {
		this.connection = connection;
	}

	public Object getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(Object catProvId) {
		this.catProvId = catProvId;
	}

	public EMCVNXSystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(EMCVNXSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	public EMCVNXProvider getEmcvnxProvider() {
		return emcvnxProvider;
	}

	public void setEmcvnxProvider(EMCVNXProvider emcvnxProvider) {
		this.emcvnxProvider = emcvnxProvider;
	}

	public EMCVNXProviderCatalog getEmcvnxProviderCatalog() {
		return emcvnxProviderCatalog;
	}

	public void setEmcvnxProviderCatalog(EMCVNXProviderCatalog emcvnxProviderCatalog) {
		this.emcvnxProviderCatalog = emcvnxProviderCatalog;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

}
