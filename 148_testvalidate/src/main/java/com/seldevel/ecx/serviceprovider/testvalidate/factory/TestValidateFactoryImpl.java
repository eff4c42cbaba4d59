/*
 * Picks one of several injected TestAndConfigure handlers by comparing the requested type name,
 * ignoring case, against fixed labels. Each handler is field-injected by Spring, so the same
 * handler instance is returned to every caller asking for that type. The stored application
 * context is kept through setApplicationContext and is not read by getTestValidate.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.factory;

import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.CloudTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.HypervisorTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.PhysicalTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.RemoteTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.ScriptTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.SmtpTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.VirtualTestAndConfigure;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TestValidateFactoryImpl implements TestValidateFactory, ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Autowired
    private ScriptTestAndConfigure scriptTestAndConfigure;

    @Autowired
    private PhysicalTestAndConfigure physicalTestAndConfigure;

    @Autowired
    private RemoteTestAndConfigure remoteTestAndConfigure;

    @Autowired
    private VirtualTestAndConfigure virtualTestAndConfigure;

    @Autowired
    private SmtpTestAndConfigure smtpTestAndConfigure;

    @Autowired
    private CloudTestAndConfigure cloudTestAndConfigure;
    
    @Autowired
    private HypervisorTestAndConfigure hypervisorTestAndConfigure;

    /**
     * A null type throws NullPointerException at the first equalsIgnoreCase; a name matching no
     * label returns null, so callers must check the result.
     */
    @Override
    public TestAndConfigure getTestValidate(String type) {
        TestAndConfigure testAndConfigure = null;
        // "fli", "Fli" and "FLI" all match here and return at once; the other labels fall through
        // to the single return below.
        if(type.equalsIgnoreCase("FLI")) {
            return virtualTestAndConfigure;
        }
        // Labels are distinct, so at most one of these branches assigns testAndConfigure.
        if(type.equalsIgnoreCase("script")) {
            testAndConfigure = scriptTestAndConfigure;
        }
        if(type.equalsIgnoreCase("Application")) {
            testAndConfigure = physicalTestAndConfigure;
        }
        if(type.equalsIgnoreCase("SMTP")) {
            testAndConfigure = smtpTestAndConfigure;
        }
        if(type.equalsIgnoreCase("CLOUD")) {
            testAndConfigure = cloudTestAndConfigure;
        }
        if(type.equalsIgnoreCase("HYPERVISOR")) {
            testAndConfigure = hypervisorTestAndConfigure;
        }
        return testAndConfigure;

    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
