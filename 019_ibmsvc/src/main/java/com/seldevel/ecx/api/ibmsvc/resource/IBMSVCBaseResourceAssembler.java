package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.domain.IBMSVC;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCRegistar;
import com.seldevel.ecx.api.ibmsvc.domain.IBMSVCStore;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCSiteDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCBaseResourceAssembler {

	@Autowired
	private IBMSVCRegistar ibmSvcRegistar;

	@Autowired
	private IBMSVCStore ibmSvcStore;

	/**
	 * Copies the server's site id onto baseResource and the site name onto resource. A site that
	 * cannot be found leaves the name unset instead of failing the request.
	 */
	public void setSiteInfo(String ibmSvcId, IBMSVCBaseResourceSupport resource, DTOProviderBase baseResource) {
		IBMSVC ibmsvc = ibmSvcRegistar.read(ibmSvcId);
		if (ibmsvc.getSiteId() != null) {
			baseResource.setSiteId(ibmsvc.getSiteId());
			try {
				resource.setSiteName(ibmSvcStore.getSiteName(ibmsvc.getSiteId()));
			} catch (IBMSVCSiteDoesNotExistException e) {
			}
		}
	}
}
