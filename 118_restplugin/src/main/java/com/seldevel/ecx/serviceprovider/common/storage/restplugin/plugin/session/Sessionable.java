/*
 * Needs a session; SessionManager keys by getId, credentials by getUserId.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

public interface Sessionable {

    String getId();

    String getType();

    Endpoint getEndpoint();

    long getUserId();

}
