/*
 * InputStream over a file that waits to open a FileInputStream until one of its stream methods is
 * first called, so creating many of these holds no file handles. The constructor only checks that
 * the file exists. Every later operation goes through openedStream or
 * createInputStreamIfNotCreated, which open the file once and then delegate to that same inner
 * stream.
 */
package com.seldevel.ecx.log.collect.input;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Input stream which lazily creates the inner FileInputStream on first use,
 * so no file handle is held until the stream is actually accessed.
 */
public class LazyFileInputStream extends InputStream {
    private static final Logger logger = LoggerFactory.getLogger(LazyFileInputStream.class);

    private final File file;
    private FileInputStream is;

    public LazyFileInputStream(File file) throws FileNotFoundException {
        Objects.requireNonNull(file);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }

        this.file = file;
    }

    @Override
    public int read() throws IOException {
        return openedStream().read();
    }

    /**
     * Synchronized so two threads that first touch the stream at the same time cannot each open
     * the file. If the file has vanished since construction, the error is logged and is stays
     * null.
     */
    private synchronized void createInputStreamIfNotCreated() {
        try {
            if (is == null) {
                is = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            logger.error("Failed to find file: " + file + ".", e);
        }
    }

    /**
     * Turns a failed lazy open into a FileNotFoundException carrying the file's absolute path, so
     * read methods report the problem to the caller instead of failing on a null reference.
     */
    private FileInputStream openedStream() throws IOException {
        createInputStreamIfNotCreated();
        if (is == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return is;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return openedStream().read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return openedStream().read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return openedStream().skip(n);
    }

    @Override
    public int available() throws IOException {
        return openedStream().available();
    }

    @Override
    public void close() throws IOException {
        openedStream().close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        createInputStreamIfNotCreated();
        is.mark(readlimit);
    }

    @Override
    public synchronized void reset() throws IOException {
        openedStream().reset();
    }

    @Override
    public boolean markSupported() {
        createInputStreamIfNotCreated();
        return is.markSupported();
    }
}
