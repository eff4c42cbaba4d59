/*
 * Logs when catalog application factory services are registered or removed, naming each one by its
 * application type; bind and unbind each cast the supplied service object to the factory type and
 * write one info line.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.CatalogApplicationFactory;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogApplicationFactoryListener {

    private static final Logger logger = LoggerFactory.getLogger(CatalogApplicationFactory.class);
    private static String BIND_MSG = "CatalogApplicationFactory for type %s Registered.";
    private static String UNBIND_MSG = "CatalogApplicationFactory for type %s Unregistered.";

    /**
     * A service object that is not a CatalogApplicationFactory makes the cast throw
     * ClassCastException before anything is logged; the reference map is not read.
     */
    public void bind(Object serviceObj, Map serviceRef) {
        CatalogApplicationFactory factory = (CatalogApplicationFactory) serviceObj;
        logger.info(String.format(BIND_MSG, factory.getApplicationType()));
    }

    public void unbind(Object serviceObj, Map serviceRef) {
        CatalogApplicationFactory factory = (CatalogApplicationFactory) serviceObj;
        logger.info(String.format(UNBIND_MSG, factory.getApplicationType()));
    }
}
