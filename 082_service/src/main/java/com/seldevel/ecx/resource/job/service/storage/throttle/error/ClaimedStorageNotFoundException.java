/*
 * Concrete storage error raised when a claimed storage cannot be found. It adds nothing beyond its
 * own type, so callers can catch this case apart from other storage errors.
 */
package com.seldevel.ecx.resource.job.service.storage.throttle.error;

import com.seldevel.ecx.resource.job.service.storage.error.JobResourceStorageException;

public class ClaimedStorageNotFoundException extends JobResourceStorageException {
    private static final long serialVersionUID = 1L;

    public ClaimedStorageNotFoundException() {
    }

    public ClaimedStorageNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClaimedStorageNotFoundException(String message) {
        super(message);
    }
}
