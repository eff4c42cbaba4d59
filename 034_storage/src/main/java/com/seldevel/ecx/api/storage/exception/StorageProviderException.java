/*
 * An XSBException subtype whose message-plus-cause constructor records the storage name, or an
 * empty string, and the message as parameters. It can also be built by translating another
 * XSBException, and it maps one specific message to its own translation key.
 */
package com.seldevel.ecx.api.storage.exception;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.translation.Translator;

public class StorageProviderException extends XSBException {
	private static final long serialVersionUID = -728998962961944329L;

	public StorageProviderException(String message, Throwable cause) {
		super(message, cause);
		
		String storageName = "";
		
		if (cause instanceof StorageException) {
			storageName = ((StorageException) cause).getStorageName();
		}
		
		super.setParams(new String[]{storageName, message});
	}
	
	public StorageProviderException() {}

	public StorageProviderException(String message) {
		super(message);
	}
	
	/**
	 * Translates the source exception's own key with its parameters, treating null parameters as
	 * an empty array. The translated text becomes this exception's message and its second
	 * parameter, and the source is kept as the cause.
	 */
	public static StorageProviderException fromTranslatableException(Translator translator, XSBException e) {
		Object[] parameters = e.getParams() == null ? new Object[0] : e.getParams();
		String message = translator.translateByKey(e.getMessageTranslationKey(),
				parameters);
		return new StorageProviderException(message, e);
	}
	
	@Override
	public String getMessageTranslationKey() {
		// A message of exactly "inadequatePermission" doubles as its own translation key; any
		// other message, including null, falls back to the default key.
		if("inadequatePermission".equals(getMessage())) {
			return "inadequatePermission";
		} else {
			return getDefaultMessageTranslationKey();
		}
	}

}
