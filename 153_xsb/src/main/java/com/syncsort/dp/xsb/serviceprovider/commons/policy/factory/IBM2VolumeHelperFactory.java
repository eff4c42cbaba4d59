package com.syncsort.dp.xsb.serviceprovider.commons.policy.factory;

import com.ibm.cdm.ibmsvc2provider.IBMSVC2Provider;
import com.ibm.cdm.ibmsvc2provider.type.IBMSVC2Volume;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBM2VolumeHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** Hands out an IBM2VolumeHelper for a second-generation IBM array (its node) and, where one is meant, one of its volumes. */
@Component
public class IBM2VolumeHelperFactory {

	@Autowired
	private IBMSVC2Provider provider;

	@Autowired
	private CatalogFactory catalogFactory;

	public IBM2VolumeHelper getVolumeHelper(IBM2ProviderNode node, IBMSVC2Volume volume) {
		return new IBM2VolumeHelper(node, volume, provider, catalogFactory);
	}
}
