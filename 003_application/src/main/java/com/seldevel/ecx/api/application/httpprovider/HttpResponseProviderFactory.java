/*
 * Hands out HTTP response providers by fetching the HttpResponseProviderImpl bean from the Spring
 * context and attaching the caller's controller info; Spring must inject the context through
 * ApplicationContextAware before getInstance runs.
 */
package com.seldevel.ecx.api.application.httpprovider;

import com.seldevel.ecx.api.application.controller.ApplicationControllerInfo;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HttpResponseProviderFactory implements ApplicationContextAware, ProviderFactory<HttpResponseProvider> {

    private ApplicationContext context;

    /* (non-Javadoc)
     * @see com.seldevel.ecx.api.application.httpprovider.ProviderFactory#getInstance(com.seldevel.ecx.api.application.controller.ApplicationControllerInfo)
     */
    public HttpResponseProvider getInstance(ApplicationControllerInfo applicationControllerInfo) {
        // Whether each call gets its own object depends on how the bean is scoped in the context.
        HttpResponseProviderImpl retVal = context.getBean(HttpResponseProviderImpl.class);
        retVal.setApplicationControllerInfo(applicationControllerInfo);
        return retVal;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

}
