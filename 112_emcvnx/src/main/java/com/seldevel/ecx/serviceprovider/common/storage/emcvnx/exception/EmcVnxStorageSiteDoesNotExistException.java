/*
 * Exception for a site that does not exist, built on XSBException. It has an extra constructor for
 * a cause that is statically a RuntimeException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx.exception;

public class EmcVnxStorageSiteDoesNotExistException extends com.syncsort.dp.xsb.commons.XSBException {

    /**
     * Java picks this overload over the Throwable one whenever the cause is declared as a
     * RuntimeException.
     */
    public EmcVnxStorageSiteDoesNotExistException(String string, RuntimeException ex) {
        super(string, ex);
    }

	private static final long serialVersionUID = -4576438869869734835L;

	public EmcVnxStorageSiteDoesNotExistException() {
        super();
    }

    public EmcVnxStorageSiteDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public EmcVnxStorageSiteDoesNotExistException(String string) {
        super(string);
    }
}
