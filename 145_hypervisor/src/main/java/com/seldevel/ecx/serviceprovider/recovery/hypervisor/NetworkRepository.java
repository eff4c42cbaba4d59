/*
 * Contract for storing Network objects and retrieving them by key.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

public interface NetworkRepository {
    public Network getNetwork(String key);
    public Network addNetwork(Network network);
}
