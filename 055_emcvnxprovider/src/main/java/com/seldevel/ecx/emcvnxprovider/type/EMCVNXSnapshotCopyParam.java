/*
 * Request body for copying a snapshot: a copy name plus a count and a starting number.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(Include.NON_NULL)
public class EMCVNXSnapshotCopyParam {
	
	private String copyName;
	/**
	 * These are primitive ints, so NON_NULL never drops them: an unset object serializes with
	 * numCopies 0 and copyStartNum 0.
	 */
	private int numCopies;
	private int copyStartNum;
	
	 public String getCopyName() {
		return copyName;
	}

	public void setCopyName(String copyName) {
		this.copyName = copyName;
	}
	
	public int getNumCopies() {
		return numCopies;
	}

	public void setNumCopies(int numCopies) {
		this.numCopies = numCopies;
	}

	public int getCopyStartNum() {
		return copyStartNum;
	}

	public void setCopyStartNum(int copyStartNum) {
		this.copyStartNum = copyStartNum;
	}

}
