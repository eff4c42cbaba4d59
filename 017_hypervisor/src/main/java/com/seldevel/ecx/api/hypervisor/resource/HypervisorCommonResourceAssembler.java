/*
 * Builds the REST response that describes resolved association options for a hypervisor catalog
 * path. toResource copies the options, adds a translated warning when the ResolvedOptions report
 * collisions, and converts the collision map into resource objects under the same keys. It also
 * attaches links derived from the path objects and the HypervisorCatalogController mapping. The
 * injected translator is the only state, and it is used only when collisions exist.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorCatalogController;
import com.seldevel.ecx.api.hypervisor.resource.translation.TranslationKeys;
import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.Collision;
import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.resource.AssociationResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ResponseMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorCommonResourceAssembler {

    @Autowired
    private Translator translator;

    public AssociatedOptionsResource toResource(List<String> pathObjects, ResolvedOptions resolvedOptions, String fromParam) {
        AssociatedOptionsResource associatedOptionsResource = new AssociatedOptionsResource();

        AssociationResourceLinks passthroughAssociationsResourceLinks =
                new AssociationResourceLinks();
        // The sub-path is built from pathObjects against HypervisorCatalogController. It is then
        // passed with fromParam to buildCatalogLinks on the same links object that is attached to
        // the resource below.
        String getLink = passthroughAssociationsResourceLinks.buildSubPath(pathObjects, HypervisorCatalogController.class);
        passthroughAssociationsResourceLinks.buildCatalogLinks(getLink,
                fromParam);

        associatedOptionsResource.setOptions(resolvedOptions.getOptions());
        associatedOptionsResource.setResponseMessage(getResponseMessage(resolvedOptions));
        associatedOptionsResource.setCollisions(toCollisionsResource(resolvedOptions));
        associatedOptionsResource.setLinks(passthroughAssociationsResourceLinks);

        return associatedOptionsResource;
    }

    /**
     * Returns a warning only when there are collisions. The title and body come from translation
     * keys, and the body template receives the target's toString as its single argument. Without
     * collisions it returns null, so the resource carries no message.
     */
    private ResponseMessage getResponseMessage(ResolvedOptions resolvedOptions){
        if (resolvedOptions.hasCollisions()) {
            ResolvedOptions.Target target = resolvedOptions.getTarget();
            String title = translator.translateByKey(TranslationKeys.RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS_TITLE.toString());
            String content = translator.translateByKey(TranslationKeys.RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS_REV1.toString(),
                    new Object[]{target.toString()});

            return new ResponseMessage(content, title, "warning");
        }

        return null;
    }

    /**
     * Keeps each key of the collision map and replaces its value set with resource objects. The
     * keys come from a map and are unique, so toMap cannot hit a duplicate key, and every value it
     * stores is a non-null set.
     */
    private Map<String, Set<AssociatedOptionsResource.AssociatedOptionsCollisionResource>> toCollisionsResource(ResolvedOptions resolvedOptions) {
        return resolvedOptions.getCollisions().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> getCollisionsResourceFor(e.getValue())));
    }

    private Set<AssociatedOptionsResource.AssociatedOptionsCollisionResource> getCollisionsResourceFor(Set<Collision> collisions) {
        return collisions.stream()
                .map(collision ->
                        new AssociatedOptionsResource.AssociatedOptionsCollisionResource(
                                source(collision),
                                collision.getValue()
                        )
                ).collect(Collectors.toSet());
    }

    /**
     * Copies the name, primary key, type and metadata path of the collision's source, so the
     * client can see which source supplied the conflicting value.
     */
    private static AssociatedOptionsResource.AssociatedOptionsCollisionResource.CollisionSourceResource source (
            Collision collision){
        AssociatedOption.Source source = collision.getSource();
        return new AssociatedOptionsResource.AssociatedOptionsCollisionResource.CollisionSourceResource(
                source.getName(),
                source.getPk(),
                source.getType(),
                source.getMetadataPath()
        );
    }
}
