package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Builds RestTemplates with basic auth and optional certificate trust. They are cached in a static
 * map by certificate id and credentials.
 */
public class RestClientUtil {

    int tcpTimeOut = 60000;
    
    int timeout = 900000;
    
    int socketConnectionTimeout = 900000; 
    
    /**
     * 900000 ms is 15 minutes.
     */
    int readTimeout = 900000;
    
    int hhtpClientTimeout = 120000;

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(RestClientUtil.class);

    /**
     * A DELETE that can carry a request body, which HttpDelete cannot.
     */
    public static class HttpEntityEnclosingDeleteRequest extends HttpEntityEnclosingRequestBase {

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
     * Cached RestTemplate together with the validation flags it was created with.
     * Templates are cached by certificate id and credentials.
     */
    private static class RestTemplateEntry {
        private boolean disableCertValidation;

        private boolean disableHostnameValidation;

        private RestTemplate restTemplate;

        public RestTemplateEntry (RestTemplate restTemplate,
                                    boolean disableCertValidation,
                                    boolean disableHostnameValidation)
        {
            this.disableCertValidation = disableCertValidation;
            this.disableHostnameValidation = disableHostnameValidation;
            this.restTemplate = restTemplate;
        }

        public boolean getDisableCertValidation () { return disableCertValidation; }

        public boolean getDisableHostnameValidation () { return disableHostnameValidation; }

        public RestTemplate getRestTemplate () { return restTemplate; }
    }

    /**
     * Static, so the map is shared by every instance. The key combines the last path segment of
     * certHref (or null when no certificate is given) with the username and password.
     */
    private static Map<String, RestTemplateEntry> mapRestTemplates = Collections.synchronizedMap(new HashMap<String, RestTemplateEntry>());

    private static String keyPart(String s) {
        return s == null ? "-" : s.length() + ":" + s;
    }

    private KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream yields an empty keystore.
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            // We're reading from RAM, no IOException should be thrown!
            throw new AssertionError(e);
        }
    }

	/**
	 * certId is the text after the last '/', so "a/b/42" gives "42", and a value without '/' is
	 * used whole. The lookup uses certId together with the username and password.
	 */
	public RestTemplate getRestTemplete(String username, String password, String certHref) {
        String certId = null;
        if (certHref != null) {
            certId = certHref;
            int idx = certHref.lastIndexOf('/');
            if (idx >= 0) {
                certId = certHref.substring(idx + 1); // skip '/'
            }
        }
        String cacheKey = keyPart(certId) + keyPart(username) + keyPart(password);
        RestTemplateEntry entry = mapRestTemplates.get(cacheKey);
        RestTemplate restTemplate = null;
        if (entry != null) {
            restTemplate = entry.getRestTemplate();
        }
        if (restTemplate == null) {
		try {
			Certificate[] certificates = null;
			if (certHref != null) {
				SPPRestClient sppClient = new SPPRestClient();
				certificates = sppClient.getCertificates(certHref);
			}

			HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory() {
				@Override
				protected HttpUriRequest createHttpUriRequest(final HttpMethod httpMethod, final URI uri) {
					// DELETE is swapped for the entity-enclosing variant so a body can be sent.
					if (HttpMethod.DELETE == httpMethod) {
						return new HttpEntityEnclosingDeleteRequest(uri);
					}
					return super.createHttpUriRequest(httpMethod, uri);
				}

				/**
				 * Set read timeout; the given value is ignored and the configured readTimeout is used.
				 * @param timeout The timeout value in milliseconds
				 */
				@Override
				public void setReadTimeout(final int timeout) {
					super.setReadTimeout (readTimeout);
				}

				/**
				 * Sets the connect timeout; the given value is ignored and the configured
				 * socketConnectionTimeout is used.
				 * @param timeout The timeout value in milliseconds
				 */
				@Override
				public void setConnectTimeout(final int timeout) {
					super.setConnectTimeout(socketConnectionTimeout);
				}

			};

			//
			// Create a CredentialsProvider to set up user/pwd when making requests
			//
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username,password);
			// AuthScope.ANY offers these credentials to every host and realm.
			provider.setCredentials(AuthScope.ANY, credentials );

			SSLContext sc = null;
			CloseableHttpClient httpClient = null;
			// If we have certificates, load them into a KeyStore used as trust store.
			// If there is no certificate then we use the platform's default SSL context.
			if ((certificates != null) && (certificates.length > 0)) {
				logger.info("RestClientUtil : certificate is valid.");
				final KeyStore caKeyStore = newEmptyKeyStore(null);
				// Load java keystore as a truststore since it is a collection of certificates
				int index = 0;
				for (final Certificate certificate : certificates) {
					// The aliases ca0, ca1, ... are unique, so no entry overwrites another.
					final String certificateAlias = "ca" + Integer.toString(index++);
					caKeyStore.setCertificateEntry(certificateAlias, certificate);
				}
				final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Trust is limited to the fetched certificates instead of the JVM default trust
				// store.
				trustManagerFactory.init(caKeyStore);
				final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

				// Put trustManagers in a SSLContext
				sc = SSLContext.getInstance("TLS");
				sc.init(null, trustManagers, new SecureRandom());
				// With a shared connection manager, closing the client does not shut the manager
				// down.
				httpClient = HttpClients.custom().setDefaultCredentialsProvider(provider).setSSLContext(sc).setConnectionManagerShared(true).build();
			} else {
				// use the platform's default trust store and hostname verification
				logger.info("RestClientUtil : no certificate, using default trust store.");
				sc = SSLContext.getDefault();
				httpClient = HttpClients.custom().setDefaultCredentialsProvider(provider).setSSLContext(sc).setConnectionManagerShared(true).build();
			}
			factory.setHttpClient(httpClient);

			// Create the RestTemplate
			restTemplate = new RestTemplate(factory);

            // Converters are tried in order: bytes, then String, then JSON.
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
            messageConverters.add(new ByteArrayHttpMessageConverter());
            messageConverters.add(new StringHttpMessageConverter());
            messageConverters.add(new MappingJackson2HttpMessageConverter());
            restTemplate.setMessageConverters(messageConverters);

            // Both validation flags are always recorded as false.
            RestTemplateEntry newEntry = new RestTemplateEntry(restTemplate, false, false);
            mapRestTemplates.put(cacheKey, newEntry);
		} catch (Exception e) {
			// Any failure, including certificate retrieval, is wrapped, and nothing is cached.
			throw new XSBException("SSL init failed.", e);
		}
        }
		return restTemplate;
	}
}
