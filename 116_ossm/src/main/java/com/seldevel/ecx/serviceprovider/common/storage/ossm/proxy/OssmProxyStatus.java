package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

/**
 * Class wrapping constants used to representing OSSM proxy status.
 */
public class OssmProxyStatus {

    /**
     * Status is held as a String, so compare these values with equals, not ==.
     */
    public static final String READY = "READY";
    public static final String INSTALLING = "INSTALLING";
    public static final String INSTALLED = "INSTALLED";
    public static final String CREATED = "CREATED";
    public static final String FAILED = "FAILED";

}
