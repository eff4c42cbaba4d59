/*
 * Builds one ApiClient pointed at the agent, with a Basic Authorization header added to every
 * call, and exposes per-operation methods on top of it. When the agent's certificate is not
 * trusted by default, trust must be set before any call: setCertFromFile reads a local PEM, while
 * setCertFromSPPSrvByURL fetches one from this server through a second, separately configured
 * ApiClient. Only the test call reaches the agent. The file, command and directory operations
 * throw an ApiException with code 0.
 */
package com.seldevel.ecx.container.restclient.api;

import com.google.gson.reflect.TypeToken;
import com.seldevel.ecx.container.restclient.ApiClient;
import com.seldevel.ecx.container.restclient.ApiException;
import com.seldevel.ecx.container.restclient.Pair;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls of the agent's REST API (basic authentication, base URL https://host:port/).
 */
public class DefaultApi {

    /**
     * Carries the user's session id, and is only sent in the requests to this server made by
     * setCertFromSPPSrvByURL.
     */
    private static final String SESSION_HEADER = "X-Endeavour-Sessionid";

    private ApiClient apiClient;

    public DefaultApi(String username, String password, String basePath, boolean verifyingSsl,
            boolean verifyingHostname) {
        apiClient = new ApiClient();
        apiClient.setBasePath(basePath);
        apiClient.setVerifyingSsl(verifyingSsl, verifyingHostname);
        // A null user or password counts as empty: user "admin" with a null password is encoded
        // from "admin:".
        String credentials = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        apiClient.addDefaultHeader("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** Trusts the agent certificate(s) in the given PEM file. */
    public void setCertFromFile(String path) throws Exception {
        // The whole file is read into memory before the stream closes, because ApiClient keeps the
        // stream and reads it again on later SSL changes.
        try (InputStream in = new FileInputStream(path)) {
            apiClient.setSslCaCert(new ByteArrayInputStream(in.readAllBytes()));
        }
    }

    /**
     * Trusts the agent certificate stored on this server under certUrl (the href of an uploaded
     * certificate): reads the certificate entry with the user's session and downloads the PEM from
     * its download link.
     */
    public void setCertFromSPPSrvByURL(String sessionId, String certUrl) throws Exception {
        // A separate client with no base path and with default verification. certUrl and the
        // download href must therefore be full URLs, and this server's certificate must be trusted
        // by default.
        ApiClient server = new ApiClient();
        server.setVerifyingSsl(true, true);
        Map<String, String> headerParams = new HashMap<String, String>();
        headerParams.put(SESSION_HEADER, sessionId);

        // The first GET has Gson map the certificate entry into CertEntry.
        CertEntry entry = server.<CertEntry>execute(server.buildCall(certUrl, "GET", new ArrayList<Pair>(), null,
                null, headerParams, null, new String[] {}, null), CertEntry.class, null).getData();
        // Stops before any trust change when the entry or its download link is missing.
        if (entry == null || entry.getLinks() == null || entry.getLinks().getDownload() == null) {
            throw new ApiException("No download link for certificate " + certUrl, 0, null);
        }
        Type stringType = new TypeToken<String>() {}.getType();
        // The second GET asks for String, so the PEM text comes back unparsed.
        String pem = server.<String>execute(server.buildCall(entry.getLinks().getDownload().getHref(), "GET",
                new ArrayList<Pair>(), null, null, headerParams, null, new String[] {}, null), stringType, null).getData();
        apiClient.setSslCaCert(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
    }

    /** Test call; the answer is comma-separated key=value pairs (e.g. restVersion). */
    public String serverControllersBaasControllerTest() throws ApiException {
        // A String return type makes execute return the raw "key=value,..." text.
        Type stringType = new TypeToken<String>() {}.getType();
        return apiClient.<String>execute(apiClient.buildCall("spp/baas/test", "GET", new ArrayList<Pair>(), null,
                null, new HashMap<String, String>(), null, new String[] {}, null), stringType, null).getData();
    }

    // The agent's paths for these operations are not in the repository, so they fail with an
    // ApiException instead of calling the agent.
    private static ApiException noPath(String operation) {
        // Code 0 with no body: the same shape execute gives when no response came at all.
        return new ApiException("No agent REST path is known for " + operation, 0, null);
    }

    public String serverControllersBaasControllerSendFile(byte[] content, java.util.UUID sessionId, String fileName) throws ApiException {
        throw noPath("sendFile");
    }

    public java.io.File serverControllersBaasControllerGetFile(java.util.UUID sessionId, String fileName, String toDirPath) throws ApiException {
        throw noPath("getFile");
    }

    public com.seldevel.ecx.container.restclient.ApiResponse<String> serverControllersBaasControllerRunCommand(java.util.UUID sessionId) throws ApiException {
        throw noPath("runCommand");
    }

    public String serverControllersBaasControllerCreateDir(java.util.UUID sessionId) throws ApiException {
        throw noPath("createDir");
    }

    public String serverControllersBaasControllerDeleteDir(java.util.UUID sessionId) throws ApiException {
        throw noPath("deleteDir");
    }
}
