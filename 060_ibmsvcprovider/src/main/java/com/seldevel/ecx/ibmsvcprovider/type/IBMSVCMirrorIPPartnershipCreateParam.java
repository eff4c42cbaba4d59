/*
 * Mutable bean of settings for creating an IP partnership; all values are stored and returned
 * unchanged, and nothing here checks the type, address format or numeric ranges.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCMirrorIPPartnershipCreateParam {
	private String type;
	private String clusterIP;
	/**
	 * Kept as a plain String and returned as is by its getter.
	 */
	private String chapSecret;
	/**
	 * Boxed Integers, so null (unset) differs from 0.
	 */
	private Integer linkBandwidthMbits;
	private Integer backgroundCopyRate;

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

	public Integer getLinkBandwidthMbits() {
		return linkBandwidthMbits;
	}

	public void setLinkBandwidthMbits(Integer linkBandwidthMbits) {
		this.linkBandwidthMbits = linkBandwidthMbits;
	}

	public Integer getBackgroundCopyRate() {
		return backgroundCopyRate;
	}

	public void setBackgroundCopyRate(Integer backgroundCopyRate) {
		this.backgroundCopyRate = backgroundCopyRate;
	}
}
