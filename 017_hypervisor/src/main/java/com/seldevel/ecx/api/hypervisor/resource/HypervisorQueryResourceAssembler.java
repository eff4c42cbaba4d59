/*
 * Turns catalog copy-site domain objects into API resources that carry a score and links, and can
 * also list associated resources that were not copied. Both builders map fields generically, copy
 * percentObjs into score, and attach links built from the mapped id and name. The richer builder
 * also fetches a display name for each missing resource over REST, using the caller's session.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySiteResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopySiteResourceLinks;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorAssociatedArgs;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HypervisorQueryResourceAssembler{
    private static final Logger logger = LoggerFactory.getLogger(HypervisorQueryResourceAssembler.class);


    /**
     * Maps the copy site without checking its associations, so no missing-resource list is
     * attached here.
     */
    public VersionCopySiteResource buildCopySiteResource(VersionCopySite versionCopySite) {
        VersionCopySiteResource resource = ResourceUtility
                .buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);

        resource.setScore(versionCopySite.getPercentObjs());

        String sId = resource.getId();
        String sName = resource.getName();
        VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(null,null);
        links.buildLinks(sId,sName,null);
        resource.setLinks(links);
        return resource;
    }

    /**
     * Each key of associateLinks is an association to check, and its value is that resource's URL;
     * one remote lookup is made per missing association.
     */
    public VersionCopySiteResource buildCopySiteResource(VersionCopySite versionCopySite,
                                                         Map<HypervisorAssociatedArgs, String> associateLinks, RestClient restClient, String sessionID) {
        VersionCopySiteResource resource = ResourceUtility
                .buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);

        resource.setScore(versionCopySite.getPercentObjs());

        List<VersionCopySiteResource.MissingResource> missingResources = new ArrayList<>();
        VersionCopySiteResource.AdditionalInfo additionalInfo = new VersionCopySiteResource.AdditionalInfo();
        for (HypervisorAssociatedArgs associatedArg : associateLinks.keySet()) {
            // If this hypervisor-resource got copied, this will have some value.
            if (!versionCopySite.getAssociateResources().containsKey(associatedArg) || versionCopySite.getAssociateResources().get(associatedArg).isEmpty()) {
                VersionCopySiteResource.MissingResource missingResource = new VersionCopySiteResource.MissingResource();
                missingResource.setResourceType(associatedArg.getType().toString());
                missingResource.setUrl(associateLinks.get(associatedArg));
                // A failed lookup yields an empty name, so one unreachable URL does not abort the
                // whole resource.
                missingResource.setName(findResourceName(missingResource.getUrl(),"",restClient, sessionID));
                missingResources.add(missingResource);
            }
        }
        // Set even when nothing is missing, so callers get an empty list.
        additionalInfo.setMissingResources(missingResources);
        resource.setAdditionalInfo(additionalInfo);

        String sId = resource.getId();
        String sName = resource.getName();
        VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(null,null);
        links.buildLinks(sId,sName,null);
        resource.setLinks(links);
        return resource;
    }

    /**
     * Rewrites the URL from https to http, fetches its JSON and returns the top-level name; any
     * exception from the call or from reading the reply is logged and yields _name.
     */
    private static String findResourceName(String selfUrl, String _name, RestClient restClient, String sessionID) {
        try {
            JsonNode responseNode = restClient.getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(selfUrl), JsonNode.class, sessionID);

            // path() returns a missing node rather than null, and textValue() gives null for an
            // absent or non-text field, so both cases reach the fallback below.
            String name = responseNode.path("name").textValue();
            if(name == null || name.isEmpty()) return _name;
            return name;
        } catch (Exception e) {
            logger.error("Problem in finding name, url: " + selfUrl, e);
            return _name;
        }
    }

}
