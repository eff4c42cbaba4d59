package com.seldevel.ecx.api.security.resource;

import com.seldevel.ecx.api.security.controller.ResourcePoolController;
import com.seldevel.ecx.api.security.controller.ResourcePoolRbac;
import com.seldevel.ecx.api.security.domain.PoolEntity;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dto.PoolEntityDTO;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.UriTemplate;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class PoolResourceAssembler {

    private static final Logger logger = LoggerFactory.getLogger(PoolResourceAssembler.class);

    /**
     * This is the translation key to be used if the display name of a resource pool is unknown
     */
    private static final String UNKNOWN_DISPLAY_NAME_TRANSLATION_KEY = "RESOURCE_POOL_DISPLAY_NAME_UNKNOWN";

    //metadata key holding the name of the entity
    private static final String NAME_KEY = "name";

    //metadata key holding the translation key of the entity's name.
    // fallback is the NAME_KEY.
    private static final String NAME_TRANSLATION_KEY_KEY = "nameTranslationKey";

    @Autowired
    private ResourcePoolRbac rbac;

    @Autowired
    private AssocLib assocLib;

    @Autowired
    private Translator translator;

    /**
     * Links for one pool. Self, up and usedby are always set. Edit and delete are added only for
     * pools that are not canned, and only when rbac grants the matching permission on that id.
     */
    public class PoolResourceLinks extends BaseResourceLinks {
        void build(HttpServletRequest request, String id, boolean isCanned) {
            WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ResourcePoolController.class);
            this.setSelf(
                controllerLink
                    .slash("resourcepool")
                    .slash(id)
                    .withSelfRel()
            );
            this.setUp(controllerLink
                .slash("resourcepool")
                .withRel("up")
            );

            // The usage URL is built from the server part of the incoming request, so it follows
            // whatever server address the caller used.
            String usedByUrl = assocLib.getUrlToFindResourceUsage(HttpUtil.getServerPart(request),
                    "resourcepool", id);
            this.setUsedby(
                Link.of(UriTemplate.of(usedByUrl), LinkRelation.of("related"))
            );

            // Canned pools never get edit or delete links, whatever permissions the caller holds.
            if (!isCanned) {
                if (rbac.hasPermission(id, "resourcepool.edit")) {
                    this.setEdit(
                        controllerLink
                            .slash("resourcepool")
                            .slash(id)
                            .withRel("update")
                    );
                }
                if (rbac.hasPermission(id, "resourcepool.delete")) {
                    this.setDelete(
                        controllerLink
                            .slash("resourcepool")
                            .slash(id)
                            .withRel("delete")
                    );
                }
            }
        }
    }

    /**
     * Maps a pool DTO to its API resource. pool.getResources() must not be null, or the loop
     * throws a NullPointerException. Custom entities are left out, so the resource list can be
     * shorter than the stored one.
     */
    public ResourcePoolResource toResource(HttpServletRequest request, ResourcePoolDTO pool) {
        ResourcePoolResource resource = new ResourcePoolResource();
        String poolId = String.valueOf(pool.getId());
        resource.setResourcePoolId(poolId);
        resource.setName(pool.getResourcePoolName());
        resource.setDescription(pool.getComment());
        resource.setRbacPath(ResourcePoolRbac.getRbacPath(poolId));

        List<PoolEntity> entityResources = new ArrayList<>();
        for (PoolEntityDTO poolEntityDTO : pool.getResources()) {
            //only the non-custom resources are exposed to the user
            if (!poolEntityDTO.isCustom()) {
                PoolEntity poolEntity = PoolEntity.fromDTO(poolEntityDTO);
                // Resolves the display name before the translation key is stripped, because
                // setDisplayName reads nameTranslationKey from the same metadata.
                setDisplayName(poolEntity);
                // Must stay after setDisplayName: if swapped, every entity with only a translation
                // key falls back to name or to the unknown label.
                removeDisplayNameTranslationKey(poolEntity);
                entityResources.add(poolEntity);
            }
        }
        resource.setResources(entityResources);

        PoolResourceLinks links = new PoolResourceLinks();
        links.build(request, poolId, pool.isCanned());
        resource.setLinks(links);
        return resource;
    }

    /**
     * Sets the display name of the provided Pool Entity.
     * In order to do this, the function checks the metadata of the pool entity.
     * The metadata of a pool entity should contain either a nameTranslationKey key or a
     * name key.
     * If the metadata contains a nameTranslationKey, then its value is translated with the
     * Translator and the result is set as the display name of the pool entity.
     * Otherwise, if the metadata contains a name key, its value is used as the display name.
     * If neither is present, then the translation of the default translation key
     * (RESOURCE_POOL_DISPLAY_NAME_UNKNOWN) is set as the display name.
     *
     * @param poolEntity a Pool Entity whose display name needs to be set
     */
    private void setDisplayName(PoolEntity poolEntity) {
        // A null entity is left alone rather than failing the whole pool.
        if (poolEntity == null) {
            return;
        }
        Map<String, String> metadata = poolEntity.getMetadata();
        // The translation key wins over name. For example, metadata {name: "vm1",
        // nameTranslationKey: "K"} gets the translation of K, not "vm1".
        if (metadata != null && metadata.containsKey(NAME_TRANSLATION_KEY_KEY)) {
            String key = metadata.get(NAME_TRANSLATION_KEY_KEY);
            poolEntity.setDisplayName(translator.translateByKey(key));
        } else if (metadata != null && metadata.containsKey(NAME_KEY)) {
            poolEntity.setDisplayName(metadata.get(NAME_KEY));
        } else {
            poolEntity.setDisplayName(translator.translateByKey(UNKNOWN_DISPLAY_NAME_TRANSLATION_KEY));
        }
    }

    /**
     * Removes the display name translation key from a pool entity. This shouldn't be
     * sent to the user.
     * @param poolEntity a Pool Entity containing information about a resource
     */
    private void removeDisplayNameTranslationKey(PoolEntity poolEntity) {
        if (poolEntity == null) {
            return;
        }
        Map<String, String> metadata = poolEntity.getMetadata();
        if (metadata != null) {
            // Only the translation key is removed, so name stays in the metadata sent back. This
            // changes the entity's own map in place.
            poolEntity.getMetadata().remove(NAME_TRANSLATION_KEY_KEY);
        }
    }
}
