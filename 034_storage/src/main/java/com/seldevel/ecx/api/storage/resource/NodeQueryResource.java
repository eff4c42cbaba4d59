package com.seldevel.ecx.api.storage.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * Resource that represents a storage query response.
 */
public class NodeQueryResource extends BaseResourceSupport {
}
