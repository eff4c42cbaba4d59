/*
 * Exception for a failed connection to a cloud provider microservice; its one constructor sets no
 * message, cause or parameters.
 */
package com.seldevel.ecx.api.cloud.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class CloudProviderMicroserviceConnectionException extends XSBException {
	
	private static final long serialVersionUID = -4840677527225252617L;

	public CloudProviderMicroserviceConnectionException() {
		
	}
}
