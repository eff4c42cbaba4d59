/*
 * Jackson-mapped share record, serving both as the response of share calls and as the request body
 * when a share is created, with unknown properties ignored.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Share;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareV1 implements Share {

	@JsonProperty
	private Long id;

	@JsonProperty
	private String name;

	@JsonProperty(value = "vol_id")
	private Long volumeId;

	@JsonProperty(value = "share_type")
	private String shareType;

	/**
	 * Both option fields are typed Object and take whatever the JSON holds; shared_options and
	 * share_options are separate keys, and ShareClientV1 fills only shareOptions in requests.
	 */
	@JsonProperty(value = "shared_options")
	private Object sharedOptions;

	@JsonProperty(value = "share_options")
	private Object shareOptions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(Long volumeId) {
		this.volumeId = volumeId;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public Object getSharedOptions() {
		return sharedOptions;
	}

	public void setSharedOptions(Object sharedOptions) {
		this.sharedOptions = sharedOptions;
	}

	public Object getShareOptions() {
		return shareOptions;
	}

	public void setShareOptions(Object shareOptions) {
		this.shareOptions = shareOptions;
	}

	@Override
	public String verify() {
		return null;
	}

}
