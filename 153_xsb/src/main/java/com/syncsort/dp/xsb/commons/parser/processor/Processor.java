package com.syncsort.dp.xsb.commons.parser.processor;

import java.io.BufferedReader;
import java.io.IOException;

import com.syncsort.dp.xsb.commons.XSBException;

/** Reads the text output of a command line by line into this object. */
public abstract class Processor {

	/** Consumes the whole reader; returns the last line read (null for no output). */
	public String process(BufferedReader reader) {
		String last = null;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				processLine(line);
				last = line;
			}
		} catch (IOException e) {
			throw new XSBException("Cannot read command output: " + e.getMessage(), e);
		}
		return last;
	}

	protected abstract void processLine(String line);
}
