/*
 * Abstract base for storage errors. Because it is abstract, it is only thrown through subclasses,
 * which lets callers catch them together as one type.
 */
package com.seldevel.ecx.resource.job.service.storage.error;

import com.syncsort.dp.xsb.commons.XSBException;

public abstract class JobResourceStorageException extends XSBException {
    private static final long serialVersionUID = 1L;

    public JobResourceStorageException() {
    }

    public JobResourceStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public JobResourceStorageException(String message) {
        super(message);
    }
}
