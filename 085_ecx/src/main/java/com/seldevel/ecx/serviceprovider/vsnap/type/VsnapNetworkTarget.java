package com.seldevel.ecx.serviceprovider.vsnap.type;

/**
 * This class is the network target which provide type and wwn for the connection
 * of network target.
 *
 */
public class VsnapNetworkTarget {
	/**
	 * Both values are free-form strings; type is not checked against any set of values.
	 */
	String type; 
	String wwn;
	
	public String getType() {
		return type;
	}
	
	public String getWwn() {
		return wwn;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
}
