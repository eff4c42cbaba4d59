package com.syncsort.dp.xsb.commons;

/**
 * Base of the product's exceptions. Unchecked; carries optional message parameters that the
 * exception handlers pass to the translator together with the translation key.
 */
public class XSBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private Object[] params;

	private String localizedMessage;

	public XSBException() {
		super();
	}

	public XSBException(String message) {
		super(message);
	}

	public XSBException(String message, Throwable cause) {
		super(message, cause);
	}

	public XSBException(Throwable cause) {
		super(cause);
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}

	/** Text shown to the user in place of the message. */
	public void setLocalizedMessage(String localizedMessage) {
		this.localizedMessage = localizedMessage;
	}

	@Override
	public String getLocalizedMessage() {
		return localizedMessage != null ? localizedMessage : super.getLocalizedMessage();
	}

	/** Key of this exception's text in the message bundles: by default the class name. */
	public String getMessageTranslationKey() {
		return getDefaultMessageTranslationKey();
	}

	protected String getDefaultMessageTranslationKey() {
		return getClass().getName();
	}
}
