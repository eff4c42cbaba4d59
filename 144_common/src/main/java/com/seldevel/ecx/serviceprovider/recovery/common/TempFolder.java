/*
 * Manages a per-session scratch directory under the JVM temp directory: the path comes from the
 * session id, creation is optional at construction, and deletion walks the tree removing files
 * before their parent directories.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class TempFolder {
	String path;

	public TempFolder(long sessionId) throws IOException {
		this(sessionId, true);
	}
	
	public TempFolder(long sessionId, boolean create) throws IOException {
		// For example, session 42 with tmpdir /tmp yields /tmp/42.
		path = System.getProperty("java.io.tmpdir") + File.separator + sessionId;
		if(create) {
			create();
		}
	}
	
	public void create() throws IOException {
		Path path = Paths.get(this.path);
		// Creates missing parents and succeeds if the directory already exists.
		Files.createDirectories(path);
	}
	
	public String getPath() {
		return path;
	}

	public static void delete(long sessionId) {
		try {
			// Passing false keeps deletion from creating the folder; any IOException, such as a
			// missing folder, is ignored.
			TempFolder tempFolder = new TempFolder(sessionId, false);
			tempFolder.delete();
		} catch(IOException e) {}
	}
	
	public void delete() throws IOException {
		Files.walkFileTree(Paths.get(path), new DeleteSimpleFileVisitor());
	}
	
	private static class DeleteSimpleFileVisitor extends SimpleFileVisitor<Path>{
		@Override
		public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
			// Runs after the directory's entries are deleted, so it is empty; a listing error is
			// rethrown, aborting the walk.
			if(exc == null){
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			} else {
				throw exc;
			}
		}
		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
				throws IOException {
			Files.delete(file);
			return FileVisitResult.CONTINUE;
		}
	}
}
