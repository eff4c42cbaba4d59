/*
 * Read-only Jackson mapping of the storage system description, exposing each JSON property through
 * a getter of the System interface. Snake-case keys map to camel-case fields, and properties not
 * listed are ignored. No setters exist, so values come only from deserialization, and a key
 * missing from the response leaves its field null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The interface carries its full package name because a bare System would resolve to
 * java.lang.System.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemV1 implements com.seldevel.ecx.serviceprovider.common.storage.ossm.client.System {

	@JsonProperty("pod_name")
	private String podName;
	@JsonProperty("pod_mode")
	private String podMode;
	/**
	 * Numeric settings use Integer rather than int, so an absent key stays null instead of
	 * becoming zero.
	 */
	@JsonProperty("max_connection")
	private Integer maxConnection;
	@JsonProperty("api_version")
	private String apiVersion;
	@JsonProperty("api_port")
	private Integer apiPort;
	@JsonProperty("db_driver")
	private String dbDriver;
	@JsonProperty("db_instance")
	private String dbInstance;
	@JsonProperty("db_alias")
	private String dbAlias;
	@JsonProperty("db_schema")
	private String dbSchema;
	@JsonProperty("db_host")
	private String dbHost;
	@JsonProperty("pwd_rotation_interval")
	private Integer pwdRotationInterval;
	@JsonProperty("pwd_rotation_delay")
	private Integer pwdRotationDelay;
	@JsonProperty("num_proxies")
	private Integer numProxies;
	@JsonProperty("sp_host")
	private String spHost;
	@JsonProperty("sp_port")
	private Integer spPort;
	@JsonProperty("sp_servername")
	private String spServername;
	@JsonProperty("sp_guid")
	private String spGUID;
	@JsonProperty("sp_status")
	private Integer spStatus;
	@JsonProperty("spp_identifier")
	private String sppIdentifier;
	@JsonProperty("spp_api_key")
	private String sppAPIKey;
	/**
	 * start_time is kept as the raw string from the response; no date parsing is done.
	 */
	@JsonProperty("start_time")
	private String startTime;
	/**
	 * With no explicit name, this field maps to the JSON key version.
	 */
	@JsonProperty
	private String version;

	@Override
	public String verify() {
		return null;
	}

	@Override
	public String getPodName() {
		return podName;
	}

	@Override
	public String getPodMode() {
		return podMode;
	}

	@Override
	public Integer getMaxConnection() {
		return maxConnection;
	}

	@Override
	public String getApiVersion() {
		return apiVersion;
	}

	@Override
	public Integer getApiPort() {
		return apiPort;
	}

	@Override
	public String getDbDriver() {
		return dbDriver;
	}

	@Override
	public String getDbInstance() {
		return dbInstance;
	}

	@Override
	public String getDbAlias() {
		return dbAlias;
	}

	@Override
	public String getDbSchema() {
		return dbSchema;
	}

	@Override
	public String getDbHost() {
		return dbHost;
	}

	@Override
	public Integer getPwdRotationInterval() {
		return pwdRotationInterval;
	}

	@Override
	public Integer getPwdRotationDelay() {
		return pwdRotationDelay;
	}

	@Override
	public Integer getNumProxies() {
		return numProxies;
	}

	@Override
	public String getSpHost() {
		return spHost;
	}

	@Override
	public Integer getSpPort() {
		return spPort;
	}

	@Override
	public String getSpServername() {
		return spServername;
	}

	@Override
	public String getSpGUID() {
		return spGUID;
	}

	@Override
	public Integer getSpStatus() {
		return spStatus;
	}

	@Override
	public String getSppIdentifier() {
		return sppIdentifier;
	}

	@Override
	public String getSppAPIKey() {
		return sppAPIKey;
	}

	@Override
	public String getStartTime() {
		return startTime;
	}

	@Override
	public String getVersion() {
		return version;
	}

}
