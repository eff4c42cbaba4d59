/*
 * A SourceNode for IBM storage that holds its href and a live IBMSVCClient attached while the
 * program runs.
 */
package com.syncsort.dp.xsb.serviceprovider.commons;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;

/**
 * An IBM storage node, with the client a job opened to it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IBMProviderNode extends SourceNode {

	private String href;
	/**
	 * JsonIgnore keeps the client out of JSON both ways, so a node read from JSON has a null
	 * client until setClient is called.
	 */
	@JsonIgnore
	private IBMSVCClient client;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public IBMSVCClient getClient() {
		return client;
	}

	public void setClient(IBMSVCClient client) {
		this.client = client;
	}
}
