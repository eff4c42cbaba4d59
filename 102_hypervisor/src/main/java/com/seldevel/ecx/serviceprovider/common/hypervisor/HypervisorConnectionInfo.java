package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

/**
 * Container for the credentials and connection information for a hypervisor.
 */
public class HypervisorConnectionInfo {

	/**
	 * Host is not final, so setHost and setCertificate are the only ways to change an instance
	 * after construction. All other fields are fixed.
	 */
	private String host;
	private final String username;
	private final String password;
	private final boolean isSsl;
	private final int port;
	private final String uniqueId;
	private final boolean isDirectHost;
	private final boolean isCacheMode;
	private final String regionName;
	
	private final String id;
	private final String name;
	private final String type;
	private ObjWithHref certificate;

	/**
	 * Constructor taking in a type, host, username, password, ssl boolean, port, id, name and cert reference.
	 * @param type a {@code String} hypervisor type
	 * @param host a {@code String} host name
	 * @param username a {@code String} username
	 * @param password a {@code String} password
	 * @param isSsl true if ssl
	 * @param port the port
	 * @param id the id/key for the manager
	 * @param name the name of the manager
	 * @param cert an {@code ObjWithHref} certificate reference 
	 */
	public HypervisorConnectionInfo(String type, String host, String username, String password, boolean isSsl, int port, String id, String name, ObjWithHref cert) {
		// Delegates with uniqueId null and isDirectHost false. The next constructor then adds
		// isCacheMode false and regionName null.
		this(type, host, username, password, isSsl, port, id, name, null, false, cert);
	}

    /**
     * Constructor taking in a type, host, username, password, ssl boolean, port, id, name and cert reference.
     * @param type a {@code String} hypervisor type
     * @param host a {@code String} host name
     * @param username a {@code String} username
     * @param password a {@code String} password
     * @param isSsl true if ssl
     * @param port the port
     * @param id the id/key for the manager
     * @param name the name of the manager
     * @param uniqueId a {@code String} unique ID of the manager
     * @param isDirectHost will be true if the connection is to a hypervisor directly
     * @param cert an {@code ObjWithHref} certificate reference 
     */
   public HypervisorConnectionInfo(String type, String host, String username, String password, boolean isSsl, int port, String id, String name, String uniqueId, boolean isDirectHost, ObjWithHref cert) {
      // Delegates with isCacheMode false and regionName null.
      this(type, host, username, password, isSsl, port, id, name, uniqueId, isDirectHost, false, null, cert);
      }

	/**
	 * Constructor taking in a type, host, username, password, ssl boolean, port, id, name and cert reference.
	 * @param type a {@code String} hypervisor type
	 * @param host a {@code String} host name
	 * @param username a {@code String} username
	 * @param password a {@code String} password
	 * @param isSsl true if ssl
	 * @param port the port
	 * @param id the id/key for the manager
	 * @param name the name of the manager
	 * @param uniqueId a {@code String} unique ID of the manager
	 * @param isDirectHost will be true if the connection is to a hypervisor directly
	 * @param isCacheMode will be true if cache mode is enabled
	 * @param regionName region name of the hypervisor connection
	 * @param cert an {@code ObjWithHref} certificate reference 
	 */
	public HypervisorConnectionInfo(String type, String host, String username, String password, boolean isSsl, int port,
			String id, String name, String uniqueId, boolean isDirectHost, boolean isCacheMode, String regionName, ObjWithHref cert) {
		// Values are stored as given. Nothing is null-checked and the port is not range-checked.
		super();
		this.host = host;
		this.username = username;
		this.password = password;
		this.isSsl = isSsl;
		this.port = port;
		this.id = id;
		this.name = name;
		this.uniqueId = uniqueId;
		this.isDirectHost = isDirectHost;
		this.isCacheMode = isCacheMode;
		this.type = type;
		this.regionName = regionName;
		this.certificate = cert;
	}
	
	/**
	 * Shallow copy: the certificate object is shared with src, so changes made inside it are seen
	 * by both. Calling setHost or setCertificate on one leaves the other unchanged. A null src
	 * throws NullPointerException.
	 */
	public HypervisorConnectionInfo(HypervisorConnectionInfo src) {
		super();
		this.host = src.host;
		this.username = src.username;
		this.password = src.password;
		this.isSsl = src.isSsl;
		this.port = src.port;
		this.id = src.id;
		this.name = src.name;
		this.uniqueId = src.uniqueId;
		this.isDirectHost = src.isDirectHost;
		this.isCacheMode = src.isCacheMode;
		// Type and region name are read through getters, so a subclass overriding them decides
		// what gets copied.
		this.type = src.getType();
		this.regionName = src.getRegionName();
		this.certificate = src.certificate;
	}

	/**
	 * Get the host.
	 * @return a {@code String} host name
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Set the host.
	 * @param host a {@code String} host name
	 */
	public void setHost(String host) {
		// Affects only this instance; copies made earlier keep their host.
		this.host = host;
	}

	/**
	 * Get the username.
	 * @return a {@code String} username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Get the password.
	 * @return a {@code String} password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Is SSL?
	 * @return true if SSL
	 */
	public boolean isSsl() {
		return isSsl;
	}

	/**
	 * Get the port.
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get the id of the hypervisor manager.
	 * @return a {@code String} id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Get the name of the hypervisor manager.
	 * @return a {@code String} name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the unique id of the hypervisor manager.
	 * @return a {@code String} unique id
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Is the connection to a hypervisor directly?
	 * @return true if directly to hypervisor
	 */
	public boolean isDirectHost() {
		return isDirectHost;
	}
	
	/**
	 * Is cache mode enabled?
	 * @return true if caching enabled
	 */
	public boolean isCacheMode() {
		return isCacheMode;
	}
	

	/**
	 * Get the type of hypervisor manager.
	 * @return a {@code String} type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Get the region name.
	 * @return a {@code String} region name
	 */
	public String getRegionName() {
		return regionName;
	}	

	/**
	 * Get the certificate reference object for this connection info.
	 * @return a {@code ObjWithHref} object reference
	 */
	public ObjWithHref getCertificate() {
		// May be null, since every constructor stores the certificate argument unchanged.
		return certificate;
	}

	/**
	 * Set the certificate reference object for this connection info.
	 * @param cert the certificate reference object
	 */
	public void setCertificate(ObjWithHref cert) {
		this.certificate = cert;
	}
}
