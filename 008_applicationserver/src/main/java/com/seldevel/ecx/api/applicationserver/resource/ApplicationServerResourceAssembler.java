/*
 * Builds API resources for an ApplicationServer. toResource rewrites each stored href (OS key, OS
 * user, each credential's app user) so it keeps its own path but takes scheme, host and port from
 * the link to ApplicationServerController for the current request. It then attaches the RBAC path
 * and the full link set, with update and delete links present only when the RBAC checks pass.
 * toCatalogResource leaves hrefs untouched and builds the catalog link set with the caller's
 * suffix.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRbac;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredential;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationServerResourceAssembler {

    /**
     * Supplies both the RBAC path stored on the resource and the permission checks that decide
     * which links are built.
     */
    @Autowired
    private ApplicationServerRbac rbac;

    @Autowired
    private Translator translator;

    public ApplicationServerResource toResource(final ApplicationServer appServer) {
        ApplicationServerResource resource = new ApplicationServerResource();

        WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder
                .linkTo(ApplicationServerController.class);
        UriComponentsBuilder ucb = controllerLinkBuilder.toUriComponentsBuilder();

        // The href objects are changed in place, so the passed ApplicationServer leaves this
        // method already modified.
        KeyWithHref oskey = appServer.getOskey();
        if (oskey != null) {
            try {
                URL oskeyUrl = new URL(oskey.getHref());
                ucb = ucb.replacePath(oskeyUrl.getPath());
                oskey.setHref(ucb.build().toString());

            } catch (MalformedURLException e) {
            }
        }
        ObjWithHref osuser = appServer.getOsuser();
        if (osuser != null) {
            try {
                URL osuserUrl = new URL(osuser.getHref());
                ucb = ucb.replacePath(osuserUrl.getPath());
                osuser.setHref(ucb.build().toString());
            } catch (MalformedURLException e) {
            }
        }

        List<ApplicationCredential> appCredentials = appServer.getAppCredentials();
        // getAppCredentials must not return null here, or the loop throws; an empty list just
        // skips the rewriting.
        for (ApplicationCredential appCredential : appCredentials) {
            ObjWithHref appUser = appCredential.getAppuser();
            if (appUser != null) {
                try {
                    URL appUserUrl = new URL(appUser.getHref());
                    ucb = ucb.replacePath(appUserUrl.getPath());
                    appUser.setHref(ucb.build().toString());
                    appCredential.setAppuser(appUser);
                } catch (MalformedURLException e) {
                }
            }
        }
        // The list was already changed in place, so this stores the same list back.
        appServer.setAppCredentials(appCredentials);
        resource.setServer(appServer);
        resource.setRbacPath(rbac.getRbacPath(appServer));

        ApplicationServerResourceLinks links = new ApplicationServerResourceLinks();
        // The two permission flags decide whether update and delete links are added at all.
        links.buildLinks(controllerLinkBuilder, appServer.getId(),
                rbac.hasPermission(appServer, "appserver.edit"),
                rbac.hasPermission(appServer, "appserver.deregister"), translator);
        resource.setLinks(links);

        return resource;
    }

    /**
     * 
     * @param appServer the application server
     * @param suffix compose request parameters to append like ?from=
     * @return ApplicationServerResource
     */
    public ApplicationServerResource toCatalogResource(ApplicationServer appServer, String suffix) {
        // Unlike toResource, stored hrefs are not rewritten here.
        ApplicationServerResource resource = new ApplicationServerResource();

        WebMvcLinkBuilder controllerLinkBuilder =
                WebMvcLinkBuilder.linkTo(ApplicationServerController.class);

        resource.setServer(appServer);
        resource.setRbacPath(rbac.getRbacPath(appServer));

        ApplicationServerResourceLinks links = new ApplicationServerResourceLinks();
        links.buildCatalogLinks(controllerLinkBuilder, appServer.getId(), suffix, translator);
        resource.setLinks(links);

        return resource;
    }

}
