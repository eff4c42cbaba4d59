/*
 * Exception for a failed cloud provider service connection, relying only on the default
 * constructor.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderServiceConnectionException extends XSBException {
	private static final long serialVersionUID = -4046179418316589396L;
}
