package com.seldevel.ecx.log.retriever.impl.util;

import java.nio.file.Path;

/**
 * Directory creation behind an interface so callers can replace the file system in tests.
 */
public interface FileSystemManager {

    /**
     * Creates a directory if it does not already exist.
     *
     * @param directory the directory to create.
     * @return true if successful (including if the directory already existed), false otherwise.
     */
    boolean createDirectoryIfNotExists(final Path directory);
}
