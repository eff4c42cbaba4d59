/*
 * Marks a failure to change partner data; it takes only a message and no cause.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.exception;

public class StorageManagementUpdatePartnerException extends StorageManagementException {

	private static final long serialVersionUID = 6011183106655193490L;
	
	public StorageManagementUpdatePartnerException(String message){
		super(message);
	}

}
