package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Hands out an IBMVolumeHelper for an IBM SVC array (its node) and, where one is meant, one of its volumes. */
@Component
public class IBMVolumeHelperFactory {

	@Autowired
	private IBMSVCProvider provider;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private PreferenceService preferenceService;

	public IBMVolumeHelper getVolumeHelper(IBMProviderNode node, IBMSVCVolume volume) {
		return new IBMVolumeHelper(node, volume, provider, catalogFactory, preferenceService);
	}
}
