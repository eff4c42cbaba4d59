/*
 * Lists, creates, looks up and deletes partners. Creation takes a PartnerCreateParam plus a uuid,
 * lookup works by id with an address or by remote address, and deletion needs the partner id and
 * an API key.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1.PartnerCreateParam;

import java.util.List;

public interface PartnerClient {
    List<? extends Partner> getParntners();
    Partner createPartner(PartnerCreateParam partnerCreateParam, String SspUuid);
    Partner getPartnerById(String id, String ip);
    Partner getPartnerbyRemoteAddress(String remoteIp);
    void deletePartner(String partnerId, String apiKey);
}
