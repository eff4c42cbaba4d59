/*
 * Holds the settings for one cloud provider test as plain string and integer properties set
 * through setters. toString prints every property but replaces a non-null api_key or api_secret
 * with "****" and prints null for an unset one.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.cloud;

public class CloudProviderTestRequest {

    private String action;

    private String api_key;

    private String api_secret;

    private String bucket;

    /**
     * Unlike the key and secret, cert_data is printed as it is by toString.
     */
    private String cert_data;

    private String endpoint;

    private String provider;

    private String remote_addr;

    private String remote_api_port;

    /**
     * secure is kept as a String, not a boolean, so any text the caller sets is carried through
     * unchanged.
     */
    private String secure;

    /**
     * test_level is a boxed Integer and stays null until it is set.
     */
    private Integer test_level;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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

    public void setApi_secret(String api_secret) {
        this.api_secret = api_secret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getCert_data() {
        return cert_data;
    }

    public void setCert_data(String cert_data) {
        this.cert_data = cert_data;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getRemote_addr() {
        return remote_addr;
    }

    public void setRemote_addr(String remote_addr) {
        this.remote_addr = remote_addr;
    }

    public String getRemote_api_port() {
        return remote_api_port;
    }

    public void setRemote_api_port(String remote_api_port) {
        this.remote_api_port = remote_api_port;
    }

    public String getSecure() {
        return secure;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public Integer getTest_level() {
        return test_level;
    }

    public void setTest_level(Integer test_level) {
        this.test_level = test_level;
    }

    /**
     * The masking checks only for null, so an empty key or secret is also printed as "****".
     */
    @Override
    public String toString() {
        return "CloudProviderTestRequest [action=" + action + ", api_key=" + (api_key == null ? null : "****")
                + ", api_secret=" + (api_secret == null ? null : "****") + ", bucket=" + bucket + ", cert_data=" + cert_data + ", endpoint="
                + endpoint + ", provider=" + provider + ", remote_addr=" + remote_addr + ", remote_api_port="
                + remote_api_port + ", secure=" + secure + ", test_level=" + test_level + "]";
    }

}
