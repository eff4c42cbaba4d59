/*
 * Builds the self, up, edit and delete links for a single application template under the
 * SpecController "application" path.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationTemplateResourceLinks extends BaseResourceLinks {
    private static String APPLICATION = "application";
    
    /**
     * ApplicationTemplateResourceLinks rel:self, up, edit, delete
     */
    public void buildLinks(String id, BaseQueryOptions queryOptions){
        WebMvcLinkBuilder controllerLink = null;
        String paramStr = null;
        Link up = null;
        Link self = null;
        Link delete = null;
        Link edit = null;
        // Every link starts from the controller's base URL plus "/application"; for id "42", self,
        // edit and delete all resolve to .../application/42.
        controllerLink = WebMvcLinkBuilder.linkTo(SpecController.class).slash(APPLICATION);
        self = controllerLink.slash(id).withSelfRel();
        // Given query options, "up" gets their non-pagination parameters appended as a path
        // segment; otherwise it is the bare collection URL.
        if(queryOptions != null){
            paramStr = queryOptions.getNonPaginationParamsStr();
            up = controllerLink.slash(paramStr).withRel("up");
        }else{
            up = controllerLink.withRel("up");
        }
        delete = controllerLink.slash(id).withRel("delete");
        edit = controllerLink.slash(id).withRel("edit");
        this.setSelf(self);
        this.setUp(up);
        this.setDelete(delete);
        this.setEdit(edit);
    }
}
