package com.seldevel.ecx.api.catalog.restore.resource.paging;

import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;

/**
 * When it is part of paged resource, only next, prev, firstPage and lastPage are used.
 */
public class PageLinks extends BaseResourceLinks {

    /**
     * Writes only the four page entries into links. Self and the other BaseResourceLinks values
     * are not copied.
     */
    public void applyTo(LinkHash links) {
        links.add("firstPage", getFirstPage());
        links.add("nextPage", getNextPage());
        links.add("prevPage", getPrevPage());
        links.add("lastPage", getLastPage());
    }

}
