/*
 * Holds the HATEOAS links for one folder resource and builds them under HypervisorController's
 * base path in one of three shapes. Plain links are keyed by hypervisor and folder id. Catalog
 * links append fromParam as the last path segment of every link. Version links are addressed by a
 * composed version id. Each build method fills only its own subset of links and leaves the rest
 * null, while up, self and options are inherited from CommonResourceLinks.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorFolderResourceLinks extends CommonResourceLinks {
    /**
     * Every build method sets this link; the remaining fields are set only by the catalog or
     * version builder.
     */
    private Link hypervisor;

    private Link vms;
    private Link contents;
    private Link folder;
    private Link versions;
    private Link latestversion;
    private Link protectionpoints;
    private Link recoverypoint;
    private Link vmview;
    private Link storageview;


    public Link getHypervisor() {
        return hypervisor;
    }

    public Link getVms() {
        return vms;
    }

    public void setVms(Link vms) {
        this.vms = vms;
    }

    public Link getContents() {
        return contents;
    }

    public void setContents(Link contents) {
        this.contents = contents;
    }

    public Link getFolder() {
        return folder;
    }

    public void setFolder(Link folder) {
        this.folder = folder;
    }

	public void setHypervisor(Link hypervisor) {
		this.hypervisor = hypervisor;
	}

    public Link getVersions()
    {
        return versions;
    }

    public void setVersions(Link versions)
    {
        this.versions = versions;
    }

    public Link getLatestversion()
    {
        return latestversion;
    }

    public void setLatestversion(Link latestversion)
    {
        this.latestversion = latestversion;
    }

    public Link getProtectionpoints()
    {
        return protectionpoints;
    }

    public void setProtectionpoints(Link protectionpoints)
    {
        this.protectionpoints = protectionpoints;
    }

    public Link getRecoverypoint()
    {
        return recoverypoint;
    }

    public void setRecoverypoint(Link recoverypoint)
    {
        this.recoverypoint = recoverypoint;
    }

    public Link getVmview()
    {
        return vmview;
    }

    public void setVmview(Link vmview)
    {
        this.vmview = vmview;
    }

    public Link getStorageview()
    {
        return storageview;
    }

    public void setStorageview(Link storageview)
    {
        this.storageview = storageview;
    }

    /**
     * Sets related and up links to the hypervisor and a self link to the folder. For hypervisor
     * "h1" and id "f7", self ends in /h1/folder/f7 after the controller's base path.
     */
    public void buildLinks(String hypervisorId, String id) {
        // Each slash call returns a new builder, so every chain below starts again from the
        // controller base.
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
        this.hypervisor = builder.slash(hypervisorId).withRel("related");
        Link up = builder.slash(hypervisorId).withRel("up");
	    Link self = builder.slash(hypervisorId).slash("folder").slash(id).withSelfRel();
	    setUp(up);
	    setSelf(self);
    }

    /**
     * Every link ends with fromParam as its last segment. With hypervisor "h1", id "f7" and
     * fromParam "p", self ends in /h1/folder/f7/p, versions in /h1/folder/f7/version/p and
     * latestversion in /h1/folder/f7/version/latest/p.
     */
    public void buildCatalogLinks(String hypervisorId, String id, String fromParam) {
	    WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

	    // In this shape the hypervisor link is /{hypervisorId}/{fromParam}, and up points to the
	    // folder collection rather than the hypervisor.
	    Link hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
	    Link up = builder.slash(hypervisorId).slash("folder").slash(fromParam).withRel("up");
	    Link self = builder.slash(hypervisorId).slash("folder").slash(id).slash(fromParam).withSelfRel();
        // The options link is also given the self relation and is stored through setOptions.
        Link options = builder.slash(hypervisorId).slash("folder").slash(id).slash("options").slash(fromParam).withSelfRel();
	    
	    Link versions = builder.slash(hypervisorId).
                                slash("folder").slash(id).
                                slash("version").slash(fromParam).withRel("related");
    
        Link latestversion = builder.slash(hypervisorId).
                                     slash("folder").slash(id).
                                     slash("version").slash("latest").slash(fromParam).withRel("related");

        Link protectionpoints = builder.slash(hypervisorId).
                                        slash("folder").slash(id).
                                        slash("protectionpoint").slash(fromParam).withRel("related");

        Link recoverypoint = builder.slash(hypervisorId).
                                        slash("folder").slash(id).
                                        slash("recoverypoint").slash(fromParam).withRel("related");

        Link vmview = builder.slash(hypervisorId).
                                        slash("folder").slash(id).
                                        slash("vmcontent").slash(fromParam).withRel("related");

        Link storageview = builder.slash(hypervisorId).
                                        slash("folder").slash(id).
                                        slash("storagecontent").slash(fromParam).withRel("related");

        setHypervisor(hypervisor);
        setUp(up);
        setSelf(self);
        setOptions(options);
	    this.versions = versions;
        this.latestversion = latestversion;
        this.protectionpoints = protectionpoints;
        this.recoverypoint = recoverypoint;
        this.vmview = vmview;
        this.storageview = storageview;
    }

    /**
     * Addresses the version as "folder.<id>.<sessionId>". For id "f7" and session "42", the id is
     * "folder.f7.42", self ends in /h1/version/folder.f7.42/p and up points back to the folder's
     * version list /h1/folder/f7/version/p.
     */
    public void buildVersionLinks(String hypervisorId, String id, String sessionId, String fromParam) {
        String versionId = "folder." + id + "." + sessionId;
        WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);

        Link hypervisor = builder.slash(hypervisorId).slash(fromParam).withRel("related");
        Link up = builder.slash(hypervisorId).slash("folder").slash(id).slash("version").slash(fromParam).withRel("up");
        Link self = builder.slash(hypervisorId).slash("version").slash(versionId).slash(fromParam).withSelfRel();
        // Contents, vms, vmview and storageview all hang off the version path rather than the
        // folder path used by the catalog links.
        Link contents = builder.slash(hypervisorId).
                                slash("version").slash(versionId).
                                slash("content").slash(fromParam).withRel("related");
        Link vms = builder.slash(hypervisorId).
                           slash("version").slash(versionId).
                           slash("vm").slash(fromParam).withRel("related");
        Link vmview = builder.slash(hypervisorId).
                           slash("version").slash(versionId).
                           slash("vmcontent").slash(fromParam).withRel("related");
        Link storageview = builder.slash(hypervisorId).
                           slash("version").slash(versionId).
                           slash("storagecontent").slash(fromParam).withRel("related");

        setHypervisor(hypervisor);
        setUp(up);
        setSelf(self);
        this.contents = contents;
        this.vms = vms;
        this.vmview = vmview;
        this.storageview = storageview;
    }
}
