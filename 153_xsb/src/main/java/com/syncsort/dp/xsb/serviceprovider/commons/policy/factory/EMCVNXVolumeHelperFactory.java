package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Hands out an EMCVNXVolumeHelper for an EMC VNX array (its node) and, where one is meant, one of its LUNs or file systems. */
@Component
public class EMCVNXVolumeHelperFactory {

	@Autowired
	private EMCVNXProvider provider;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private PreferenceService preferenceService;

	public EMCVNXVolumeHelper getVolumeHelper(EMCVNXProviderNode node, DTOProviderBase volume) {
		return new EMCVNXVolumeHelper(node, volume, provider, catalogFactory, preferenceService);
	}
}
