/*
 * Decides whether a host name refers to a storage server, by full name first and then by short
 * name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.util;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

public class StorageServerUtil {
    
    public static boolean isHostMatch(StorageServer server, String host)
    {
        if (host == null) {
            return false;
        }
        String fqdn = server.getFqdn();
        if (host.equalsIgnoreCase(fqdn)) {
            // fast path (rather than host lookup)
            return true;
        }
        // Only the first label is compared: "db1.lab.local" becomes "db1" and matches a server
        // whose hostname is "db1", ignoring case.
        int i = host.indexOf(".");
        // host maybe already be the short host name
        if (i != -1) {
            host = host.substring(0, i);
        }
        String thisHost = server.getHostname();
        if ( host.equalsIgnoreCase(thisHost)) {
            return true;
        }
        return false;
    }
}
