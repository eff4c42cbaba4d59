/*
 * Marks a failure to read partner data; it takes only a message, so no cause can be attached.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementGetPartnerException extends StorageManagementException {

	private static final long serialVersionUID = -4241054292983621995L;
	
	public StorageManagementGetPartnerException(String message){
		super(message);
	}
}
