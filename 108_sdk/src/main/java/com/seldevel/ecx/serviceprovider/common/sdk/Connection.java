/*
 * Opens an authenticated session with a REST service. The constructor builds a RestClient for the
 * host and port, then posts the credentials to the provider path and keeps the returned
 * provider_id as the session token. The first RestTemplate created in the JVM is stored in a
 * static field and handed to every later client under a lock, so all connections share it. After
 * construction, call and callByUrl wrap requests in SdkCallImpl so callers can start server tasks
 * and wait for their results.
 */
package com.seldevel.ecx.serviceprovider.common.sdk;

import com.seldevel.ecx.restclient.RestClient;
import com.seldevel.ecx.restclient.RestClientBuilder;
import com.seldevel.ecx.restclient.RestClientFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.XSBException;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public class Connection {

    private static final Logger logger = LoggerFactory.getLogger(Connection.class);

    public static final int START_WAIT_FOR_TASK_SLEEP = 500;

    public static final int MAX_WAIT_FOR_TASK_SLEEP = 30000;

    public static final int READ_TIMEOUT_SECONDS = 5 * 60;

    /**
     * JSON field of the authentication response that holds the token.
     */
    private static final String API_TOKEN = "provider_id";


    private final String address;

    /**
     * Static, so one value is shared by every Connection in the JVM; it is read and written only
     * inside restTemplateLock.
     */
    private static RestTemplate restTemplate;

    private static final Object restTemplateLock = new Object();

    private final RestClient restClient;

    private String api_token = null;
    private String regionName = null;

    public Connection(
            RestClientFactory restClientFactory,
            String address,
            int port,
            String username,
            String password,
            Map<String,Object> args) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        this(restClientFactory,address, port, username, password, null, null, null,args);
    }

    public Connection(
            RestClientFactory restClientFactory,
            String address,
            int port,
            String username,
            String password,
            Integer timeoutSeconds,
            Integer numRetries,
            Integer retryDelayMs,
            Map<String,Object> args) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {

        this.address = address;
        // An optional regionName entry must be a String, or the cast throws ClassCastException;
        // when it is absent, the region sent is null.
        if (args != null && args.get("regionName") != null) {
            this.regionName = (String) args.get("regionName");
        }
        // The client must exist before the token request, because that request is sent through it.
        this.restClient = getRestClient(
                restClientFactory,
                address, port, timeoutSeconds, numRetries, retryDelayMs);
        this.api_token = generateAPIToken(this.restClient, address, port, username, password,this.regionName);

    }

    
    /**
     * Sends access_key, secret_key and region as a POST body to /api/common/provider and returns
     * the text of the response's provider_id field.
     */
    public static String generateAPIToken(RestClient rc, String host, int port, String user, String pass, String regionName) {
        CommonPathBuilder pb = new CommonPathBuilder();
        String path = pb.provider().toString();
        JsonNode authResult = null;
        Map<String, String> authMap = new HashMap<String, String>();
        authMap.put("access_key", user);
        authMap.put("secret_key", pass);
        authMap.put("region", regionName);
        authResult = rc.call(path)
                .requestBody(authMap)
                .executeFailNot2XX(HttpMethod.POST, JsonNode.class);
        // path() yields a missing node instead of null, and textValue() is null for missing or
        // non-text values, so both cases reach the exception below.
        String api_token = authResult.path(API_TOKEN).textValue();
        if(api_token == null)
        {
            throw new XSBException("Unable to create ");
        }
        return api_token;
    }
    private RestClient getRestClient(
            RestClientFactory restClientFactory,
            String address,
            int port,
            Integer timeoutSeconds,
            Integer numRetries,
            Integer retryDelayMs) {
        RestClient restClient = null;
        synchronized (restTemplateLock) {
            // the first created RestTemplate is shared by all later connections
            RestClientBuilder builder = restClientFactory.createRestClient(address)
                    .port(port)
                    .ignoreCert(false)
                    .restTemplate(restTemplate)
                    .ssl(true);
            if (timeoutSeconds != null) {
                builder.timeout(timeoutSeconds);
            }
            if (numRetries != null && retryDelayMs != null) {
                builder.retries(numRetries, retryDelayMs);
            }
            // 5 * 60 * 1000 = 300000, which is five minutes expressed in milliseconds.
            builder.readTimeout(READ_TIMEOUT_SECONDS * 1000); // on connection readTimeout
            restClient = builder.create();
            // Only the first client's template is kept; later calls pass it into the builder
            // above, so this branch runs once per JVM.
            if (restTemplate == null) {
                restTemplate = restClient.getRestTemplate();
            }
        }
        return restClient;
    }

    public RestClient getRestClient() {
        return restClient;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the provider_id token obtained at construction.
     */
    public String getSessionId() {
        return api_token;
    }


    /**
     * Wraps the RestClient call in SdkCallImpl, so the caller also gets executeWaitForTask and
     * paged task results.
     */
    public SdkCall call(String path) {
        return new SdkCallImpl(restClient.call(path));
    }

    /**
     * Same wrapping for a full URL, such as a next-page href.
     */
    public SdkCall callByUrl(String url) {
        return new SdkCallImpl(restClient.callWithUrl(url));
    }

}
