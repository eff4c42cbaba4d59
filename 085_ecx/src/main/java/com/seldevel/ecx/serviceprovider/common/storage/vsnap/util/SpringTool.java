/*
 * Keeps the first Spring ApplicationContext it is handed in a static field, so code Spring does
 * not build, such as SPPRestClient, can fetch beans by name.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringTool implements ApplicationContextAware {
    private static ApplicationContext appCtx;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Once a context is stored, any later context is ignored.
        if (appCtx == null) {
            appCtx = applicationContext;
        }
    }

    public static Object getBean(String name) {
        // Before a context is set, this returns null instead of throwing.
        if (appCtx != null) {
            return appCtx.getBean(name);
        }
        return null;
    }
}
