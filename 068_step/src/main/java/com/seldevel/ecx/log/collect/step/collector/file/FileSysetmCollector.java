/*
 * Turns files on disk into CollectedLog entries, each pairing a lazily opened input stream with a
 * target path inside destinationDirectory. The target is the file's path relative to a starting
 * directory, resolved against the destination, so the tree structure is preserved.
 * collectDirectory walks a tree recursively through collectDirectoryRelativeTo and iterateChild,
 * keeping the top directory as the base. collectFile uses the file's parent as the base, and
 * collectFiles uses a base given by the caller. Files reported missing are logged and skipped
 * rather than failing the whole collection.
 */
package com.seldevel.ecx.log.collect.step.collector.file;

import com.seldevel.ecx.log.collect.input.LazyFileInputStream;
import com.seldevel.ecx.log.collect.step.CollectedLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSysetmCollector {
	private static final Logger logger = LoggerFactory.getLogger(FileSysetmCollector.class);
	private final Path destinationDirectory;

	public FileSysetmCollector(Path destinationDirectory) {
		this.destinationDirectory = Objects.requireNonNull(destinationDirectory);
	}

	public List<CollectedLog> collectDirectory(Path source) {
		return collectDirectoryRelativeTo(source.toFile(), source);
	}

	private List<CollectedLog> collectDirectoryRelativeTo(File directory, Path startingDirectory) {
		List<CollectedLog> collectedLogs = new ArrayList<>();

		// A path that is not a directory, including one that does not exist, yields an empty list.
		if (directory.isDirectory()) {
			try (Stream<Path> dirStream = Files.list(directory.toPath())) {
				dirStream.forEach(iterateChild(startingDirectory, collectedLogs));
			} catch (IOException e) {
				logger.error("Error trying to iterate child of directory '" + directory + "'.", e);
			}
		}

		return collectedLogs;
	}

	private Consumer<? super Path> iterateChild(Path startingDirectory, List<CollectedLog> collectedLogs) {
		return childPath -> {
			File child = childPath.toFile();

			if (child.isDirectory()) {
				// Recursion passes the original startingDirectory down, so /logs/a/b.txt under
				// base /logs lands at destination/a/b.txt.
				List<CollectedLog> logs = collectDirectoryRelativeTo(child, startingDirectory);
				collectedLogs.addAll(logs);
			} else {
				List<CollectedLog> logs = collectFileRelativeTo(child, startingDirectory);
				collectedLogs.addAll(logs);
			}
		};
	}

	private List<CollectedLog> collectFileRelativeTo(File file, Path startingDirectory) {
		try {
			Path pathRelativeToStartingDirectory = relativePath(startingDirectory, file.toPath());
			Path destination = destinationDirectory.resolve(pathRelativeToStartingDirectory);

			InputStream is = new LazyFileInputStream(file);
			CollectedLog log = new CollectedLog(is, destination);
			return list(log);

		} catch (FileNotFoundException e) {
			logger.warn("Could not find file \"" + file.getAbsolutePath() + "\"...skipping collection of file");
			return new ArrayList<>();
		}
	}

	private static Path relativePath(Path base, Path path) {
		return base.relativize(path);
	}

	private static List<CollectedLog> list(CollectedLog... logs) {
		return new ArrayList<>(Arrays.asList(logs));
	}

	public List<CollectedLog> collectFile(File source) {
		// Using the parent as the base leaves only the file name: /var/log/app.log with
		// destination /out gives /out/app.log.
		return collectFileRelativeTo(source, parentDirectory(source));
	}

	private static Path parentDirectory(File file) {
		// The source must have a parent path component; otherwise getParentFile returns null and
		// toPath fails.
		return file.getParentFile().toPath();
	}

	/**
	 * Missing files become empty Optionals and are dropped, so the result keeps input order but
	 * can be shorter than the input.
	 */
	public List<CollectedLog> collectFiles(List<File> files, Path startingDirectory) {
		return files
			.stream()
			.map(file -> collect(file, startingDirectory))
			.filter(Optional::isPresent)
			.map(Optional::get)
			.collect(Collectors.toList());
	}

	private Optional<CollectedLog> collect(File file, Path startingDirectory) {
		try {
			Path pathRelativeToStartingDirectory = relativePath(startingDirectory, file.toPath());
			Path destination = destinationDirectory.resolve(pathRelativeToStartingDirectory);

			InputStream is = new LazyFileInputStream(file);
			CollectedLog log = new CollectedLog(is, destination);
			return Optional.of(log);
		} catch (FileNotFoundException e) {
			logger.warn("Could not find file \"" + file.getAbsolutePath() + "\"...skipping collection of file");
			return Optional.empty();
		}
	}
}
