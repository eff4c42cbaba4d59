/*
 * Thrown when the factory is asked for a resource manager type it has no bean for; each
 * constructor passes straight to XSBException.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager;

import com.syncsort.dp.xsb.commons.XSBException;

public class ResourceManagerTypeException extends XSBException {

    public ResourceManagerTypeException() {
        super();
    }

    public ResourceManagerTypeException(String message) {
        super(message);
    }

    public ResourceManagerTypeException(String message, Throwable e) {
        super(message, e);
    }

}
