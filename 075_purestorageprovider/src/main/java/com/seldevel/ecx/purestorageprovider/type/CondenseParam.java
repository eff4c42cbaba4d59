package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

/**
 * Which snapshots a condense keeps: those of the last days, then one per num days; only snapshots
 * with one of the suffixes are looked at.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CondenseParam {
	private int days;
	private int num;
	private List<String> suffixes;

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<String> getSuffixes() {
		return suffixes;
	}

	public void setSuffixes(List<String> suffixes) {
		this.suffixes = suffixes;
	}

}
