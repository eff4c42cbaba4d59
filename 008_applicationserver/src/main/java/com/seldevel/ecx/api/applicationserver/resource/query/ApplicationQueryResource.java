/*
 * Empty query-resource base that adds nothing to BaseResourcesSupport; VersionCopySitesResource
 * extends it.
 */
package com.seldevel.ecx.api.applicationserver.resource.query;

import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;

public class ApplicationQueryResource extends BaseResourcesSupport  {
}
