/*
 * A session handle, known to callers only through its getId.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

public interface Session {

    String getId();

}
