package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.SourceEnumertator;

/**
 * Source enumerator for applications; its only override hands source creation straight to the
 * parent class.
 */
public class AppSourceEnumerator extends SourceEnumertator {

	public AppSourceEnumerator(CatalogCache cache, String siteId) {
		super(cache, siteId);
	}

	@Override
	protected SourceEnumertator.Source newSource(PolicySpecTypes.Source source, String vAppHref) {
		return super.newSource(source, vAppHref);
	}
}
