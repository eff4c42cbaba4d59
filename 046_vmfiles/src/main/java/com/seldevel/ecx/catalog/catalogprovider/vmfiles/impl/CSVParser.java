/*
 * Keeps the file name passed to the constructor in a private field.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.impl;

public class CSVParser {
	private String fileName;
	public CSVParser(String fileName,int parseoption){
		this.fileName=fileName;
	}
}
