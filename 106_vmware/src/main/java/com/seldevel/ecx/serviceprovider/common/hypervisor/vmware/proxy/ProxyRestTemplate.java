/*
 * Builds an Apache HttpClient with a custom SSL context and host-name verifier, then installs it
 * as this template's request factory, so every exchange goes through that client. No timeout is
 * set here, so the factory's own defaults hold.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.proxy;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Calls a VADP proxy's REST service over HTTPS. The proxies serve self-made certificates, so any
 * certificate and host name is accepted.
 */
public class ProxyRestTemplate extends RestTemplate {

    /**
     * The checked exceptions come from building the SSL context; if that fails the constructor
     * throws and no template is created.
     */
    public ProxyRestTemplate() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
        CloseableHttpClient client = HttpClients.custom().setSSLContext(sslContext)
                .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE).build();
        // The factory wraps the client built above, so setting another factory later would drop
        // these SSL settings.
        setRequestFactory(new HttpComponentsClientHttpRequestFactory(client));
    }
}
