/*
 * Holds the self link for storage statistics, which is only filled once buildLinks is called.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.controller.StorageController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class StoragesStatisticsResourceLinks extends CommonResourceLinks {

    public void buildLinks(){

        WebMvcLinkBuilder controllerLink= WebMvcLinkBuilder.linkTo(StorageController.class);
        // The path is the StorageController base followed by the stats segment.
        WebMvcLinkBuilder statsLink = controllerLink.slash("stats");

        Link self = statsLink.withSelfRel();

        setSelf(self);
    }
}
