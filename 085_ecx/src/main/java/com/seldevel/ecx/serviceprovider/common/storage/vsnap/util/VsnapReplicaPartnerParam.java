/*
 * Carries the settings for one replication partner as plain fields with getters and setters:
 * remote and local addresses, credentials, API and SSH ports, cloud provider keys, bucket,
 * endpoint, certificates and host keys. No method checks or converts a value, since each setter
 * stores its argument and each getter returns it. Callers can fill the fields in any order, and
 * whatever reads the object sees exactly what was set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.List;

public class VsnapReplicaPartnerParam {
	/**
	 * Fields have no access modifier, so code in this package can read or write them directly
	 * without going through the accessors.
	 */
	String remote_addr;
	String remote_user;
	String remote_pass;
	String local_addr;
	/**
	 * Ports are kept as strings with no numeric check, so a value such as "8900", or an empty
	 * string, passes through exactly as given.
	 */
	String local_api_port;
	String remote_api_port;
	String local_ssh_port;
	String remote_ssh_port;
	String provider;
	String api_key;
	String api_secret;
	String bucket;
	/**
	 * A primitive boolean, so it reads false until set; unlike deep_storage it has no unset state.
	 */
	boolean secure;
	String cert_data;
	String endpoint;
	/**
	 * Boxed Boolean that stays null until set, so getDeep_storage can return null and unboxing
	 * that result into a boolean would throw NullPointerException.
	 */
	Boolean deep_storage;
	/**
	 * The list is stored by reference, so changes the caller makes to it after setTags_list show
	 * through getTags_list.
	 */
	List<String> tags_list;
	
	String local_certificates;
	String remote_certificates;
	String local_host_key;
	String local_host_key_type;
	String remote_host_key;
	String remote_host_key_type;
	
	
	public String getRemote_addr() {
		return remote_addr;
	}
	public String getRemote_user() {
		return remote_user;
	}
	public String getRemote_pass() {
		return remote_pass;
	}
	public String getLocal_addr() {
		return local_addr;
	}
	public String getLocal_api_port() {
		return local_api_port;
	}
	public String getRemote_api_port() {
		return remote_api_port;
	}
	public String getLocal_ssh_port() {
		return local_ssh_port;
	}
	public String getRemote_ssh_port() {
		return remote_ssh_port;
	}
	public void setRemote_addr(String remote_addr) {
		this.remote_addr = remote_addr;
	}
	public void setRemote_user(String remote_user) {
		this.remote_user = remote_user;
	}
	public void setRemote_pass(String remote_pass) {
		this.remote_pass = remote_pass;
	}
	public void setLocal_addr(String local_addr) {
		this.local_addr = local_addr;
	}
	public void setLocal_api_port(String local_api_port) {
		this.local_api_port = local_api_port;
	}
	public void setRemote_api_port(String remote_api_port) {
		this.remote_api_port = remote_api_port;
	}
	public void setLocal_ssh_port(String local_ssh_port) {
		this.local_ssh_port = local_ssh_port;
	}
	public void setRemote_ssh_port(String remote_ssh_port) {
		this.remote_ssh_port = remote_ssh_port;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getApi_key() {
		return api_key;
	}
	public void setApi_key(String api_key) {
		this.api_key = api_key;
	}
	public String getApi_secret() {
		return api_secret;
	}
	public String getCert_data() {
		return cert_data;
	}
	public void setCert_data(String cert_data) {
		this.cert_data = cert_data;
	}
	public void setApi_secret(String api_secret) {
		this.api_secret = api_secret;
	}
	public String getBucket() {
		return bucket;
	}
	public void setBucket(String bucket) {
		this.bucket = bucket;
	}
	public boolean getSecure() {
		return secure;
	}
	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	public String getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
	public Boolean getDeep_storage() {
		return deep_storage;
	}
	public void setDeep_storage(Boolean deep_storage) {
		this.deep_storage = deep_storage;
	}
	public List<String> getTags_list() {
		return tags_list;
	}
	public void setTags_list(List<String> tags_list) {
		this.tags_list = tags_list;
	}
	public String getLocal_certificates() {
		return local_certificates;
	}
	/**
	 * The parameter name differs from the field, but the value goes to local_certificates;
	 * setRemote_certificates writes the separate remote field.
	 */
	public void setLocal_certificates(String certificates) {
		this.local_certificates = certificates;
	}
	public String getRemote_certificates() {
		return remote_certificates;
	}
	public void setRemote_certificates(String certificates) {
		this.remote_certificates = certificates;
	}
	public String getLocal_host_key() {
		return local_host_key;
	}
	public void setLocal_host_key(String host_key) {
		this.local_host_key = host_key;
	}
	public String getLocal_host_key_type() {
		return local_host_key_type;
	}
	public void setLocal_host_key_type(String host_key_type) {
		this.local_host_key_type = host_key_type;
	}
	public String getRemote_host_key() {
		return remote_host_key;
	}
	public void setRemote_host_key(String host_key) {
		this.remote_host_key = host_key;
	}
	public String getRemote_host_key_type() {
		return remote_host_key_type;
	}
	public void setRemote_host_key_type(String host_key_type) {
		this.remote_host_key_type = host_key_type;
	}
	
}
