package com.seldevel.ecx.serviceprovider.resourcemanager;

/**
 * The Interface ResourceCallBackResult.
 */
public interface ResourceCallBackResult {
}
