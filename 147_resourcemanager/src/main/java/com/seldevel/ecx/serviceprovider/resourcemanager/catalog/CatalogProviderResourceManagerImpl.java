/*
 * Records resource tokens in the catalog and later rewrites their timing and state. A prototype
 * instance is built per resource manager with that manager and a connected catalog provider.
 * catalog() converts a token to a ResourceTokenDTO and creates it. update() finds the stored
 * record by the primary key and token key derived from the token, then overwrites activateTime,
 * tokenState and endTime. update() locates its record through a catalog query rather than the DTO
 * kept by catalog(), so it also works on an instance that never cataloged that token.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link CatalogProviderResourceManager}.
 *
 */
@Component("catalogResourceManager")
@Scope("prototype")
public class CatalogProviderResourceManagerImpl implements CatalogProviderResourceManager {
    /** The logger. */
    private final static Logger logger = LoggerFactory.getLogger(CatalogProviderResourceManagerImpl.class);

    /**
     * Injected from the resourcemanager.condense.retention property when the bean is created.
     */
    @Autowired
    @Value("${resourcemanager.condense.retention}")
    private int retention;

    /** The resource manager. */
    private ResourceManager resourceManager;

    /** The catalog provider. */
    private DTOCatalogProvider catalogProvider;

    /** The token DTO. */
    private ResourceTokenDTO tokenDTO;

    /**
     * Zero arg constructor.
     */
    CatalogProviderResourceManagerImpl(){

    }

    /**
     * Construct the catalog provider resource manager.
     * @param resourceManager the resource manager
     * @param catalogProvider  the catalog provider
     */
    CatalogProviderResourceManagerImpl(ResourceManager resourceManager, DTOCatalogProvider catalogProvider) {
        this.resourceManager = resourceManager;
        this.catalogProvider = catalogProvider;
        // The logged identity hashes tell apart each prototype instance and the manager it was
        // built for.
        logger.info("catalog " + this.hashCode() + " " + resourceManager.getType()  + " " + resourceManager.hashCode());

    }

    /** {@inheritDoc} */
    @Override
    public void catalog(ResourceToken resourceToken) {
        // The converted DTO replaces any one kept from an earlier call, and each call issues its
        // own create.
        tokenDTO = ResourceTokenDTO.from(resourceToken);
        catalogProvider.create(this.tokenDTO);

    }

    /** {@inheritDoc} */
    @Override
    public void update(ResourceToken resourceToken) {

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        // Rebuilds the same primary key that ResourceTokenDTO.from assigns; for example, STORAGE
        // and requester "42" give pk "STORAGE_42". Adding tokenKey narrows the match to this token
        // among the requester's records.
        filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", resourceToken.getResourceManagerType().toString() + "_" + resourceToken.getRequest().getRequesterId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "tokenKey", "=", resourceToken.getTokenKey());
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<ResourceTokenDTO> tokenDTOs = catalogProvider.query(new ResourceTokenDTO(), filterString, null, 0 , 1, FilterCriteria.CollectionCriteria.BASEONLY.name());
        // A null result skips the update, and each returned record receives the same three values.
        if (tokenDTOs != null) {
            for (ResourceTokenDTO tokenDTO : tokenDTOs) {
                Map<String, Object> valueToSet = new HashMap<>();
                valueToSet.put("activateTime", resourceToken.getActivateTime());
                valueToSet.put("tokenState", resourceToken.getTokenState().toString());
                valueToSet.put("endTime", resourceToken.getEndTime());
                // The same values are written twice with the same filter, first with no collection
                // criterion and then restricted to VERSIONONLY. Dropping either call leaves that
                // scope holding the old state.
                catalogProvider.update(tokenDTO, filterString, valueToSet, null );
                catalogProvider.update(tokenDTO, filterString, valueToSet, FilterCriteria.CollectionCriteria.VERSIONONLY.name() );
            }
        }
    }
}
