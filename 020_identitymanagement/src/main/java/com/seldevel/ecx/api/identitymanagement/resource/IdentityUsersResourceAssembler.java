/*
 * Turns an array of identity users into a paged collection resource. toResource first narrows the
 * array with the optional JSON filters, then converts each remaining user through the single-user
 * assembler. It builds the collection links, removes the create link when the caller lacks create
 * permission on the credential path, and adds page links. The filtering honours "id" and "type"
 * properties with equal, not-equal, in and not-in operators; a user is kept only if it passes
 * every usable filter.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.seldevel.ecx.api.identitymanagement.rbac.Authorize;
import com.seldevel.ecx.api.identitymanagement.rbac.Path;
import com.seldevel.ecx.api.identitymanagement.rbac.Permission;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityUsersResourceAssembler {

    @Autowired
    private IdentityUserResourceAssembler identityUserResourceAssembler;

    @Autowired
    private Authorize authorize;

    /**
     * The page links and collection resource use the filtered count, so totals reflect the users
     * left after filtering, not the size of the input array.
     */
    public IdentityUsersResource toResource(HttpServletRequest httpServletRequest, IdentityUser[] identityUsers,
            BaseQueryOptions queryOptions, JsonFilters filters) {
        IdentityUsersResource userResource=new IdentityUsersResource();
        List<IdentityUserResource> userResources = new ArrayList<>();
        identityUsers = filterUsers(identityUsers, filters);
        for (IdentityUser identityUser: identityUsers) {
            userResources.add(identityUserResourceAssembler.toResource(httpServletRequest,identityUser));
        }
        IdentityUsersResourceLinks identityUsersResourceLinks = new IdentityUsersResourceLinks();
        identityUsersResourceLinks.buildLinks();
        // The create link is set by buildLinks and then cleared here, so a caller without create
        // permission on the credential path never sees it.
        if (!authorize.hasPermission(Path.getIdentityPath("credential"), Permission.CREATE))
            identityUsersResourceLinks.setCreate(null);
        ResourceUtility.addPageLinksWithTotal(identityUsersResourceLinks, IdentityController.class, userResources.size(), queryOptions);
        userResource.setUsers(ResourceUtility.buildCollectionResource(userResources, identityUsersResourceLinks, queryOptions, IdentityController.class));
        return userResource;
    }

    /**
     * Example: with filters type = "local" and id in ["a","b"], a local user with id "c" passes
     * the first filter but fails the IN test and is left out.
     */
    private IdentityUser[] filterUsers(IdentityUser[] identityUsers, JsonFilters filters) {

        //iterate and drop every user that fails any filter on the "id" or "type" property
        List<IdentityUser> filteredIdentityUsers = new ArrayList<>();
        // With no filters, or an empty filter array, the input array is returned as is, so null
        // entries survive only in that case.
        if ((filters != null) && (filters.getFilters() != null) && (filters.getFilters().length > 0)) {
            for (IdentityUser identityUser : identityUsers) {
                // Null users are dropped whenever filtering runs.
                if (identityUser == null) continue;
                boolean excluded = false;
                for (JsonFilterWithOp jsonFilterWithOp : filters.getFilters()) {
                    // A filter with no operator is ignored rather than treated as a failure.
                    if ((jsonFilterWithOp == null) || (jsonFilterWithOp.getOp() == null)) continue;
                    String target = null;
                    if (jsonFilterWithOp.getProperty().equals("id")) {
                        target = identityUser.getId();
                    } else if (jsonFilterWithOp.getProperty().equals("type")) {
                        target = identityUser.getType();
                    } else {
                        // Filters on any property other than "id" or "type" have no effect on the
                        // result.
                        continue; //useless filter
                    }

                    //then test it
                    if (jsonFilterWithOp.getOp().equals(FilterOperator.EQUAL.toString())) {
                        // A user with no value for the property never passes an equality test.
                        if ((target == null) || (!target.equals(jsonFilterWithOp.getValue()))) excluded = true;
                    } else if (jsonFilterWithOp.getOp().equals(FilterOperator.NOT_EQUAL.toString())) {
                        // A missing value always passes a not-equal test.
                        if ((target != null) && (target.equals(jsonFilterWithOp.getValue()))) excluded = true;
                    } else {
                        // Any operator other than equal or not-equal needs a value list; a missing
                        // list or one that throws while being read makes the filter be skipped.
                        List<String> ids = null;
                        try {
                            ids = jsonFilterWithOp.getValueList();
                            if (ids == null) continue; //filter not well formed
                        } catch (Exception e) {
                            continue;
                        }
                        if (jsonFilterWithOp.getOp().equals(FilterOperator.IN.toString())) {
                            if ((target == null) || (!ids.contains(target))) excluded = true;
                        } else if (jsonFilterWithOp.getOp().equals(FilterOperator.NOT_IN.toString())) {
                            // An operator that is neither IN nor NOT_IN, but has a readable list,
                            // excludes nothing.
                            if ((target != null) && (ids.contains(target))) excluded = true;
                        }
                    }
                    // The first failed filter is enough to drop the user, so the remaining filters
                    // are not checked.
                    if (excluded)
                        break;
                }

                if (!excluded) filteredIdentityUsers.add(identityUser);
            }
            return filteredIdentityUsers.toArray(new IdentityUser[]{});
        } else return identityUsers;
    }
}
