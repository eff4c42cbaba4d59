/*
 * Pairs one VM UUID with the parsed Child entries that disksByUUID grouped under it, as a plain
 * holder with no logic of its own.
 */
package com.seldevel.ecx.ibmproviderfcm.impl;

import com.syncsort.dp.xsb.commons.parser.processor.Child;

import java.util.List;

public class Disks {
	private String 	 	vmuuid;
	private List<Child> diskinfo;
	
	public String getVmuuid() {
		return vmuuid;
	}
	public void setVmuuid(String vmuuid) {
		this.vmuuid = vmuuid;
	}
	public List<Child> getDiskinfo() {
		return diskinfo;
	}
	public void setDiskinfo(List<Child> diskinfo) {
		this.diskinfo = diskinfo;
	}
	
	

}
