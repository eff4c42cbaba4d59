/*
 * Tracks one proxy request through its life cycle. It starts QUEUED with an IntialQueued status,
 * and other code moves it through the STATE_ constants. Counter and Filter read a requester's
 * properties, stream count and thresholds, and PriorityComparator reads its properties. The base
 * versions report only the creation time, a stream count of 1 and no threshold. Identity for
 * equals and hashCode comes from uniqueId together with initiatorId, not from id.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.type;

import java.util.Map;

public class ProxyRequester {

    /**
     * Property key that getProperty answers with the creation time. This is the only key the base
     * class recognises.
     */
    public static String PROPERTY_CREATED = "created";

    String id;
    String name;
    String uniqueId;
    String initiatorId;
    Map<String, Map<String, String>> rules;

    String state;
    ProxyRequestStatus status;
    ProxyInfo proxy;

    long created;
    long lastUpdated;

    public final static String STATE_QUEUED = "QUEUED";
    public final static String STATE_ASSIGNED = "ASSIGNED";
    public final static String STATE_INUSE = "INUSE";
    public final static String STATE_RELEASED = "RELEASED";
    public final static String STATE_EXPIRED = "EXPIRED";
    public final static String STATE_FAILED = "FAILED";

    public ProxyRequester(String id, String uniqueId, String initiatorId) {
	this.id = id;
	this.uniqueId = uniqueId;
	this.initiatorId = initiatorId;
	state = STATE_QUEUED;
	status = new ProxyRequestStatus.IntialQueued();
	created = System.currentTimeMillis();
	// created and lastUpdated are read from the clock separately, so they can differ by a
	// millisecond.
	lastUpdated = System.currentTimeMillis();;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getUniqueId() {
	return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
	this.uniqueId = uniqueId;
    }

    public String getInitiatorId() {
	return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
	this.initiatorId = initiatorId;
    }

    public Map<String, Map<String, String>> getRules() {
	return rules;
    }

    public void setRules(Map<String, Map<String, String>> rules) {
	this.rules = rules;
    }

    public String getState() {
	return state;
    }

    /**
     * Sets the state and its explanatory status together, so the two stay consistent.
     */
    public void setState(String state, ProxyRequestStatus status) {
	this.state = state;
	setStatus(status);
    }

    public boolean isQueued() {
	return STATE_QUEUED.equals(state);
    }

    /**
     * Counter treats only assigned and in-use requests as holding load.
     */
    public boolean isAssigned() {
	return STATE_ASSIGNED.equals(state);
    }

    public boolean isInUse() {
	return STATE_INUSE.equals(state);
    }

    public ProxyRequestStatus getStatus() {
	return status;
    }

    public void setStatus(ProxyRequestStatus status) {
	this.status = status;
    }

    public ProxyInfo getProxy() {
	return proxy;
    }

    public void setProxy(ProxyInfo proxy) {
	this.proxy = proxy;
    }

    public long getCreated() {
	return created;
    }

    public void setCreated(long created) {
	this.created = created;
    }

    /**
     * A non-positive wait disables the timeout. With created at 10000, a current time of 15001 and
     * a wait of 5000, the elapsed 5001 exceeds 5000, so the result is true.
     */
    public boolean isTimedOut(long waitTimeInMillis)
    {
	if (waitTimeInMillis <= 0)
	{
	    return false;
	}
	long wait = System.currentTimeMillis() - created;
	return wait > waitTimeInMillis;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public boolean equals(Object o) {
	if (o == null || !(o instanceof ProxyRequester)) {
	    return false;
	}
	ProxyRequester requester = (ProxyRequester) o;
	// If this instance has a null uniqueId or initiatorId, it is equal to nothing, not even
	// itself.
	if (getUniqueId() == null || initiatorId == null) {
	    // both must be non null
	    return false;
	}
	if (!getUniqueId().equals(requester.getUniqueId())) {
	    return false;
	}
	if (!initiatorId.equals(requester.getInitiatorId())) {
	    return false;
	}

	return true;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Sums the hashes of the same two fields that equals compares, so equal requesters get equal
	// hashes.
	result = prime * result
		+ ((getUniqueId() == null) ? 0 : getUniqueId().hashCode())
		+ ((initiatorId == null) ? 0 : initiatorId.hashCode());
	return result;
    }

    public String getProperty(String property) {
	if (PROPERTY_CREATED.equals(property)) {
	    return Long.toString(created);
	}
	return null;
    }

    /**
     * Base weight of one stream per request, used by count-ascending rules.
     */
    public int getStreamCount() {
  	return 1;
    }

    /**
     * A null result means no limit in FilterProxyRule.isFilteredOpLimit.
     */
    public Integer getPropertyThreshold(String property) {
	return null;
    }

}
