/*
 * Unchecked, because TypePkSegment.fromString throws it without declaring it. The no-argument form
 * used there carries no message.
 */
package com.seldevel.ecx.resource.association.path;

import com.syncsort.dp.xsb.commons.XSBException;

public class InvalidSegmentException extends XSBException {

    private static final long serialVersionUID = -2521530253720588357L;

    public InvalidSegmentException() {
        super();
    }

    public InvalidSegmentException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidSegmentException(String message) {
        super(message);
    }
}
