package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * An element of a versions list, as the versions name mix-ins declare it. The lists hold the
 * per-type version resources of VersionsResourceAssembler, which carry the object's fields, so this
 * declares none of its own.
 */
public class VersionResource extends BaseResourceSupport {
}
