/*
 * Supplies the fixed "getinitiators" command, and with no setter every subclass inherits it
 * unchanged.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

public class InitiatorInput {

	private final String command = "getinitiators";

	/**
	 * @return the command
	 */
	public String getCommand() {
		return command;
	}
}
