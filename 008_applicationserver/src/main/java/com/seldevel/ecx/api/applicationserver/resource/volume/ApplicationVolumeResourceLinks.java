/*
 * Holds the named hypermedia links of a volume resource and fills them in three ways. The catalog
 * links are built relative to a caller-supplied controller link. The versions-collection self link
 * is built under the catalog controller. The links for one backup version mix catalog paths with
 * hard-coded `/api/vsphere`, `/api/application` and recovery-catalog paths. Links a builder does
 * not set stay null. Filters for related disks and volumes are encoded into query strings.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationVolumeResourceLinks extends BaseResourceLinks {

    private Link appserver;
    private Link disks;
    private Link ibmvolume;
    private Link storagevolume;
    private Link virtualdisk;
    private Link versions;
    private Link latestversion;
    private Link copies;
    private Link recoverypoint;
    private Link protectionpoint;


    /**
     * Path segments shared by the link builders below.
     */
    private static final String VOLUME = "volume";
    private static final String DISK = "disk";

    private static final String VERSION = "version";
    private static final String LATEST = "latest";
    private static final String RECOVERY_POINT = "recoverypoint";
    private static final String COPY = "copy";
    private static final String PROTECTIONPOINT = "protectionpoint";
    /**
     * Query suffix appended after version and copy paths.
     */
    private static final String TIME = "?time=0";
    private static final String API_VSPHERE = "/api/vsphere";
    private static final String API_APPLICATION = "/api/application";


    public Link getAppserver() {
        return appserver;
    }

    public void setAppserver(Link appserver) {
        this.appserver = appserver;
    }

    public Link getDisks() {
        return disks;
    }

    public void setDisks(Link disks) {
        this.disks = disks;
    }

    public Link getIbmvolume() {
        return ibmvolume;
    }

    public void setIbmvolume(Link ibmvolume) {
        this.ibmvolume = ibmvolume;
    }

    public Link getStoragevolume() {
        return storagevolume;
    }

    public void setStoragevolume(Link storagevolume) {
        this.storagevolume = storagevolume;
    }

    public Link getVirtualdisk() {
        return virtualdisk;
    }

    public void setVirtualdisk(Link virtualdisk) {
        this.virtualdisk = virtualdisk;
    }

    public Link getVersions() {
        return versions;
    }

    public void setVersions(Link versions) {
        this.versions = versions;
    }

    public Link getCopies() {
        return copies;
    }

    public void setCopies(Link copies) {
        this.copies = copies;
    }

    public Link getRecoverypoint() {
        return recoverypoint;
    }

    public void setRecoverypoint(Link recoverypoint) {
        this.recoverypoint = recoverypoint;
    }


    public Link getLatestversion() {
        return latestversion;
    }

    public void setLatestversion(Link latestversion) {
        this.latestversion = latestversion;
    }

    public Link getProtectionpoint() {
        return protectionpoint;
    }

    public void setProtectionpoint(Link protectionpoint) {
        this.protectionpoint = protectionpoint;
    }

    public void buildCatalogLinks(WebMvcLinkBuilder controllerLink, String appServerId, String id, String versionId,
            String rpId, List<String> diskIds, String requestParams) {
        buildCatalogLinks(null, controllerLink, appServerId, id, versionId, rpId, diskIds, requestParams);
    }

    /**
     * `requestParams` is appended as the final segment of the self, up, appserver and copies
     * links. The disks link appends "&filter=…" directly to it.
     */
    public void buildCatalogLinks(String sessionId, WebMvcLinkBuilder controllerLink, String appServerId, String id, String versionId,
            String rpId, List<String> diskIds, String requestParams) {
        Link self = controllerLink.slash (appServerId).slash (VOLUME).slash (id).slash (requestParams).withRel ("self");
        Link up = controllerLink.slash (appServerId).slash (VOLUME).slash (requestParams).withRel ("up");
        Link appserver = controllerLink.slash (appServerId).slash (requestParams).withRel ("related");

        // A disks link is built only when disk ids are given.
        if (diskIds != null) {
            if (sessionId == null) {
                JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
                // With no session, the filter value is the id list itself.
                ops[0] = new JsonFilterWithOp ("pk", "IN", diskIds);
                Link disks = controllerLink.slash (appServerId).slash (DISK).
                        slash (requestParams + "&filter=" + JsonFilterWithOp.toString(ops)).withRel ("related");

                setDisks (disks);
            } else {
                JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
                // With a session, the ids are joined into one string, for example ["d1","d2"]
                // becomes "d1,d2".
                ops[0] = new JsonFilterWithOp ("pk", "IN", StringUtils.collectionToCommaDelimitedString(diskIds));
                // `replacePath` drops the controller path and server id, so the link targets
                // `/api/application/version/{sessionId}/disk`. The filter is added as a query
                // parameter and percent-encoded by `encode()`.
                UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder().replacePath(API_APPLICATION + "/version/" + sessionId + "/disk");
                ucb.queryParam("filter", JsonFilterWithOp.toString(ops));

                setDisks(Link.of (ucb.build().encode().toUriString(), "related"));
            }
        }

        // The versions and latest-version links are always set. The copies and recoverypoint links
        // are set only for non-null ids.
        Link version = controllerLink.slash (appServerId).slash (VOLUME).slash (id).slash (VERSION).withRel ("related");
        Link latest = controllerLink.slash (appServerId).slash (VOLUME).slash (id).slash (VERSION).slash (LATEST).withRel ("related");
        if (versionId != null) {
            Link copies = controllerLink.slash (appServerId).slash (VERSION).slash (versionId).slash (COPY).slash(requestParams).withRel ("related");
            setCopies (copies);
        }
        if (rpId != null) {
            Link recoverypoint = controllerLink.slash (appServerId).slash (RECOVERY_POINT).slash (rpId).withRel ("related");
            setRecoverypoint(recoverypoint);
        }
        // Assigned to the field directly rather than through its setter.
        protectionpoint = controllerLink.slash (appServerId).slash (VOLUME).slash (id).slash (PROTECTIONPOINT).withRel ("related");

        setSelf (self);
        setUp (up);
        setAppserver (appserver);
        setVersions(version);
        setLatestversion(latest);
    }

    /**
     * Example: server "s1" and volume "v1" give a self link ending in `/s1/volume/v1/version`,
     * with `params` added by `LinkUtility`.
     */
    public void buildVersionsLinks(String appServerId, String volumeId, Map<String, Object> params) {


        WebMvcLinkBuilder clb = WebMvcLinkBuilder
                .linkTo(ApplicationServerCatalogController.class)
                .slash(appServerId)
                .slash(VOLUME)
                .slash(volumeId)
                .slash(VERSION);

        Link self = LinkUtility.createParamsLink(clb.toUriComponentsBuilder(), "self", params);

        setSelf(self);
    }


    /**
     * Without a server id, every catalog path hangs off the controller root and the appserver link
     * is null.
     */
    public void buildVersionLinks(String appServerId, String id, long sessionId, String nodeId, String[] protectedVolumePks,
            String virtualDiskPk, String rpId, List<String> diskIds) {
        WebMvcLinkBuilder clb;
        if (appServerId == null) {
            clb = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class);
        } else {
            clb = WebMvcLinkBuilder.linkTo(ApplicationServerCatalogController.class).slash(appServerId);
        }

        Link self = clb.slash(VERSION).slash(id).withSelfRel();
        setSelf(self);

        // Default copies link. It is replaced below when a virtual disk pk is present.
        copies = clb.slash(VERSION).slash(id).slash(COPY).slash(TIME).withRel("related");

        // Set regardless of whether `rpId` is null.
        recoverypoint = clb.slash(RECOVERY_POINT).slash(rpId).withRel("related");

        if (appServerId == null) {
            appserver = null;
        } else {
            appserver = clb.withRel("related");
        }

        // This single builder is shared and mutated by each `replacePath` below. Each later block
        // replaces the path before appending, so an earlier path does not leak into the next link.
        UriComponentsBuilder ucb = clb.toUriComponentsBuilder();

        ibmvolume = getIbmVolumeLink(ucb , protectedVolumePks, sessionId);

        storagevolume = getStorageVolumeLink(ucb , protectedVolumePks, sessionId);

        String href;

        // Example: node "vs1", vdisk "100" and session 42 give
        // `/api/vsphere/vs1/version/vdisk.100.42?time=0`, plus a matching `/copy` link.
        if (virtualDiskPk != null) {
            ucb.replacePath(API_VSPHERE);
            href = ucb.path( "/{vsphereId}/version/vdisk.{vdiskId}.{sessionId}" + TIME)
                    .buildAndExpand(nodeId, virtualDiskPk, sessionId).toString();
            virtualdisk = Link.of(href, "related");

            ucb.replacePath(API_VSPHERE);
            href = ucb.path( "/{vsphereId}/version/vdisk.{vdiskId}.{sessionId}/copy" + TIME)
                    .buildAndExpand(nodeId, virtualDiskPk, sessionId).toString();
            copies = Link.of(href, "related");
        }
        // The pk IN filter carries the comma-joined ids and is URL-encoded before expansion. UTF-8
        // is always supported, so the catch does not run in practice.
        if (diskIds != null) {
            FilterWithOp[] ops = new FilterWithOp[1];
            FilterWithOp op = new FilterWithOp();
            op.setProperty ("pk");
            op.setValue (StringUtils.collectionToCommaDelimitedString (diskIds));
            op.setOp ("IN");
            ops[0] = op;
            String filter = null;
            try {
                filter = URLEncoder.encode (FilterWithOp.toString (ops), "UTF-8");
            }catch (UnsupportedEncodingException ignored) {
            }

            ucb.replacePath(API_APPLICATION);
            // `toString` does not encode again, so the already encoded filter is inserted as is.
            href = ucb.path("/version/{sessionId}/disk?filter={filter}")
                    .buildAndExpand(sessionId, filter).toString();

            disks = Link.of (href, "related");

        }
    }

    private Link getIbmVolumeLink (UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId){
        return getVolumeLink(ucb, protectedVolumePks, sessionId, "ibmvolume");
    }

    private Link getStorageVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId){
        return getVolumeLink(ucb, protectedVolumePks, sessionId, "storagevolume");
    }

    /**
     * Returns null when there are no protected pks. Otherwise it filters by pk IN the quoted pks
     * and by session. Example: ["a","b"] with session 42 gives
     * `[{"property":"pk","op":"IN","value":["a","b"]},{"property":"sessionId","op":"=","value":42}]`.
     * An empty array gives `"value":[]`.
     */
    private Link getVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId, String volumeType){
        if(protectedVolumePks == null) return null;

        final String [] quotedPks = new String[protectedVolumePks.length];
        for(int i = 0; i < protectedVolumePks.length; i++){
            quotedPks[i] = "\"" + protectedVolumePks[i] + "\"";
        }
        String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":[" +
                                StringUtils.arrayToCommaDelimitedString(quotedPks) +
                             "]},{\"property\":\"sessionId\",\"op\":\"=\",\"value\":" + sessionId +
                "}]";

        try {
            filter = URLEncoder.encode(filter, "UTF-8");
        }catch (UnsupportedEncodingException ignored) {
        }
        // Only the recovery-catalog path is taken from the builder. The volume type, encoded
        // filter, children embed and page size of 16000 are appended as plain text.
        String href = ucb.replacePath("/api/endeavour/catalog/recovery/").build().toString();

        href += volumeType + "?filter=" + filter +
                "&embed=(children(properties))" + "&pageSize=16000";
        return Link.of(href, "related");
    }

}
