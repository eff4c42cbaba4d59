/*
 * Holds one retention setting as plain values: a name plus six boxed Integer counts, three of them
 * repeated with a target_ prefix. Each getter returns exactly what its setter stored, with no
 * checks or derived values.
 */
package com.seldevel.ecx.purestorageprovider.type;

public class PureProtectionRetention {
	private String name;
	/**
	 * These are Integer rather than int, so a count that was never set reads as null instead of 0,
	 * and callers that unbox it must handle that case.
	 */
	private Integer all_for;
	private Integer days;
	private Integer per_day;
	private Integer target_all_for;
	private Integer target_days;
	private Integer target_per_day;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getAll_for() {
		return all_for;
	}
	public void setAll_for(Integer all_for) {
		this.all_for = all_for;
	}
	public Integer getDays() {
		return days;
	}
	public void setDays(Integer days) {
		this.days = days;
	}
	public Integer getPer_day() {
		return per_day;
	}
	public void setPer_day(Integer per_day) {
		this.per_day = per_day;
	}
	public Integer getTarget_all_for() {
		return target_all_for;
	}
	public void setTarget_all_for(Integer target_all_for) {
		this.target_all_for = target_all_for;
	}
	public Integer getTarget_days() {
		return target_days;
	}
	public void setTarget_days(Integer target_days) {
		this.target_days = target_days;
	}
	public Integer getTarget_per_day() {
		return target_per_day;
	}
	public void setTarget_per_day(Integer target_per_day) {
		this.target_per_day = target_per_day;
	}
}
