/*
 * Builds REST clients and calls for talking to VADP proxy servers, each with a 60 second connect
 * timeout and a 300 second read timeout, and certificate checking that a marker file on disk can
 * turn off. One family of factory methods returns plain `Call` objects. Another wraps them in
 * `CallSPP`, whose `execute` adds an admin session header and retries once on 401. That retry uses
 * `getSppAdminSessionId`, which caches the ID from `AuthService` in `sppAdminSessionId`, shared by
 * every `CallSPP` this instance creates. `callRestWithHref` runs a complete request with an
 * optional API token and turns every outcome into a result or one of three exception kinds.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.restclient.exception.InvalidUrlRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.seldevel.ecx.serviceprovider.vadpproxy.exception.VadpProxyUnavailableException;
import com.seldevel.ecx.serviceprovider.vadpproxy.impl.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.io.File;
import java.security.cert.Certificate;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The REST Client class wraps the RestClient that we use to interact with the VADP proxy webservice
 *
 */
public class VadpProxyRestClient {
    @Autowired
    AuthService authService;

    @Autowired
    private RestClientFactory restClientFactory;

    /**
     * Null until the first successful admin login; overwritten whenever a later login succeeds,
     * including the forced login after a 401.
     */
    private String sppAdminSessionId = null;

    private static final int PROXY_API_CONNECT_TIMEOUT_SECONDS = 60;
    /**
     * Both constants are in seconds and are multiplied by 1000 before use, giving 60000 ms to
     * connect and 300000 ms to read.
     */
    private static final int PROXY_API_READ_TIMEOUT_SECONDS = 300;  // Read timeout to communicate with VADP Proxies
    
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyRestClient.class);

    /**
     * this method will be executed when this bean is instantiated by Spring
     */    
    @PostConstruct
    public void init() {
        logger.info("PostConstruct restClientFactory: " + restClientFactory);
    }
    
    public RestClientFactory getRestClientFactory() {
        return restClientFactory;
    }
    
    /**
     * A new client is built on every call. `Integer.parseInt` makes a non-numeric port throw
     * `NumberFormatException`. Certificates are checked only when the marker file is absent and
     * the scheme is https; for example, "http" leaves `ignoreCert` true, certificates null and
     * `ssl` false.
     */
    public RestClient createRestClient(String scheme, String server, String port) {
        boolean ignoreCert = true;
        int portNum = Integer.parseInt(port);
        Certificate[] certificates = null;
        // When this marker file exists, checking is skipped for every scheme.
        if (!new File("/data/VADP_DisableCertificateChecking").exists()) {
            /*
             * Let's enable certificate checking
             */
            if ("https".equalsIgnoreCase(scheme)) {
                SppRestClient sppClient = new SppRestClient();
                certificates = sppClient.getAllCertificates();
                ignoreCert = false;
            } 
        }
        int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS *1000;
        int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS *1000;
        boolean isSsl = "https".equalsIgnoreCase(scheme);
        RestClient restClient = restClientFactory
                .createRestClient(server)
                .port(portNum)
                .ignoreCert(ignoreCert)
                .ssl(isSsl)
                .certificates(certificates)
                .create();
        restClient.setConnectionTimeout(connectTimeout);
        restClient.setReadTimeout(readTimeout);
        
        return restClient;
    }
    
    /**
     * Combines a fresh client from `createRestClient` with the given path, so the port and
     * certificate rules are the same.
     */
    public Call createRestClientCall(String scheme, String server, String port, String pathAndQuery) {
        RestClient restClient = createRestClient(scheme, server, port);
        return restClient.call(pathAndQuery);
    }
    
    /**
     * Host, port and scheme come from the URL itself, and certificates are always ignored here
     * whatever the marker file says.
     */
    public Call createRestClientCallWithHref(String url) {
        int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS *1000;
        int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS *1000;
        RestClient restClient = restClientFactory
                .createRestClientFromUrl(url)
                .ignoreCert(true)
                .connectionTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .create();
        return restClient.callWithUrl(url);
    }

    /**
     * Wrapping in `CallSPP` means `execute` attaches an admin session ID and may retry once.
     */
    public CallSPP createRestClientCallSPP(String scheme, String server, String port, String pathAndQuery) {
        RestClient restClient = createRestClient(scheme, server, port);

        com.seldevel.ecx.restclient.Call restClientCall = restClient.call(pathAndQuery);
        return new CallSPP(restClientCall);
    }

    public CallSPP createRestClientCallWithHrefSPP(String url) {
        int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS *1000;
        int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS *1000;

        // Here the choice depends only on the marker file and not on the scheme, so certificates
        // are also loaded for an http URL.
        boolean ignoreCert = new File("/data/VADP_DisableCertificateChecking").exists();
        Certificate[] certificates = ignoreCert ? null : new SppRestClient().getAllCertificates();

        RestClient restClient = 
                restClientFactory.createRestClientFromUrl(url)
                .ignoreCert(ignoreCert)
                .certificates(certificates)
                .connectionTimeout(connectTimeout)
                .readTimeout(readTimeout)
                .create();

        com.seldevel.ecx.restclient.Call restClientCall = restClient.callWithUrl(url);
        return new CallSPP(restClientCall);
    }

    public ResponseEntity<String> callRestWithHref(String url, HttpMethod method, String apiToken,
            String requestBody) {
        // Set only after the client is built, so the unavailable message carries null if building
        // the client fails.
        String host = null; // Used if we needed it in an error message
        int connectTimeout = PROXY_API_CONNECT_TIMEOUT_SECONDS *1000;
        int readTimeout = PROXY_API_READ_TIMEOUT_SECONDS *1000;

        try {
            boolean ignoreCert = new File("/data/VADP_DisableCertificateChecking").exists();
            RestClient client =
                    restClientFactory.createRestClientFromUrl(url)
                    .ignoreCert(ignoreCert)  // certificates are checked unless checking is disabled
                    .certificates(ignoreCert ? null : new SppRestClient().getAllCertificates())
                    .connectionTimeout(connectTimeout)
                    .readTimeout(readTimeout)
                    .create();

            host = client.getHost();
            com.seldevel.ecx.restclient.Call restClientCall = client.callWithUrl(url);

            /*
             * Set the authentication header
             */
            if (apiToken != null) {
                // The token header is sent only when a token is given; otherwise the request goes
                // out without it.
                restClientCall.header("x-vadpproxy-apitoken", apiToken);
            }

            // A body is attached only for POST; a body passed with GET, PUT or any other method is
            // dropped.
            if (method.equals(HttpMethod.POST) && requestBody != null) {
                restClientCall.requestBody(requestBody);
            } 
            logger.info("calling " + method.name() + " " + restClientCall.getUrl());

            ResponseEntity<String> result = restClientCall.execute(method, String.class);

            HttpStatus statusCode = result.getStatusCode();
            // A response that did not throw but is not 2xx is turned into an exception: 404
            // becomes `NotFoundRestException`, and any other status becomes `XSBException` with
            // the status text.
            if (!statusCode.is2xxSuccessful()) {
                if (statusCode.equals(HttpStatus.NOT_FOUND)) {
                    throw new NotFoundRestException(statusCode);
                } else {
                    throw new XSBException(statusCode.toString());
                }
            }
            return result;
        } catch (NotFoundRestException | InvalidUrlRestException e) {
            throw e;
        } catch (XSBException e) {
            throw e;
        } catch (HttpClientErrorException hce) { // for 404
            // Handles the case where the client throws for a 4xx response instead of returning it.
            // A 404 maps to the same exception as above, and any other status is wrapped in
            // `XSBException`.
            if (hce.getStatusCode().equals(HttpStatus.NOT_FOUND)) {
                throw new NotFoundRestException(hce.getStatusCode());
            } else {
                logger.info("calling " + method.name() + " " + url + " got error: " + hce.getMessage());
                throw new XSBException("", hce);
            }
        } catch (Exception e) {  // Anything else - Connection refused, or unknown Restclient wrapped exception
            logger.info("Unable to get resposne from: " + url, e);
            // Any other failure is reported as the proxy being unreachable, with the host and the
            // cause's message inserted into the message.
            throw new VadpProxyUnavailableException(LogUtil.getMessage(null, LogMessages.VADP_PROXY_UNAVAILABLE, new Object[]{host, e.getMessage()}));
        }
    }

    /**
     * An inner (non-static) class, so every instance shares the enclosing client's `authService`
     * and its cached session ID.
     */
    public class CallSPP {

        private final Call call;

        public CallSPP(Call call) {
            this.call = call;
        }

        /**
         * Sends with the cached ID, logging in first if none is cached. On a 401, and only when an
         * ID was sent, it forces a new login and retries once on the same `Call`. If that login
         * fails, the original 401 response is returned.
         */
        public <ResponseBodyType> ResponseEntity<ResponseBodyType>  execute(HttpMethod method, Class<ResponseBodyType> clazz) {
        	String sessionId = getSppAdminSessionId(true);
            call.header("X-Endeavour-Sessionid", sessionId);
            ResponseEntity<ResponseBodyType> res = call.execute(method, clazz);
            
            if (res.getStatusCode() == HttpStatus.UNAUTHORIZED && sessionId != null) {
            	/*
            	 * We failed due to an unauthorized SPP admin session ID, try to get a new one
            	 */
            	sessionId = getSppAdminSessionId(false);
            	if (sessionId != null) {
            		/*
            		 * We got a new session ID, re-try
            		 */
            		call.header("X-Endeavour-Sessionid", sessionId);
            		res = call.execute(method, clazz);
            	}
            }
            return res;
        }

        public String getUrl() {
            return call.getUrl();
        }

        /**
         * Returns the underlying `Call`, so calls chained on the result go to it directly and not
         * through this wrapper.
         */
        public <RequestBodyType> com.seldevel.ecx.restclient.Call requestBody(RequestBodyType requestBody) {
            return call.requestBody(requestBody);
        }

    }

    /**
     * Utility to get SPP admin session id from AuthService
     * @param useCache Whether to re-use existing session ID or always get a new one (set by calling methods). Used when an existing ID is no longer valid
     * @return the session ID, or null if none could be obtained
     */
    private String getSppAdminSessionId(boolean useCache) {
        // With `useCache` false the cached ID is ignored, so an ID the server just rejected is not
        // sent again. A failed login returns null and leaves the cache as it was.
        String sessionId = null;
        if (useCache) {
        	sessionId = sppAdminSessionId;
        }
        if (sessionId == null) {
            SessionIdentifier sid = authService.loginAsNativeAdminUser();
            logger.info("Obtained a new SPP admin session ID from AuthService");
            if (sid != null) {
                sessionId = sid.getID();
                sppAdminSessionId = sessionId;
            } else {
                logger.info("Failed to obtain SPP admin session ID from AuthService");
            }
        }
        return sessionId;
    }
}
