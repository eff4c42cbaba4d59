/*
 * Immutable holder of an operation key, a message key and its parameters, which SessionData writes
 * both to the audit logger and to the access log store.
 */
package com.syncsort.dp.xsb.service.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * An audit log entry given by message keys and parameters, translated when it is shown.
 */
public class KeyedAuditLogMessage {

	private final String operationKey;
	private final String messageKey;
	private final List<Object> messageParameters;

	public KeyedAuditLogMessage(String operationKey, String messageKey, List<Object> messageParameters) {
		this.operationKey = operationKey;
		this.messageKey = messageKey;
		// Copied, so later changes to the caller's list leave the message unchanged; a null list
		// throws NullPointerException.
		this.messageParameters = new ArrayList<>(messageParameters);
	}

	public String getOperationKey() {
		return operationKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public List<Object> getMessageParameters() {
		return messageParameters;
	}

	@Override
	public String toString() {
		return operationKey + ": " + messageKey + " " + messageParameters;
	}
}
