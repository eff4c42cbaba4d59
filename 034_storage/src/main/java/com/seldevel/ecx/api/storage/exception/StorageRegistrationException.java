/*
 * An XSBException subtype with pass-through constructors, plus a factory that wraps another
 * XSBException under a generic translated message.
 */
package com.seldevel.ecx.api.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.Translator;

public class StorageRegistrationException extends XSBException {
	private static final long serialVersionUID = -6644561082858707715L;

	public StorageRegistrationException() {};
	
	public StorageRegistrationException(String message) {
		super(message);
	}
	
	public StorageRegistrationException(String message, Throwable e) {
		super(message, e);
		
	}	
	
	public static StorageRegistrationException fromTranslatableException(Translator translator, XSBException e) {
		// The source's own key and parameters are not used. The text always comes from the key
		// named by XSBException's class name, with no parameters, and the source is kept only as
		// the cause.
		String message = translator.translateByKey(XSBException.class.getName(), new Object[0]);
		return new StorageRegistrationException(message, e);
	}

}
