/*
 * File system actions a collection needs: checking and removing files, creating temporary files
 * and directories, and opening a file for reading.
 */
package com.seldevel.ecx.log.collect.context.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

public interface FileSystemOperations {

	void removeIfExists(File file);

	boolean exists(Path path);

	Path createTemporaryDirectory() throws IOException;

	File createTemporaryFile() throws IOException;

	InputStream open(File file) throws FileNotFoundException;
	
}
