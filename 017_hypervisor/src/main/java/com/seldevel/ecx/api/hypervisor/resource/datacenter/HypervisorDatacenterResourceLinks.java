package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links for one datacenter. buildLinks and buildCatalogLinks fill different subsets, and any field
 * a call does not set stays null. buildLinks never sets vms or livenetworks.
 */
public class HypervisorDatacenterResourceLinks extends CommonResourceLinks {
	private Link hypervisor;
	private Link vms;
	private Link tags;
	private Link networks;
	private Link livenetworks;
	
	public Link getHypervisor() {
		return hypervisor;
	}

	public Link getTags() {
		return this.tags;
	}
	
	public void setTags(Link tags) {
		this.tags = tags;
	}

	public void buildLinks( String hypervisorId, String id ) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo( HypervisorController.class );
		// the related link points to the hypervisor from which we got this datacenter
		hypervisor = builder.slash( hypervisorId ).withRel("related");
		// Parent link is the attached hypervisor of the datacenter
		Link up = builder.slash( hypervisorId ).withRel("up");
		// self link is the datacenter for this hypervisor
		Link self = builder.slash( hypervisorId ).slash( "datacenter" ).slash( id ).withSelfRel();
		// link to other entity (tags)
		tags = builder.slash( hypervisorId ).slash( "datacenter" ).slash( id ).slash( "tag" ).withSelfRel();
		// link to related entity (network)
		networks = builder.slash(hypervisorId).slash( "datacenter").slash(id).slash("network").withRel("related");
		
		setUp( up );
		setSelf( self );
	}
	
	/**
	 * Catalog variant. fromParam becomes the last path segment of most links, so the caller's
	 * query context carries over to them.
	 */
	public void buildCatalogLinks( String hypervisorId, String id, String fromParam ) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo( HypervisorController.class );
		// the related link points to the hypervisor group that contains this datacenter
		hypervisor = builder.slash( hypervisorId ).slash( fromParam ).withRel("related");
		// Parent link is the attached hypervisor of the datacenter
		Link up = builder.slash( hypervisorId ).slash( fromParam ).withRel("up");
		// self link is the datacenter for this hypervisor
		Link self = builder.slash( hypervisorId ).slash( "datacenter" ).slash( id ).slash( fromParam ).withSelfRel();
		
		// link to supported options for this resource
		Link options = builder.slash( hypervisorId ).slash( "datacenter").slash( id ).slash( "options" ).slash( fromParam ).withSelfRel();
		// link to other entity (tags)
		tags = builder.slash( hypervisorId ).slash( "datacenter" ).slash( id ).slash( "tag" ).slash( fromParam ).withSelfRel();
		// link to related entity (network)
		networks = builder.slash(hypervisorId).slash( "datacenter").slash(id).slash("network").slash(fromParam).withRel("related");
		// link to related entity (liveNetwork)
		livenetworks = builder.slash(hypervisorId).slash( "datacenter").slash(id).slash("network").withRel("related");
		// link to all VMs in this datacenter
		String resource = "vm";
		// Selects VMs whose datacenter.key equals this datacenter's id. For id "dc1" this is
		// [{"property":"datacenter.key","op":"=","value":"dc1"}] before encoding.
		String datacenterfilter = "[{\"property\":\"datacenter.key\",\"op\":\"=\",\"value\":\"" + id+ "\"}]";
		try {
			// Encoding lets the JSON's quotes, brackets and braces travel as a query value. UTF-8
			// is always supported by the JVM, so the checked exception never occurs.
			datacenterfilter=URLEncoder.encode(datacenterfilter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// The "&filter=" join assumes fromParam already holds a query string. The combined value
		// is added as a single path segment.
		String vmQueryParam = fromParam + "&filter=" + datacenterfilter;
		vms = builder.slash( hypervisorId ).slash( resource ).slash(vmQueryParam).withRel("related");
		
		setUp( up );
		setSelf( self );
		setOptions( options );
	}
	
	public Link getNetworks() {
		return networks;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	public Link getLivenetworks() {
		return livenetworks;
	}

	public void setLivenetworks(Link livenetworks) {
		this.livenetworks = livenetworks;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}
	
}
