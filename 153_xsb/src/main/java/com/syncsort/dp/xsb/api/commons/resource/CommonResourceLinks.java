package com.syncsort.dp.xsb.api.commons.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.hateoas.Link;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/** Resource links with the links common to the catalogued resources. */
public class CommonResourceLinks extends BaseResourceLinks {

	private Link options;
	private Link storageprofiles;

	public Link getOptions() {
		return options;
	}

	public void setOptions(Link options) {
		this.options = options;
	}

	public Link getStorageprofiles() {
		return storageprofiles;
	}

	public void setStorageprofiles(Link storageprofiles) {
		this.storageprofiles = storageprofiles;
	}

	/**
	 * Links the SLA policies (storage profiles) applied to the resource: the spec API's storage
	 * profiles filtered by these ids. No link when there are none.
	 */
	public void buildStorageProfileLink(List<Long> storageProfileIds) {
		if (storageProfileIds == null || storageProfileIds.isEmpty()) {
			return;
		}
		String ids = storageProfileIds.stream().map(String::valueOf).collect(Collectors.joining(","));
		String href = ServletUriComponentsBuilder.fromCurrentContextPath().path("/api/spec/storageprofile")
				.queryParam("filter", "[{\"property\":\"id\",\"op\":\"IN\",\"value\":[" + ids + "]}]").build().encode().toUriString();
		storageprofiles = Link.of(href, "storageprofiles");
	}
}
