/*
 * Deletes one file, if it exists, through the file system of the context handed to cleanup once
 * log collection is finished.
 */
package com.seldevel.ecx.log.collect.step.cleanup;

import com.seldevel.ecx.log.collect.context.Context;

import java.io.File;
import java.util.Objects;

/**
 * A simple cleanup task to remove a file.
 */
public class RemoveFileCleanupAction<C extends Context> implements CleanupAction<C> {

	private final File file;

	public RemoveFileCleanupAction(File file) {
		// A null file fails here, when the action is created, rather than later during cleanup.
		this.file = Objects.requireNonNull(file);
	}

	@Override
	public void cleanup(C context) {
		context.fileSystem().removeIfExists(file);
	}
}
