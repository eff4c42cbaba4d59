package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.seldevel.ecx.api.spec.domain.StorageProfileStore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;
import com.seldevel.ecx.api.spec.domain.StorageProfileRBAC;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * A resource assembler to assemble multiple storage profile resources
 *
 */
public class StorageProfilesResourceAssembler {
    // project specific resource assemblers
    @Autowired
    private StorageProfileResourceAssembler storageProfileResourceAssembler;
    @Autowired
    private StorageProfileRBAC storageProfileRBAC;

    private static String STORAGEPROFILE = "storageprofile";

    public StorageProfilesResourceAssembler() {

    }

    public StorageProfilesResource toResource(StorageProfileStore storageProfileStore, String type, boolean noregex,
            BaseQueryCriteria queryOptions) {
        List<StorageProfile> storageProfiles = storageProfileStore.list(type, noregex, queryOptions);
        // The count covers everything matching the type and criteria, not just the returned page.
        // Paging links rely on it.
        int totalSize = (int) storageProfileStore.getTotalStorageProfileCount(type, queryOptions);

        CollectionResource<StorageProfileResource> resources =
                buildStorageProfilesResource(storageProfiles, queryOptions, totalSize);

        StorageProfilesResource resource = new StorageProfilesResource();

        // add all storage profile sub-resources
        resource.setStorageProfileResources(resources);

        return resource;
    }

    private CollectionResource<StorageProfileResource> buildStorageProfilesResource(
            List<StorageProfile> storageProfiles, BaseQueryCriteria queryOptions, int totalSize) {
        // build a list of storage profile resources
        List<StorageProfileResource> resources = new ArrayList<StorageProfileResource>();
        for (StorageProfile storageProfile : storageProfiles) {
            // Each element gets its own permission-filtered edit and delete links from the
            // single-profile assembler.
            resources.add(storageProfileResourceAssembler.toResource(storageProfile, queryOptions));
        }

        // build links for collection resource
        BaseResourceLinks links = new BaseResourceLinks();
        WebMvcLinkBuilder controllerLink = null;
        controllerLink = WebMvcLinkBuilder.linkTo(SpecController.class).slash(STORAGEPROFILE);

        Link self = controllerLink.withSelfRel();
        // the API root serves as the parent link
        Link up = WebMvcLinkBuilder.linkTo(SpecController.class).withRel("up");

        // basd on RBAC, set create link
        if (storageProfileRBAC.hasPermissionStorageProfile("storageprofile.create")) {
            links.setCreate(controllerLink.withRel("create"));
        }

        links.setSelf(self);
        links.setUp(up);

        // queryOptions must be non-null here, unlike the single-profile assembler, which accepts
        // null.
        int pageStartIndex = queryOptions.getPageStartIndex();
        int pageSize = queryOptions.getPageSize();

        // build actual collection resource
        CollectionResource<StorageProfileResource> cRes = new CollectionResource<StorageProfileResource>();
        // Total can exceed the number of elements when only one page is returned.
        cRes.setTotal(totalSize);
        cRes.setElements(resources);

        // pageSize 0 means no pagination
        cRes.setPage((pageSize == 0) ? null : Integer.valueOf(getPageNumber(pageStartIndex, pageSize)));

        // auto generate page navigation links
        ResourceUtility.addPageLinksWithTotal(links, SpecController.class, totalSize, queryOptions);

        cRes.setLinks(links);

        // for some GET operations without pagination params, we will have a generic
        // "self" link. here we calibrate that
        String paraStr = queryOptions.getNonPaginationParamsStr();
        // An empty parameter string is treated like null, keeping the bare collection self link.
        if (paraStr != null && !paraStr.isEmpty()) {
            self = controllerLink.slash(paraStr).withSelfRel();
            links.setSelf(self);
        }

        return cRes;

    }

    /**
     * Project specific helper routine
     *
     * @param entryStartIndex
     * @param pageSize
     * 
     * @return integer
     */
    private int getPageNumber(int entryStartIndex, int pageSize) {
        // Converts a start index counted from zero into a page number counted from one. For
        // example, with size 20, start 0 gives page 1 and start 40 gives page 3. Start 45 also
        // gives page 3, since division truncates. A size of zero or less gives page 1.
        int pageNumber = 1;

        if (pageSize > 0) {
            pageNumber = entryStartIndex / pageSize + 1;
        }
        return pageNumber;
    }

}
