/*
 * Carries out CatalogJobAppender by calling the static AddToCatJob helpers through the injected
 * RestTemplate. Each call runs under its own native-admin session: it logs in, passes the session
 * ID, and deletes the session in a finally block. No state is kept between calls besides the
 * injected collaborators.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.internal.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

/**
 * Adapts the {@link AddToCatJob} into {@link CatalogJobAppender}
 */
public class CatalogJobAppenderApiAdapter implements CatalogJobAppender {
    private final RestTemplate template;
    private final SiteDAO siteDao;
    private final AuthService authService;

    @Autowired
    public CatalogJobAppenderApiAdapter(RestTemplate template, SiteDAO siteDao, AuthService authService) {
        this.template = Objects.requireNonNull(template);
        this.siteDao = Objects.requireNonNull(siteDao);
        this.authService = Objects.requireNonNull(authService);
    }

    @Override
    public CatalogJobNode appendNode(NodeId nodeId) {
        // Login happens before the try, so if it throws there is no session for the finally block
        // to delete.
        SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
        try{
            JsonNode json = AddToCatJob.addNode(nodeId, template, admSessionId.getID(), siteDao);
            return new CatalogJobNode(json);
        }finally{
            // Runs whether addNode returns or throws, so a failed append does not leave an admin
            // session open.
            authService.deleteSession(admSessionId);
        }
    }

    @Override
    public void startCatalogJob(CatalogJobNode node) {
        SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
        try{
            // CatalogJobService passes in the node that appendNode returned, so its JSON is the
            // response from adding the node.
            JsonNode json = node.toJson();
            AddToCatJob.startCatalog(template, json, admSessionId.getID());
        }finally{
            authService.deleteSession(admSessionId);
        }
    }
}
