package com.seldevel.ecx.log.collect.bundle.zip;

import java.nio.file.Path;

/**
 * Supplies the root directory path used as a bundle's entry prefix.
 */
public interface RootDirectoryGenerator {
	Path generate();
}
