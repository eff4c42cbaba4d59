/*
 * Read view of a network: name, network id and IP address.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Network extends Verifiable {

    String getName();

    String getNetworkId();

    String getIpAddress();

}
