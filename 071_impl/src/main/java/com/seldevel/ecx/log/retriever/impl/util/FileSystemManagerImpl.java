/*
 * Implements the directory helper with java.nio, creating any missing parents and reporting the
 * outcome as a boolean plus a log line instead of an exception.
 */
package com.seldevel.ecx.log.retriever.impl.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class FileSystemManagerImpl implements FileSystemManager {

    private static final Logger logger = Logger.getLogger(FileSystemManagerImpl.class);

    /**
     * Constructor.
     */
    public FileSystemManagerImpl() {
        super();
    }

    @Override
    public boolean createDirectoryIfNotExists(final Path path) {

        // A null path returns false rather than throwing.
        if (path == null) {
            logger.info("Null directory cannot be created (skipping)");
            return false;
        }

        final File directory = path.toFile();

        if (directory.exists()) {
            logger.info("Directory already existing (skipping): " + directory.getPath());
            return true;
        }

        try {

            // Also creates every missing parent, for example a/b/c when only a exists; an
            // IOException, such as denied permission, is logged and turned into false.
            Files.createDirectories(path);
            logger.info("Created directory: " + directory.getPath());
            return true;

        } catch (final IOException e) {

            logger.error("Could not create directory: " + e);
            return false;
        }
    }
}
