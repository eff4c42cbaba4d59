/*
 * Carries the connection settings of a cloud or archive partner: address or endpoint, credentials,
 * bucket, certificate data, tags and flags. All six shorter constructors delegate to the
 * thirteen-argument one and fill what they lack with null, 0 or false. Depending on the
 * constructor used, partner type, endpoint, address and importMetadata may be unset. Partner type,
 * importMetadata, tags and deepArchive can change later; every other value is fixed.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

public class StorageCloudPartnerInfo {

	private String partner_type;
	private final String partner_id;
    private final String provider;
    private final String address;
    private final int port;
    private final String key;
    private final String secret;
    private final boolean secure;
    private final String bucket;
    private final String certData;
    private final String endpoint;
    private boolean importMetadata;
    /**
     * No constructor sets this, so it stays null until setDeepArchive is called, and callers must
     * expect null.
     */
    private Boolean deepArchive;
    private List<String> tags_list;

    /**
     * Address form without a partner type, so partner type stays null and importMetadata false.
     */
    public StorageCloudPartnerInfo(String partner_id, String provider, String address, int port, String key, String secret, boolean secure, String bucket, String certData, final String endpoint, List<String> tags_list) {
        this(null, partner_id, provider, address, port, key, secret, secure, bucket, certData, endpoint, false, tags_list);
    }

    /**
     * Address form with a partner type and an endpoint; importMetadata is false.
     */
    public StorageCloudPartnerInfo(String partnerType, String partner_id, String provider, String address, int port, String key, String secret, boolean secure, String bucket, String certData, final String endpoint, List<String> tags_list) {
        this(partnerType, partner_id, provider, address, port, key, secret, secure, bucket, certData, endpoint, false, tags_list);
    }
    
    public StorageCloudPartnerInfo(String partnerType, String partner_id, String provider, String address, int port, String key, String secret, boolean secure, String bucket, String certData, final String endpoint, boolean importMetadata, List<String> tags_list) {
    	this.partner_type = partnerType;
        this.partner_id = partner_id;
        this.address = address;
        this.port = port;
        this.key = key;
        this.secret = secret;
        this.secure = secure;
        this.bucket = bucket;
        this.provider = provider;
        this.certData = certData;
        this.endpoint = endpoint;
        this.importMetadata = importMetadata;
        this.tags_list = tags_list;
    }

    /**
     * Address form with importMetadata given; partner type and endpoint stay null.
     */
    public StorageCloudPartnerInfo(String partner_id, String provider, String address, int port, String key, String secret, boolean secure, String bucket, String certData, boolean importMetadata, List<String> tags_list) {
        this(null, partner_id, provider, address, port, key, secret, secure, bucket, certData, null, importMetadata, tags_list);
    }

    /**
     * Address form with a partner type and no endpoint; importMetadata is false.
     */
    public StorageCloudPartnerInfo(String partner_type, String partner_id, String provider, String address, int port, String key, String secret, boolean secure, String bucket, String certData, List<String> tags_list) {
        this(partner_type, partner_id, provider, address, port, key, secret, secure, bucket, certData, null, false, tags_list);
    }
    
    /**
     * Endpoint form: the fourth parameter is the endpoint, not the address as in the address
     * forms. Address becomes null, port 0 and secure false, so those three say nothing about such
     * a partner. Argument types pick the overload, so passing an int port selects an address form.
     */
    public StorageCloudPartnerInfo(String partner_type, String partner_id, String provider, String endpoint, String key, String secret, String bucket, String certData, boolean importMetadata, List<String> tags_list) {
        this(partner_type, partner_id, provider, null, 0, key, secret, false, bucket, certData, endpoint, importMetadata, tags_list);
    }
    
    /**
     * The same endpoint form with importMetadata false.
     */
    public StorageCloudPartnerInfo(String partner_type, String partner_id, String provider, String endpoint, String key, String secret, String bucket, String certData, List<String> tags_list) {
        this(partner_type, partner_id, provider, null, 0, key, secret, false, bucket, certData, endpoint, false, tags_list);
    }

	public String getAddress() { return address; }

	public int getPort() { return port; }

	public String getKey() { return key; }

	public String getSecret() { return secret; }

	public boolean isSecure() { return secure; }

	public String getBucket() { return bucket; }

	public String getPartner_id() { return partner_id; }

	public String getProvider() { return provider; }

	public String getCertData() { return certData; }
	
	public String getEndpoint() { return endpoint; }

	/**
	 * Boxes the primitive field, so this never returns null, unlike getDeepArchive.
	 */
	public Boolean getImportMetadata() { return importMetadata; }

	public void setImportMetadata(boolean importMetadata) { this.importMetadata = importMetadata; }

	public List<String> getTags_list() { return tags_list; }

	public void setTags_list(List<String> tags_list) { this.tags_list = tags_list; }

	public String getPartner_type() { return partner_type; }

	public void setPartner_type(String partner_type) { this.partner_type = partner_type; }

	public Boolean getDeepArchive() { return deepArchive; }

	public void setDeepArchive(Boolean deepArchive) { this.deepArchive = deepArchive; }

}
