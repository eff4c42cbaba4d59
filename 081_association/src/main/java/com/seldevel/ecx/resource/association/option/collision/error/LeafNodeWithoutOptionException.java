/*
 * Signals that a node in the options tree has no option attached; the static factory records the
 * offending metadata path as the exception's single parameter.
 */
package com.seldevel.ecx.resource.association.option.collision.error;

import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exceptional case where a leaf node of the option tree is encountered without a property value.
 */
public class LeafNodeWithoutOptionException extends XSBException {

    private static final long serialVersionUID = 7449347332104180963L;

    public LeafNodeWithoutOptionException() {
        super();
    }

    public static LeafNodeWithoutOptionException withMetadataPath(MetadataPath path) {
        LeafNodeWithoutOptionException exception = new LeafNodeWithoutOptionException();
        // The path goes into the parameter array in string form; a null path fails here with
        // NullPointerException.
        exception.setParams(new Object[]{path.toString()});

        return exception;
    }

    public LeafNodeWithoutOptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public LeafNodeWithoutOptionException(String message) {
        super(message);
    }

}
