/*
 * Read view of a partner: id, type, remote address and port, creation and update times, and its
 * API key pair.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Partner extends Verifiable {
    Long getId();
    String getPartnerType();
    String getRemoteAddress();
    Integer getRemotePort();
    String getTimeCreated();
    String getTimeUpdated();
    String getApiKey();
    String getApiSecretKey();
}
