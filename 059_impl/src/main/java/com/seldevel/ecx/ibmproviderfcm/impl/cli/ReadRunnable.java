/*
 * Copies a command's output lines, each trimmed, from a reader to a file writer on a pool thread.
 * It keeps reading until the reader reaches end of stream and the channel reports closed. It then
 * flushes and closes both streams and sets done, which processCommand polls.
 */
package com.seldevel.ecx.ibmproviderfcm.impl.cli;

import com.seldevel.ecx.ibmproviderfcm.exception.CLIExecCommandException;
import com.jcraft.jsch.Channel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import org.slf4j.Logger;

public class ReadRunnable implements Runnable {
	 
    private BufferedReader reader;
    private BufferedWriter writer;
    private Channel channel;
    private volatile boolean destroyed = false;
    private Logger logger;
    /**
     * Set only in close, after the writer is flushed, so the poller sees true only once the file
     * is complete.
     */
    private volatile boolean done = false;
    
    public ReadRunnable(BufferedReader reader, BufferedWriter writer, Channel channel, Logger logger) {
        this.writer = writer;
        this.reader = reader;
        this.channel = channel; 
		this.logger = logger;
    }
     
    @Override
    public void run() {
        String line;
        try {
            // keep reading until the channel is closed; output is dropped once destroyed
            while (true) {
            	// A null line means end of stream and falls through to the channel check, so the
            	// loop keeps re-reading until the channel closes. After destroy, lines are still
            	// consumed but dropped.
            	if ((line = reader.readLine()) != null && !destroyed) {
            		writer.write(line.trim());
            		writer.newLine();
            		continue;
            	}
            	if (channel.isClosed()) {
            		return;
            	}
            } 
       } catch (IOException e) {
            logger.error("I/O exception while reading command output");
            // Thrown on the pool thread, so processCommand never receives it, but the finally
            // block still sets done.
            throw new CLIExecCommandException(e.getMessage(), e);
       } finally {
    	   close();
       }
    }
     
    public boolean isDone() {
		return done;
	}

	public void destroy() {
    	this.destroyed = true;
    }

	private void close() {
    	// close writer and reader
        logger.debug("ReadRunnable close.");
        if (writer != null) {
        	try {
	            writer.flush();
	            writer.close();
        	} catch (IOException e) {
        		logger.warn("Failure to close writer.");
        	}
        }
        if (reader != null) {
        	try {
	            reader.close();
        	} catch (IOException e) {
        		logger.warn("Failure to close reader.");
        	}
        }
        this.done = true;
	}
}
