/*
 * Mutable bean of options for creating a mirror relationship, holding names, a cycling mode and
 * two flags; the accessors store and return values unchanged, with no validation.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorCreateParam {
	private String name;
	private String master;
	private String aux;
	private String cluster;
	private String consistgrp;
	/**
	 * Free-form String; any value is accepted as given.
	 */
	private String cyclingmode;
	/**
	 * Boxed Booleans: null means the flag was never set, which callers can tell apart from false.
	 */
	private Boolean global;
	private Boolean sync;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public String getAux() {
		return aux;
	}

	public void setAux(String aux) {
		this.aux = aux;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getConsistgrp() {
		return consistgrp;
	}

	public void setConsistgrp(String consistgrp) {
		this.consistgrp = consistgrp;
	}

	public String getCyclingmode() {
		return cyclingmode;
	}

	public void setCyclingmode(String cyclingmode) {
		this.cyclingmode = cyclingmode;
	}

	public Boolean getGlobal() {
		return global;
	}

	public void setGlobal(Boolean global) {
		this.global = global;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}
}
