/*
 * Wraps a CertEntry array that can only be read, through a getter, with no setter.
 */
package com.seldevel.ecx.container.restclient.api;

public class CertEntries {
    private CertEntry[] certEntries;

    public CertEntry[] getCertEntries() {
        return certEntries;
    }
    
    
}
