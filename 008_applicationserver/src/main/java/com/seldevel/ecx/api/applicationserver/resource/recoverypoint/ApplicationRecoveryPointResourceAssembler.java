/*
 * Assembles a recovery point resource from the remote catalog in two fetches. It first looks up
 * the object by id only to read its self href, then fetches that href for the full record. The
 * record's properties are copied into a RecoveryPoint, and the known copy links found in the
 * record are gathered by name and handed to ApplicationRecoveryPointResourceLinks, which rewrites
 * them and sets the self link.
 */
package com.seldevel.ecx.api.applicationserver.resource.recoverypoint;

import com.seldevel.ecx.api.applicationserver.domain.ApplicationCatalogRestClient;
import com.seldevel.ecx.api.applicationserver.type.RecoveryPoint;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationRecoveryPointResourceAssembler {

    @Autowired
    private ApplicationCatalogRestClient applicationCatalogRestClient;

    /**
     * Kept in step with linkNames: the remote link key at index i is published under the name at
     * the same index, so both arrays must keep the same length and order; for example a vmsnapshot
     * href is stored as vmSnapshots.
     */
    static String[] linkList = {
        "netappsnapshot",
        "ibmflashcopy",
        "vmsnapshot",
        "cloudsnapshot",
        "storagesnapshot"};
    
    static String[] linkNames = {
        "netappSnapshots",
        "ibmFlashCopies",
        "vmSnapshots",
        "cloudSnapshots",
        "storageSnapshots"};



    public ApplicationRecoveryPointResource toResource(String recoverypointId) {
        // Get the self link for the recovery point
        JsonNode node = applicationCatalogRestClient.getObjectJsonNode("recoverypoint", recoverypointId, null, false);
        // findPath returns the first links field found anywhere in the tree; the href read here
        // drives the second fetch, which supplies the data used below.
        JsonNode selflink = node.findPath("links").path("self");
        String selfhref = selflink.path("href").textValue();
        // Get the recovery point data
        node = applicationCatalogRestClient.getRemoteWithHref(selfhref, JsonNode.class);
        // Only a null reply from the second fetch is turned into a not-found error.
        if (node == null) {
            throw new XSBNotFoundException();
        }

        JsonNode props = node.path("properties");
        RecoveryPoint rp = new RecoveryPoint();
        rp.setPolicyName(props.path("policyName").textValue());
        // path never returns null, so a missing numeric property reads as 0 and a missing text
        // property as null; the protection time is taken from the sessionId property.
        rp.setPolicyId(props.path("policyId").longValue());
        rp.setPolicyType(props.path("policyType").textValue());
        rp.setName(props.path("name").textValue());
        rp.setProtectionTime(props.path("sessionId").longValue());
        rp.setComment(props.path("comment").textValue());

        Map<String, String> copyLinks = new HashMap<>();
        JsonNode linksNode = node.path("links");
        for (int ii = 0; ii < linkList.length; ii++) {
            String linkHref = linksNode.path(linkList[ii]).path("href").textValue();
            // A copy type absent from the record yields a null textValue and is skipped, so the
            // map holds only the copy types present.
            if (linkHref != null) {
                copyLinks.put (linkNames[ii], linkHref);
            }
        }

        rp.setId(recoverypointId);
        ApplicationRecoveryPointResource resource = new ApplicationRecoveryPointResource();
        resource.setRecoveryPoint(rp);
        ApplicationRecoveryPointResourceLinks links = new ApplicationRecoveryPointResourceLinks();
        links.buildLinks(recoverypointId, copyLinks);
        resource.setLinks(links);

        return resource;
    }
}
