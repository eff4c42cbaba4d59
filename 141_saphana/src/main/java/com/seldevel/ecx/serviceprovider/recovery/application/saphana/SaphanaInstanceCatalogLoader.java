package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;

/**
 * A SAP HANA instance of the catalog, as Cache's: no groups, and the id without its "instance."
 * prefix, up to the next dot.
 */
public class SaphanaInstanceCatalogLoader extends InstanceCatalogLoader {
	private static final String INSTANCE_ID_PREFIX = "instance.";

	public SaphanaInstanceCatalogLoader(Catalog.ApplicationInstance catalogInstance) {
		super(catalogInstance);
	}

	public boolean supportsGroup() {
		return false;
	}

	public String getGroupApiPath() {
		return null;
	}

	public String formatId() {
		String id = getCatalogInstance().getId();
		if (id.startsWith(INSTANCE_ID_PREFIX)) {
			int end = id.indexOf('.', INSTANCE_ID_PREFIX.length());
			return id.substring(INSTANCE_ID_PREFIX.length(), end < 0 ? id.length() : end);
		}
		return id;
	}
}
