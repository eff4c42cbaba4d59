/*
 * Holds the state for one Pure Storage client. The constructor takes the connection object and the
 * API token, and every other field stays null until a setter fills it. Nothing here opens, checks
 * or uses the connection. The object only carries it, together with the site identity, a
 * PureSystemInfo snapshot and a back-reference to the PureStorageProvider.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;

public class PureClient {
    private String siteId;
    /**
     * ID of the client in Pure Storage
     */
    private String pureId;
    /**
     * Name of the client in PureStorage
     */
    private String siteName;
    /**
     * Typed as Object, like connection, so any value can be stored here, and callers must cast it
     * back to whatever type they put in.
     */
    private Object catProvId;
    private Object connection;
    private String api_token;
    
    private PureSystemInfo systemInfo;
    
    private PureStorageProvider pureStorageProvider;
    
    public PureClient(Object connection, String api_token) {
    	this.connection = connection;
    	this.api_token = api_token;
    }

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getPureId() {
		return pureId;
	}

	public void setPureId(String pureId) {
		this.pureId = pureId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public Object getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(Object catProvId) {
		this.catProvId = catProvId;
	}

	public Object getConnection() {
		return connection;
	}

	public void setConnection(Object connection) {
		this.connection = connection;
	}

	public String getApi_token() {
		return api_token;
	}

	public void setApi_token(String api_token) {
		this.api_token = api_token;
	}

	public PureSystemInfo getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(PureSystemInfo systemInfo) {
		this.systemInfo = systemInfo;
	}

	public PureStorageProvider getPureStorageProvider() {
		return pureStorageProvider;
	}

	public void setPureStorageProvider(PureStorageProvider pureStorageProvider)
	{
		this.pureStorageProvider = pureStorageProvider;
	}

}
