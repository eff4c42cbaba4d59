package com.seldevel.ecx.api.screen.controller;

import com.seldevel.ecx.api.screen.domain.Screen;
import com.seldevel.ecx.api.screen.domain.ScreenRepository;
import com.seldevel.ecx.api.screen.resource.ScreenResource;
import com.seldevel.ecx.api.screen.resource.ScreenResourceAssembler;
import com.seldevel.ecx.api.screen.resource.ScreensResource;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Exposes methods for fetching the static list of the screens in the new UI.
 * <p>
 * The screens are loaded using {@link ScreenRepository}. The controller then
 * keeps only the screens the current user has permission to view, converting
 * each object to an instance of {@link ScreenResource} and finally wrapping
 * them all into an instance of {@link ScreensResource}.
 */
@Controller
public class ScreenController {

    /** Authorization library used for checking permissions on screens. */
    @Autowired
    private AuthorizationLib authorizationLib;

    /** The repository used for loading the set of all screens. */
    @Autowired
    private ScreenRepository repository;

    /**
     * Turns each visible Screen into a ScreenResource, then wraps the filtered list into one
     * ScreensResource.
     */
    @Autowired
    private ScreenResourceAssembler assembler;

    /**
     * Retrieves and returns the currently visible screens as a body composed of
     * a self link and a list representing the actual screens, each with its
     * own links.
     * @return A wrapper resource for the list of visible screen resources,
     *      including link information.
     * @see Screen the domain model for an individual entry.
     * @see ScreenResource the HTTP REST version of the previous model.
     * @see ScreenResourceAssembler which implements the actual conversion
     *      methods from domain model to REST resources.
     */
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public ResponseEntity<ScreensResource> listScreens() {
        List<ScreenResource> screensResources = new ArrayList<>();
        // The repository applies no permissions, so all filtering happens in this loop. An empty
        // list still gives an OK response with total 0.
        List<Screen> screens = repository.findAllScreens();

        for (Screen screen : screens) {
            try {
                // A denied "screen.view" permission only skips that screen, and the request still
                // succeeds. Any other exception from the check propagates and fails the whole
                // request.
                authorizationLib.assertPermission(screen.getRbacPath(),
                    "screen.view");
            } catch (XSBAuthorizationException e) {
                continue;
            }

            ScreenResource screenResource = assembler.toResource(screen);
            screensResources.add(screenResource);
        }

        // The status is always OK, even when the user may view none of the screens.
        return new ResponseEntity<ScreensResource>(
            assembler.toResources(screensResources),
            HttpStatus.OK);
    }

    /**
     * Answers OPTIONS for every path under this controller. The Allow header lists only GET and
     * OPTIONS, the only methods mapped here.
     */
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity<Object> handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, OPTIONS");
        return new ResponseEntity<Object>(headers, HttpStatus.OK);
    }

}
