package com.seldevel.ecx.api.cloud.domain;

import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * The request body that modifies a registered cloud provider; a null field is left as it is.
 */
public class CloudProviderInfoModifyParams {
	private String name;
	private String comment;
	private ObjWithHref accesskey;
	private Map<String, Object> properties;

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
