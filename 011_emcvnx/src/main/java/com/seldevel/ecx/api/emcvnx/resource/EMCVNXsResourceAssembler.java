/*
 * Builds the list views of VNX systems. One toResource reads every registered VNX, optionally
 * narrows the list by a siteId filter, turns each entry into a detail resource and returns the
 * collection as JSON text through a mapper whose mixin names the elements "emcvnxs". The other
 * takes system records reported by the provider, turns each into a resource with catalog links
 * through EMCVNXResourceAssembler, and returns them wrapped in EMCVNXsResource with a self link
 * that carries the request parameters.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.controller.EMCVNXUtil;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNX;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

/**
 * EMCVNXs Resource Assembler
 *
 */
public class EMCVNXsResourceAssembler {

    @Autowired
    private EMCVNXDetailResourceAssembler emcvnxDetailResourceAssembler;

    @Autowired
    private EMCVNXResourceAssembler emcvnxResourceAssembler;

    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * Created in init after injection, then reused on every call to the registrar-based
     * toResource.
     */
    private ObjectMapper mapper;

    @PostConstruct
    private void init() {
        mapper = new ObjectMapper();
        // The mixin renames CollectionResource's element property to "emcvnxs" only for output
        // written through this mapper.
        mapper.addMixInAnnotations(CollectionResource.class, EMCVNXsResourceNameMixin.class);
    }

    /**
     * Assemble a CollectionResource<EMCVNXResource> for the given collection of emcvnx objects
     *
     * @param emcvnxRegistar
     * @param queryOptions
     *
     * @return the CollectionResource<EMCVNXResource> serialized as a JSON string
     */
    public String toResource(EMCVNXRegistar emcvnxRegistar, BaseQueryOptions queryOptions) {

        List<EMCVNX> emcvnxs = emcvnxRegistar.listAll();

        // filter result
        if ((queryOptions != null) && (queryOptions.getFilters() != null)
                && (queryOptions.getFilters().getFilter("siteId") != null)) {
            Filters filters = queryOptions.getFilters();
            String siteId = filters.getFilter("siteId").getValue();
            if ((siteId != null) && filters.getFilter("siteId").getOp() != null) {
                List<EMCVNX> emcvnxsFiltered = new ArrayList<EMCVNX>();
                String op = filters.getFilter("siteId").getOp();
                // EQUAL keeps entries whose siteId matches exactly; NOT_EQUAL keeps entries with a
                // different or null siteId; any other operator adds nothing, so the list becomes
                // empty. With filter value 1000 and sites 1000, 2000 and null, EQUAL keeps the
                // first and NOT_EQUAL keeps the other two.
                for (EMCVNX emcvnx : emcvnxs) {
                    if (op.equals(FilterOperator.EQUAL.toString())) {
                        if ((emcvnx.getSiteId() != null) && emcvnx.getSiteId().equals(siteId)) {
                            emcvnxsFiltered.add(emcvnx);
                        }
                    } else if (op.equals(FilterOperator.NOT_EQUAL.toString())) {
                        if ((emcvnx.getSiteId() == null)
                                || ((emcvnx.getSiteId() != null) && (!emcvnx.getSiteId().equals(siteId)))) {
                            emcvnxsFiltered.add(emcvnx);
                        }
                    }
                }
                emcvnxs = emcvnxsFiltered;
            }
        }

        CollectionResource<EMCVNXResource> resource = buildEMCVNXsResource(emcvnxs, queryOptions);

        return EMCVNXUtil.jsonToString(mapper, resource);
    }


    /**
     * Build a CollectionResource<EMCVNXResource> for the given collection of emcvnx objects
     *
     * @param emcvnxs
     * @param queryOptions
     *
     * @return a CollectionResource<EMCVNXResource>
     */
    private CollectionResource<EMCVNXResource> buildEMCVNXsResource(List<EMCVNX> emcvnxs, BaseQueryOptions queryOptions) {

        List<EMCVNXResource> resources = new ArrayList<EMCVNXResource>(); // the list of emcvnxs

        // Each entry is built by the detail assembler, and the output keeps the input order.
        for (EMCVNX emcvnx : emcvnxs) {
            EMCVNXResource resource = emcvnxDetailResourceAssembler.toResource(emcvnx);
            resources.add(resource);
        }

        // all HATEOAS links should be set now
        BaseResourceLinks links = new BaseResourceLinks();
        // Collection-level links both use the controller's base href: one as self and one under
        // the create rel.
        Link self = ControllerLinkBuilder.linkTo(EMCVNXController.class).withSelfRel();
        Link create = ControllerLinkBuilder.linkTo(EMCVNXController.class).withRel("create");
        links.setSelf(self);
        links.setCreate(create);

        return ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, EMCVNXController.class);
    }

    /**
     * Assemble EMCVNXsResource for the given EMCVNXSystemInfo array
     * @param emcvnxSystemInfos
     * @param queryOptions
     * @return EMCVNXsResource
     */
    public EMCVNXsResource toResource(EMCVNXSystemInfo[] emcvnxSystemInfos, BaseQueryOptions queryOptions) {
        EMCVNXsResource resource = new EMCVNXsResource();

        List<EMCVNXResource> resources = new ArrayList<>();

        // Each record goes through the catalog branch of EMCVNXResourceAssembler, which reads the
        // registered VNX when one exists for the node id and otherwise falls back to the name and
        // host the node reported.
        for (EMCVNXSystemInfo sysInfo : emcvnxSystemInfos) {
            EMCVNXResource node = emcvnxResourceAssembler.toResource(sysInfo,queryOptions);
            resources.add(node);
        }

        // Basic HATEOAS links
        String requestParams = EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions);
        BaseResourceLinks links = new BaseResourceLinks();
        // Unlike the registrar path, the self link keeps the request parameters and no create link
        // is added.
        Link self = ControllerLinkBuilder.linkTo(EMCVNXController.class).slash(requestParams).withSelfRel();
        links.setSelf(self);

        resource.setEmcvnxs(ResourceUtility.buildCollectionResource(resources, links, queryOptions, EMCVNXController.class));

        return resource;
    }
}
