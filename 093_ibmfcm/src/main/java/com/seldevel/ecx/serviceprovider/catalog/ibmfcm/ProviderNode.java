/*
 * Jackson-mapped description of a provider node, with connection details and a few related host
 * fields. Unknown JSON properties are ignored, so extra fields in a payload do not fail
 * deserialization. Every field is annotated, so Jackson binds it directly, even fields such as id,
 * name, hostAddress, portNumber, siteId and uniqueId that have only getters. IBMStorageHandler
 * reads hostAddress, username and password to open its session. The nested Links and Link types
 * keep the self link's rel and href but offer no accessors.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ProviderNode {
	  @JsonProperty
      private Links links;
	  
	@JsonProperty
	private String id;
	
	@JsonProperty
	private String name;

	@JsonProperty
	private String hostAddress;

	@JsonProperty
	private String username;

	@JsonProperty
	private String password;
	
	/**
	 * A primitive int, so it reads 0 when the JSON has no port number.
	 */
	@JsonProperty
	private int portNumber;
	
	@JsonProperty
	private String version;
	
	@JsonProperty
	private String siteId;
	
	@JsonProperty
	private String uniqueId;
	
	@JsonProperty
	private String vCenterServerUser;
	
	@JsonProperty
	private String vCenterServerHostname;

	@JsonProperty
	private String vCenterServer;
	
	public String getvCenterServerHostname() {
		return vCenterServerHostname;
	}

	public void setvCenterServerHostname(String vCenterServerHostName) {
		this.vCenterServerHostname = vCenterServerHostName;
	}
	
	public String getvCenterServer() {
		return vCenterServer;
	}

	public void setvCenterServer(String vCenterServer) {
		this.vCenterServer = vCenterServer;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHostAddress() {
		return hostAddress;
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

	public int getPortNumber() {
		return portNumber;
	}
	
	public String getVsersion() {
		return version;
	}

	public void setVsersion(String version) {
		this.version = version;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
    public static class Links {
		  @JsonProperty
	      private Link self;
    }

	@JsonIgnoreProperties(ignoreUnknown=true)
    public static class Link {
		  @JsonProperty
	      private String rel;
		  @JsonProperty
	      private String href;

    }
}
