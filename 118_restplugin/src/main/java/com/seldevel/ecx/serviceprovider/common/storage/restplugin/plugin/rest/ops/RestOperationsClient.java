/*
 * Wraps RestPluginClient so the Rest*Operations classes can issue GET, POST and DELETE calls by
 * Path and session without handling URLs or transport errors. Each method resolves its Path
 * against the fixed base URL, and each session-based method first rejects a null session with
 * MissingSessionException. Failures follow one pattern: 401 becomes AuthenticationFailedException,
 * and anything else becomes RestPluginException carrying the original message and cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops;

import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.EntityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.IncorrectUsernameAndPasswordException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.MissingSessionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.RestPluginException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ClientCallFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.RestPluginClient;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.SessionRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.Path;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.Url;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Credentials;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Endpoint;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class RestOperationsClient {

    /**
     * Every Path is resolved against this base URL through asUrl. It is set once and is never
     * null.
     */
    private final Url baseUrl;
    private final RestPluginClient client;

    public RestOperationsClient(RestPluginClient client, Url baseUrl) {
        // Both dependencies are required, so a null throws NullPointerException at construction
        // rather than at the first call.
        this.client = Objects.requireNonNull(client);
        this.baseUrl = Objects.requireNonNull(baseUrl);
    }

    /**
     * Returns absent in two cases: the client returned null, which ofNullable maps to empty, or it
     * threw EntityNotFoundException. The list and lookup methods of the operations classes rely on
     * this to return empty results instead of failing.
     */
    public <T> Optional<T> get(Path endpoint, Class<T> responseType, Session session) {
        assertNotNull(session);
        try {
            T result = client.callWithSession(endpoint.asUrl(baseUrl), HttpMethod.GET, responseType, session);
            return Optional.ofNullable(result);
        } catch (EntityNotFoundException e) {
            return Optional.empty();
        } catch (ClientCallFailedException e) {
            // An unauthorized status maps to AuthenticationFailedException, created without a
            // cause or message from the failed call.
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }

    }

    /**
     * Runs at the start of each session-based call, before any URL is built or any request is
     * sent.
     */
    private static void assertNotNull(Session session) {
        if (session == null) {
            throw new MissingSessionException();
        }
    }

    /**
     * Session-only POST with neither a body nor a typed reply. Unlike get, it does not catch
     * EntityNotFoundException.
     */
    public void post(Path endpoint, Session session) {
        assertNotNull(session);
        try {
            client.callWithSession(endpoint.asUrl(baseUrl), HttpMethod.POST, session);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

    public <B> void post(Path endpoint, Session session, B body) {
        assertNotNull(session);
        try {
            client.callWithBodyAndSession(endpoint.asUrl(baseUrl), HttpMethod.POST, body, session);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

    /**
     * Typed POST with a body. The reply is deserialized to responseType and returned directly,
     * without Optional wrapping.
     */
    public <R, B> R post(Path endpoint, Class<R> responseType, Session session, B body) {
        assertNotNull(session);
        try {
            return client.callWithBodyAndSession(endpoint.asUrl(baseUrl), HttpMethod.POST, body, responseType, session);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

    public <R> R post(Path endpoint, Class<R> responseType, Session session) {
        assertNotNull(session);
        try {
            return client.callWithSession(endpoint.asUrl(baseUrl), HttpMethod.POST, responseType, session);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

    /**
     * Session-free POST: the body is a SessionRequest built from the endpoint, and the credentials
     * authenticate the call. Here 401 becomes IncorrectUsernameAndPasswordException instead of
     * AuthenticationFailedException.
     */
    public <R> R post(Path path, Class<R> responseType, Endpoint endpoint, Credentials credentials) {
        try {
            SessionRequest body = SessionRequest.from(endpoint);
            return client.callWithAuthenticationAndBody(path.asUrl(baseUrl), HttpMethod.POST, body, responseType, credentials);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new IncorrectUsernameAndPasswordException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

    /**
     * DELETE returns nothing, so success is shown only by the absence of an exception.
     */
    public void delete(Path endpoint, Session session) {
        assertNotNull(session);
        try {
            client.callWithSession(endpoint.asUrl(baseUrl), HttpMethod.DELETE, session);
        } catch (ClientCallFailedException e) {
            if (e.statusIs(HttpStatus.UNAUTHORIZED)) {
                throw new AuthenticationFailedException();
            }
            throw new RestPluginException(e.getMessage(), e);
        }
    }

}
