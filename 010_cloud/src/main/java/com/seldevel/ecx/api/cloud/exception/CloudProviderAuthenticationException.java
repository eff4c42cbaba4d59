/*
 * Exception type for cloud provider authentication failures, built on XSBAuthenticationException;
 * only the message-and-cause constructor records parameters, storing the cause itself as the sole
 * element through the inherited setParams.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBAuthenticationException;

public class CloudProviderAuthenticationException extends XSBAuthenticationException {

    private static final long serialVersionUID = -9008267103529718160L;

    public CloudProviderAuthenticationException() {

    }

    public CloudProviderAuthenticationException(String message, Throwable cause) {
        super(message, cause);
        super.setParams(new Object[] { cause });
    }

    public CloudProviderAuthenticationException(String message) {
        super(message);
    }
}
