/*
 * Immutable holder for the sorters, embed option and raw request parameters of one request. It is
 * passed through the assemblers and paginator, and it is converted into BaseQueryOptions for the
 * paging utilities.
 */
package com.seldevel.ecx.api.catalog.restore.resource;

import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {

    private final Sorters sorters;
    private final Embed embed;
    private final Map<String, Object> requestParams;

    public RequestParameters(Sorters sorters, Embed embed, Map<String, Object> requestParams) {
        this.sorters = sorters;
        this.embed = embed;
        this.requestParams = requestParams;
    }

    /**
     * The sorters and embed are null, and the parameter map is a fresh mutable map.
     */
    public static RequestParameters empty() {
        return new RequestParameters(null, null, new HashMap<>());
    }

    public Sorters getSorters() {
        return sorters;
    }

    public Embed getEmbed() {
        return embed;
    }

    public Map<String, Object> getRequestParams() {
        return requestParams;
    }

    /**
     * The second BaseQueryOptions argument is always passed as null; the other three fields are
     * passed through unchanged.
     */
    public BaseQueryOptions toQueryOptions() {
        return new BaseQueryOptions(requestParams, null, sorters, embed);
    }

}
