/*
 * Mutable bean for one listed file. It holds raw time and size values, name and location, context
 * copied from a base entry, and an id that two accessor pairs share. setName also sets pk to the
 * name, so set pk after the name.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

public class File {
	/**
	 * EntryParser never sets this, so parsed entries keep false.
	 */
	private boolean isDir;

	/**
	 * Parsed from listing fields 3 to 5; 0 when blank or non-numeric.
	 */
	private long cTime;
	private long mTime;
	private long aTime;
	private long size;
	
	private String volpk;
	private String vmname;

	private long sessionId;
	
	private String name;
	private String host;
	/**
	 * One of the three inputs to the MD5 id.
	 */
	private String parentPrimaryKey;
	/**
	 * The text matched by the exclusion pattern.
	 */
	private String location;
	/**
	 * Backing field for both get_id/set_id and getUUID/setUUID.
	 */
	private String _id;
	/**
	 * setName sets this to the name; EntryParser then replaces it with the id.
	 */
	private String pk;
	
	private String os;
	private String site;
	private String storageServer;
	private String hypervisorType;

	private long rbacPathId;
	
	/**
	 * Not filled by EntryParser, unlike rbacPathId.
	 */
	private String rbacPath;
	
	public long getRbacPathId() {
		return rbacPathId;
	}

	public void setRbacPathId(long rbacPathId) {
		this.rbacPathId = rbacPathId;
	}

	public long getmTime() {
		return mTime;
	}

	public void setmTime(long mTime) {
		this.mTime = mTime;
	}

	public long getaTime() {
		return aTime;
	}

	public void setaTime(long aTime) {
		this.aTime = aTime;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVolpk() {
		return volpk;
	}
	public void setVolpk(String volpk) {
		this.volpk = volpk;
	}
	public String getVmname() {
		return vmname;
	}
	public void setVmname(String vmname) {
		this.vmname = vmname;
	}
	public long getcTime() {
		return cTime;
	}
	public void setcTime(long cTime) {
		this.cTime = cTime;
	}
	
	public boolean isDir() {
		return isDir;
	}
	public void setDir(boolean isDir) {
		this.isDir = isDir;
	}
	public long getSessionId() {
		return sessionId;
	}
	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}
	public String getName() {
		return name;
	}
	public void setName(String fileName) {
		this.name = fileName;
		// Side effect: any earlier pk is replaced by the name.
		this.setPk(name);
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getParentPrimaryKey() {
		return parentPrimaryKey;
	}
	public void setParentPrimaryKey(String parentPrimaryKey) {
		this.parentPrimaryKey = parentPrimaryKey;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String get_id() {
		return _id;
	}

	public String getUUID() {
		return _id;
	}
	
	public void set_id(String _id) {
		this._id = _id;
	}

	public void setUUID(String _id) {
		this._id = _id;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getStorageServer() {
		return storageServer;
	}

	public void setStorageServer(String storageServer) {
		this.storageServer = storageServer;
	}

	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
}
