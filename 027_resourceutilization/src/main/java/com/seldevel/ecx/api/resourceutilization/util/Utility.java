package com.seldevel.ecx.api.resourceutilization.util;

import com.syncsort.dp.xsb.api.commons.util.FileUtility;

import java.io.File;
import java.util.Optional;

/**
 * This Class is implemented to hold utility methods.
 */
public class Utility {
	/**
	 * This Method returns the latest SLMTAG file found in the directory.
	 * 
	 * @param slmTagDir
	 * @return Optional<File>
	 */
	public static Optional<File> findLatestSlmTagFile(Optional<String> slmTagDir) {
		// The extension is passed without a dot; FileUtility decides which file counts as latest.
		return FileUtility.findLatestFileWithExtension(slmTagDir, Optional.of("slmtag"));
	}
}
