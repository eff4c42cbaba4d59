/*
 * Holds six nullable change settings with plain accessors. period and cyclePeriodSeconds are
 * separate fields, as are global and metro, and nothing here stops both of a pair from being set
 * or both from being null, so any rule between them must be applied by the code that reads this
 * object.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCRCConsistGroupChangeParam {

	private String name;
	private Integer period;
	private String cyclingMode;
	private Integer cyclePeriodSeconds;
	private Boolean global;
	private Boolean metro;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getPeriod() {
		return period;
	}
	public void setPeriod(Integer period) {
		this.period = period;
	}
	public String getCyclingMode() {
		return cyclingMode;
	}
	public void setCyclingMode(String cyclingMode) {
		this.cyclingMode = cyclingMode;
	}
	public Integer getCyclePeriodSeconds() {
		return cyclePeriodSeconds;
	}
	public void setCyclePeriodSeconds(Integer cyclePeriodSeconds) {
		this.cyclePeriodSeconds = cyclePeriodSeconds;
	}
	public Boolean getGlobal() {
		return global;
	}
	public void setGlobal(Boolean global) {
		this.global = global;
	}
	public Boolean getMetro() {
		return metro;
	}
	public void setMetro(Boolean metro) {
		this.metro = metro;
	}
}
