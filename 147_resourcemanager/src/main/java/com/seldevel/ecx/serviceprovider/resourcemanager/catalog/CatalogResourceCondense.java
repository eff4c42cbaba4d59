package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CatalogResource Condense class does the condense of the resource mananger DTO
 * objects.
 *
 * This class retains/persists the object for the configured retention and
 * uses a catalog provider to condense the items.
 *
 */
public class CatalogResourceCondense {
    /** Logger. */
    private final static Logger logger = LoggerFactory.getLogger(CatalogResourceCondense.class);

    /** The catalog provider. */
    private DTOCatalogProvider catalogProvider;

    /** Constructs the resource catalog condenser from the catalog provider. */
    CatalogResourceCondense(DTOCatalogProvider catalogProvider) {
        this.catalogProvider = catalogProvider;
    }

    /** Getter. */
    public DTOCatalogProvider getCatalogProvider() {
        return catalogProvider;
    }

    /** Setter. */
    public void setCatalogProvider(DTOCatalogProvider catalogProvider) {
        this.catalogProvider = catalogProvider;
    }

    /**
     * Condense the resources of the given resource class.
     *
     * @param resourceClass the resource class
     * @param retention number of days to retain items for
     */
    public <T extends BaseResourceDTO> void condense(Class<T> resourceClass, long retention) {
        // retention is long, so the product is computed in long. 30 days gives 2,592,000,000 ms,
        // which is beyond int range.
        long retentionDuration = retention * 24 * 60 * 60 * 1000;
        // Records created before this instant are deleted. A retention of 0 selects everything
        // older than now.
        long condenseTime = System.currentTimeMillis() - retentionDuration;
        // create filter specification
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("createTime", "<", condenseTime);
        // condense
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        // Declared outside the try so the error log can name the type. It stays empty if
        // instantiation fails.
        String resMgrType = "";
        try {
            // Needs an accessible no-arg constructor. If that fails, the error is logged rather
            // than thrown and nothing is deleted.
            T newResMgr = resourceClass.newInstance();
            resMgrType = newResMgr.getType();
            // Deletes only from the version collection.
            this.catalogProvider.delete(newResMgr, filterString, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
        } catch (InstantiationException | IllegalAccessException e) {
            LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, new Object[] {LogMessages.UNABLE_CONDENSE_RESOURCE_MANAGER_CATALOG.toString(),
                    resMgrType, e.getMessage()});
        }
    }
}
