/*
 * Mutable request holder for an age in days, an instance count, a prefix and a volume, passed as
 * the single argument to StorageGateway's Condense method.
 */
package com.seldevel.ecx.cloud.types;

public class CondenseReq {
/**
 * Ints default to 0 and strings to null until set; setters store values unchecked.
 */
private int ageInDays;
private int numInstances;
private String prefix;
private String volume;
public int getAgeInDays() {
	return ageInDays;
}
public void setAgeInDays(int days) {
	this.ageInDays = days;
}
public int getNumInstances() {
	return this.numInstances;
}
public void setNumInstances (int nInstances) {
	this.numInstances = nInstances;
}
public String getPrefix() {
	return this.prefix;
}
public void setPrefix (String pref) {
	this.prefix = pref;
}
public String getVolume() {
	return this.volume;
}
public void setVolume (String volted) {
	this.volume = volted;
}
}
