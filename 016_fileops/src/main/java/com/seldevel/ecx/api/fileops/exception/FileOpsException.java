/*
 * Carries file-operation errors as an XSBException, with or without an underlying cause.
 */
package com.seldevel.ecx.api.fileops.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class FileOpsException extends XSBException {
    
    public FileOpsException(String message) {
        super(message);
    }

    public FileOpsException(String message, Throwable cause) {
        super(message, cause);
    }
}
