/*
 * Describes one collection run: its collection and session ids, its language, and the file system,
 * command line and environment variable operations it works through.
 */
package com.seldevel.ecx.log.collect.context;

import com.seldevel.ecx.log.collect.context.command.CommandLineOperations;
import com.seldevel.ecx.log.collect.context.env.EnvironmentVariables;
import com.seldevel.ecx.log.collect.context.file.FileSystemOperations;

public interface Context {

	String getCollectionId();

	FileSystemOperations fileSystem();

	CommandLineOperations commandLine();

	EnvironmentVariables environmentVariables();

	String getSessionId();

	String getLanguage();

}
