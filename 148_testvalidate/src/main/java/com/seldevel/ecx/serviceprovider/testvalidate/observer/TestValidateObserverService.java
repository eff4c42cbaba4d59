/*
 * Contract for starting a test job under a uuid, polling its results, and stopping and forgetting
 * it.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.observer;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;

public interface TestValidateObserverService {

    void register(String uuid, TestAndConfigureParams params);

    void unregister(String uuid);
    
    TestAndConfigureResults getStatus(String uuid); 

}
