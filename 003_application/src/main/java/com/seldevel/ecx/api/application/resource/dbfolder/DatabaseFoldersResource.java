/*
 * Wraps an already built collection of database folder resources so that, when serialized, the
 * list appears under the key "folders" and null fields are left out.
 */
package com.seldevel.ecx.api.application.resource.dbfolder;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class DatabaseFoldersResource extends CollectionResource<DatabaseFolderResource>   {
    /**
     * Takes over elements, links, page and total from the given collection, which must not be
     * null.
     */
    public DatabaseFoldersResource(final CollectionResource<DatabaseFolderResource> cRes) {
        super();        
        this.setElements(cRes.getElements());
        this.setLinks(cRes.getLinks());        
        this.setPage(cRes.getPage());
        this.setTotal(cRes.getTotal());
    }

    @Override
    @JsonProperty("folders")
    public List<DatabaseFolderResource> getElements() {
        return super.getElements();
    }
}
