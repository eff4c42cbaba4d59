/*
 * Thrown by JsonObjectFileWriter when serialising a pending object to its temporary file fails;
 * the two-argument constructor keeps the underlying IOException as the cause.
 */
package com.seldevel.ecx.log.collect.file;

import com.syncsort.dp.xsb.commons.XSBException;

public class CouldNotWriteJsonObjectToFileException extends XSBException {

    private static final long serialVersionUID = 1L;

    public CouldNotWriteJsonObjectToFileException() {
        super();
    }

    public CouldNotWriteJsonObjectToFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public CouldNotWriteJsonObjectToFileException(String message) {
        super(message);
    }

}
