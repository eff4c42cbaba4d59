/*
 * Contract for paging a list of resources for a controller. The caller passes the self link lazily
 * and may add path parameters for building page links.
 */
package com.seldevel.ecx.api.catalog.restore.resource.paging;

import com.seldevel.ecx.api.catalog.restore.resource.RequestParameters;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

import org.springframework.hateoas.Link;

public interface Paginator {

    <R extends BaseResourceSupport> PagedResource<R> paginate(SelfLinkFactory selfLinkFactory,
                                                              List<R> resources,
                                                              Class<?> controller,
                                                              RequestParameters requestParams,
                                                              Object... controllerPathParams);

    /**
     * Supplies the self link on demand; assemblers pass lambdas that call their link factory.
     */
    @FunctionalInterface
    public interface SelfLinkFactory {

        Link createLink();

    }

}
