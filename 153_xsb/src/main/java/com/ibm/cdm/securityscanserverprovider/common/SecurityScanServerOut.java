package com.ibm.cdm.securityscanserverprovider.common;

/** What the server answered its registration with (the record's "server_out"): its registration data and state. */
public abstract class SecurityScanServerOut {

	private Object reg_data;
	private String state;

	public Object getReg_data() {
		return reg_data;
	}

	public void setReg_data(Object reg_data) {
		this.reg_data = reg_data;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
