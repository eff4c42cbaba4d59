package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A vApp of a vCenter as the catalogs keep it: name, key, parent and metadata path (see DTOProviderBase).
 */
public class VsphereVapp extends DTOProviderBase {
}
