/*
 * Builds REST clients and runs HTTP calls against Vsnap servers through an injected
 * RestClientFactory, applying configured timeouts. Timeout properties are in seconds, and every
 * path that uses the defaults multiplies them by 1000 to get milliseconds before handing them to
 * the client. Callers can take a configured client or an unexecuted Call and run it themselves.
 * They can also use callRestWithHref or callRestWithURI, which both lead into one private method
 * that builds the client from a URL or URI, adds headers and a body, and executes the call. The
 * String overload of callRestWithHref also checks the status and maps failures to
 * NotFoundRestException or XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.restclient.Call;
import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.restclient.exception.InvalidUrlRestException;
import com.seldevel.ecx.restclient.exception.NotFoundRestException;
import com.syncsort.dp.xsb.commons.XSBException;

import java.net.URI;
import java.security.cert.Certificate;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Rest Client wrapper for Vsnap apis.
 *
 */
public class VsnapStorageRestClient {

    @Autowired
    private RestClientFactory restClientFactory;

    /**
     * Seconds. The initializer gives 180 (3 * 60), but the property value injected by Spring
     * replaces it, and the value is multiplied by 1000 wherever it is used as a default.
     */
    @Value("${common.storage.vsnap.restclient.default.connect.timeout.secs}")
    private Integer defaultConnectTimeout = 3 * 60;
    /**
     * Default read timeout in seconds, 840 (14 * 60) before injection, used by every call that
     * does not pass its own value.
     */
    @Value("${common.storage.vsnap.restclient.default.read.timeout.secs}")
    private Integer defaultReadTimeout = 14 * 60;

    /**
     * Connect and read timeouts for system API calls, in seconds, exposed only through the getters
     * below; no method in this class applies them itself.
     */
    @Value("${common.storage.vsnap.restclient.api.system.connect.timeout.secs}")
    private Integer apiSystemConnectTimeout = 3 * 60;

    @Value("${common.storage.vsnap.restclient.api.system.read.timeout.secs}")
    private Integer apiSystemReadTimeout = 5 * 60;

    private static final Logger logger = LoggerFactory.getLogger(VsnapStorageRestClient.class);

    /**
     * Logs the injected factory and the four timeouts at debug level after Spring has set them, so
     * the effective configuration can be checked.
     */
    @PostConstruct
    public void init() {
        logger.debug(String.format("PostConstruct this.restClientFactory: %s", this.restClientFactory));
        logger.debug(String.format("PostConstruct this.defaultConnectTimeout: %s", this.defaultConnectTimeout));
        logger.debug(String.format("PostConstruct this.defaultReadTimeout: %s", this.defaultReadTimeout));
        logger.debug(String.format("PostConstruct this.apiSystemConnectTimeout: %s", this.apiSystemConnectTimeout));
        logger.debug(String.format("PostConstruct this.apiSystemReadTimeout: %s", this.apiSystemReadTimeout));
    }

    public RestClientFactory getRestClientFactory() {
        return this.restClientFactory;
    }

    public Integer getApiSystemConnectTimeoutSecs() {
        return this.apiSystemConnectTimeout;
    }

    public Integer getApiSystemReadTimeoutSecs() {
        return this.apiSystemReadTimeout;
    }

    /**
     * Uses the default timeouts converted to milliseconds; for example, a default of 180 seconds
     * becomes 180000.
     */
    public RestClient createRestClient(String scheme, String server, String port) {
        int connectTimeout = defaultConnectTimeout * 1000;
        int readTimeout = defaultReadTimeout * 1000;
        return createRestClient(scheme, server, port, connectTimeout, readTimeout);
    }


    public RestClient createRestClient(String scheme, String server, String port, int connectTimeout,
            int readTimeout) {

        boolean ignoreCert = false;

        // The port arrives as text and must be numeric, otherwise Integer.parseInt throws
        // NumberFormatException.
        int portNum = Integer.parseInt(port);
        // Only the scheme "https", in any case, turns SSL on; any other value, including null,
        // gives a plain connection.
        boolean isSsl = "https".equalsIgnoreCase(scheme);

        RestClient restClient = restClientFactory.createRestClient(server).port(portNum).ignoreCert(ignoreCert).ssl(isSsl).create();

        // Both timeouts are in milliseconds and are set on the client after it is built rather
        // than through the builder.
        restClient.setConnectionTimeout(connectTimeout);

        restClient.setReadTimeout(readTimeout);

        return restClient;

    }

    /**
     * Builds a client with the default timeouts and returns an unexecuted Call for the given path
     * and query; the caller adds headers and executes it.
     */
    public Call createRestClientCall(String scheme, String server, String port, String pathAndQuery) {
        RestClient restClient = createRestClient(scheme, server, port);

        return restClient.call(pathAndQuery);
    }
    
    /**
     * Unlike createRestClientCall, the factory takes scheme, host and port from the full URL, and
     * the timeouts go through the builder.
     */
    public Call createRestClientCallWithHref(String url) {
        int connectTimeout = defaultConnectTimeout * 1000;
        int readTimeout = defaultReadTimeout * 1000;

        RestClient restClient = this.restClientFactory.createRestClientFromUrl(url)
                .ignoreCert(false).connectionTimeout(connectTimeout).readTimeout(readTimeout).create();

        return restClient.callWithUrl(url);
    }

    /**
     * Passes null for the URL so that the private method takes its URI branch.
     */
    public <T> ResponseEntity<T> callRestWithURI(URI uri, HttpMethod method, Object requestBody, Map<String, String> extraHeaders, Class<T> clazz,
            String username, String password, int connectTimeout, int readTimeout, int retries, int retryWaitMS, Certificate[] certificates)
                    throws Exception {
        return callRestWithURLorURI(null, uri, method, requestBody, extraHeaders, clazz, username, password, connectTimeout, readTimeout, retries,
                retryWaitMS, certificates);
    }

    public <T> ResponseEntity<T> callRestWithHref(String url, HttpMethod method, Object requestBody, Map<String, String> extraHeaders, Class<T> clazz,
            String username, String password, int connectTimeout, int readTimeout, int retries, int retryWaitMS, Certificate[] certificates)
                    throws Exception {
        return callRestWithURLorURI(url, null, method, requestBody, extraHeaders, clazz, username, password, connectTimeout, readTimeout, retries,
                retryWaitMS, certificates);
    }

    /**
     * Shared body of both public variants. One of url and uri is expected to be non-null, and url
     * takes precedence when both are set.
     */
    private <T> ResponseEntity<T> callRestWithURLorURI(String url, URI uri, HttpMethod method, Object requestBody, Map<String, String> extraHeaders,
            Class<T> clazz, String username, String password, int connectTimeout, int readTimeout, int retries, int retryWaitMS,
            Certificate[] certificates) throws Exception {

        // Use the defaults if the request timeout value was not provided
        int cTimeout = connectTimeout == 0 ? defaultConnectTimeout * 1000 : connectTimeout;
        // A value of 0 means unset. For example, readTimeout 0 with a default of 840 seconds gives
        // 840000 ms; any other value passes through unchanged.
        int rTimeout = readTimeout == 0 ? defaultReadTimeout * 1000 : readTimeout;

        Call restClientCall = null;

        // An empty or missing certificate array is only logged; the client is still built with it.
        if (certificates == null || certificates.length == 0) {
            logger.debug("Certificate is empty.");
        }
        if (url != null) {

            // Credentials, certificates, the retry count and the wait between retries all go into
            // the builder, and certificate and hostname checking stay on.
            RestClient client = this.restClientFactory.createRestClientFromUrl(url).auth(username, password).ignoreCert(false).ignoreHostname(false)
                    .certificates(certificates).connectionTimeout(cTimeout).readTimeout(rTimeout).retries(retries, retryWaitMS).create();

            restClientCall = client.callWithUrl(url);
        } else {

            RestClient client = this.restClientFactory.createRestClientFromUri(uri).auth(username, password).ignoreCert(false).ignoreHostname(false)
                    .certificates(certificates).connectionTimeout(cTimeout).readTimeout(rTimeout).retries(retries, retryWaitMS).create();
            restClientCall = client.callWithUri(uri);
        }


        // Headers are added one by one in the map's iteration order; a null map adds none.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                restClientCall.header(entry.getKey(), entry.getValue());
            }
        }
        // The body is attached only for POST and PUT and only when it is non-null; for any other
        // method it is dropped.
        if (method.equals(HttpMethod.POST) || method.equals(HttpMethod.PUT)) {
            if (requestBody != null) {
                restClientCall.requestBody(requestBody);
            }
        }

        if (url != null) {
            logger.debug("calling " + method.name() + " with url " + url);
        } else {
            logger.debug("calling " + method.name() + " with uri " + uri.toString());
        }


        return restClientCall.execute(method, clazz);
    }


    /**
     * String-body form with no retries that returns the response only for 2xx statuses. A 404,
     * whether returned or thrown as HttpClientErrorException, becomes NotFoundRestException; any
     * other non-2xx response becomes XSBException.
     */
    public ResponseEntity<String> callRestWithHref(String url, HttpMethod method, String requestBody, Map<String, String> extraHeaders, String username,
            String password, int connectTimeout, int readTimeout, Certificate[] certificates) throws Exception {

        try {

            ResponseEntity<String> result = callRestWithHref(url, method, requestBody, extraHeaders, String.class, username, password, connectTimeout,
                    readTimeout, 0, 0, certificates);

            HttpStatus statusCode = result.getStatusCode();

            if (!statusCode.is2xxSuccessful()) {
                if (statusCode.equals(HttpStatus.NOT_FOUND)) {
                    throw new NotFoundRestException(statusCode);
                } else {
                    throw new XSBException(statusCode.toString());
                }
            }
            return result;

        } catch (NotFoundRestException | InvalidUrlRestException nfe) {
            // These are caught first so they pass through unchanged, without being wrapped or
            // logged by the handlers below.
            throw nfe;
        } catch (HttpClientErrorException hce) {
            if (hce.getStatusCode().equals(HttpStatus.NOT_FOUND)) {

                throw new NotFoundRestException(hce.getStatusCode());
            }

            logger.debug("calling " + method.name() + " " + url + " got error: " + hce.getMessage());
            // Client errors other than 404 are wrapped with an empty message, and the original is
            // kept as the cause.
            throw new XSBException("", hce);

        } catch (Exception e) {
            // Everything else, including the XSBException thrown above for non-2xx statuses, is
            // logged at info level with the URL and rethrown as is.
            logger.info("Unable to get resposne from: " + url, e);
            throw e;
        }

    }


}
