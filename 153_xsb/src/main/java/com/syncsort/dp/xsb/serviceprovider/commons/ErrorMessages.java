package com.syncsort.dp.xsb.serviceprovider.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * Error messages gathered while working on one object.
 */
public class ErrorMessages {

	private final List<String> errorMessages = new ArrayList<String>();

	public synchronized List<String> getErrorMessages() {
		return new ArrayList<String>(errorMessages);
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
