package com.seldevel.ecx.serviceprovider.resourcemanager;

/**
 * The Interface ResourceCallBack.
 */
public interface ResourceCallBack {

    /**
     * Execute.
     *
     * @return the resource call back result
     */
    public ResourceCallBackResult execute();
}
