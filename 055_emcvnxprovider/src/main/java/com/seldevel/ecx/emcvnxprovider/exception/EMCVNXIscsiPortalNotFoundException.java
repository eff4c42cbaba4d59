/*
 * Reports a missing iSCSI portal; when no reason is given, the class name is used as the message.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

public class EMCVNXIscsiPortalNotFoundException extends EMCVNXException {

    private static final long serialVersionUID = -5765651045052345331L;

    public EMCVNXIscsiPortalNotFoundException(String reason) {
        super(reason);
    }

    /**
     * The message is read from the cause, so the cause must be non-null.
     */
    public EMCVNXIscsiPortalNotFoundException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXIscsiPortalNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public EMCVNXIscsiPortalNotFoundException() {
        super(EMCVNXIscsiPortalNotFoundException.class.getName());
    }

}
