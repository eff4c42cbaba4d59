package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Keys without a matching setter are skipped. This class does not extend DTOProviderBase, and "id"
 * binds straight to setId with no renaming, unlike the other vSnap types here.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapReplicaPartner {
    String id;
    String address;
    /**
     * Ports are kept as strings exactly as received. Callers must parse them and allow for null.
     */
    String api_port;
    String ssh_port;
    String time_created;
    String time_updated;
    String provider;
    String api_key;
    String bucket;
    /**
     * Boxed, so null means the key was absent. It must be checked before use as a boolean
     * condition.
     */
    Boolean secure;
    /**
     * partner_type is free text here; no set of allowed values is checked.
     */
    String partner_type;
    String cert_data;
    /**
     * The getter returns this same list rather than a copy, so edits by a caller change the
     * partner object.
     */
    List<String> tags_list;
    /**
     * certificates and cert_data are separate keys bound independently. Setting one leaves the
     * other untouched.
     */
    String certificates;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param address
     *            the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return the time_created
     */
    public String getTime_created() {
        return time_created;
    }

    /**
     * @return the time_updated
     */
    public String getTime_updated() {
        return time_updated;
    }

    /**
     * @param time_created
     *            the time_created to set
     */
    public void setTime_created(String time_created) {
        this.time_created = time_created;
    }

    /**
     * @param time_updated
     *            the time_updated to set
     */
    public void setTime_updated(String time_updated) {
        this.time_updated = time_updated;
    }

    /**
     * @return the api_port
     */
    public String getApi_port() {
        return api_port;
    }

    /**
     * @return the ssh_port
     */
    public String getSsh_port() {
        return ssh_port;
    }

    /**
     * @param api_port
     */
    public void setApi_port(String api_port) {
        this.api_port = api_port;
    }

    /**
     * @param ssh_port
     */
    public void setSsh_port(String ssh_port) {
        this.ssh_port = ssh_port;
    }

    /**
     * @return the provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @param provider
     *            the provider to set
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * @return the api_key
     */
    public String getApi_key() {
        return api_key;
    }

    /**
     * @param api_key
     *            the api_key to set
     */
    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    /**
     * @return the bucket
     */
    public String getBucket() {
        return bucket;
    }

    /**
     * @param bucket
     *            the bucket to set
     */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * @return the secure
     */
    public Boolean getSecure() {
        return secure;
    }

    /**
     * @param secure
     *            the secure to set
     */
    public void setSecure(Boolean secure) {
        this.secure = secure;
    }

    /**
     * @return the partner_type
     */
    public String getPartner_type() {
        return partner_type;
    }

    /**
     * @param partner_type
     *            the partner_type to set
     */
    public void setPartner_type(String partner_type) {
        this.partner_type = partner_type;
    }

    /**
     * @return the cert_data
     */
    public String getCert_data() {
        return cert_data;
    }

    /**
     * @param cert_data
     *            the cert_data to set
     */
    public void setCert_data(String cert_data) {
        this.cert_data = cert_data;
    }

    /**
     * @return the tags_list
     */
    public List<String> getTags_list() {
        return tags_list;
    }

    /**
     * @param tags_list
     *            the tags_list to set
     */
    public void setTags_list(List<String> tags_list) {
        this.tags_list = tags_list;
    }

    /**
     * @param certificates
     *            the certificates to set
     */
    public void setCertificates(String certificates) {
        this.certificates = certificates;
    }

    /**
     * @return the certificates
     */
    public String getCertificates() {
        return certificates;
    }

}
