/*
 * Runs one test-and-configure job on a pool thread and answers status queries about it. run
 * records its thread, picks a shared handler from the test type in its params and calls
 * testAndConfigure on it; any exception sets isUnrecoverableError. getStatus reads the handler
 * chosen by run, fetches its results and, after a failure, marks them complete. The volatile
 * fields carry this state from the pool thread to the threads calling getStatus and
 * getTestValidateThread.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.observer;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.CloudTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.HypervisorTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.PhysicalTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.RemoteTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.ScriptTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.SmtpTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.service.impl.VirtualTestAndConfigure;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.syncsort.dp.xsb.commons.translation.Translator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes each getBean call build a fresh worker, so every job has its own params
 * and state while the injected handlers are shared.
 */
@Component("testValidateWorker")
@Scope("prototype")
public class TestValidateWorker implements Runnable{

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

    @Autowired
    private Translator translator;

    private TestAndConfigureResults status;

    private TestAndConfigureParams param;

    /**
     * Set only by run; stays null if the type is null or matches no branch below.
     */
    volatile TestAndConfigure testAndConfigure = null; 
    
    /**
     * Read by TestValidateObserver.unregister to decide whether the job is running and should be
     * cancelled.
     */
    volatile Thread currentThread=null; 
    
    /**
     * Set after a null type or any exception from the handler; getStatus uses it to force
     * testsComplete.
     */
    volatile boolean isUnrecoverableError=false; 

    private static final Logger logger = LoggerFactory.getLogger(PhysicalTestAndConfigure.class);

    public TestValidateWorker(TestAndConfigureParams param) {
        this.param = param;
    }

    @Override
    public void run() {
        // Recorded first so the thread is known even when run returns early on a null type.
        currentThread= Thread.currentThread();
        TestAndConfigureTypes type = param.getTypeOfTest();
        // With a null type no handler is set, so getStatus keeps returning the stored status,
        // which is null.
        if (type == null) {
            logger.info("Type of test is null , null pointer exception ");
            isUnrecoverableError=true;
            return;
        }
        // Compares the enum constant name ignoring case; an enum value matching none of these
        // names leaves testAndConfigure null.
        if(type.name().equalsIgnoreCase("FLI")) {
            testAndConfigure = virtualTestAndConfigure;
        }
        if(type.name().equalsIgnoreCase("script")) {
            testAndConfigure = scriptTestAndConfigure;
        }
        if(type.name().equalsIgnoreCase("Application")) {
            testAndConfigure = physicalTestAndConfigure;
        }
        if(type.name().equalsIgnoreCase("SMTP")) {
            testAndConfigure = smtpTestAndConfigure;
        }
        if(type.name().equalsIgnoreCase("CLOUD")) {
            testAndConfigure = cloudTestAndConfigure; 
        }
        if(type.name().equalsIgnoreCase("HYPERVISOR")) {
            testAndConfigure = hypervisorTestAndConfigure; 
        }
        // If no handler was chosen, the call throws NullPointerException, which this catch also
        // handles by setting isUnrecoverableError.
        try {
            testAndConfigure.testAndConfigure(param);
        } catch (Exception e) {
            logger.info("Error occured while test and configure "+ e);
            isUnrecoverableError=true; 
        }
    }

    /**
     * Only valid after run has set testAndConfigure; before that the call returns the last
     * stored status, which is null. Results come from the shared handler, not from this worker's own
     * params.
     */
    public TestAndConfigureResults getStatus() {
        TestAndConfigureTypes type = param.getTypeOfTest();
        if (type == null) {
            logger.info("Type of test is null , null pointer exception ");
        }
        // Copies the volatile field once so the null check and the getStatus call use the same
        // handler.
        TestAndConfigure handler = testAndConfigure;
        if (handler == null) {
            return status;
        }
        TestAndConfigureResults results = handler.getStatus();
        // The handler's own results object is changed here, so after a failure it reports the
        // tests complete to every reader of that object.
        if(isUnrecoverableError) {
            results.setTestsComplete(true);
        }
        status =results;
        return status;

    }

    public Thread getTestValidateThread() {
        return currentThread;
    }
}
