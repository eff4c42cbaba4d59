/*
 * Wraps a collection of LUN version resources for JSON output. Because the field is marked
 * @JsonUnwrapped, Jackson writes the collection's properties straight into this object instead of
 * nesting them. The ECMixIn list names LunVersionsResourceNameMixin, whose annotation puts the
 * element list under the name versions.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
* a container resource for all emcvnx lun version
*
**/
@ECDefaultVisibility
@ECMixIn(classes =
{ CollectionResource.class, LunVersionsResourceNameMixin.class, EMCVNXLun.class,
        DTOProviderBaseIgnoreMixin.class })
public class LunVersionsResource {
      @JsonUnwrapped
      private CollectionResource<LunResource> versions;
  
      public CollectionResource<LunResource> getVersions() {
            return versions;
      }
  
      public void setVersions(CollectionResource<LunResource> versions) {
            this.versions = versions;
      }
}
