/*
 * Resolves beans by name and type from the Spring application context it is given, and falls back
 * to the injected second plugin for both lookups and existence checks; Spring calls
 * setApplicationContext before either is used.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.BeanPlugin;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicationBeanPlugin implements BeanPlugin, ApplicationContextAware {
    private ApplicationContext ac;

    @Autowired
    private BeanPlugin hypervisorBeanPlugin;

    public String getType() {
        return "application";
    }

    public ObjectMapper createObjectMapper() {
        return null;
    }

    @Override
    public <T> T getBean(String beanName, Class<T> requiredType) {
        // Any exception from the context lookup, such as an unknown name or a type mismatch, is
        // printed to standard error, and the same request then goes to the fallback plugin.
        try {
            return ac.getBean(beanName, requiredType);
        } catch (Exception e) {
            System.err.print(e.getMessage());
            return hypervisorBeanPlugin.getBean(beanName, requiredType);
        }

    }

    @Override
    public boolean containsBean(String beanName) {
        return ac.containsBean(beanName) || hypervisorBeanPlugin.containsBean(beanName);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.ac = applicationContext;
    }
}
