/*
 * Gives a storage statistics resource a single self link: the storage controller path, then the
 * storage id, then a stats segment, as in .../s1/stats.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageStatisticsResourceLinks extends CommonResourceLinks {

	public void buildLinks(String storageId) {
		// Build self link
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(StorageController.class);
		// builder is reassigned at each step because slash returns a new builder.
		builder = builder.slash(storageId);
		builder = builder.slash("stats");
		Link self = builder.withSelfRel();

		// Set the links
		setSelf(self);
	}

}
