/*
 * Creates TestValidateWorker instances through the Spring application context so each one gets its
 * dependencies injected.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.observer;

import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class TestValidateWorkerFactory implements ApplicationContextAware {

    private ApplicationContext appContext;
    
    public TestValidateWorker getTestAndValidateWorker(TestAndConfigureParams params) {
        // Passing params as getBean arguments makes Spring call the worker constructor that takes
        // TestAndConfigureParams; calling this before setApplicationContext throws
        // NullPointerException.
        TestValidateWorker testValidateWorker =(TestValidateWorker)appContext.getBean("testValidateWorker", new Object[] { params });
        return testValidateWorker;
    }


    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        this.appContext=appContext; 
    }

}
