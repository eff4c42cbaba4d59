/*
 * Read-only view of one proxy record returned by the proxy endpoints; Jackson fills the private
 * fields directly because there are no setters. A @JsonProperty with no explicit name uses the
 * field name as its key. Unknown keys are ignored and absent ones leave their field null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Proxy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProxyV1 implements Proxy {

    @JsonProperty
    private Integer id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String addr;

    @JsonProperty
    private Integer port;

    @JsonProperty
    private Integer status;

    @JsonProperty("created_time")
    private String createdTime;

    @JsonProperty("last_sync_time")
    private String lastSyncTime;

    @JsonProperty("offline_ma")
    private Boolean offlineMa;

    @JsonProperty("out_of_sync")
    private Boolean outOfSync;

    /**
     * Declared as Object, so Jackson stores whatever JSON the node key holds, such as a Map for a
     * JSON object, with no fixed type.
     */
    @JsonProperty
    private Object node;
    
    @JsonProperty
    private String version;

    /**
     * Returns null without examining any field.
     */
    @Override
    public String verify() {
        return null;
    }

    /**
     * An Integer rather than a Long; ProxyClientV1.getProxyById widens it with longValue when
     * matching.
     */
    @Override
    public Integer getId() {
        return  id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddr() {
        return addr;
    }

    @Override
    public Integer getPort() {
        return port;
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public String getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public Object getNode() {
        return node;
    }

	/**
	 * A Boolean wrapper, so it returns null when offline_ma was absent, and unboxing that result
	 * directly would throw.
	 */
	@Override
	public Boolean isOfflineMa() {
		return offlineMa;
	}

	@Override
	public Boolean isOutOfSync() {
		return outOfSync;
	}

	@Override
	public String getVersion() {
		return version;
	} 

}
