/*
 * Builds the self link for a datacenter collection, relative to the hypervisor controller's
 * mapping. When both a parent type and a parent ID are given, the path is nested under them. For
 * example, "5", "folder" and "7" give 5/folder/7/datacenter. The catalog variant appends the from
 * parameter as a final segment.
 */
package com.seldevel.ecx.api.hypervisor.resource.datacenter;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HypervisorDatacentersResourceLinks extends BaseResourceLinks {
	public void buildLinks( String hypervisorId, String parentType,  String parentId ) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;
		// Both values must be non-null; if only one is given, the flat path below is used.
		if ( parentType != null && parentId != null ){
			self = builder.slash(hypervisorId).slash( parentType ).slash( parentId ).slash("datacenter").withSelfRel();
		}
		else {
			self = builder.slash( hypervisorId ).slash( "datacenter" ).withSelfRel();	
		}
		setSelf( self );
	}

	public void buildCatalogLinks( String hypervisorId, String parentType,  String parentId, String fromParam ) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link self = null;
		if ( parentType != null && parentId != null ){
			// A null fromParam is passed to slash as well, so the caller decides whether that
			// segment is meaningful.
			self = builder.slash( hypervisorId ).slash( parentType ).slash( parentId ).slash("datacenter").slash( fromParam ).withSelfRel();
		} else {
			self = builder.slash( hypervisorId ).slash( "datacenter" ).slash( fromParam ).withSelfRel();	
		}

		setSelf( self );
	}	

}
