/*
 * Describes an index file by its path, format, delimiter and a compressed setting, on top of
 * DTOProviderBase. The fields are package-private, so classes in this package can read or write
 * them directly. The compressed setting is kept as a String, not a boolean.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class FileIndex extends DTOProviderBase {
	
	String indexFilePath;
	String format;
	String delimiter;
	String compressed;

	public String getIndexFilePath() {
		return indexFilePath;
	}
	public String getFormat() {
		return format;
	}
	public String getDelimiter() {
		return delimiter;
	}
	public String getCompressed() {
		return compressed;
	}
	public void setIndexFilePath(String indexFilePath) {
		this.indexFilePath = indexFilePath;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	} 
	
	public void setCompressed(String compressed) {
		this.compressed = compressed;
	}

}
