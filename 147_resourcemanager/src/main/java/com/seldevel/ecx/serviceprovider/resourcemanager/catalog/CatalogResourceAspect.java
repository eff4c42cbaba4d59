/*
 * Declares three AspectJ @After advices that run after a matched method finishes, whether it
 * returns or throws, and only write fixed log lines. Each pointcut binds the intercepted method's
 * single argument, which also limits the match to that argument type.
 */
package com.seldevel.ecx.serviceprovider.resourcemanager.catalog;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalog resource manager aspect advice
 *
 */
@Aspect
public class CatalogResourceAspect {

    private final static Logger logger = LoggerFactory.getLogger(CatalogResourceAspect.class);


    /**
     * Matches getResourceToken taking one ResourceRequest on any class directly in the
     * resourcemanager package.
     */
    @After("execution(* com.seldevel.ecx.serviceprovider.resourcemanager.*.getResourceToken(*)) && args(request)")
    public void catalogToken(ResourceRequest request) {
        try {
        logger.info("1captured something1");
        logger.info("1captured something2");
        } catch (Throwable e){
            // A failure while logging is printed to standard error and not rethrown, so the
            // advised call's outcome is unaffected.
            e.printStackTrace();
        }
    }

    /**
     * Only ResourceManagerImplStorage's releaseResourceToken is matched, not that of other
     * managers.
     */
    @After("execution(* com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerImplStorage.releaseResourceToken(*)) && args(resourceToken)")
    public void releaseToken(ResourceToken resourceToken) {
        try {
        logger.info("2captured something1");
        logger.info("2captured something2");
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @After("execution(* com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory.getResourceManager(*)) && args(resourceManagerType1)")
    public void catalogToken1(ResourceManager.ResourceManagerType resourceManagerType1) {
        try {
        logger.info("3captured something1");
        logger.info("3captured something2");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
