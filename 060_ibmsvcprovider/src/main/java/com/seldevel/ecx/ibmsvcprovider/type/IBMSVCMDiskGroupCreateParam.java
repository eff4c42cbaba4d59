/*
 * Mutable settings for creating an MDisk group: a name, an ext value and an mdisk value, each kept
 * as a String and null until set.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMDiskGroupCreateParam {
	private String name;
	private String ext;
	private String mdisk;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getMdisk() {
		return mdisk;
	}

	public void setMdisk(String mdisk) {
		this.mdisk = mdisk;
	}
}
