/*
 * Carries one partnership record as a flat property bag of sixteen fields, each with a getter that
 * returns the stored value and a setter that stores its argument unchanged. Nothing is derived,
 * validated or cross-checked, so whoever fills the object decides which fields are set, and a
 * field that is never set stays null. Numeric settings use Integer rather than int, so null can
 * mean absent instead of reading as zero.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Any state beyond these fields comes from DTOProviderBase, whose no-argument constructor runs
 * first through super().
 */
public class IBMSVCMirrorPartnership extends DTOProviderBase {
	
	private String location;
	private String partnership;
	/**
	 * bandwidth and linkBandwidthMbits are separate fields with their own setters, and setting one
	 * never changes the other.
	 */
	private Integer bandwidth;
	private String codeLevel;
	private String consoleIP;
	/**
	 * The gm-prefixed values and the limits below are Integer, so a getter can return null, and
	 * unboxing one into an int without a null check throws NullPointerException.
	 */
	private Integer gmLinkTolerance;
	private Integer gmInterSystemDelaySimulation;
	private Integer gmIntraSystemDelaySimulation;
	private Integer relationshipBandwidthLimit;
	private Integer gmMaxHostDelay;
	/**
	 * type accepts any String, and nothing here limits it to a fixed set of values.
	 */
	private String type;
	private String clusterIP;
	private String chapSecret;
	private Integer eventLogSequence;
	private Integer linkBandwidthMbits;
	private Integer backgroupCopyRate;

	/**
	 * Only calls super(), so a new instance starts with every field declared here null.
	 */
	public IBMSVCMirrorPartnership() {
		super();
	}
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getPartnership() {
		return partnership;
	}
	public void setPartnership(String partnership) {
		this.partnership = partnership;
	}
	public Integer getBandwidth() {
		return bandwidth;
	}
	public void setBandwidth(Integer bandwidth) {
		this.bandwidth = bandwidth;
	}
	public String getCodeLevel() {
		return codeLevel;
	}
	public void setCodeLevel(String codeLevel) {
		this.codeLevel = codeLevel;
	}
	public String getConsoleIP() {
		return consoleIP;
	}
	public void setConsoleIP(String consoleIP) {
		this.consoleIP = consoleIP;
	}
	public Integer getGmLinkTolerance() {
		return gmLinkTolerance;
	}
	public void setGmLinkTolerance(Integer gmLinkTolerance) {
		this.gmLinkTolerance = gmLinkTolerance;
	}
	public Integer getGmInterSystemDelaySimulation() {
		return gmInterSystemDelaySimulation;
	}
	public void setGmInterSystemDelaySimulation(Integer gmInterSystemDelaySimulation) {
		this.gmInterSystemDelaySimulation = gmInterSystemDelaySimulation;
	}
	public Integer getGmIntraSystemDelaySimulation() {
		return gmIntraSystemDelaySimulation;
	}
	public void setGmIntraSystemDelaySimulation(Integer gmIntraSystemDelaySimulation) {
		this.gmIntraSystemDelaySimulation = gmIntraSystemDelaySimulation;
	}
	public Integer getRelationshipBandwidthLimit() {
		return relationshipBandwidthLimit;
	}
	public void setRelationshipBandwidthLimit(Integer relationshipBandwidthLimit) {
		this.relationshipBandwidthLimit = relationshipBandwidthLimit;
	}
	public Integer getGmMaxHostDelay() {
		return gmMaxHostDelay;
	}
	public void setGmMaxHostDelay(Integer gmMaxHostDelay) {
		this.gmMaxHostDelay = gmMaxHostDelay;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getClusterIP() {
		return clusterIP;
	}
	public void setClusterIP(String clusterIP) {
		this.clusterIP = clusterIP;
	}
	public String getChapSecret() {
		return chapSecret;
	}
	public void setChapSecret(String chapSecret) {
		this.chapSecret = chapSecret;
	}
	public Integer getEventLogSequence() {
		return eventLogSequence;
	}
	public void setEventLogSequence(Integer eventLogSequence) {
		this.eventLogSequence = eventLogSequence;
	}
	public Integer getLinkBandwidthMbits() {
		return linkBandwidthMbits;
	}
	public void setLinkBandwidthMbits(Integer linkBandwidthMbits) {
		this.linkBandwidthMbits = linkBandwidthMbits;
	}
	/**
	 * The property name follows the field spelling backgroupCopyRate, so name-based bean mapping
	 * only matches a key spelled the same way.
	 */
	public Integer getBackgroupCopyRate() {
		return backgroupCopyRate;
	}
	public void setBackgroupCopyRate(Integer backgroupCopyRate) {
		this.backgroupCopyRate = backgroupCopyRate;
	}
}
