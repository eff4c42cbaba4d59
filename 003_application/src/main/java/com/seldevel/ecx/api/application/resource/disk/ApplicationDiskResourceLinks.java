/*
 * Holds the link set for disk responses, adding links to storage volumes, the virtual disk,
 * versions, copies and the recovery point on top of the inherited self and up links. Builder
 * methods fill a subset per response shape: buildLinks for a plain disk, buildCatalogLinks for a
 * catalog disk, buildVersionsLinks for the version listing and buildVersionLinks for one version.
 * Links under ApplicationController's base path come from WebMvcLinkBuilder. Links into other APIs
 * keep its scheme and host through a UriComponentsBuilder whose path is replaced.
 */
package com.seldevel.ecx.api.application.resource.disk;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationDiskResourceLinks extends BaseResourceLinks {
    private Link storagevolume;
    
    private Link virtualdisk;
    
    private Link versions;
    
    private Link copies;
    
    private Link recoverypoint;

    public Link getStoragevolume() {
        return storagevolume;
    }

    public void setStoragevolume(Link link) {
        this.storagevolume = link;
    }

    public Link getVirtualdisk() {
        return virtualdisk;
    }

    public void setVirtualdisk(Link link) {
        this.virtualdisk = link;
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

    public void setRecoverypoint(Link link) {
        this.recoverypoint = link;
    }

    public void buildLinks(String id, String fromParam) {
        WebMvcLinkBuilder clb = 
                WebMvcLinkBuilder.linkTo(ApplicationController.class);

        // Self is /disk/{id}/{fromParam} and up is /disk/{fromParam}, both below the controller's
        // base path.
        Link self = clb.slash("disk").slash(id).slash(fromParam).withSelfRel();
        
        Link up = clb.slash("disk").slash(fromParam).withRel("up");

        setSelf(self);
        setUp(up);
    }

    public void buildCatalogLinks(String id, String nodeId, String[] protectedVolumePks, String virtualDiskPk) {
        WebMvcLinkBuilder clb = 
                WebMvcLinkBuilder.linkTo(ApplicationController.class);
        Link self = clb.slash("disk").slash(id).slash("?from=recovery").withSelfRel();
        setSelf(self);
        
        // A mutable builder taken from the controller's base URI; replacePath below keeps its
        // scheme and host and swaps only the path.
        UriComponentsBuilder ucb = clb.toUriComponentsBuilder();
        
        versions = clb.slash("disk").slash(id).slash("version").withRel("related");
        
        copies = clb.slash("disk").slash(id).slash("copy").slash("?from=recovery").withRel("related");
        
        // Set only when a virtual disk key exists, giving
        // /api/hypervisor/{nodeId}/vdisk/{vdiskId}?from=recovery.
        if (virtualDiskPk != null) {
            ucb.replacePath("/api/hypervisor");
            String href = ucb.path("/{hypervisorId}/vdisk/{vdiskId}?from=recovery")
                    .buildAndExpand(nodeId, virtualDiskPk).toString();
            virtualdisk = Link.of(href, "related");
        }
    }
    
    public void buildVersionsLinks(String diskId, Map<String, Object> params) {
        WebMvcLinkBuilder clb = 
                (WebMvcLinkBuilder.linkTo(ApplicationController.class).slash("disk").slash(diskId).slash("version"));
        // Builds the self link from /disk/{diskId}/version and the given parameter map.
        Link self = LinkUtility.createParamsLink(clb.toUriComponentsBuilder(), "self", params);
        setSelf(self);
    }

    public void buildVersionLinks(String id, long sessionId, String nodeId, String[] protectedVolumePks,
                                  String virtualDiskPk, String rpId) {
        WebMvcLinkBuilder clb = 
                WebMvcLinkBuilder.linkTo(ApplicationController.class);
        // Version links are keyed by the version id, for example /version/disk.12.1001 below the
        // controller's base path.
        Link self = clb.slash("version").slash(id).withSelfRel();
        setSelf(self);

        copies = clb.slash("version").slash(id).slash("copy").slash("?from=recovery").withRel("related");
        
        recoverypoint = clb.slash("recoverypoint").slash(rpId).withRel("related");
        UriComponentsBuilder ucb = clb.toUriComponentsBuilder();

        // Built before the virtual disk block because getVolumeLink replaces ucb's path with the
        // catalog path, which that block then resets.
        storagevolume = getStorageVolumeLink(ucb, protectedVolumePks, sessionId);

        if (virtualDiskPk != null) {
            // ucb.path appends to whatever path the builder already holds, so the path is reset
            // first. For example, node h1, vdisk v9 and session 1001 give
            // /api/hypervisor/h1/version/vdisk.v9.1001?from=recovery.
            ucb.replacePath("/api/hypervisor");
            String href = ucb.path("/{hypervisorId}/version/vdisk.{vdiskId}.{sessionId}?from=recovery")
                    .buildAndExpand(nodeId,
                            virtualDiskPk,
                            sessionId).toString();
            virtualdisk = Link.of(href, "related");
            
            // Reset again because the previous path call left the virtual disk version path in the
            // builder; without this, the copy path would be appended to it. This replaces the
            // controller-side copies link set above.
            ucb.replacePath("/api/hypervisor");
            href = ucb.path("/{hypervisorId}/version/vdisk.{vdiskId}.{sessionId}/copy?from=recovery")
                    .buildAndExpand(nodeId,
                            virtualDiskPk,
                            sessionId).toString();
                    copies = Link.of(href, "related");
        }
    }

    private Link getStorageVolumeLink (UriComponentsBuilder ucb, String[] protectedVolumePks,
                                            long sessionId) {
        return getVolumeLink(ucb, protectedVolumePks, sessionId, "storagevolume");
    }

    private Link getVolumeLink(UriComponentsBuilder ucb, String[] protectedVolumePks, long sessionId,
                               String volumeType) {
        // No protected volume keys means no storage volume link.
        if (protectedVolumePks == null) return null;
        String[] quotedPks = new String[protectedVolumePks.length];
        for (int i = 0; i < protectedVolumePks.length; i++) {
            quotedPks[i] = "\"" + protectedVolumePks[i] + "\"";
        }
        // Keys are quoted and comma-joined into a JSON filter. For example, keys a and b with
        // session 7 give
        // [{"property":"pk","op":"IN","value":["a","b"]},{"property":"sessionId","op":"=","value":7}].
        // An empty array gives an empty IN list.
        String filter = "[{\"property\":\"pk\",\"op\":\"IN\",\"value\":[" + 
                        StringUtils.arrayToCommaDelimitedString(quotedPks) + 
                        "]},{\"property\":\"sessionId\",\"op\":\"=\",\"value\":" +
                        sessionId + 
                        "}]";
        try {
            // URL-encoded so the JSON can sit in the query string. UTF-8 is a charset every Java
            // platform must support, so the checked exception is not expected here.
            filter = URLEncoder.encode(filter, "UTF-8");
        } catch(UnsupportedEncodingException e){
            //ignore
        }
        // The builder's path is replaced with the catalog recovery path. The volume type, the
        // encoded filter, the embed expression and the fixed page size are then appended as plain
        // text.
        String href = ucb.replacePath("/api/endeavour/catalog/recovery/").build().toString() +
                volumeType + 
                "?filter=" + 
                filter +
                "&embed=(children(properties))&pageSize=16000";
        return Link.of(href, "related");
    }
}
