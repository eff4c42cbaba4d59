/*
 * Builds sessions from endpoint and credentials; SessionManager keys them by getType.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

public interface SessionGenerator {

    String getType();

    Session createSession(Endpoint endpoint, Credentials credentials);

}
