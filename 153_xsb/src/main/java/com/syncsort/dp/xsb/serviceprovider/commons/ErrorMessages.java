package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * Error messages gathered while working on one object.
 */
public class ErrorMessages {

	private final List<String> errorMessages = new ArrayList<String>();

	/** Every message appended since the last clear, one a line (all callers read it as text). */
	public synchronized String getErrorMessages() {
		return String.join("\n", errorMessages);
	}

	public synchronized void appendErrorMessage(String message) {
		errorMessages.add(message);
	}

	public synchronized void clearAllMessages() {
		errorMessages.clear();
	}

	public synchronized int errorMessagesCount() {
		return errorMessages.size();
	}
}
