/*
 * Lets a step queue Java objects to be serialised as JSON and then turn them into collected logs.
 * The add methods only record the object, its destination path and whether to pretty-print it.
 * Nothing is written until collect runs. Collect writes each queued object with Jackson to a new
 * temporary file from the context's file system. It adds a lazily opened stream on that file, plus
 * the file for later clean-up, to a CollectedLogs built for the step.
 */
package com.seldevel.ecx.log.collect.file;

import com.seldevel.ecx.log.collect.context.Context;
import com.seldevel.ecx.log.collect.input.LazyFileInputStream;
import com.seldevel.ecx.log.collect.step.CollectedLogs;
import com.seldevel.ecx.log.collect.step.Step;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps can use this to easily collect Json Objects.
 *
 * @param <C> type of Context the step uses
 */
public class JsonObjectFileWriter<C extends Context> {

    private final Step<C> step;
    /**
     * Kept across calls: collect does not clear it, so calling collect twice writes every queued
     * object again into new temporary files.
     */
    private final List<PendingFile> pendingFiles;

    private JsonObjectFileWriter(Step<C> step) {
        this.step = step;
        this.pendingFiles = new ArrayList<>();
    }

    public static <T extends Context> JsonObjectFileWriter<T> from(Step<T> step) {
        return new JsonObjectFileWriter<T>(step);
    }

    /**
     * Returns this so calls can be chained; the object is not serialised or checked until collect
     * runs.
     */
    public JsonObjectFileWriter<C> addJsonObject(Object object, Path path) {
        pendingFiles.add(PendingFile.unformatted(object, path));
        return this;
    }

    public JsonObjectFileWriter<C> addPrettyPrintedJsonObject(Object object, Path path) {
        pendingFiles.add(PendingFile.prettyPrinted(object, path));
        return this;
    }

    public CollectedLogs<C> collect(C context) {

        CollectedLogs.Builder<C> builder = CollectedLogs.Builder.from(step);
        List<File> createdFiles = new ArrayList<>();

        for (PendingFile pendingFile : pendingFiles) {
            addFile(context, builder, pendingFile, createdFiles);
        }
        return builder.build();
    }

    /**
     * The temporary file goes into createdFiles before writing, so a failed write also deletes the
     * partly written file. On an IOException, every temporary file made so far in this collect
     * call is deleted and the error is rethrown as CouldNotWriteJsonObjectToFileException, so no
     * CollectedLogs is returned.
     */
    private void addFile(C context, CollectedLogs.Builder<C> builder, PendingFile file, List<File> createdFiles) {
        try {
            File destinationFile = context.fileSystem().createTemporaryFile();
            createdFiles.add(destinationFile);
            file.writeTo(destinationFile);
            InputStream is = new LazyFileInputStream(destinationFile);

            builder.addCollectedLog(is, file.getDestination()).addFileToCleanup(destinationFile);
        } catch (IOException e) {
            for (File createdFile : createdFiles) {
                createdFile.delete();
            }
            throw new CouldNotWriteJsonObjectToFileException("Failed to write JSON object to " + file.getDestination(), e);
        }
    }

    private static class PendingFile {
        private final Object object;
        private final Path destination;
        private final boolean prettyPrint;

        private PendingFile(Object object, Path destination, boolean prettyPrint) {
            this.object = object;
            this.destination = destination;
            this.prettyPrint = prettyPrint;
        }

        public static PendingFile unformatted(Object object, Path path) {
            return new PendingFile(object, path, false);
        }

        public static PendingFile prettyPrinted(Object object, Path path) {
            return new PendingFile(object, path, true);
        }

        public Object getObject() {
            return object;
        }

        public Path getDestination() {
            return destination;
        }

        public void writeTo(File outputFile) throws IOException {
            writer().writeValue(outputFile, getObject());
        }

        /**
         * A new ObjectMapper is created per file; the flag picks between Jackson's default
         * indenting printer and compact single-line output.
         */
        private ObjectWriter writer() {
            ObjectMapper mapper = new ObjectMapper();
            if (prettyPrint) {
                return mapper.writerWithDefaultPrettyPrinter();
            }
            return mapper.writer();
        }

    }
}
