/*
 * Mutable set of host creation settings; every field starts null and each getter returns what its
 * setter last stored.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCHostCreateParam {
	private String name;
	/**
	 * fcwwpn, iscsiname and saswwpn are separate string fields, and nothing here checks which of
	 * them are filled.
	 */
	private String fcwwpn;
	private String iscsiname;
	private String saswwpn;
	private String iogrp;
	private String mask;
	private String type;
	/**
	 * The force flag is boxed, so null is kept apart from false.
	 */
	private Boolean force;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFcwwpn() {
		return fcwwpn;
	}

	public void setFcwwpn(String fcwwpn) {
		this.fcwwpn = fcwwpn;
	}

	public String getIscsiname() {
		return iscsiname;
	}

	public void setIscsiname(String iscsiname) {
		this.iscsiname = iscsiname;
	}

	public String getSaswwpn() {
		return saswwpn;
	}

	public void setSaswwpn(String saswwpn) {
		this.saswwpn = saswwpn;
	}

	public String getIogrp() {
		return iogrp;
	}

	public void setIogrp(String iogrp) {
		this.iogrp = iogrp;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}
}
