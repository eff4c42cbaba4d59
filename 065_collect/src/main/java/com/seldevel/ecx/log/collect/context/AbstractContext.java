/*
 * Supplies the native file system, command line and environment variable implementations for any
 * Context, leaving the collection id, session id and language to subclasses.
 */
package com.seldevel.ecx.log.collect.context;

import com.seldevel.ecx.log.collect.context.command.CommandLineOperations;
import com.seldevel.ecx.log.collect.context.command.NativeCommandLineOperations;
import com.seldevel.ecx.log.collect.context.env.EnvironmentVariables;
import com.seldevel.ecx.log.collect.context.env.SystemEnvironmentVariables;
import com.seldevel.ecx.log.collect.context.file.FileSystemOperations;
import com.seldevel.ecx.log.collect.context.file.NativeFileSystemOperations;

public abstract class AbstractContext implements Context {

	/**
	 * Each call builds a fresh instance, so callers share no state through these accessors.
	 */
	@Override
	public FileSystemOperations fileSystem() {
		return new NativeFileSystemOperations();
	}

	@Override
	public CommandLineOperations commandLine() {
		return new NativeCommandLineOperations();
	}

	@Override
	public EnvironmentVariables environmentVariables() {
		return new SystemEnvironmentVariables();
	}

}
