/*
 * An XSBException subtype that can also carry a preference name. None of its constructors fill
 * that name, so it stays null until setPrefName is called.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StoragePreferenceException extends XSBException {
	private static final long serialVersionUID = 1L;
	private String prefName;
	
	
	public StoragePreferenceException() { 
		super();
	}
	
	public StoragePreferenceException(String message) {
		super(message);	
	}
	
	public StoragePreferenceException(String message, Throwable e) {
		super(message, e);
		
	}
	
	public void setPrefName(String name) {
		this.prefName = name;
	}

	public String getPrefName() {
		return this.prefName;
	}
}
