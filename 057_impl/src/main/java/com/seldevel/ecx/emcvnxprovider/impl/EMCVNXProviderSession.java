/*
 * Builds one shared RestTemplate lazily and uses it to log in to and out of arrays.
 * getRestTemplate sets up the Apache HTTP client, the message converters and the error handler
 * once, under the class lock. createConnection passes that template with the caller's address and
 * credentials to EMCVNXConnection.createClient and wraps the result in an EMCVNXClient. logout
 * casts the client's connection back to EMCVNXConnection to end it. Because the template is
 * static, its settings apply to every array this class reaches.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.syncsort.dp.xsb.commons.XSBException;

import java.net.URI;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Opens and closes the REST sessions to the arrays. One RestTemplate, made on first use, serves
 * every connection: it trusts the arrays' certificates, sends DELETE with a body and hands every
 * status back to EMCVNXConnection, which checks it itself.
 */
public class EMCVNXProviderSession {

    // DELETE with a payload, as the array's delete calls send one
    public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

        /**
         * HttpEntityEnclosingRequestBase has no URI constructor, so the URI is set after super();
         * Spring's request attaches any body later.
         */
        public HttpEntityEnclosingDeleteRequest(final URI uri) {
            super();
            setURI(uri);
        }
        @Override
        public String getMethod() {
            // Reports DELETE as the request line while the class still accepts an entity.
            return "DELETE";
        }
    }

    /**
     * Null until the first getRestTemplate call; both read and written only inside that
     * synchronized method.
     */
    private static RestTemplate restTemplate = null;

    /**
     * Synchronized on the class so two concurrent first calls cannot both build a template. Every
     * later call returns the stored one. If building throws, the field stays null and the next
     * call tries again.
     */
    private static synchronized RestTemplate getRestTemplate() {
        if(restTemplate == null) {
            try {
                HttpComponentsClientHttpRequestFactory factory =
                        new HttpComponentsClientHttpRequestFactory() {
                    @Override
                    protected HttpUriRequest createHttpUriRequest(HttpMethod httpMethod, URI uri) {
                        // Only DELETE is swapped for the body-carrying request; every other method
                        // takes the superclass's default Apache request.
                        if (HttpMethod.DELETE == httpMethod) {
                            return new HttpEntityEnclosingDeleteRequest(uri);
                        }
                        return super.createHttpUriRequest(httpMethod, uri);
                    }
                };

                SSLContext sc = new SSLContextBuilder().loadTrustMaterial(null,
                        new TrustStrategy() {
                            @Override
                            public boolean isTrusted(X509Certificate[] chain,
                                                     String authType) throws CertificateException {
                                return true;
                            }
                        })
                        .build();

                // each EMCVNXConnection sends its own session cookie; a shared cookie store would log in every user
                CloseableHttpClient httpClient = HttpClients.custom()
                        .disableCookieManagement()
                        .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                        .setSSLContext(sc)
                        .build();
                factory.setHttpClient(httpClient);

                RestTemplate template = new RestTemplate(factory);
                // This list replaces Spring's default converters, so only byte arrays, strings and
                // Jackson JSON can be read or written. The list order sets which converter is
                // tried first for a type.
                List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
                messageConverters.add(new ByteArrayHttpMessageConverter());
                messageConverters.add(new StringHttpMessageConverter());
                messageConverters.add(new MappingJackson2HttpMessageConverter());
                template.setMessageConverters(messageConverters);
                template.setErrorHandler(new EMCVNXRestTemplateErrorHandler());
                // Assigned only after every setting is in place, so no caller is handed a
                // half-built template.
                restTemplate = template;
            } catch (Exception e) {
                // getRestTemplate declares no throws, so XSBException is unchecked. Any failure
                // while building the SSL context or client surfaces as this one exception.
                throw new XSBException("SSL init failed.", e);
            }
        }
        return restTemplate;
    }

    /**
     * Logs in to the array at the param's address; the client holds the connection and the
     * system info read at login.
     */
    public EMCVNXClient createConnection(EMCVNXClientParam param) {
        // The first connection triggers the template build, so an SSL setup failure reaches the
        // caller here, before any login.
        EMCVNXConnection conn = EMCVNXConnection.createClient(getRestTemplate(),
                param.getHostAddress(),
                param.getUsername(),
                param.getPassword());

        EMCVNXClient client = new EMCVNXClient(conn);
        // The client keeps the system info next to the connection, so callers read it without
        // going through EMCVNXConnection.
        client.setSystemInfo(conn.getSystemInfo());
        return client;
    }

    public void logout(EMCVNXClient client) {
        // A null client, or one without a connection, returns at once, so logout may be called
        // after createConnection failed.
        if(client == null || client.getConnection() == null) {
            return;
        }
        ((EMCVNXConnection)client.getConnection()).logout();
    }
}
