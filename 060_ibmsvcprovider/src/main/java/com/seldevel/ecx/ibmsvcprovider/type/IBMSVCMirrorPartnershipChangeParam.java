/*
 * Holds seven nullable change settings with plain getters and setters. Boolean and Integer are
 * boxed, so null stays distinct from false or zero for a caller that reads them, and the class
 * itself never interprets any value.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorPartnershipChangeParam {
	private Boolean isStart;
	private String type;
	private Integer linkBandwidthMbits;
	private String clusterIP;
	private String chapSecret;
	/**
	 * noChapSecret and chapSecret are independent: setting one neither clears nor checks the
	 * other, so both can be set at once.
	 */
	private Boolean noChapSecret;
	private Integer backgroundCopyRate;

	/**
	 * Empty constructor, so a fresh object has every field null.
	 */
	public IBMSVCMirrorPartnershipChangeParam() {
	}

	/**
	 * Because the getter is named getIsStart, the bean property name is isStart, not start.
	 */
	public Boolean getIsStart() {
		return isStart;
	}

	public void setIsStart(Boolean isStart) {
		this.isStart = isStart;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getLinkBandwidthMbits() {
		return linkBandwidthMbits;
	}

	public void setLinkBandwidthMbits(Integer linkBandwidthMbits) {
		this.linkBandwidthMbits = linkBandwidthMbits;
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

	public Boolean getNoChapSecret() {
		return noChapSecret;
	}

	public void setNoChapSecret(Boolean noChapSecret) {
		this.noChapSecret = noChapSecret;
	}

	public Integer getBackgroundCopyRate() {
		return backgroundCopyRate;
	}

	public void setBackgroundCopyRate(Integer backgroundCopyRate) {
		this.backgroundCopyRate = backgroundCopyRate;
	}	

}
