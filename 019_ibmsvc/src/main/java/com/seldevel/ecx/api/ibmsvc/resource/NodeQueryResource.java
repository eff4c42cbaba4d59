package com.seldevel.ecx.api.ibmsvc.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * The answer of a catalog query; NodeVersionCopySitesResource adds the sites found.
 */
public class NodeQueryResource extends BaseResourceSupport {
}
