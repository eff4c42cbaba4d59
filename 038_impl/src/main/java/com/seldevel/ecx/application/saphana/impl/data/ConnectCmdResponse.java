/*
 * Holds a single connect flag read from a JSON reply; unknown keys are ignored.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ConnectCmdResponse {

	/**
	 * Bound through its setter, and stays false when the key is absent.
	 */
	private boolean connectstatus;

	public boolean isConnectstatus() {
		return connectstatus;
	}

	public void setConnectstatus(boolean connectstatus) {
		this.connectstatus = connectstatus;
	}
	
	
}
