package com.syncsort.dp.xsb.api.commons.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Optional;

/** File helpers. */
public final class FileUtility {

	private FileUtility() {
	}

	/**
	 * The most recently modified file of the directory with the extension (given without the dot;
	 * any file when empty), or empty when the directory is not given or holds no such file.
	 */
	public static Optional<File> findLatestFileWithExtension(Optional<String> directory, Optional<String> extension) {
		if (!directory.isPresent()) {
			return Optional.empty();
		}
		File[] files = new File(directory.get()).listFiles(
				f -> f.isFile() && (!extension.isPresent() || f.getName().endsWith("." + extension.get())));
		if (files == null) {
			return Optional.empty();
		}
		return Arrays.stream(files).max(Comparator.comparingLong(File::lastModified));
	}
}
