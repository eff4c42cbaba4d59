/*
 * Makes REST calls to platform endpoints, each under its own short-lived session. Every public
 * method follows the same order. It logs in, either as the native admin or as the given user
 * context. It builds a request from the session id, rewrites https to http, parses the URI and
 * runs the exchange with a new CustomRestTemplate. The finally block deletes the session, so it is
 * removed even when the call or the URI parsing throws. Prototype scope gives each injection point
 * its own instance.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestApiUtils {

    @Autowired
    private AuthService authService;
    /**
     * Local file-system statistics endpoint; it passes through the same https-to-http rewrite as
     * the other URLs.
     */
    private static final String systemsizeURL = "http://localhost:8082/api/endeavour/sysdiag/filesystem";

    public Map executePostCommand(String hRef, Map requestBody) {
        SessionIdentifier sessionId = null;
        // Login happens before the try block, so if login throws, no session exists and no
        // deletion is attempted.
        sessionId = authService.loginAsNativeAdminUser();
        try {
            HttpEntity<Map> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId.getID());
            // The scheme is rewritten before parsing; a string that still fails to parse raises
            // URLCreationFailedException inside the try, and the session is still deleted.
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            URI uri = getUriFromUriString(hRef);
            ResponseEntity<Map> response = new CustomRestTemplate().exchange(uri, HttpMethod.POST, request, Map.class);
            // The raw response map is returned unchanged to the caller.
            return response.getBody();
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    public FileSystemStats getFileSystemStats() {
        SessionIdentifier sessionId = null;
        sessionId = authService.loginAsNativeAdminUser();
        try {
            // GET request built from the session id alone, with no body.
            HttpEntity<Map> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            String hRef = HttpUtil.replaceHttpsWithHttp(systemsizeURL);
            URI uri = getUriFromUriString(hRef);
            ResponseEntity<FileSystemStats> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, FileSystemStats.class);
            return response.getBody();
        } finally {
            authService.deleteSession(sessionId);
        }
    }
    
    public AppServer getAppServer(String uriString, UserContext userContext) {
        SessionIdentifier sessionId = null;
        // Logs in as the caller's user context instead of the native admin, so the GET runs under
        // that user's session.
        sessionId = authService.loginAsUser(userContext);
        try {
            HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            URI uri = getUriFromUriString(uriString);
            ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
            AppServer appServer = response.getBody();
            return appServer;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Converts the checked URISyntaxException into URLCreationFailedException, keeping the
     * original exception as its cause; since no method here declares it, that exception is
     * unchecked.
     */
    private URI getUriFromUriString(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }

}
