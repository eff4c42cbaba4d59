/*
 * Defines a checked exception, outside the XSBException family, that carries only a message about
 * a missing metadata path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception;

public class MetadataPathMissingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MetadataPathMissingException(String message) {
        super(message);
    }
}
