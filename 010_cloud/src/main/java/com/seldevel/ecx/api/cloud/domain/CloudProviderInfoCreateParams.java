/*
 * Six fields behind plain getters and setters with no checks. It has the same name, comment,
 * accesskey and properties as CloudProviderInfoModifyParams, plus provider and type, which the
 * modify body does not have.
 */
package com.seldevel.ecx.api.cloud.domain;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * The request body that registers a cloud provider (also used to test one and to list its buckets).
 */
public class CloudProviderInfoCreateParams {
	private String name;
	private String comment;
	/**
	 * An ObjWithHref, not a Credential with user and password.
	 */
	private ObjWithHref accesskey;
	/**
	 * Free-form map with no fixed keys; nothing in this class checks its entries.
	 */
	private Map<String, Object> properties;

	private String provider;
	private String type;

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ObjWithHref getAccesskey() {
		return accesskey;
	}

	public void setAccesskey(ObjWithHref accesskey) {
		this.accesskey = accesskey;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
