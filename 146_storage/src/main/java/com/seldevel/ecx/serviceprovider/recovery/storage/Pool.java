package com.seldevel.ecx.serviceprovider.recovery.storage;

/**
 * A storage pool (an aggregate or a resource pool) a recovery may put new volumes on, as the
 * catalog describes it at its href.
 */
public class Pool {

	private final String uri;

	private String name;
	private String uuid;
	private String vserverUri;
	private String aggregateType;
	private String state;
	private long sizeAvailable;

	public Pool(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getVserverUri() {
		return vserverUri;
	}

	public void setVserverUri(String vserverUri) {
		this.vserverUri = vserverUri;
	}

	public String getAggregateType() {
		return aggregateType;
	}

	public void setAggregateType(String aggregateType) {
		this.aggregateType = aggregateType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getSizeAvailable() {
		return sizeAvailable;
	}

	public void setSizeAvailable(long sizeAvailable) {
		this.sizeAvailable = sizeAvailable;
	}
}
