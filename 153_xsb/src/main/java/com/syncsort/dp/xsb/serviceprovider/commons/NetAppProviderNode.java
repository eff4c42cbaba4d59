/*
 * A provider node that adds an SSL flag and a port number to the SourceNode fields; Jackson reads
 * both through these accessors and skips unknown JSON properties.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetAppProviderNode extends SourceNode {

	private boolean sslConnection;
	private int portNumber;

	public boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}
}
