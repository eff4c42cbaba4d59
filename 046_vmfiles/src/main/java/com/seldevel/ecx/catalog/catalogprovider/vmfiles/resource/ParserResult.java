/*
 * Pairs a parsed File with a status that stays INVALID until set.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

public  class ParserResult {
	
	public enum PARSESTATUS { VALID, INVALID, EMPTY };
	
	private PARSESTATUS result = PARSESTATUS.INVALID;
	
	private File fileObj = null;

	public PARSESTATUS getResult() {
		return result;
	}

	public void setResult(PARSESTATUS result) {
		this.result = result;
	}

	public File getFileObj() {
		return fileObj;
	}

	public void setFileObj(File fileObj) {
		this.fileObj = fileObj;
	}
}
