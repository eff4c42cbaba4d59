/*
 * Builds HATEOAS links rooted at the EMCVNXController mapping: a related link to one VNX, a
 * related link to its site, and links to sub-resources of a VNX by type and id. The constructor
 * captures the controller's base href, and setSiteLink derives the site URL from it. As a result,
 * setSiteLink does nothing unless the constructor was given a non-null id.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class EMCVNXBaseResourceLinks extends BaseResourceLinks {

    private Link emcvnx;
    private Link site;
    /**
     * Base href of the controller, captured only when an id is given. It is kept out of JSON and
     * serves only as input to setSiteLink.
     */
    @JsonIgnore
    private String siteHref;
    @JsonIgnore
    protected ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);

    public EMCVNXBaseResourceLinks(String emcvnxId)
    {
        super();
        if (emcvnxId != null) {
            Link emcvnxLink = controllerLink.slash(emcvnxId)
                    .withRel("related");
            setEmcvnx(emcvnxLink);
            // This link exists only to read the controller's href from; it is not stored as a
            // link.
            Link site =  controllerLink.withRel("up");

            siteHref = site.getHref();
        }
    }

    /*
     * for site link it adds a tailing string on top of existing link
     */
    public void setSiteLink(String siteId, String siteTitle)
    {
        if ( siteHref != null && siteId != null )
        {
            // Replaces the last path segment of the controller href with site/<id>: for a href
            // ending in /api/emcvnx and site id 5, the result ends in /api/site/5.
            Link site = new Link(siteHref.substring(0,siteHref.lastIndexOf('/'))+"/site/"+siteId, "related");
            if (siteTitle != null)
                site = site.withTitle(siteTitle);

            setSite(site);
        }
    }

    public Link getEmcvnx() {
        return emcvnx;
    }

    public void setEmcvnx(Link emcvnx) {
        this.emcvnx = emcvnx;
    }

    public Link getSite() {
        return site;
    }

    public void setSite(Link site) {
        this.site = site;
    }

    protected String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {

        // Only the time parameter is carried over, so time=100 gives ?time=100. With no options,
        // or no time key, the result is just ?.
        String requestParams = "?";
        if (queryOptions != null) {
            Map<String, Object> params = queryOptions.getNonPaginationParams();
            Map.Entry<String, Object> entry = null;
            for (Iterator<Map.Entry<String, Object>> it = params.entrySet()
                    .iterator(); it.hasNext();) {
                entry = it.next();
                if (entry.getKey().equals("time")) {
                    requestParams += entry.getKey() + "=" + entry.getValue();
                }

            }
        }
        return requestParams;
    }

    public Link buildSubLink(String emcvnxId, String type, String id, String sub)
    {
        // Path is controller/emcvnxId/type/id/sub; for example 3, host, 7, lun gives
        // .../3/host/7/lun.
        Link link = controllerLink.slash(emcvnxId)
                .slash(type)
                .slash(id)
                .slash(sub)
                .withRel("related");
        return link;
    }

    public Link buildRefLink(String emcvnxId, String type, String id)
    {
        Link link = controllerLink.slash(emcvnxId)
                .slash(type)
                .slash(id)
                .withRel("related");
        return link;
    }

    /**
     * Adds one vnxId filter per id and appends the combined filter after the type segment as a
     * ?filter= part. The text of the combined filter is produced by FilterWithOp.toString.
     */
    public Link buildRefLink(String emcvnxId, String type, List<String> ids) {
        List<FilterWithOp> filterOps = new ArrayList<FilterWithOp>();
        for (String id : ids) {
            FilterWithOp filter = new FilterWithOp();
            filter.setProperty(APIConstants.VNX_ID);
            filter.setValue(id);
            filterOps.add(filter);
        }
        String filter = FilterWithOp.toString(filterOps
                .toArray(new FilterWithOp[] {}));

        Link link = controllerLink.slash(emcvnxId).slash(type)
                .slash("?filter=" + filter)
                .withRel("related");
        return link;
    }
}
