package com.seldevel.ecx.api.emcvnx.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Empty resource placeholder.
 *
 */
public class NodeQueryResource extends BaseResourceSupport {
}
