/*
 * Reads one listing file in batches: open, then repeated next calls, then close. The first next
 * call skips lines up to and including the first one containing the header text. Each later line
 * goes through EntryParser; excluded entries are counted as skipped and the rest are returned and
 * counted as total. Reading stops at end of file or at the first line that does not parse.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReader {

	private static final Logger logger = LoggerFactory.getLogger(FileReader.class);
	
    private EntryParser parser;

	private BufferedReader bReader = null;
	private InputStreamReader inReader = null;
	
	boolean isFirstLine = true; 
	/**
	 * Found with indexOf as literal text, not as a regex.
	 */
	private static String CSV_HEADER_PATTERN="cTime|||mTime|||aTime";
	
	/**
	 * Lines consumed while skipping, the header line included: two preamble lines plus the header
	 * give 3.
	 */
	private long header = 0;
	
	private String path;

	private Summary summary  = new Summary();
	
	/**
	 * Returns false only for a missing file, leaving the readers unset. Text is decoded with the
	 * default charset.
	 */
	public boolean open(String path, EntryParser parser) {
		this.parser = parser;
		
		try {
			this.path = path;
			
			inReader = new InputStreamReader(new FileInputStream(path));
			
			bReader = new BufferedReader(inReader);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * With no header line, this reads to end of file and the next read returns no data.
	 */
	private void  skipHeaderInformation() {
		String data = null;
		try {
			do { 	
				if ((data = bReader.readLine()) == null)
					break;
				else {
					++header;
                }
			} while (data.indexOf(CSV_HEADER_PATTERN) == -1);

		} catch (IOException e) {
			throw new RuntimeException("Failed to skip header of file: " + path, e);
		}
	}

	/**
	 * Returns how many entries were added this call, at most dataCount. Excluded entries do not
	 * count toward that limit. A result below dataCount means end of file or an unparseable line.
	 */
	public int next(int dataCount, List dataList) {
		int dataAdded = 0;
		
		try {
			// Runs once, even when dataCount is 0.
			if (isFirstLine) {
				skipHeaderInformation();
				isFirstLine=false;
			}

			while (dataAdded < dataCount) {
				File fileObj = parser.getParsedEntry(bReader.readLine());
				if (fileObj != null) {
					if (!parser.containsExclusionPattern(fileObj)) {
                        dataList.add(fileObj);
                        dataAdded++;
                        summary.incrTotal();
        			}
                    else {
                        summary.incrSkipped();
                    }
				}
                else
                    break;
			}
		} catch (IOException e) {
			throw new RuntimeException("Failed to read file: " + path, e);
			
		}
		return dataAdded;
	}

	/**
	 * Logs the counts first, then closes both readers.
	 */
	public void close() {
    	logger.info("Finished processing file :"+path+summary.getStats()+" header entries:"+header);
		try {
			if (bReader != null)
				bReader.close();
			if (inReader != null)
				inReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Summary getSummary() {
		return summary;
	}

	/**
	 * Replaces the counter that later next calls and close use.
	 */
	public void setSummary(Summary summary) {
		this.summary = summary;
	}
}
