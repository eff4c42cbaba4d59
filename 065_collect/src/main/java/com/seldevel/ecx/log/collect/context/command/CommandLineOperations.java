/*
 * Runs an external command, given as program and arguments, under a configuration.
 */
package com.seldevel.ecx.log.collect.context.command;

import com.seldevel.ecx.log.collect.common.command.Command;

public interface CommandLineOperations {

	Command.Result execute(String[] command, CommandConfiguration configuration);

}
