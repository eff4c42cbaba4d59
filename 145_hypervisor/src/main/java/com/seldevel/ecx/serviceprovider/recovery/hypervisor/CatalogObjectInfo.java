/*
 * Holds a catalog object URI, optionally tied to a recovery point URI; having a recovery point
 * marks the object as temporary.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

public class CatalogObjectInfo {

    private final String uri;
    private final String recoveryPointUri;

    public CatalogObjectInfo(String uri) {
        this.uri = uri;
        this.recoveryPointUri = null;
    }

    public CatalogObjectInfo(String uri, String recoveryPointUri) {
        this.uri = uri;
        this.recoveryPointUri = recoveryPointUri;
    }

    public String getUri() {
        return uri;
    }

    public String getRecoveryPoint() {
        return recoveryPointUri;
    }

    public boolean isTemporary() {
        return recoveryPointUri != null;
    }

    public String getKeyUri() {
        return getKeyUri(uri);
    }

    /**
     * When temporary, appends the recovery point with no separator, so uri "a" and point "b" give
     * key "ab"; otherwise the uri is returned unchanged.
     */
    public String getKeyUri(String uri) {
        String keyUri = uri;
        if (isTemporary())
            keyUri += recoveryPointUri;
        return keyUri;
    }
}
