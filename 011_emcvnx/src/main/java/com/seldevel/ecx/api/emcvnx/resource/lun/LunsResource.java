/*
 * Collection of LUN resources built from an existing CollectionResource.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * a container resource for all emcvnx luns
 *
 **/
@ECDefaultVisibility
@ECMixIn(classes =
{ CollectionResource.class, LunsResourceNameMixin.class, EMCVNXLun.class,
        DTOProviderBaseIgnoreMixin.class })
public class LunsResource extends CollectionResource<LunResource> {
    // Takes the elements, links, page and total of the given collection through the inherited
    // setters. A null argument throws NullPointerException at the first getter.
    public LunsResource(CollectionResource<LunResource> luns) {
        setElements(luns.getElements());
        setLinks(luns.getLinks());
        setPage(luns.getPage());
        setTotal(luns.getTotal());
    }
}
