/*
 * Builds REST connections to a storage array. One RestTemplate is created lazily on first use and
 * shared by every connection in the process; a class-level lock ensures it is built only once.
 * Each createConnection picks an API version between the configured best and minimum. It then
 * obtains a token from the username and password when none was supplied, and wraps the connection
 * and token in a PureClient. destroyConnection logs that connection out.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureClientParam;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PureStorageProviderSession {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageProviderSession.class);
    
    // Special handling for DELETE call with payload
    public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

        /**
         * Apache HttpClient's plain delete request cannot carry a body. Extending the
         * entity-enclosing base while reporting DELETE as the method lets a DELETE send a payload.
         */
        public HttpEntityEnclosingDeleteRequest(final URI uri) {
            super();
            setURI(uri);
        }
        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
    
    /**
     * Static, so one template with its HTTP client and converters serves every instance. It stays
     * null until the first createConnection builds it.
     */
    private static RestTemplate restTemplate = null;
    
    @Value("${pure.api.version.best}")
    private String BEST_API_VERSION;
    
    @Value("${pure.api.version.min}")
    private String MIN_API_VERSION;
    
    public PureClient createConnection(PureClientParam param) {
        // The lock is taken on every call, but the template is built only while it is still null,
        // so later calls reuse the finished instance.
        synchronized (PureStorageProviderSession.class) {
        if(restTemplate == null) {
            try {
                // Support DELETE operation with payload
                HttpComponentsClientHttpRequestFactory factory = 
                        new HttpComponentsClientHttpRequestFactory() {
                @Override
                protected HttpUriRequest createHttpUriRequest(HttpMethod httpMethod, URI uri) {
                    // Only DELETE is swapped for the body-carrying request; every other method
                    // uses the factory's default request type.
                    if (HttpMethod.DELETE == httpMethod) {
                        return new HttpEntityEnclosingDeleteRequest(uri);
                    }
                    return super.createHttpUriRequest(httpMethod, uri);
                }
            };
            
            // Support HTTPS no security check
                SSLContextBuilder builder = new SSLContextBuilder();
                SSLContext sc = builder.loadTrustMaterial(null,
                        new TrustStrategy() {
                            @Override
                            public boolean isTrusted(X509Certificate[] chain,
                                                     String authType) throws CertificateException {
                                return true;
                            }
                        })
                        .build();

                CloseableHttpClient httpClient = HttpClients.custom()
                        .setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE)
                        .setSSLContext(sc)
                        .build();
                factory.setHttpClient(httpClient);
                
                // Create REST template
                restTemplate = new RestTemplate(factory);
                // This list replaces the template's default converters. Converters are tried in
                // this order, so bytes and strings are matched before JSON.
                List<HttpMessageConverter<?>>           messageConverters = new ArrayList<HttpMessageConverter<?>>();
                messageConverters.add(new ByteArrayHttpMessageConverter());
                messageConverters.add(new StringHttpMessageConverter());
                messageConverters.add(new MappingJackson2HttpMessageConverter());
                restTemplate.setMessageConverters( messageConverters );
                // Error responses go to the custom handler instead of the template's default one.
                restTemplate.setErrorHandler(new PureStorageRestTemplateErrorHandler());
            } catch (Exception e) {
                // Any failure during setup surfaces as an XSBException that wraps the cause.
                throw new XSBException("SSL init failed.", e);
            }
        }
        }
        
        // The version is chosen first because token generation is called with that version's
        // string form.
        PureStorageConnection.PureApiVersion apiVersion = PureStorageConnection.getLastestAPIVerion(restTemplate, 
                param.getHostAddress(), 
                BEST_API_VERSION, 
                MIN_API_VERSION);
        
        String api_token = param.getApi_token();
        // A token passed in the parameters is used as given. Only when it is null are the username
        // and password exchanged for a new one.
        if(api_token == null) {
            api_token = PureStorageConnection.generateAPIToken(restTemplate, 
                    param.getHostAddress(), 
                    param.getUsername(), 
                    param.getPassword(),
                    apiVersion.toString());
        }
        
        PureStorageConnection conn = PureStorageConnection.createClient(restTemplate, 
                param.getHostAddress(), 
                api_token,
                param.getUsername(),
                param.getPassword(),
                apiVersion);
        
        // The client keeps the token that was actually used, whether supplied or generated.
        return new PureClient(conn, api_token);
    }
    
    public void destroyConnection(PureClient client) {
        // A null client, or one with no connection, returns quietly without logging out.
        if(client == null) {
            return;
        }
        
        if(client.getConnection() != null) {
            PureStorageConnection conn = (PureStorageConnection)client.getConnection();
            conn.logout();
        }
    }
}
