/*
 * Talks to the proxy endpoints over a shared Connection: it registers, lists, looks up and
 * unregisters proxies, and downloads proxy bundles to local files. Every method builds its URL
 * with PathBuilder starting from proxy(), then sends the request through connection.call(path). It
 * may attach a JSON body from one of the private request classes, and it maps the response to
 * ProxyV1, a ProxyV1 array or raw bytes. No state is kept besides the connection, so the calls do
 * not depend on one another.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Connection;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Proxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ProxyClient;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpMethod;

public class ProxyClientV1 implements ProxyClient {

    private final Connection connection;

    public ProxyClientV1(final Connection connection) {
        this.connection = connection;
    }

    @Override
    public Proxy registerProxy(final String name, final String addr, final String port) {
        // The name is reduced to ASCII only before sending; addr and port are sent unchanged.
        final String asciiName = ClientHelperUtil.convertToAsciiOnly(name);
        final String path = new PathBuilder().proxy().toString();
        final CreateProxyInfo createProxy = new CreateProxyInfo();
        createProxy.setAddr(addr);
        createProxy.setName(asciiName);
        createProxy.setPort(port);
        // POSTs a body with the name, addr and port keys to the proxy collection path, and returns
        // the created proxy as parsed from the response.
        final ProxyV1 proxy = connection.call(path)
                .requestBody(createProxy)
                .execute(HttpMethod.POST, ProxyV1.class);
        return proxy;
    }

    @Override
    public List<Proxy> getProxies() {
        try {
            final String path = new PathBuilder().proxy().toString();
            final ProxyV1[] proxies = connection.call(path).execute(HttpMethod.GET, ProxyV1[].class);
            // Arrays.asList gives a fixed-size list backed by the array, whereas the not-found
            // branch returns a growable ArrayList.
            return Arrays.asList(proxies);
        }
        catch (NotFoundRestException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Fetches the whole proxy list and scans it linearly, returning null when no entry matches.
     * Unlike getProxies, a NotFoundRestException from the listing propagates to the caller.
     */
    @Override
    public Proxy getProxyById(Long id) {
        final String path = new PathBuilder().proxy().toString();
        final ProxyV1[] proxies = connection.call(path).execute(HttpMethod.GET, ProxyV1[].class);
        for (ProxyV1 proxy : proxies) {
            // ProxyV1 ids are Integer, so each one is widened with longValue and boxed before
            // Long.equals; for example, id 7L matches a proxy whose id is 7. A null id argument,
            // or a proxy with a null id, throws NullPointerException here.
            if (id.equals(proxy.getId().longValue())) {
                return proxy;
            }
        }
        return null;
    }

    @Override
    public void unregisterProxy(String proxyId) {
        // Sends DELETE to proxy/{id}; the response is read as a String and discarded.
        final String path = new PathBuilder().proxy().id(proxyId).toString();
        connection.call(path).execute(HttpMethod.DELETE, String.class);
    }

    private class CreateProxyInfo {
        @JsonProperty
        private String name;
        @JsonProperty
        private String addr;
        @JsonProperty
        private String port;
        public void setName(String name) {
            this.name = name;
        }
        public void setAddr(String addr) {
            this.addr = addr;
        }
        public void setPort(String port) {
            this.port = port;
        }
    }

    /**
     * POSTs the user and the storage address to proxy/{id}/bundle, then writes the returned bytes
     * to filepath.
     */
    @Override
	public String downloadProxyBundle(String proxyId , String user, String storageIp, String filepath) throws IOException {
        final String path = new PathBuilder().proxy().id(proxyId).bundle().toString();
        DownloadBundleRequest request= new DownloadBundleRequest();
        request.setCentral_ca_dns_name(storageIp);
        request.setUser(user);
        byte[] file = connection.call(path)
                .requestBody(request)
                .execute(HttpMethod.POST, byte[].class);
        // Files.write creates the file or truncates an existing one. An IOException propagates to
        // the caller, and the returned path is the argument unchanged.
        Files.write(Paths.get(filepath), file);
        return filepath;
    }
    @Override
    public String downloadUpgradeProxyBundle(String proxyId , String user, String storageIp, String filepath) throws IOException {
    	 final String path = new PathBuilder().proxy().id(proxyId).upgrade().toString();
         DownloadBundleRequest request= new DownloadBundleRequest();
         request.setCentral_ca_dns_name(storageIp);
         request.setUser(user);
         byte[] file = connection.call(path)
                 .requestBody(request    )
                 .execute(HttpMethod.POST, byte[].class);
         Files.write(Paths.get(filepath), file);
         return filepath;
    }

    /**
     * Request body shared by both bundle downloads; the storage address travels under the
     * central_ca_dns_name key.
     */
    private class DownloadBundleRequest {
        @JsonProperty
        private String  user;
        @JsonProperty
        private String central_ca_dns_name;

        public void setCentral_ca_dns_name(String central_ca_dns_name) {
            this.central_ca_dns_name = central_ca_dns_name;
        }
        public void setUser(String user) {
            this.user = user;
        }

    }

}
