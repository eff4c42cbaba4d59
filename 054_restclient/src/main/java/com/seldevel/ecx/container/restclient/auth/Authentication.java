package com.seldevel.ecx.container.restclient.auth;

import com.seldevel.ecx.container.restclient.Pair;

import java.util.List;
import java.util.Map;

/**
 * An interface for all kinds of auth
 */
public interface Authentication {
    /**
     * Apply the authentication mechanisms to the request. 
     * Sometimes the auth info must be in the header,
     * sometimes it must be in the query params. So a map of all have been passed here
     */
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
