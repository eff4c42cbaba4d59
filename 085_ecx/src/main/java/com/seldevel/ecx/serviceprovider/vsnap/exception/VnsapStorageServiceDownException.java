package com.seldevel.ecx.serviceprovider.vsnap.exception;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageGenericException;

import org.springframework.http.HttpStatus;

/**
 * This is storage agent exception to be send back when storage API service is experiencing service down 
 * exception.
 *
 */
public class VnsapStorageServiceDownException extends StorageGenericException {

	/**
	 * Fixed so already serialized instances still deserialize; changing it breaks that.
	 */
	private static final long serialVersionUID = -4098283828994502191L;

	/**
	 * Passes the HTTP status and message straight to the base exception, unchanged.
	 */
	public VnsapStorageServiceDownException( HttpStatus statusCode, String msg ) {		
	  super( statusCode, msg );
	}
}
