/*
 * Builds the collection resource listing application templates of one type. The templates come
 * from the store's list(type). Each becomes a resource through
 * ApplicationTemplateResourceAssembler with the same query options. ResourceUtility then wraps the
 * list together with collection-level self, up and create links.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.seldevel.ecx.api.spec.domain.ApplicationTemplate;
import com.seldevel.ecx.api.spec.domain.ApplicationTemplateStore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationTemplatesResourceAssembler {

    @Autowired
    private ApplicationTemplateResourceAssembler applicationTemplateResourceAssembler;

    @Autowired
    private ApplicationTemplateStore applicationTemplateStore;

    private static String APPLICATION = "application";
    
    /**
     * Construct a collection of application template resource
     * 
     * @param type
     * @param queryOptions
     * @return
     */
    public ApplicationTemplatesResource toResource(String type, BaseQueryOptions queryOptions) {
        // Whatever list the store returns is passed straight on, so an empty list still produces a
        // collection resource.
        List<ApplicationTemplate> storageProfiles = applicationTemplateStore.list(type);
        CollectionResource<ApplicationTemplateResource> resources = buildApplicationTemplatesResource(storageProfiles, queryOptions);
        ApplicationTemplatesResource resource = new ApplicationTemplatesResource();
        resource.setResources(resources);
        return resource;
    }
    
    /**
     * Construct a collection of application template resources
     * 
     * @param applicationTemplates
     * @param queryOptions
     * @return
     */
    private CollectionResource<ApplicationTemplateResource> buildApplicationTemplatesResource(List<ApplicationTemplate> applicationTemplates, 
            BaseQueryOptions queryOptions) {
        List<ApplicationTemplateResource> resources = new ArrayList<ApplicationTemplateResource>();
        for(ApplicationTemplate template : applicationTemplates){
            // Passing queryOptions on makes each item's "up" link keep the caller's non-pagination
            // parameters.
            resources.add(applicationTemplateResourceAssembler.toResource(template, queryOptions));
        }

        /**
         * Links for application templates container resource 
         */
        BaseResourceLinks links = new BaseResourceLinks();
        WebMvcLinkBuilder controllerLink = null;
        // Self and create share the collection URL .../application, while up points one level
        // higher at the SpecController root.
        controllerLink = WebMvcLinkBuilder.linkTo(SpecController.class).slash(APPLICATION);        
        Link self = controllerLink.withSelfRel();
        Link up = WebMvcLinkBuilder.linkTo(SpecController.class).withRel("up");
        Link create = controllerLink.withRel("create");
        links.setSelf(self);
        links.setUp(up);
        links.setCreate(create);

        /**
         * Add links to collection resource container
         */
        return ResourceUtility.buildCollectionResource(resources, links, queryOptions, SpecController.class);
    }
}
