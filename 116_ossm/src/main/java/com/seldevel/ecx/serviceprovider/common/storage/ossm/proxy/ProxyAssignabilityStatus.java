/*
 * Immutable result of an assignability check: a Boolean verdict plus a status message, for which
 * the message constants here supply the text.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * Class wrapping possible states for proxy assignability.
 */
public class ProxyAssignabilityStatus {

    public static final String OFFLINE_MA = "Mount agent is offline";
    public static final String OUT_OF_SYNC = "Proxy is out of sync";
    public static final String BAD_STATUS = "Proxy status is not valid";
    public static final String NOT_ASSIGNABLE = "Proxy is not assignable for provided volume";
    public static final String ASSIGNABLE = "Proxy is assignable for provided volume";

    /**
     * Boxed, so isAssignable returns null if the object was built with null, and callers that
     * unbox it must allow for that.
     */
    private final Boolean assignable;
    private final String status;

    public ProxyAssignabilityStatus(Boolean assignable, String status) {
        this.assignable = assignable;
        this.status = status;
    }

    public Boolean isAssignable() {
        return assignable;
    }

    public String getStatus() {
        return status;
    }
}
