package com.seldevel.ecx.resource.job.service.impl.storage.throttle.common;

import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaimRequest;

import java.util.Objects;

/**
 * Validator for requests.
 */
public class RequestValidator {

    /**
     * Validate the supplied request.
     *
     * @param request the request to validate
     * @throws NullPointerException if the supplied request is null
     * @throws IllegalArgumentException if one of the supplied attributes is invalid
     */
    public void validate(StorageClaimRequest request) {
        Objects.requireNonNull(request);
        // Only negative IDs are rejected here, so zero passes this check.
        if (request.getJobSessionId() < 0) {
            throw new IllegalArgumentException("The supplied job session ID cannot be negative.");
        }
        if (request.getStorageId() == null) {
            throw new IllegalArgumentException("The supplied storage ID cannot be null.");
        }
        // The null check must come first, because isEmpty would throw on a null ID.
        if (request.getStorageId().isEmpty()) {
            throw new IllegalArgumentException("The supplied storage ID cannot be empty.");
        }
    }

}
