/*
 * Plain mutable bean of options for changing a mirror relationship. Every field is a String or a
 * boxed type with a bare getter and setter and no checks, so an option that was never set reads
 * back as null rather than false or 0.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorChangeParam {
	/**
	 * Each String option here has a Boolean "no" partner; the two are stored independently, and
	 * nothing in this class stops both from being set at once.
	 */
	private String masterChange;
	private Boolean noMasterChange;
	private String auxChange;
	private Boolean noAuxChange;
	private String consistGrp;
	private Boolean noConsistGrp;
	private Boolean isGlobal;
	private Boolean isCyclingModeMulti;
	/**
	 * Boxed, so null (unset) is distinct from 0; no range check is made.
	 */
	private Integer cyclePeriodSeconds;
	private String name;

	public String getMasterChange() {
		return masterChange;
	}

	public void setMasterChange(String masterChange) {
		this.masterChange = masterChange;
	}

	public Boolean getNoMasterChange() {
		return noMasterChange;
	}

	public void setNoMasterChange(Boolean noMasterChange) {
		this.noMasterChange = noMasterChange;
	}

	public String getAuxChange() {
		return auxChange;
	}

	public void setAuxChange(String auxChange) {
		this.auxChange = auxChange;
	}

	public Boolean getNoAuxChange() {
		return noAuxChange;
	}

	public void setNoAuxChange(Boolean noAuxChange) {
		this.noAuxChange = noAuxChange;
	}

	public String getConsistGrp() {
		return consistGrp;
	}

	public void setConsistGrp(String consistGrp) {
		this.consistGrp = consistGrp;
	}

	public Boolean getNoConsistGrp() {
		return noConsistGrp;
	}

	public void setNoConsistGrp(Boolean noConsistGrp) {
		this.noConsistGrp = noConsistGrp;
	}

	public Boolean getIsGlobal() {
		return isGlobal;
	}

	public void setIsGlobal(Boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public Boolean getIsCyclingModeMulti() {
		return isCyclingModeMulti;
	}

	public void setIsCyclingModeMulti(Boolean isCyclingModeMulti) {
		this.isCyclingModeMulti = isCyclingModeMulti;
	}

	public Integer getCyclePeriodSeconds() {
		return cyclePeriodSeconds;
	}

	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
