/*
 * Turns REST register and update bodies into service-provider proxy requests. For registration it
 * copies the caller's fields and fixes the port. It then looks up two more values: the id of the
 * VADP proxy whose address equals the given one, and the first "sp" storage server on the
 * request's site, whose id and host address go into the request. For updates it copies only the
 * fields that were supplied and does no lookups. Both injected services are used only by
 * registration.
 */
package com.seldevel.ecx.api.ossmproxy.resources;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmProxyRegistrationException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.ProxyRegisterRequest;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.ProxyUpdateRequest;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.VadpService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class transforms REST API register/update operations to the format
 * required by the service-provider (as well as some additional information
 * required for the operation).
 *
 */
@Component
public class OssmProxyRegister {

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    @Autowired
    private VadpService vadpService;

    /**
     * Builds a full register request. The VADP search runs before the storage search, and if no
     * storage server is found the exception ends the build, so nothing is returned.
     */
    public ProxyRegisterRequest getOssmRegisterRequest(OssmProxyRegisterRequest request) {

        ProxyRegisterRequest serviceRequest = new ProxyRegisterRequest();
        // The single given address serves both as the proxy name and as the only entry of the
        // address array.
        String[] ipAddrs = { request.getIpAddr() };
        serviceRequest.setName(request.getIpAddr());
        serviceRequest.setIpAddr(ipAddrs);
        serviceRequest.setKey(request.getKey());
        serviceRequest.setKeyFingerprint(request.getKeyFingerprint());
        serviceRequest.setKeyType(request.getKeyType());
        // A site id of 7 becomes "7", while a null site id becomes the text "null".
        serviceRequest.setSiteId(String.valueOf(request.getSiteId()));
        // Every registration gets this same fixed port, because the request body has no port
        // field.
        serviceRequest.setPort("3337");
        // The identity id arrives as text and is parsed here, so "42" gives 42L, while null or
        // non-numeric text throws NumberFormatException.
        serviceRequest.setIdentityId(Long.valueOf(request.getIdentityId()));
        serviceRequest.setVadpProxyId(getCorrespondingVadpProxyId(request));
        StorageServer storageServer = getCorrespondingStorageServer(request);
        serviceRequest.setStorageId(storageServer.getStorageId());
        serviceRequest.setStorageHostAddress(storageServer.getStorage().getHostAddress());

        return serviceRequest;
    }

    public ProxyUpdateRequest getOssmUpdateRequest(OssmProxyUpdateRequest request) {

        ProxyUpdateRequest serviceRequest = new ProxyUpdateRequest();
        // Each field is copied only when supplied, so absent fields stay unset in the update
        // request.
        if (request.getIdentityId() != null) {
            serviceRequest.setIdentityId(Long.valueOf(request.getIdentityId()));
        }
        if (request.getIpAddr() != null) {
            String[] ipAddrs = { request.getIpAddr() };
            serviceRequest.setIpAddr(ipAddrs);
        }
        if (request.getKey() != null) {
            serviceRequest.setKey(request.getKey());
        }
        if (request.getKeyFingerprint() != null) {
            serviceRequest.setKeyFingerprint(request.getKeyFingerprint());
        }
        if (request.getKeyType() != null) {
            serviceRequest.setKeyType(request.getKeyType());
        }

        return serviceRequest;
    }

    /**
     * Scans every VADP proxy and returns, as text, the id of the first one whose address exactly
     * equals the requested one. With no match it returns null, and the register request then
     * carries no VADP proxy id.
     */
    private String getCorrespondingVadpProxyId(OssmProxyRegisterRequest request) {

        List<Vadp> vadps = vadpService.findAll();
        for (Vadp vadp : vadps) {
            if (vadp.getIpAddr().equals(request.getIpAddr())) {
                return String.valueOf(vadp.getId());
            }
        }
        return null;
    }

    /**
     * Asks the storage session for servers of the "sp" type on the request's site and picks one of
     * them.
     */
    private StorageServer getCorrespondingStorageServer(OssmProxyRegisterRequest request) {
        // Locate OSSM's Storage Definition.
        List<StorageServer> spStoragesOnSite = storageSessionFactory.getStorageSession().getServersByStorageTypeAndSiteId("sp", String.valueOf(request.getSiteId()));
        // An empty result aborts registration with OssmProxyRegistrationException.
        if (spStoragesOnSite.size() < 1) {
            throw new OssmProxyRegistrationException("No OSSM storage found on site");
        }
        // When a site has several matches, the first in the returned order is used.
        return spStoragesOnSite.get(0);
    }
}
