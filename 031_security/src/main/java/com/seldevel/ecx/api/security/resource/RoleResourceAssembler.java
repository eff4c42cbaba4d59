/*
 * Builds role API resources from stored role records. It copies the id, name, description and RBAC
 * path, resolves a display name, and groups the role's permissions by virtual resource. It then
 * attaches links whose edit and delete entries depend on the injected RoleRbac. Each permission id
 * costs one DAO lookup, so large roles mean many reads.
 */
package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.RoleController;
import com.seldevel.ecx.api.security.controller.RoleRbac;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.UriTemplate;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class RoleResourceAssembler {

    @Autowired
    private RbacPermissionDAO rbacPermissionDAO;

    @Autowired
    private RoleRbac rbac;

    @Autowired
    private AssocLib assocLib;

    @Autowired
    private Translator translator;

    /**
     * This is an inner, non-static class so that it can use the enclosing assembler's assocLib and
     * rbac. It must therefore be created from an assembler instance.
     */
    public class RoleResourceLinks extends BaseResourceLinks {

        /**
         * Self, up and usedby links are always set. The usedby link points at the usage lookup URL
         * built from the request's server part. For id "7", self is the RoleController base plus
         * "/role/7" and up is the base plus "/role".
         */
        void buildLinks(HttpServletRequest request, String id, boolean cannedRole) {
            WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(RoleController.class);

            setSelf(
                controllerLink
                    .slash("role")
                    .slash(id)
                    .withSelfRel()
            );
            setUp(controllerLink
                .slash("role")
                .withRel("up")
            );

            String usedByUrl = assocLib.getUrlToFindResourceUsage(HttpUtil.getServerPart(request), "role", id);
            this.setUsedby(Link.of(UriTemplate.of(usedByUrl), LinkRelation.of("related")));

            // Canned roles never get edit or delete links, whatever permissions the caller holds.
            // For other roles, each link needs its own permission check on this id.
            if (!cannedRole) {
                if (rbac.hasPermission(id, "role.edit")) {
                    setEdit(
                        controllerLink
                            .slash("role")
                            .slash(id)
                            .withRel("update")
                    );
                }
                if (rbac.hasPermission(id, "role.delete")) {
                    setDelete(
                        controllerLink
                            .slash("role")
                            .slash(id)
                            .withRel("delete")
                    );
                }
            }
        }
    }

    /**
     * Reads each permission by name and buckets it under its virtual resource name, then builds
     * one VirtualResource per bucket. For example, three permissions where two belong to "job" and
     * one to "system" yield a single "job" entry with two permissions. The output follows HashMap
     * key order, so it has no fixed sequence.
     */
    private List<VirtualResource> mapPermissionsToVirtualResources(List<String> permissionIds) {
        Map<String, List<RbacPermissionDTO>> permissionsMap = new HashMap<>();
        for (String permissionIdStr : permissionIds) {
            RbacPermissionDTO permissionData = rbacPermissionDAO.readByName(permissionIdStr);
            String virtualResName = permissionData.getVirtResName();

            // The match ignores case, so "System" and "SYSTEM" are skipped too.
            if (virtualResName.equalsIgnoreCase("system")) { // ignore system permission.
                continue;
            }

            // The bucket is created on the first permission seen for a resource; later permissions
            // of the same resource are appended to it.
            if (!permissionsMap.containsKey(virtualResName)) {
                permissionsMap.put(virtualResName, new ArrayList<>());
            }
            permissionsMap.get(virtualResName).add(permissionData);
        }

        List<VirtualResource> vresources = new ArrayList<>();
        for (String entry : permissionsMap.keySet()) {
            VirtualResource vresource = VirtualResource.toResource(entry, permissionsMap.get(entry),
                    translator);
            vresources.add(vresource);
        }
        return vresources;
    }

    /**
     * The string form of the role id is used for the resource id, the RBAC path and every link.
     * This keeps the id in all three identical.
     */
    public RoleResource toResource(HttpServletRequest request, RoleDTO role) {
        RoleResource resource = new RoleResource();

        String roleId = role.getId().toString();
        resource.setRoleId(roleId);
        resource.setName(role.getRoleName());
        resource.setDescription(role.getComment());
        resource.setRbacPath(RoleRbac.getRbacPath(roleId));
        resource.setDisplayName(getDisplayName(role));

        List<String> permissionIds = role.getPermissionIds();
        List<VirtualResource> vresources = mapPermissionsToVirtualResources(permissionIds);
        resource.setVirtualResources(vresources);
        // The same canned flag both labels the role BUILTIN and, in buildLinks, suppresses its
        // edit and delete links.
        if (role.getIsCanned()) {
            resource.setType("BUILTIN");
        } else {
            resource.setType("CUSTOM");
        }

        RoleResourceLinks links = new RoleResourceLinks();
        links.buildLinks(request, roleId, role.getIsCanned());
        resource.setLinks(links);

        return resource;
    }

    /**
     * Roles with no translation key show their stored role name. Otherwise the key is translated,
     * so the display name can differ from the name field.
     */
    private String getDisplayName(RoleDTO role) {
        String key = role.getDisplayNameTranslationKey();
        if (key == null) {
            return role.getRoleName();
        }
        return translator.translateByKey(key);
    }
}
