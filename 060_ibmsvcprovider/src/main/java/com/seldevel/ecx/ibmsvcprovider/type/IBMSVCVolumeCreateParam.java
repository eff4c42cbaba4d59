/*
 * Mutable bean of options for creating a volume; values are stored and returned unchanged, with no
 * validation or defaults, so unset options read back as null.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCVolumeCreateParam {
	private String name;
	private String mdiskgrp;
	private String iogrp;
	private String node;
	/**
	 * The size number and its unit are separate fields; nothing here combines or converts them.
	 */
	private Long size;
	private String unit;
	/**
	 * A String, not a number, so it is kept exactly as set.
	 */
	private String rsize;
	private Boolean autoexpand;
	/**
	 * Boxed count of copies; null means unset, and no range is enforced.
	 */
	private Integer copies;
	private String accessiogrp;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMdiskgrp() {
		return mdiskgrp;
	}

	public void setMdiskgrp(String mdiskgrp) {
		this.mdiskgrp = mdiskgrp;
	}

	public String getIogrp() {
		return iogrp;
	}

	public void setIogrp(String iogrp) {
		this.iogrp = iogrp;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRsize() {
		return rsize;
	}

	public void setRsize(String rsize) {
		this.rsize = rsize;
	}

	public Boolean getAutoexpand() {
		return autoexpand;
	}

	public void setAutoexpand(Boolean autoexpand) {
		this.autoexpand = autoexpand;
	}

	public Integer getCopies() {
		return copies;
	}

	public void setCopies(Integer copies) {
		this.copies = copies;
	}

	public String getAccessiogrp() {
		return accessiogrp;
	}

	public void setAccessiogrp(String accessiogrp) {
		this.accessiogrp = accessiogrp;
	}
}
