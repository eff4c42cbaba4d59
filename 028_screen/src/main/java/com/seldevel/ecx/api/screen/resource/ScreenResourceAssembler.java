package com.seldevel.ecx.api.screen.resource;

import com.seldevel.ecx.api.screen.controller.ScreenController;
import com.seldevel.ecx.api.screen.domain.Screen;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Service;

/**
 * Assembler for converting the internal {@link Screen} representation into the
 * external, REST resource. Also wraps a list of screen resources into a
 * single resource with a self link.
 */
@Service
public class ScreenResourceAssembler {

    /**
     * Resolves each screen's display name from its translation key during conversion.
     */
    @Autowired
    private Translator translator;

    /**
     * Wraps a list of {@link ScreenResource} objects, typically obtained by
     * applying {@link #toResource(Screen)} on each of list elements, into an
     * instance of {@link ScreensResource} and further adding self links to
     * the resource.
     * @param screens The list of resources for the screens.
     * @return The body for the screens resource instance.
     * @see #toResource(Screen)
     */
    public ScreensResource toResources(List<ScreenResource> screens) {
        ScreensResource resource = new ScreensResource();
        resource.setScreens(screens);
        // The total is the size of the list passed in, so after the controller's filtering it
        // counts only the screens the user may view.
        resource.setTotal(screens.size());
        BaseResourceLinks links = new BaseResourceLinks();
        // WebMvcLinkBuilder builds the link from the current request's base URI and the
        // controller's mapping. It therefore needs an active request context.
        Link selfLink =
            WebMvcLinkBuilder.linkTo(ScreenController.class).withSelfRel();
        links.setSelf(selfLink);
        resource.setLinks(links);
        return resource;
    }

    /**
     * Builds an external {@link ScreenResource} instance directly from the
     * domain internal {@link Screen} instance and adds links for it too.
     * @param screen The domain screen to be converted into a resource.
     * @return Output screen resource built from the same data in the screen.
     */
    public ScreenResource toResource(Screen screen) {
        ScreenResource resource = new ScreenResource();
        resource.setScreenId(screen.getId());
        resource.setName(
            translator.translateByKey(screen.getNameTranslationKey()));
        // The RBAC path is exposed here even though Screen hides it from its own JSON.
        resource.setRbacPath(screen.getRbacPath());
        ScreenResource.ScreenResourceLinks links =
            new ScreenResource.ScreenResourceLinks();
        // The per-screen links depend only on the screen id.
        links.buildLinks(screen.getId());
        resource.setLinks(links);
        return resource;
    }

    /**
     * Computes and returns the RBAC path associated to a screen, built from
     * the internal ID of the screen.
     * @param id The ID of the screen for which to calculate the path.
     * @return The RBAC path which will be checked for permissions on the
     *      screen.
     */
    public static String computeRbacPath(String id) {
        // This must stay identical to Screen.getRbacPath. Otherwise paths computed here would
        // differ from the ones the controller checks permissions against.
        return "root:0/screen:0/screen:" + id;
    }

}
