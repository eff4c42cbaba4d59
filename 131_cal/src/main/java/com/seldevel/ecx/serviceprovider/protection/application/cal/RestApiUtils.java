/*
 * Fetches single resources from the REST API on behalf of a user, and each public getter
 * deserializes the GET response into a different type. Every getter takes the same path: log in as
 * the user through AuthService, build a request that carries the new session ID, pass the href
 * through HttpUtil.replaceHttpsWithHttp, parse it with getUriFromUriString, exchange with a new
 * CustomRestTemplate, and return the body. The session opened for a call is deleted in a finally
 * block of that same call, so no session outlives the call.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection or context lookup its own instance; the only field is the
 * injected AuthService.
 */
@Component
@Scope("prototype")
public class RestApiUtils {

    @Autowired
    private AuthService authService;
    
    public RestApiUtils() {

    }

    /**
     * The login happens before the try, so if loginAsUser throws, no session exists and the
     * finally block is never entered. Once a session exists, deleteSession runs whether the GET
     * succeeds or throws. The session ID reaches the server only through the headers built by
     * HttpUtil.getHttpRequestWithHeaders. ResponseEntity.getBody is returned as it is, so a
     * response with no body yields null.
     */
    public ApplicationDatabases.ApplicationDatabase getApplicationDatabse(String hRef, final UserContext userContext) {
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = this.getUriFromUriString(hRef);
            final ResponseEntity<ApplicationDatabases.ApplicationDatabase> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, ApplicationDatabases.ApplicationDatabase.class);
            final ApplicationDatabases.ApplicationDatabase applicationDatabase = response.getBody();
            return applicationDatabase;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Same login, GET and session cleanup sequence, with the body deserialized as
     * ApplicationInstance; a fresh CustomRestTemplate is built for each call.
     */
    public ApplicationInstance getApplicationInstance(String hRef, final UserContext userContext) {
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = this.getUriFromUriString(hRef);
            final ResponseEntity<ApplicationInstance> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, ApplicationInstance.class);
            final ApplicationInstance applicationInstance = response.getBody();
            return applicationInstance;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Same sequence, with DatabaseGroup as the body type.
     */
    public DatabaseGroup getDatabaseGroup(String hRef, final UserContext userContext) {
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = this.getUriFromUriString(hRef);
            final ResponseEntity<DatabaseGroup> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, DatabaseGroup.class);
            final DatabaseGroup databaseGroup = response.getBody();
            return databaseGroup;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Each getter opens and deletes its own session, so fetching, for example, a database, its
     * instance and a credential in a row costs three logins and three deletions.
     */
    public IdentityCredential getIdentityCredential(String hRef, final UserContext userContext) {
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = this.getUriFromUriString(hRef);
            final ResponseEntity<IdentityCredential> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, IdentityCredential.class);
            final IdentityCredential identityCredential = response.getBody();
            return identityCredential;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * The body type is AppServerVms; any HTTP or conversion error thrown by exchange reaches the
     * caller only after the finally block has deleted the session.
     */
    public AppServerVms getAppServerVms(String hRef, final UserContext userContext) {
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            hRef = HttpUtil.replaceHttpsWithHttp(hRef);
            final URI uri = this.getUriFromUriString(hRef);
            final ResponseEntity<AppServerVms> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServerVms.class);
            final AppServerVms appServerVms = response.getBody();
            return appServerVms;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Handled the same way as the href-based getters; only the parameter name differs.
     */
    public AppServer getAppServer(String uriString, final UserContext userContext) {       
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            final URI uri = this.getUriFromUriString(uriString);
            final ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, AppServer.class);
            final AppServer appServer = response.getBody();
            return appServer;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Follows the same pattern, returning the cloud registration (CloudProvider) body or null.
     */
    public CloudProvider getCloudRegistration(String uriString, final UserContext userContext) {       
        final SessionIdentifier sessionId = authService.loginAsUser(userContext);
        try {
            final HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            uriString = HttpUtil.replaceHttpsWithHttp(uriString);
            final URI uri = this.getUriFromUriString(uriString);
            final ResponseEntity<CloudProvider> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, CloudProvider.class);
            final CloudProvider cloudRegistration = response.getBody();
            return cloudRegistration;
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Wraps the checked URISyntaxException in URLCreationFailedException and keeps it as the
     * cause; the getters declare no throws clause, so that exception type must be unchecked. For
     * example, an href containing a space is rejected by new URI and surfaces as this exception,
     * and the calling getter's finally block still deletes the session.
     */
    private URI getUriFromUriString(final String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);

        } catch (final URISyntaxException e) {
            throw new URLCreationFailedException("URL creation failed", e);
        }
        return uri;
    }
}
