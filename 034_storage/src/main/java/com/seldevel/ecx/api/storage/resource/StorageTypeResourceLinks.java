package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StorageTypeResourceLinks extends BaseResourceLinks {
	
	private Link storages;
	private static final String STORAGETYPE = "storageType";
	
	public Link getStorages() {
		return storages;
	}

	public void setStorages(Link storages) {
		this.storages = storages;
	}

	/**
	 * Self is storageType/{type} and up is storageType. The storages link points to the storage
	 * list filtered by ?type={type}, under rel related.
	 */
	void buildLinks(String storageType) {
		//Build self link
		WebMvcLinkBuilder controllerlinkTo = WebMvcLinkBuilder.linkTo(StorageController.class);
		Link self = controllerlinkTo.slash(STORAGETYPE).slash(storageType).withSelfRel();
		
		// creating up link
		Link up = controllerlinkTo.slash(STORAGETYPE).withRel("up");
		
		//creating related link : link to a list of storages
		Link storages = controllerlinkTo.slash("?type=" + storageType).withRel("related");
		
		// set links 
		setSelf(self);
		setUp(up);
		setStorages(storages);
	}

}
