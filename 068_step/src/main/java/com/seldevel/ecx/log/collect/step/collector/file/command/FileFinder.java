/*
 * Lists the direct children of one directory whose names match a wildcard pattern, giving an empty
 * list instead of failing when the directory cannot be listed.
 */
package com.seldevel.ecx.log.collect.step.collector.file.command;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class FileFinder {

	public List<File> findByPattern(Path sourceDirectory, String pattern) {
		FileFilter filter = new WildcardFileFilter(pattern);
		// listFiles does not recurse and returns null when the path is not a directory or cannot
		// be read; for example, "*.log" matches app.log but neither app.log.1 nor sub/app.log.
		File[] files = sourceDirectory.toFile().listFiles(filter);
		return Arrays.asList(files == null ? new File[0] : files);
	}
	
}
