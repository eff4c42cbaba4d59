/*
 * Builds the single self link for a storage's statistics, <StorageController
 * path>/<storageId>/stats.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * StorageInfoResourceLinks class.
 *
 */
public class StorageInfoResourceLinks extends CommonResourceLinks {

    /**
     * Builds the links.
     *
     * @param storageId the storage id
     */
    public void buildLinks(String storageId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
                .linkTo(StorageController.class);
        // Each slash result is reassigned, so the stats segment lands after the storage id.
        controllerLink = controllerLink.slash(storageId);
        controllerLink = controllerLink.slash("stats");

        // self
        Link self = controllerLink.withSelfRel();
        setSelf(self);
    }
}
