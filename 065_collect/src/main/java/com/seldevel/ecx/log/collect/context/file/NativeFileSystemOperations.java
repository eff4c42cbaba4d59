/*
 * Implements those actions with java.io and java.nio, naming temporary entries after a random
 * UUID.
 */
package com.seldevel.ecx.log.collect.context.file;

import com.seldevel.ecx.log.collect.input.LazyFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

public class NativeFileSystemOperations implements FileSystemOperations {

	@Override
	public void removeIfExists(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public Path createTemporaryDirectory() throws IOException {
		// The UUID is only a name prefix; Files adds its own random part and places the directory
		// under the default temporary directory.
		return Files.createTempDirectory(uuid());
	}

	private static String uuid() {
		return UUID.randomUUID().toString();
	}

	@Override
	public File createTemporaryFile() throws IOException {
		// A null suffix makes Files use ".tmp".
		return Files.createTempFile(uuid(), null).toFile();
	}

	@Override
	public boolean exists(Path path) {
		return path.toFile().exists();
	}

	@Override
	public InputStream open(File file) throws FileNotFoundException {
		return new LazyFileInputStream(file);
	}

}
