package com.seldevel.ecx.api.hypervisor.resource.vm;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Link set for one hypervisor VM. Each build method fills only the links of its own view and
 * leaves every other field as it was, so a reused instance can carry links from an earlier call.
 */
public class HypervisorVmResourceLinks extends CommonResourceLinks {
    private Link hypervisor;
    private Link snapshots;
    private Link vdisks;
    private Link attachments;
    private Link vnics;
    private Link host;
    private Link volumes;
    private Link tags;
    private Link networks;
    private Link versions;
    private Link copies;
    private Link latestversion;
    private Link protectionpoints;
    private Link recoverypoint;
    private Link vmview;
    /**
     * Set to the same vmcontent URL as vmview by both builders that set either one.
     */
    private Link vms;

    private Link test;

    private Link deletefromcatalog;


    /**
     * Set only by buildVersionLinks, and only when a destination volume id is given.
     */
    private Link destvolume;


    /**
     * Its accessors are named getDeletefromversioncatalog and setDeletefromversioncatalog, which
     * differ from this field name.
     */
    private Link deleteversionfromcatalog;

    public Link getHypervisor() { return hypervisor;}
    public Link getSnapshots() { return snapshots; }
    public Link getVdisks() { return vdisks; }
    public Link getVnics() { return vnics; }
    public Link getHost() { return host;}
    public void setHost(Link h) {host = h;}
    public Link getVolumes() { return volumes;}
    public void setVolumes(Link v) {volumes = v;}
    public Link getTags() {return tags;}
    public void setTags(Link t) {tags=t;}
    public Link getNetworks() {return networks;}
   	public void setNetworks(Link n) {networks=n;}

    public void setHypervisor(Link hypervisor) {this.hypervisor = hypervisor;}
    public void setSnapshots(Link snapshots) {this.snapshots = snapshots;}
    public void setVdisks(Link vdisks) {this.vdisks = vdisks;}
    public Link getAttachments() {return attachments;}
    public void setAttachments(Link attachments) {this.attachments = attachments;}

    public void setVnics(Link vnics) {this.vnics = vnics;}
    public Link getVersions() { return versions; }
	public void setVersions(Link v) { versions = v; }
    public Link getCopies() { return copies; }
	public void setCopies(Link c) { copies = c; }
	/**
	 * The bean property name comes from this accessor pair, not from the all-lowercase field.
	 */
	public Link getProtectionPoints() { return protectionpoints; }
	public void setProtectionPoints(Link pp) { protectionpoints = pp; }
    public Link getLatestversion() { return latestversion;}
	public void setLatestversion(Link l) { latestversion = l;}
	public Link getRecoverypoint() { return recoverypoint;}
	public void setRecoverypoint(Link r) { recoverypoint = r;}
	public Link getVmview() { return vmview; }
	public void setVmview(Link v) { vmview = v; }
	public Link getVms() { return vms; }
	public void setVms(Link v) { vms = v; }
	public Link getTest() { return test; }
    public void setTest(Link test) { this.test = test; }

    /**
     * Rebuilds only the delete-from-catalog action link and touches no other field.
     */
    public void buildDeleteFromCatalogLink(String hypervisorId, String vmId) {
    	WebMvcLinkBuilder wmlb = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		// The action query string goes through slash as its own segment after vmId, unlike the
		// test link, which appends "?action=test" directly to vmId.
		deletefromcatalog = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("?action=deletefromcatalog").withRel("action");
    }

    public void buildLinks(String hypervisorId, String vmId) {
    	// slash returns a new builder each time, so wmlb stays the shared base for every link
    	// below.
    	WebMvcLinkBuilder wmlb = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// setup reference link back to hypervisor resource
    	this.hypervisor = wmlb.slash(hypervisorId).withRel("related");

		// setup up link back to resource's collection resource
    	Link up = wmlb.slash(hypervisorId).slash("vm").withRel("up");

		// setup self link back to vm itself
    	Link self = wmlb.slash(hypervisorId).slash("vm").slash(vmId).withSelfRel();

		// setup link to snapshots collection resource
		this.snapshots = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("snapshot").withRel("related");
		
	    // setup link to vdisks collection resource
        this.vdisks = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vdisk").withRel("related");
        
        // setup link to attachments collection resource
        this.attachments = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("attachment").withRel("related");
        
        // setup link to vnics collection resource
        this.vnics = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").withRel("related");
        
        // setup link to tags collection resource
        this.tags = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("tag").withRel("related");
        
        // setup link to test action
        this.test = wmlb.slash(hypervisorId).slash("vm").slash(vmId + "?action=test").withRel("action");
        
        // setup link to delete from catalog action
        this.deletefromcatalog = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("?action=deletefromcatalog").withRel("action");
        
        
        // up and self are held in locals and handed to the superclass setters only after every
        // field link is built.
        setUp(up);
		setSelf(self);
    }

    /**
     * Same link set as buildLinks plus version and copy links and options. location is appended as
     * the last path segment of every link except test and deletefromcatalog.
     */
    public void buildCatalogLinks(String hypervisorId, String vmId, boolean vmDataAvailable, String location) {
    	WebMvcLinkBuilder wmlb = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// setup reference link back to hypervisor resource
    	this.hypervisor = wmlb.slash(hypervisorId).slash(location).withRel("related");

		// setup up link back to resource's collection resource
    	Link up = wmlb.slash(hypervisorId).slash("vm").slash(location).withRel("up");

		// setup self link back to vm itself
    	Link self = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash(location).withSelfRel();

		// setup link to snapshots collection resource
		this.snapshots = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("snapshot").slash(location).withRel("related");

	    // setup link to vdisks collection resource
        this.vdisks = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vdisk").slash(location).withRel("related");

        // setup link to attachments collection resource
        this.attachments = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("attachment").slash(location).withRel("related");

        // setup link to vnics collection resource
        this.vnics = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vnic").slash(location).withRel("related");

        // setup link to tags collection resource
        this.tags = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("tag").slash(location).withRel("related");

        // setup link to test action
        this.test = wmlb.slash(hypervisorId).slash("vm").slash(vmId + "?action=test").withRel("action");

        // setup link to options
        Link options = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("options").slash(location).withRel("related");

        // links for version, copy, latest version, protection point and recovery point
        this.versions = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("version").slash(location).withRel("related");
        // Copies, latest version, protection points and recovery point follow the same
        // vm/{vmId}/.../{location} pattern as versions.
        this.copies = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("copy").slash(location).withRel("related");
        this.latestversion = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("version").slash("latest").slash(location).withRel("related");
        this.protectionpoints = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("protectionpoint").slash(location).withRel("related");
        this.recoverypoint = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("recoverypoint").slash(location).withRel("related");

        // setup link to vms (vmcontent) resource
        if(vmDataAvailable) {
        	// Set only when vmDataAvailable. Otherwise vmview and vms keep any earlier value, null
        	// on a new instance.
        	this.vmview = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vmcontent").slash(location).withRel("related");
        	this.vms = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vmcontent").slash(location).withRel("related");
        }

        // setup link to deletefromcatalog action
        this.deletefromcatalog = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("?action=deletefromcatalog").withRel("action");

        setUp(up);
		setSelf(self);
		// Only this builder sets the options link.
		setOptions(options);
    }

    public void buildVersionLinks(String hypervisorId, String vmId, String sessionId, String location, String destVolumeId) {
    	// Version id format is "vm.<vmId>.<sessionId>", e.g. vmId "42" and sessionId "1001" give
    	// "vm.42.1001".
    	String versionId = "vm." + vmId + "." + sessionId;
    	WebMvcLinkBuilder wmlb = WebMvcLinkBuilder.linkTo(HypervisorController.class);

		// setup reference link back to hypervisor resource
    	this.hypervisor = wmlb.slash(hypervisorId).slash(location).withRel("related");

		// setup up link back to resource's collection resource
    	Link up = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("version").slash(location).withRel("up");

		// setup self link back to vm version itself
    	Link self = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash(location).withSelfRel();

		// setup link to snapshots collection resource
		this.snapshots = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("snapshot").slash(location).withRel("related");

	    // setup link to volumes collection resource
        this.volumes = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("volume").slash(location).withRel("related");

	    // setup link to vdisks collection resource
        this.vdisks = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("vdisk").slash(location).withRel("related");

        // setup link to attachments collection resource
        this.attachments = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("attachment").slash(location).withRel("related");

        // setup link to vnics collection resource
        this.vnics = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("vnic").slash(location).withRel("related");

        // setup link to tags collection resource
        this.tags = wmlb.slash(hypervisorId).slash("version").slash(versionId).slash("tag").slash(location).withRel("related");

        // setup link to vms (vmcontent) resource
        this.vmview = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vmcontent").slash(location).withRel("related");
        // Unlike the version links, vmview, vms, up and both delete actions stay under vm/{vmId}
        // rather than version/{versionId}.
        this.vms = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("vmcontent").slash(location).withRel("related");

        // setup link to deletefromcatalog action
        this.deletefromcatalog = wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("?action=deletefromcatalog").withRel("action");

        // The session id is concatenated into the query as the sessionid parameter, so this action
        // targets one version of the VM.
        this.setDeletefromversioncatalog(wmlb.slash(hypervisorId).slash("vm").slash(vmId).slash("?action=deleteversionfromcatalog&sessionid=" + sessionId).withRel("action"));

        // With a null destVolumeId, destvolume is left unchanged rather than cleared.
        if(destVolumeId != null) {
        	// Same pattern as the VM version id, e.g. destVolumeId "7" and sessionId "1001" give
        	// "volume.7.1001".
        	String volumeVersionId = "volume." + destVolumeId + "." + sessionId;
	        this.destvolume = wmlb.slash(hypervisorId).slash("version").slash(volumeVersionId).slash(location).withRel("related");
        }

        setUp(up);
		setSelf(self);
    }

	public Link getDeletefromcatalog() {
		return deletefromcatalog;
	}
	public void setDeletefromcatalog(Link deletefromcatalog) {
		this.deletefromcatalog = deletefromcatalog;
	}
	public Link getDestvolume() {
		return destvolume;
	}
	public void setDestvolume(Link destvolume) {
		this.destvolume = destvolume;
	}
	public Link getDeletefromversioncatalog() {
		return deleteversionfromcatalog;
	}
	public void setDeletefromversioncatalog(
			Link deletefromversioncatalog) {
		this.deleteversionfromcatalog = deletefromversioncatalog;
	}



}
