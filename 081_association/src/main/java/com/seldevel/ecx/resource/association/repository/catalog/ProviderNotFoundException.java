package com.seldevel.ecx.resource.association.repository.catalog;

import com.seldevel.ecx.resource.association.repository.error.FailedToConnectException;

/**
 * Raised when the catalog, or its provider, for an association type cannot be found.
 */
public class ProviderNotFoundException extends FailedToConnectException {
    private static final long serialVersionUID = 1L;

    public ProviderNotFoundException(String message) {
        super(message);
    }
}
