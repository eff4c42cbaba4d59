/*
 * Turns one HypervisorRecoveryPoint into a RecoverypointResource. Fields are copied generically
 * and the id is taken from the primary key. The snapshot links stored on the domain object are
 * then handed, together with the object link, to RecoverypointResourceLinks.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.HypervisorRecoveryPoint;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class RecoverypointResourceAssembler {

	/**
	 * objectIdLink may be null, and in that case the resource gets no up link.
	 */
	public RecoverypointResource toResource(HypervisorRecoveryPoint recoverypoint, String hyperId, WebMvcLinkBuilder objectIdLink, String from) {
		return buildResource(recoverypoint, hyperId,objectIdLink,from);
	}

	private RecoverypointResource buildResource(HypervisorRecoveryPoint recoverypoint, String hyperId, WebMvcLinkBuilder objectIdLink, String from) {
		RecoverypointResource resource = ResourceUtility.buildResourceFromDomainObject(recoverypoint, RecoverypointResource.class);
		resource.setHypervisorId(hyperId);
		// The id comes from the primary key and is read back as the recovery point segment of the
		// self link.
		resource.setId(recoverypoint.getPrimaryKey());
		
		String id = resource.getId();
		// These five values are passed on untyped and cast to Link when set, so each must be a
		// Link or null.
		Object netappSnapshotsLink = recoverypoint.getNetappSnapshotsLink();
		Object vmSnapshotsLink = recoverypoint.getVmSnapshotsLink();
		Object ibmFlashCopiesLink = recoverypoint.getIbmFlashCopiesLink();
		Object cloudSnapshotsLink = recoverypoint.getCloudSnapshotsLink();
		Object storageSnapshotsLink = recoverypoint.getStorageSnapshotsLink();
		RecoverypointResourceLinks links = new RecoverypointResourceLinks(hyperId, from);
		links.buildLinks(hyperId, id, objectIdLink, from, netappSnapshotsLink, vmSnapshotsLink, ibmFlashCopiesLink, cloudSnapshotsLink, storageSnapshotsLink);
   
		resource.setLinks(links);
		return resource;
	}

}
