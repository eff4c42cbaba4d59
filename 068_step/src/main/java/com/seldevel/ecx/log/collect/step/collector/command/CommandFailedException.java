/*
 * Unchecked failure raised when a command-line command cannot be run; it is thrown from methods
 * that declare no throws clause.
 */
package com.seldevel.ecx.log.collect.step.collector.command;

import com.syncsort.dp.xsb.commons.XSBException;

public class CommandFailedException extends XSBException {
	private static final long serialVersionUID = 1L;

	public CommandFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
