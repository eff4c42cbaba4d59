/*
 * The data is carried by public fields, not only by the accessors, because PbmXmlGenDom fills
 * reply objects through public fields named after the XML elements.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

/**
 * A capability's id within its namespace.
 */
public class PbmCapabilityMetadataUniqueId extends DynamicData {

	public String namespace;

	public String id;

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
