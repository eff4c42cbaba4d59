/*
 * Spring component that hands out the VADP proxy service by looking up the bean named vadpProxy in
 * the application context Spring gives it.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy;

import com.seldevel.ecx.serviceprovider.vadpproxy.impl.VadpProxyImpl;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VadpProxyFactory implements ApplicationContextAware {

    private ApplicationContext applicationContext = null;

    private static final String VADP_PROXY_BEANID = "vadpProxy";

    public VadpProxy getService() {
        VadpProxy vadpProxy = null;
        // The cast requires the bean to be a VadpProxyImpl; a bean of any other type fails here
        // with a ClassCastException.
        vadpProxy = (VadpProxyImpl) this.applicationContext
                .getBean(VADP_PROXY_BEANID);
        return vadpProxy;
    }

    /*
     * (non-Javadoc)
     * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this during bean setup; calling getService before then would dereference a
        // null context.
        this.applicationContext = applicationContext;
    }

}
