package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

/**
 * pojo class for creating a partnership with a remote server: its address, port and API key.
 */
public class PartnerCreateParam {
	String api_key;
	String api_secret;
	String remote_addr;
	Integer remote_port;

	public String getApi_key() {
		return api_key;
	}
	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}
	public String getApi_secret() {
		return api_secret;
	}
	public void setApi_secret(String api_secret) {
		this.api_secret = api_secret;
	}
	public String getRemote_addr() {
		return remote_addr;
	}
	public void setRemote_addr(String remote_addr) {
		this.remote_addr = remote_addr;
	}
	public Integer getRemote_port() {
		return remote_port;
	}
	public void setRemote_port(Integer remote_port) {
		this.remote_port = remote_port;
	}
}
